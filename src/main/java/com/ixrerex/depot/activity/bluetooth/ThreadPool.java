package com.ixrerex.depot.activity.bluetooth;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One pool for the printer's work: serial tasks (open a port, then print) run one after another,
 * in the order they were added.
 */
public class ThreadPool {
    private static ThreadPool threadPool;
    private final ExecutorService serial = Executors.newSingleThreadExecutor();

    public static synchronized ThreadPool getInstantiation() {
        if (threadPool == null) {
            threadPool = new ThreadPool();
        }
        return threadPool;
    }

    public void addSerialTask(Runnable task) {
        serial.execute(task);
    }
}

/*
 * Static holder of one fixed pool of ten threads, created when the class loads; executeThread
 * queues a Runnable on it and ignores null.
 */
package com.ixrerex.depot;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorFactory {

    private static ExecutorService EXCUTOR_THREAD_POOL;

    static {
        // 创建线程池
        EXCUTOR_THREAD_POOL = Executors.newFixedThreadPool(10);
    }

    private ExecutorFactory() {
    }

    /**
     * 调用新线程
     *
     * @param runable
     */
    public static void executeThread(Runnable runable) {
        if (runable != null) {
            EXCUTOR_THREAD_POOL.execute(runable);
        }
    }
}

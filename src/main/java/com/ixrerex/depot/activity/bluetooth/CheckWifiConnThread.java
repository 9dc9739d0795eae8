package com.ixrerex.depot.activity.bluetooth;

/**
 * The watcher of a network printer's connection. The detail screen only stops it, when the
 * network connection fails.
 */
public class CheckWifiConnThread extends Thread {
    public void cancel() {
        interrupt();
    }
}

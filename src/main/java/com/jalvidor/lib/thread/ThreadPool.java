/*
 * Provides static thread resources created lazily. Each getter builds its object on first call
 * under the class lock and returns that same object afterwards. stopAll shuts down the executor,
 * quits the protocol looper and clears both, so later getters create fresh ones. The UI handler is
 * kept.
 */
package com.jalvidor.lib.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's threads: the main thread's handler, one protocol thread and a pool for tasks.
 */
public final class ThreadPool {

    private static Handler uiHandler;
    private static Handler protocolHandler;
    private static ExecutorService executor;

    private ThreadPool() {
    }

    public static synchronized Handler getUIHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    public static synchronized Handler getProtocolHandler() {
        if (protocolHandler == null) {
            // A dedicated looper thread, so work posted to protocolHandler runs one item at a time
            // in posting order.
            HandlerThread thread = new HandlerThread("protocol");
            thread.start();
            protocolHandler = new Handler(thread.getLooper());
        }
        return protocolHandler;
    }

    public static synchronized ExecutorService getThreadsExecutor() {
        if (executor == null) {
            // At most four threads run at once; further tasks wait in the queue.
            executor = Executors.newFixedThreadPool(4);
        }
        return executor;
    }

    public static void post(Runnable task) {
        // Not synchronized itself, but the getter is, so the executor is still created only once.
        getThreadsExecutor().execute(task);
    }

    public static synchronized void stopAll() {
        if (executor != null) {
            // shutdownNow interrupts running tasks and drops queued ones.
            executor.shutdownNow();
            executor = null;
        }
        if (protocolHandler != null) {
            protocolHandler.getLooper().quit();
            protocolHandler = null;
        }
    }
}

// Stand-in for the MuPDF viewer library: an executor that runs every task on a new thread.
package com.artifex.mupdfdemo;

import java.util.concurrent.Executor;

public class ThreadPerTaskExecutor implements Executor {
    @Override
    public void execute(Runnable task) {
        new Thread(task).start();
    }
}

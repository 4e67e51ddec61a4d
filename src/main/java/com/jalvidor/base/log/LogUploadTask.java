/*
 * Uploads every .pkg file in the log directory, one at a time through the account manager. The
 * listing is walked from its last entry to its first, and the network is checked before each file.
 * A lost connection ends the run and leaves the rest for a later one. The static running flag is
 * cleared on each return so FileLogger can post a new task.
 */
package com.jalvidor.base.log;

import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.network.NetworkUtil;

import java.io.File;
import java.io.FileFilter;

public class LogUploadTask extends com.jalvidor.lib.thread.Runnable implements FileFilter {
    public static boolean running = false;

    public LogUploadTask(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void run() {
        running = true;
        File file = new File(AppConfig.LogPaths.logDir);
        if (!file.exists() || file.isFile()) {
            running = false;
            return;
        }
        File[] listFiles = file.listFiles(this);
        if (null == listFiles || listFiles.length == 0) {
            FLog.d("LogUpload", "listFiles.length = 0, upload end..");
            running = false;
            return;
        }

        for (int i = listFiles.length - 1; i >= 0; i--) {
            if (!NetworkUtil.isNetworkConnected(BaseApplication.getInstance())) {
                FLog.d("LogUpload", "selectUpload return. NO network.");
                running = false;
                return;
            }
            File selectFile = listFiles[i];
            uploadFile(selectFile);
        }
        running = false;
    }


    private void uploadFile(File file) {
        // Manager 1 is cast to AccountManager, which does the actual upload.
        AccountManager accountManager = (AccountManager) BaseApplication.getInstance().getAppRuntime().getManager(1);
        accountManager.uploadLogFile(file);
    }

    public static boolean isRunning() {
        return running;
    }

    @Override
    public boolean accept(File pathname) {
        boolean ret = false;
        if (null != pathname && !pathname.isDirectory()) {
            String filename = pathname.getName();
            // Only .pkg files, the output of LogZipTask, are sent; raw .log files are skipped.
            if (null != filename && filename.length() > 0 && filename.endsWith(".pkg")) {
                ret = true;
            }
        }
        return ret;
    }
}

/*
 * Compresses each finished .log file in the log directory into a .pkg file beside it, then starts
 * a cleanup task unless one is running. The path FLog reports as current is excluded, so the open
 * file is not zipped while being written. FileLogger checks the static running flag before posting
 * another zip task.
 */
package com.jalvidor.base.log;

import com.jalvidor.base.common.AppConfig;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.ZipUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Comparator;

public class LogZipTask extends com.jalvidor.lib.thread.Runnable implements FileFilter, Comparator {
    private static boolean running = false;

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByModified((File) lhs, (File) rhs);
    }

    public LogZipTask(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void run() {
        running = true;
        zipLogFiles();
        // Cleanup runs after zipping, so its size and age limits also cover the new .pkg files.
        if(!LogCleanTask.isRunning()) {
            ThreadPool.post(new LogCleanTask("LogClean", 5));
        }
        running = false;
    }

    private void zipLogFiles() {
        File file = new File(AppConfig.LogPaths.logDir);
        if (!file.exists() || file.isFile()) {
            return;
        }
        File[] listFiles = file.listFiles(this);
        if (null == listFiles || listFiles.length == 0) {
            FLog.d("LogPkg", "listFiles.length = 0, pkg end..");
            return;
        }

        for (int i = 0; i<listFiles.length; i++) {
            File fin = listFiles[i];
            // String.replace turns .log into .pkg to name the output beside the source. The source
            // is deleted only when the zip reports a positive size, so a failed zip leaves the
            // .log for the next run.
            String logPkgPath = fin.getAbsolutePath().replace(".log", ".pkg");
            File fout = new File(logPkgPath);
            long zipsize = ZipUtil.createFileToZip(fin, fout);
            if (zipsize > 0) {
                fin.delete();
            }
            FLog.d("LogPkg", String.format("pkg %s done", fout.getAbsolutePath()));
        }
    }

    public static boolean isRunning(){
        return running;
    }

    @Override
    public boolean accept(File pathname) {
        boolean ret = false;
        if (null != pathname && !pathname.isDirectory()) {
            String path = pathname.getAbsolutePath();
            if (null != path && !path.equals(FLog.getCurrentLogPath()) && path.endsWith(".log")) {
                ret = true;
            }
        }
        return ret;
    }

    public int compareByModified(File o1, File o2) {
        if(o1 != null && o2 != null){
            long last1 = o1.lastModified();
            long last2 = o2.lastModified();
            if(last1 < last2){
                return 1;
            }else{
                return -1;
            }
        }
        return -1;
    }
}

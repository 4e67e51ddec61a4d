/*
 * Deletes old or excess log files from the log directory, sparing the file FLog reports as
 * current. Files are sorted newest first and their sizes summed. Once the total reaches 10,485,760
 * bytes, the file that crossed the cap and every older file are deleted. Below the cap, any file
 * at least seven days old is deleted. The static running flag lets the zip task avoid posting a
 * second cleanup.
 */
package com.jalvidor.base.log;

import com.jalvidor.base.common.AppConfig;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.FileUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class LogCleanTask extends com.jalvidor.lib.thread.Runnable implements FileFilter, Comparator {

    public static boolean running = false;

    public LogCleanTask(String name, int priority) {
        super(name, priority);
    }

    @Override
    public void run() {
        running = true;
        cleanHistoryLogs();
        running = false;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByModified((File)lhs, (File)rhs);
    }

    /**
     * Descending by modification time, so newer files sort first.
     */
    public int compareByModified(File o1, File o2) {
        long last1 = o1.lastModified();
        long last2 = o2.lastModified();
        if (last1 < last2) {
            return 1;
        } else if (last1 > last2) {
            return -1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean accept(File pathname) {
        // Skips directories and the current log path, so the file being written is not deleted.
        return !(null == pathname || pathname.isDirectory()) && !pathname.getAbsolutePath().equals(FLog.getCurrentLogPath());
    }

    private void cleanHistoryLogs() {
        // 7 days is 604,800,000 ms and the cap is 10,485,760 bytes; both products fit in int
        // before widening to long.
        final long maxAgeMs = (1000 * 60 * 60 * 24 * 7);
        final long maxTotalBytes = (1024 * 10240);
        File logdir = new File(AppConfig.LogPaths.logDir);

        if (!logdir.exists() || logdir.isFile()) {
            return;
        }
        FLog.d("CleanTask", "startClearHistoryLog() start..");
        File[] listFiles = logdir.listFiles(this);
        LinkedList<File> newlist = new LinkedList<File>();
        if (null != listFiles && listFiles.length > 0) {
            for (File f : listFiles) {
                newlist.add(f);
            }
        }
        if (newlist.size() == 0) {
            FLog.d("CleanTask", "startClearHistoryLog() return. size=0");
            return;
        }

        Collections.sort(newlist, this);

        final long now = System.currentTimeMillis();
        long tSize = 0;
        int count = 0;
        for (File f : newlist) {
            long size = f.length();
            tSize += size;
            // The total is not reduced after a size deletion, so every file after the first one
            // over the cap is deleted too, and only these deletions are counted. Example:
            // newest-first sizes of 4, 4 and 3 MiB reach 11 MiB on the third file, which is
            // deleted along with all older ones.
            if (tSize >= maxTotalBytes) {
                FLog.d("CleanTask", "outOfMaxSize delete " + f.getName() + " size=" + size);
                FileUtil.deleteFile(f);
                count++;
            } else {
                // Age deletions take their size back out of the total, leaving room under the cap
                // for older files.
                if (now - f.lastModified() >= maxAgeMs) {
                    f.delete();
                    FLog.d("CleanTask", "outOf7Day delete " + f.getName() + " size=" + size);
                    tSize -= size;
                }
            }
        }
        FLog.d("CleanTask", "startClearHistoryLog() end. count=" + count);
    }

    public static boolean isRunning(){
        return running;
    }
}

/*
 * Downloads one URL to a file path on the thread pool, writing through a ".bak" temporary file and
 * reporting the outcome to a DownloadListener with empty ids. A target file that already exists
 * counts as finished at once. Otherwise attempts are repeated while each returns -1, up to three
 * attempts in all. cancel may be called from another thread: the volatile flag stops further
 * attempts, and the downloader is told to stop and drop its listener.
 */
package com.jalvidor.base.service.download;

import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.Runnable;

import java.io.File;

public class FileDownloadTask extends Runnable {

    private DownloadListener listener;

    private String filePath;

    private String url;

    private volatile FileDownloader downloader;

    private volatile boolean cancelled;

    public FileDownloadTask(String url, String filePath, DownloadListener listener) {
        super("FileDownload", 10);

        this.listener = listener;
        this.filePath = filePath;
        this.url = url;
    }

    @Override
    public void run() {
        FLog.d("FileDownloadTask.java", "download file path:" + filePath);
        // A null or blank path fails at once with code -3 and makes no network request.
        if (filePath == null || "".equals(filePath.trim())) {
            // invalid target path
            listener.onFailure("", "", -3);
            return;
        }

        File downFile = new File(filePath);
        if (!downFile.exists()) {
            String tempPath = filePath + ".bak";
            File tempFile = new File(tempPath);

            // The downloader is kept in a field so cancel can reach it. If cancel ran before this
            // point, a downloader is still created, but the cancelled check returns before any
            // download starts.
            if (downloader == null) {
                downloader = new FileDownloader(listener);
            }
            int retry = 0;

            do {
                if (cancelled) {
                    return;
                }

                // 0: success, 1: interrupted, -1: failed and may be retried
                int result = downloader.download(tempFile, downFile, url);
                if (result == 0) {
                    listener.onDownloadFinished("", "");
                    return;
                } else if (result == 1) {
                    return;
                } else if (result != -1) {
                    listener.onFailure("", "", result);
                    return;
                } else {
                    retry++;
                    // Example: three -1 results in a row raise retry to 1, 2 and then 3, and the
                    // third one reports onFailure with -1.
                    if (retry >= 3) {
                        // retry the same url too much times
                        listener.onFailure("", "", result);
                        return;
                    }
                }

            } while (retry < 3);
        } else {
            listener.onDownloadFinished("", "");
        }
    }

    /**
     * The flag is set first so a run loop between attempts returns. Then the current download is
     * stopped and the listener is detached.
     */
    public void cancel() {
        cancelled = true;
        if (downloader != null) {
            downloader.cancel();
        }
        releaseDownloader();
    }

    private void releaseDownloader() {
        if (downloader != null) {

            downloader.detachListener();
        }
    }
}

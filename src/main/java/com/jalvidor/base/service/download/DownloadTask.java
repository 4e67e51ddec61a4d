package com.jalvidor.base.service.download;

import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.lib.thread.ThreadPool;

/**
 * One course package download: its stored info and the worker that fetches the package.
 */
public class DownloadTask {

    private final DownloadTaskInfo info;
    private final ZipDownloadTask zipTask;

    public DownloadTask(DownloadTaskInfo info) {
        this.info = info;
        this.zipTask = new ZipDownloadTask(this);
    }

    public DownloadTaskInfo getInfo() {
        return info;
    }

    public ZipDownloadTask getZipTask() {
        return zipTask;
    }

    /**
     * autoStart: the task goes on by itself now (e.g. after a pause for lack of Wi-Fi).
     */
    public void setAutoStart(boolean autoStart) {
        if (autoStart) {
            start();
        }
    }

    /**
     * Queues the download unless it runs, waits or has finished.
     */
    public void start() {
        if (info.downloadState == DownloadState.STARTED || info.downloadState == DownloadState.WAIT
                || info.downloadState == DownloadState.FINISHED) {
            return;
        }
        info.downloadState = DownloadState.WAIT;
        DownloadController.getInstance().getDownloadDao().updateCourseInfo(info, false);
        ThreadPool.post(zipTask);
    }

    public void pause(boolean isAutoStart) {
        zipTask.cancel();
        info.downloadState = DownloadState.PAUSED;
        DownloadController.getInstance().getDownloadDao().updateCourseInfo(info, false);
    }
}

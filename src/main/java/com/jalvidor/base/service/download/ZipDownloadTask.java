/*
 * Runs one course package download on the thread pool. It checks that the task is still queued,
 * picks the course folder, checks free space, fetches the zip through FileDownloader, unpacks it
 * into .data, encodes the media files in place and deletes the zip. Each state change (STARTED,
 * FINISHED, STOPPED) is written through the controller's DAO. The outcome goes out as an
 * EventManager event together with a controller notification. As the downloader's listener, the
 * task stores the byte count on the shared DownloadTaskInfo and sends one progress event per new
 * percent. cancel may come from another thread and reaches the downloader through a volatile
 * field.
 */
package com.jalvidor.base.service.download;

import android.text.TextUtils;

import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.Runnable;
import com.nd.android.pad.player.ndv.NDVDecode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Fetches the package of a DownloadTask into its folder (userId/courseId/version under the
 * download folder) and unpacks it into "<path>/.data", where the player finds the node files.
 * The media files are kept encoded (NDVDecode) and decoded only while they play. Progress and the
 * end go out as EventManager zip events keyed by the course id.
 */
public class ZipDownloadTask extends Runnable implements DownloadListener {

    private final DownloadTask task;
    private volatile FileDownloader downloader;
    /**
     * Starts at -1 so the first percent, even 0, is always sent.
     */
    private int lastProgress = -1;

    public ZipDownloadTask(DownloadTask task) {
        super("ZipDownload", 5);
        this.task = task;
    }

    @Override
    public void run() {
        DownloadTaskInfo info = task.getInfo();
        DownloadController controller = DownloadController.getInstance();
        EventManager events = (EventManager) ElnApplication.getInstance().getAppRuntime().getManager(4);
        // Only a task that start() left in WAIT runs. A pause before the pool picks the task up
        // has already set PAUSED, so the run does nothing.
        if (info.downloadState != DownloadState.WAIT) {
            return;
        }
        if (TextUtils.isEmpty(info.path)) {
            // The folder is made once and then kept on the info, so later runs resume into the
            // same folder and the same .tmp file.
            info.path = controller.createCourseDir(info.userId, info.courseId, info.version);
        }
        // result doubles as the outcome code. -1 here means there is room and the download goes
        // on; -2 means too little space for the totalSize - downloaded bytes still due. Example:
        // totalSize 100 MB with 30 MB already downloaded asks for 70 MB.
        int result = controller.hasEnoughSpace(info.totalSize - info.downloaded) ? -1 : -2;
        if (result == -1) {
            info.downloadState = DownloadState.STARTED;
            controller.getDownloadDao().updateCourseInfo(info, true);

            File zip = new File(info.path, info.courseId + ".zip");
            downloader = new FileDownloader(this);
            result = downloader.download(new File(zip.getPath() + ".tmp"), zip, info.url);
            // A cancelled download returns without touching the state, so whatever pause() wrote
            // stays.
            if (result == 1) {
                return;
            }
            File data = new File(info.path, ".data");
            // A failed download keeps its status or -1 in result. A failed unzip leaves result at
            // 0, so the fail event then carries 0.
            if (result == 0 && unzip(zip, data)) {
                encodeMedia(data);
                // The zip is deleted only after unpacking and encoding. The .tmp was renamed to
                // it, so no download file is left.
                zip.delete();
                info.downloadState = DownloadState.FINISHED;
                // Set to totalSize so the stored record reads as complete, whatever byte count was
                // reported.
                info.downloaded = info.totalSize;
                controller.getDownloadDao().updateCourseInfo(info, false);
                events.fireZipDownloadSuccess(info.courseId);
                controller.notifyDownloadFinished();
                return;
            }
        }
        // Reached on low space (-2), an HTTP status, -1, or 0 after a failed unzip. result goes
        // into the fail event unchanged.
        info.downloadState = DownloadState.STOPPED;
        controller.getDownloadDao().updateCourseInfo(info, false);
        events.fireZipDownloadFail(info.courseId, result);
        controller.notifyDownloadFailed();
    }

    /**
     * Encodes every video, audio and PDF file under dir in place.
     */
    private void encodeMedia(File dir) {
        // listFiles returns null for a missing folder, for example when the zip had no entries,
        // and the encoding is then skipped.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                encodeMedia(file);
            } else if (name.endsWith(".mp4")) {
                NDVDecode.encode(file.getAbsolutePath());
            } else if (name.endsWith(".mp3")) {
                NDVDecode.encodeMp3(file);
            } else if (name.endsWith(".pdf")) {
                NDVDecode.encodePdf(file);
            }
        }
    }

    public void cancel() {
        // Read into a local because run may assign downloader at the same time. Before run creates
        // it this does nothing, and the WAIT check in run is what stops a queued task.
        FileDownloader d = downloader;
        if (d != null) {
            d.cancel();
        }
    }

    private boolean unzip(File zip, File dir) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File out = new File(dir, entry.getName());
                // Entries whose resolved path lies outside dir, such as names with "../", are
                // skipped and not written.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                    continue;
                }
                if (entry.isDirectory()) {
                    // Directory entries only create folders. File entries create their parents
                    // too, since an archive need not list its directories.
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (InputStream in = zipFile.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        os.write(buffer, 0, n);
                    }
                }
            }
            // true when every entry was read without an IO error. Skipped entries still count as
            // success.
            return true;
        } catch (IOException e) {
            FLog.e("ZipDownloadTask", e, zip.getPath());
            // Any IO error, such as a corrupt zip, ends the unpack. Files written so far stay
            // under dir.
            return false;
        }
    }

    @Override
    public void onDownloadProgress(String url, String saveFilePath, int progress) {
        // One event per percent, not one per buffer read.
        if (progress == lastProgress) {
            return;
        }
        lastProgress = progress;
        ((EventManager) ElnApplication.getInstance().getAppRuntime().getManager(4)).fireZipDownloadProgress(task.getInfo().courseId, progress);
    }

    @Override
    public void onDownloadedLength(String url, String saveFilePath, long soFarLength) {
        // Kept on the shared info so the next space check sees the remaining size. It reaches the
        // database only when a later updateCourseInfo saves info.
        task.getInfo().downloaded = soFarLength;
    }

    @Override
    public void onDownloadFinished(String url, String saveFilePath) {
    }

    @Override
    public void onFailure(String url, String saveFilePath, int errorCode) {
    }
}

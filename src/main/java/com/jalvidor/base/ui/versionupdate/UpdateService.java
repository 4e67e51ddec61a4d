/*
 * Handles a single APK download over the service's life. onStartCommand records the url, derives a
 * target path, registers the listener with the manager of id 4 and asks the DownloadManager of id
 * 7 to fetch the file. The listener filters callbacks by url. On success it opens the installer,
 * on failure it shows a toast, and in both cases it stops the service. onDestroy removes the
 * listener again.
 */
package com.jalvidor.base.ui.versionupdate;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.DownloadManager;
import com.jalvidor.lib.core.AppRuntime;
import com.jalvidor.lib.util.ToastUtil;

import java.io.File;

/**
 * Downloads the new version's APK (extra "url") through DownloadManager into DOWNLOAD_DIR and
 * opens the installer when it is complete.
 */
public class UpdateService extends Service {

    /**
     * Folder of downloaded APKs; ends in "/".
     */
    public static final String DOWNLOAD_DIR = AppConfig.LogPaths.ROOT_DIR + "apk/";

    /**
     * Null until the first accepted start. It also serves as the key that filters out callbacks
     * for other downloads.
     */
    private String url;
    /**
     * DOWNLOAD_DIR plus url.hashCode() plus ".apk". A negative hash gives a file name that starts
     * with '-'.
     */
    private String path;

    private final BaseActionObserver downloadListener = new BaseActionObserver() {
        @Override
        public void onSucFileDownload(String downloadUrl) {
            // The observer also hears about other downloads; only the one for this url acts here.
            if (downloadUrl.equals(url)) {
                // The installer is started before stopSelf, while this service's context is still
                // alive.
                installApk(UpdateService.this, path);
                stopSelf();
            }
        }

        @Override
        public void onFailFileDownload(String downloadUrl, int status) {
            if (downloadUrl.equals(url)) {
                ToastUtil.showToast(UpdateService.this, R.string.update_download_fail);
                stopSelf();
            }
        }
    };

    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri of the saved APK with the package-archive MIME type, so the system routes it
        // to the package installer.
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed because the context may be a Service, which has no activity task to start into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One download at a time: a second start while one runs is ignored.
        if (url == null && intent != null && intent.getStringExtra("url") != null) {
            url = intent.getStringExtra("url");
            // For example, a url whose hashCode is 12345 is saved as DOWNLOAD_DIR + "12345.apk".
            path = DOWNLOAD_DIR + url.hashCode() + ".apk";
            AppRuntime runtime = ElnApplication.getInstance().getAppRuntime();
            // Registered before downloadFile is called, so a completion reported right away still
            // reaches the listener.
            runtime.getManager(4).addObserver(downloadListener);
            ((DownloadManager) runtime.getManager(7)).downloadFile(url, path);
            ToastUtil.showToast(this, R.string.update_downloading);
        }
        // If the process is killed, the system does not recreate the service, so the download is
        // not restarted by it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same manager id used at registration, so the stopped service gets
        // no further callbacks.
        ElnApplication.getInstance().getAppRuntime().getManager(4).removeObserver(downloadListener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound.
        return null;
    }
}

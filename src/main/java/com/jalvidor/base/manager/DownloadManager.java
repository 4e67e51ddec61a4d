/*
 * Downloads a URL to a local path on the thread pool, resuming from a partial ".tmp" file with an
 * HTTP Range request and reporting start, progress, success, failure and cancel through
 * EventManager. downloadFile checks the URL's state and the network, then posts a task. That task
 * either reports success at once when the target file exists or calls downloadToFile, which
 * streams into the temp file and renames it to the target. State for each URL lives in taskStates
 * as string-keyed flags ("isDownloading", "isCancel", "downloadSize", "totalDownloadSize") shared
 * between callers and the worker thread. cancelDownload and cancelAll set "isCancel", which the
 * copy loop polls after each chunk.
 */
package com.jalvidor.base.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.core.AppRuntime;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.network.NetworkUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 文件下载管理，支持断点续传，并通过EventManager通知下载状态
 */

public class DownloadManager extends BusinessManager {
    private AppRuntime runtime = null;

    /**
     * Inner values are Boolean for the two flags and Long for the sizes, and every read casts them
     * back to those types.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> taskStates = new ConcurrentHashMap<>();  //下载任务状态集合

    public DownloadManager(AppRuntime2 runtime) {
        this.runtime = runtime;
    }

    /**
     * Only sets the flag when "isCancel" is already present, which the worker in downloadFile adds
     * just before calling downloadToFile. A URL that never started, or one completed through the
     * existing-file path, is left untouched.
     */
    public void cancelDownload(String url) {
        ConcurrentHashMap taskCancel = this.taskStates.get(url);
        if (taskCancel != null && taskCancel.containsKey("isCancel"))
            taskCancel.put("isCancel", true);
    }

    /**
     * Failure codes: 2 when there is no network (state untouched), 1 for an empty URL. An existing
     * file at path is reported as success without any request.
     */
    public void downloadFile(final String url, final String path) {
        FLog.d("DownloadManager", "url:" + url + " path:" + path);
        final EventManager events = (EventManager) runtime.getManager(4);
        ConcurrentHashMap taskCancel = taskStates.get(url);
        if (taskCancel == null) {
            taskCancel = new ConcurrentHashMap();
            taskStates.put(url, taskCancel);
        }

        // A second call for a URL whose transfer is still running is dropped silently.
        if ((taskCancel.containsKey("isDownloading")) && ((Boolean) taskCancel.get("isDownloading"))) return;

        if (!NetworkUtil.isNetworkConnected(BaseApplication.getInstance())) {
            events.fireFailFileDownload(url, 2);
            return;
        }
        // Set before posting rather than inside the task, so a duplicate call made before the
        // worker starts is already rejected by the check above.
        taskCancel.put("isDownloading", true);
        final ConcurrentHashMap taskCancelCopy = taskCancel;
        ThreadPool.post(new com.jalvidor.lib.thread.Runnable("DownloadFile", 5) {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(url)) {
                    File checkFile = new File(path);
                    // Only the final path counts as complete; partial data lives at path + ".tmp".
                    if (checkFile.exists()) {
                        taskCancelCopy.put("isDownloading", false);
                        events.fireSucFileDownload(url);
                    } else {
                        taskCancelCopy.put("isDownloading", true);
                        // Clears a cancel left from an earlier run, so the new transfer is not
                        // stopped after its first chunk.
                        taskCancelCopy.put("isCancel", false);
                        downloadToFile(url, path + ".tmp");
                    }
                } else {
                    taskCancelCopy.put("isDownloading", false);
                    FLog.d("DownloadManager", "url not correct");
                    events.fireFailFileDownload(url, 1);
                }
            }
        });
    }

    /**
     * path is the temp file ending in ".tmp". Failure code 0 means too little storage and 1 means
     * any other failure. The early returns reset "isDownloading" themselves; every other path
     * reaches the cleanup after the finally block.
     */
    private void downloadToFile(String url, String path) {
        InputStream input = null;
        FileOutputStream output = null;
        HttpURLConnection httpConn = null;
        RandomAccessFile raf = null;
        File toFile = new File(path);
        InputStream inputStream = null;

        ConcurrentHashMap taskCancel = this.taskStates.get(url);
        if (taskCancel == null) {
            taskCancel = new ConcurrentHashMap();
            taskStates.put(url, taskCancel);
        }
        final EventManager events = (EventManager) runtime.getManager(4);
        events.fireStartFileDownload(url);
        try {
            long contentLen = 0;
            long downLen = 0;
            long lOffset = 0;
            long availableSpace = 0;
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }
            if (!toFile.exists())
                toFile.createNewFile();

            raf = new RandomAccessFile(toFile, "rw");
            // Bytes already on disk from an earlier attempt, which is zero for a newly created
            // file. With 1000 bytes present, the request header becomes "Range: bytes=1000-".
            lOffset = toFile.length();
            FLog.d("DownloadManager", "lOffset:" + lOffset);
            //打开通道
            httpConn = openConnection(url);
            httpConn.setConnectTimeout(30000);
            httpConn.setReadTimeout(30000);
            httpConn.setRequestProperty("Range", "bytes=" + lOffset + "-");
            httpConn.setRequestProperty(AppConfig.getFirstHeaderName(), AppConfig.getFirstHeaderValue());    //附加请求头
            httpConn.setRequestProperty(AppConfig.getSecondHeaderName(), AppConfig.getSecondHeaderValue());    //附加请求头
            // The returned status code is ignored; the checks below rely on the content length and
            // the input stream instead.
            connectAndGetCode(httpConn);//建立连接，获取响应
            //获取总长度
            contentLen = httpConn.getContentLength();
            availableSpace = getAvailableSpace();
            // Free space is measured on the external storage root, whatever volume path is on.
            if (contentLen > availableSpace) {
                events.fireFailFileDownload(url, 0);
                taskCancel.put("isDownloading", false);
                return;
            }

            //开始下载
            input = httpConn.getInputStream();
            // A length of zero or less is treated as failure, so responses without a
            // Content-Length are never written.
            if (contentLen <= 0) {
                events.fireFailFileDownload(url, 1);
                taskCancel.put("isDownloading", false);
                return;
            }
            if (input == null) {
                events.fireFailFileDownload(url, 1);
                taskCancel.put("isDownloading", false);
                return;
            }
            String contentRange = httpConn.getHeaderField("Content-Range");
            inputStream = new BufferedInputStream(input);

            // A Content-Range header means the server honoured the range, so writing continues at
            // the old end. Without it the whole file is coming, so writing restarts at 0 and the
            // saved byte count is dropped.
            if (contentRange != null)
                raf.seek(lOffset);
            else {
                FLog.d("DownloadManager", "not support range download");
                raf.seek(0);
                lOffset = 0;
                taskCancel.remove("downloadSize");
            }

            taskCancel.put("totalDownloadSize", contentLen);

            byte data[] = new byte[8192];
            int bytes = 0;

            // A count saved by an earlier run of this URL is reused only when the range was
            // honoured. Otherwise counting starts at the offset: with 1000 bytes on disk and no
            // saved count, downLen starts at 1000.
            if (taskCancel.containsKey("downloadSize"))     //沿用已记录的下载量
                downLen = (Long) taskCancel.get("downloadSize");
            else
                downLen = lOffset;
            long lastLogTime = 0;
            while ((bytes = inputStream.read(data)) != -1) {
                raf.write(data, 0, bytes);
                downLen += bytes;

                taskCancel.put("downloadSize", downLen);

                // Progress fires at most once a second, and lastLogTime starts at 0 so the first
                // chunk fires. The total is lOffset + contentLen: resuming at 1000 with 4000
                // remaining reports 5000.
                long currentTime = SystemClock.elapsedRealtime();
                long step = currentTime - lastLogTime;
                if (step > 1000) {
                    lastLogTime = currentTime;
                    events.fireProgressFileDownload(url, downLen, lOffset + contentLen);
                }
                // Checked after each chunk is written, so up to 8192 bytes land after the flag is
                // set. The temp file keeps them for a later resume.
                if (isCancelled(url))
                    break;
            }
            // On cancel the temp file stays in place. Otherwise the ".tmp" suffix is cut from the
            // absolute path, so "/a/b.zip.tmp" becomes "/a/b.zip". A failed rename fires code 1
            // and keeps the temp file.
            if (!isCancelled(url)) {
                String tmpPath = toFile.getAbsolutePath();
                String foldPath = tmpPath.substring(0, tmpPath.length() - ".tmp".length()).trim();
                if (toFile.renameTo(new File(foldPath))) {
                    events.fireSucFileDownload(url);
                    taskStates.remove(url);
                } else
                    events.fireFailFileDownload(url, 1);
            }
        } catch (IOException ex1) {
            FLog.e("DownloadManager", ex1, "down_file()1 " + (httpConn != null ? httpConn.getURL().toString() : url));
            ex1.printStackTrace();
            events.fireFailFileDownload(url, 1);
        } catch (Exception ex) {
            FLog.e("DownloadManager", ex, "down_file()2 " + (httpConn != null ? httpConn.getURL().toString() : url));
            events.fireFailFileDownload(url, 1);
        } finally {
            try {
                if (input != null) input.close();
                if (inputStream != null) inputStream.close();
                if (httpConn != null) disconnect(httpConn);
                if (output != null) output.close();
                if (raf != null) raf.close();
            } catch (Exception ex) {
                FLog.e("DownloadManager", ex, "down_file()3 " + httpConn.getURL().toString());
                events.fireFailFileDownload(url, 1);
            }
        }
        // Reached after normal completion, a cancel or a caught exception. The put leaves the
        // URL's entry in taskStates on each of these paths.
        taskCancel.put("isDownloading", false);
        taskStates.put(url, taskCancel);
        if (isCancelled(url))
            events.fireCancelFileDownload(url);
    }

    //是否已取消下载
    public boolean isCancelled(String url) {
        // False when the URL has no entry or no "isCancel" flag yet.
        ConcurrentHashMap taskCancel = this.taskStates.get(url);

        boolean isCancelled = false;
        if ((taskCancel != null) && (taskCancel.containsKey("isCancel")))
            isCancelled = (Boolean) taskCancel.get("isCancel");

        return isCancelled;
    }

    /**
     * Requests cancellation for every tracked URL. Entries without "isCancel" are skipped, and
     * only running copy loops act on the flag.
     */
    public void cancelAll() {
        for (Map.Entry<String, ConcurrentHashMap<String, Object>> entry : this.taskStates.entrySet()) {
            cancelDownload(entry.getKey());
        }
    }

    /**
     * Free bytes equal available blocks times block size, so 1000 blocks of 4096 bytes give
     * 4,096,000. Both values are widened to long before multiplying.
     */
    private long getAvailableSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * On a mobile connection with a system proxy host and port set, the connection goes through
     * that HTTP proxy; otherwise it opens directly. Returns null after logging if the URL is
     * malformed or opening fails. The caller's next call on it then throws, which downloadToFile
     * catches and reports as code 1.
     */
    private HttpURLConnection openConnection(String paramURL) {
        HttpURLConnection httpConn = null;

        try {
            URL u = new URL(paramURL);
            ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo aNet = cm.getActiveNetworkInfo();
            if (aNet != null) {
                if (aNet.getType() == ConnectivityManager.TYPE_MOBILE) { // 如果是GPRS接入
                    String proxyHost = Proxy.getDefaultHost();
                    int proxyPort = Proxy.getDefaultPort();

                    if ((proxyHost != null) && (proxyPort != -1)) {
                        SocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
                        java.net.Proxy p = new java.net.Proxy(java.net.Proxy.Type.HTTP, sa);

                        httpConn = (HttpURLConnection) u.openConnection(p);
                    } else {
                        httpConn = (HttpURLConnection) u.openConnection();
                    }
                } else {
                    httpConn = (HttpURLConnection) u.openConnection();
                }
                httpConn.setDoInput(true);
            } else {
                httpConn = (HttpURLConnection) u.openConnection();
            }
        } catch (NullPointerException ex1) {
            FLog.e("DownloadManager", ex1, "1 " + (httpConn != null ? httpConn.getURL().toString() : "httpConn null"));
        } catch (MalformedURLException ex) {
            URL url = httpConn != null ? httpConn.getURL() : null;
            FLog.e("DownloadManager", ex, "2 " + (url != null ? url.toString() : " url null"));
        } catch (IOException e) {
            URL url = httpConn != null ? httpConn.getURL() : null;
            FLog.e("DownloadManager", e, "3 " + (url != null ? url.toString() : " url null"));
        }
        return httpConn;
    }

    /**
     * Returns the HTTP status, or -1 when the connection is null or when connecting or reading the
     * status throws.
     */
    private int connectAndGetCode(HttpURLConnection httpConn) {
        int res = -1;
        if (httpConn != null) {
            try {
                httpConn.connect();
                res = httpConn.getResponseCode();
            } catch (IOException e) {
                FLog.e("DownloadManager", e, httpConn.getURL().toString());
            }
        }
        return res;
    }

    private void disconnect(HttpURLConnection httpConn) {
        if (httpConn != null) {
            httpConn.disconnect();
        }
    }
}

/*
 * Makes one resumable HTTP GET of a URL into a temporary file and renames that file to the target
 * once the body has been read. download asks for the bytes from the current length of tmp onward,
 * appends when the server answers 206, and reports each buffer to the listener. cancel and
 * detachListener may come from other threads, and the volatile fields let the read loop see them
 * between reads. The int result tells the caller whether the run finished, was cancelled, may be
 * retried or was refused.
 */
package com.jalvidor.base.service.download;

import com.jalvidor.base.common.AppConfig;
import com.jalvidor.lib.log.FLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a temporary file, resuming from the bytes it already holds, and renames it
 * to the target when complete. Progress goes to the listener until it is detached.
 */
public class FileDownloader {

    private volatile DownloadListener listener;
    private volatile boolean cancelled = false;

    public FileDownloader(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * @return 0 done, 1 cancelled, -1 failed (worth a retry), otherwise the HTTP status of the
     * refusal
     */
    public int download(File tmp, File target, String url) {
        // Returns before any connection is made, so a task cancelled before it ran leaves tmp
        // untouched.
        if (cancelled) {
            return 1;
        }
        HttpURLConnection conn = null;
        try {
            File dir = tmp.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // Example: a 40,000-byte tmp gives the header "bytes=40000-". With no tmp the request
            // starts at byte 0.
            long offset = tmp.exists() ? tmp.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Range", "bytes=" + offset + "-");
            conn.setRequestProperty(AppConfig.getFirstHeaderName(), AppConfig.getFirstHeaderValue());
            conn.setRequestProperty(AppConfig.getSecondHeaderName(), AppConfig.getSecondHeaderValue());
            int code = conn.getResponseCode();
            // Any other status is returned unchanged and tmp is kept as it is.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return code;
            }
            // a server that ignores Range sends the whole file again
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? offset : 0;
            // With 206 the content length counts only the remaining bytes, so total adds the
            // offset back: offset 40,000 and length 60,000 give 100,000. An unknown length (-1)
            // leaves total at -1, and then no percent is reported.
            long total = conn.getContentLength() < 0 ? -1 : done + conn.getContentLength();
            InputStream in = conn.getInputStream();
            // append false truncates tmp, which matches done being reset to 0 for a full 200 body.
            OutputStream out = new FileOutputStream(tmp, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    // Checked once per buffer, so a cancel takes effect at the next completed
                    // read. The partial tmp stays for the next resume.
                    if (cancelled) {
                        return 1;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // The listener is read once into a local, so a detach between the null check
                    // and the calls cannot cause a NullPointerException.
                    DownloadListener l = listener;
                    if (l != null) {
                        l.onDownloadedLength(url, target.getAbsolutePath(), done);
                        if (total > 0) {
                            // done*100 is computed in long, so a large file cannot overflow before
                            // the division. Example: 50,000 of 100,000 gives 50.
                            l.onDownloadProgress(url, target.getAbsolutePath(), (int) (done * 100 / total));
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancel that comes after the last read still stops tmp from being renamed.
            if (cancelled) {
                return 1;
            }
            // If the rename fails, -1 is returned and tmp keeps the bytes it received.
            if (!tmp.renameTo(target)) {
                return -1;
            }
            return 0;
        } catch (IOException e) {
            FLog.e("FileDownloader", e, url);
            // If cancel was set when the IO error surfaced, the result is 1, so the caller does
            // not treat the run as a failure.
            return cancelled ? 1 : -1;
        } finally {
            if (conn != null) {
                // Runs on every exit, including the early return of a refused status.
                conn.disconnect();
            }
        }
    }

    public void cancel() {
        // Only sets the flag. A read already blocked ends only when data arrives or the 30-second
        // read timeout passes.
        cancelled = true;
    }

    public void detachListener() {
        // The download keeps going after this but reports nothing more.
        listener = null;
    }
}

package com.jalvidor.base.common.web;

import android.media.MediaRecorder;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvidor.lib.log.FLog;

import java.io.File;
import java.io.IOException;

/**
 * JavaScript interface that lets a course page record the learner's voice. startRecord() begins an
 * AAC recording in the app's cache; stopRecord() ends it and returns the file's URL, or "" when
 * nothing was recorded. While the page is paused recording is refused and a running one is ended.
 */
public class AudioRecorderBridge {

    private static final String TAG = "AudioRecorderBridge";

    private final File recordDir;
    private MediaRecorder recorder;
    private File currentFile;
    private boolean paused;

    public AudioRecorderBridge(WebView webView) {
        recordDir = new File(webView.getContext().getCacheDir(), "records");
    }

    @JavascriptInterface
    public synchronized boolean startRecord() {
        if (paused || recorder != null) {
            return false;
        }
        if (!recordDir.exists() && !recordDir.mkdirs()) {
            return false;
        }
        currentFile = new File(recordDir, "record_" + System.currentTimeMillis() + ".m4a");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(currentFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
            return true;
        } catch (IOException | RuntimeException e) {
            FLog.e(TAG, e, "startRecord");
            mediaRecorder.release();
            currentFile = null;
            return false;
        }
    }

    @JavascriptInterface
    public synchronized String stopRecord() {
        if (recorder == null) {
            return "";
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured.
            recorded = false;
        }
        recorder.release();
        recorder = null;
        File file = currentFile;
        currentFile = null;
        if (!recorded || file == null || !file.exists()) {
            return "";
        }
        return Uri.fromFile(file).toString();
    }

    public synchronized void pause() {
        paused = true;
        stopRecord();
    }

    public synchronized void resume() {
        paused = false;
    }

    public synchronized void release() {
        stopRecord();
    }
}

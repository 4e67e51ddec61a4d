package com.jalvidor.base.service.download;

/**
 * Hears how a file download goes: progress in percent, the bytes so far, the end or the failure
 * (an HTTP status, or a negative code).
 */
public interface DownloadListener {

    void onDownloadProgress(String url, String saveFilePath, int progress);

    void onDownloadedLength(String url, String saveFilePath, long soFarLength);

    void onDownloadFinished(String url, String saveFilePath);

    void onFailure(String url, String saveFilePath, int errorCode);
}

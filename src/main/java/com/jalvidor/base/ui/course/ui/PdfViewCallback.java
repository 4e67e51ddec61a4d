package com.jalvidor.base.ui.course.ui;

/**
 * What an ElnPdfView tells its host: download progress, the file ready or not openable, page
 * changes and touches; and what it asks: where to keep a download and which page to open first.
 */
public interface PdfViewCallback {

    /**
     * Downloaded percent, 0 to 100.
     */
    void onDownloadProgress(int progress);

    void onFileReady(String filePath);

    void onOpenFailed(String reason);

    /**
     * The download failed with the code FileDownloadTask reports (-3: no storage for the file).
     */
    void showLoadError(int errorCode);

    /**
     * The file to download url into; "" lets the view use its own cache path.
     */
    String getCachePath(String url);

    /**
     * page is zero-based.
     */
    void onPageChanged(int page, int count);

    void onTap();

    void onDocMotion();

    int getStartPage();
}

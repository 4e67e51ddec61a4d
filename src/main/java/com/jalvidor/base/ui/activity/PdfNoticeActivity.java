/*
 * Full-screen viewer for a notice PDF whose name, URL and node id arrive as intent extras set by
 * start. The ElnPdfView downloads and opens the URL, then calls back into this activity for a
 * cache file path, a start page, and page, tap and motion events. The page last shown is saved
 * under a key built from the node id when the activity stops, and it is read back when the view
 * asks for its start page. Reopening the same notice therefore resumes at that page. Screenshots
 * are banned, and the title bar is toggled by taps.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.Md5Util;
import com.jalvidor.base.ui.course.ui.ElnPdfView;
import com.jalvidor.base.ui.course.ui.PdfViewCallback;
import com.jalvidor.base.ui.fragment.browser.PdfFragment;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.sdCard.StorageUtil;

import java.io.File;

public class PdfNoticeActivity extends TitlebarActivity implements View.OnClickListener, PdfViewCallback {

    private ElnPdfView pdfView = null;
    private RelativeLayout titleBar = null;
    private ImageView backButton = null;
    private TextView titleTextView = null;
    private TextView rightTextView = null;

    private String pdfUrl = null;
    private String nodeId = null;
    private String pdfName = null;
    private int currentPage = 0;
    /**
     * The default key is replaced in onCreate whenever an intent is present.
     */
    private String cacheKey = "noticePdf";

    public static void start(Activity context, String name, String url, String id) {
        Intent it = new Intent();
        it.setClass(context, PdfNoticeActivity.class);
        it.putExtra("EXTRA_NOTICE_PDF_NAME", name);
        it.putExtra("EXTRA_NOTICE_PDF_URL", url);
        it.putExtra("EXTRA_NOTICE_PDF_NODE_ID", id);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitlebar(R.layout.activity_pdf_notice);
        Intent it = getIntent();
        if (it != null) {
            pdfName = it.getStringExtra("EXTRA_NOTICE_PDF_NAME");
            pdfUrl = it.getStringExtra("EXTRA_NOTICE_PDF_URL");
            nodeId = it.getStringExtra("EXTRA_NOTICE_PDF_NODE_ID");
            // An empty or missing node id is passed as "", so every such notice shares one page
            // record.
            cacheKey = PdfFragment.buildPageKey(TextUtils.isEmpty(nodeId) ? "" : nodeId);
        }

        initViews();
    }

    /**
     * 是否处理透明状态栏
     */
    @Override
    protected boolean isFixTransparentStatusBar() {
        return false;
    }

    @Override
    protected boolean isBanScreenshot() {
        return true;
    }

    private void initViews() {
        rightTextView = (TextView) findViewById(R.id.title_right_tv);
        rightTextView.setVisibility(View.VISIBLE);
        pdfView = (ElnPdfView) findViewById(R.id.pdf_view_notice);
        pdfView.setPdfViewCallback(this);
        // The callback is set before the download starts, so the view's early calls to
        // getCachePath and getStartPage reach this activity.
        pdfView.downloadAndOpen(pdfUrl);
        titleBar = (RelativeLayout) findViewById(R.id.title_rl);
        backButton = (ImageView) findViewById(R.id.title_left_iv);
        backButton.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(pdfName);
        // Titles longer than 12 characters get a 100dp left margin and a 50dp right margin,
        // keeping them clear of the back button and the page counter.
        if (!TextUtils.isEmpty(pdfName) && pdfName.length() > 12) {
            final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleTextView.getLayoutParams();
            lp.leftMargin = EnvironmentUtils.dip2px(100);
            lp.rightMargin = EnvironmentUtils.dip2px(50);
            titleTextView.setLayoutParams(lp);
        }
    }

    @Override
    public void onDownloadProgress(int count) {
    }

    @Override
    public void onOpenFailed(String info) {
    }

    @Override
    public void showLoadError(int errorCode) {
        // Any error code gives the same download-failed toast.
        ToastUtil.showToast(this, R.string.downloaded_fail);
    }

    @Override
    public void onPageChanged(int page, int count) {
        currentPage = page;
        // Pages arrive zero-based, so page 0 of 10 shows as "1/10".
        rightTextView.setText((page + 1) + "/" + count);
    }

    @Override
    public int getStartPage() {
        // Also sets currentPage, so stopping before any page change saves the page just restored.
        currentPage = PdfFragment.loadPageRecord(cacheKey);
        return currentPage;
    }

    @Override
    public void onTap() {
        // Each tap flips the title bar between shown and hidden.
        titleBar.setVisibility(titleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDocMotion() {
        titleBar.setVisibility(View.GONE);
    }

    @Override
    public void onFileReady(String path) {
    }

    @Override
    public String getCachePath(String url) {
        // An empty result is returned when no writable storage path is found.
        String result = "";
        String path = StorageUtil.getWritePathIgnoreError(BaseApplication.getInstance(), ".dat")
                .replace(".dat", "");
        if (path == null || "".equals(path.trim())) {
            return result;
        }

        String cachePath = path + "cache";
        new File(cachePath).mkdirs();
        // Hashing the node id together with the URL gives the same URL under different notices
        // separate cache files.
        String filename = Md5Util.md5String(nodeId + "|" + url);

		return cachePath + File.separator + filename;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (pdfView != null) {
            // Redraws the document for the new size or orientation.
            pdfView.refreshView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (pdfView != null) {
            pdfView.resumeAlerts();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (pdfView != null) {
            pdfView.pauseAlerts();
            // Saving on stop keeps the position even if the activity is later destroyed without
            // another callback.
            PdfFragment.savePageRecord(cacheKey, currentPage);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (pdfView != null) {
            // Frees the view's resources when the screen goes away.
            pdfView.release();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is wired to this listener, and it closes the screen.
        if (v == backButton) {
            finish();
        }
    }
}

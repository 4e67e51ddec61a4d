package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;

/**
 * The information the company collects from the user (a form page of the server, opened with the
 * user's ticket); the page fetches and posts its data through BaseWebViewActivity.app_call.
 * DepartmentReportActivity opens its page the same way.
 */
public class InfoCollectActivity extends BaseWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(titleId());
        showProgress();
    }

    @Override
    public void initUrl() {
        super.initUrl();
        url = AppConfig.baseUrl + page() + "?ticket=" + PrefsHelper.getInstance().getGlobalString("ticket");
    }

    protected int titleId() {
        return R.string.info_collect;
    }

    protected String page() {
        return "info-collect";
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
        dismissProgress();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before it leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

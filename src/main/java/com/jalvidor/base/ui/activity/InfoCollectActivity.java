package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;

/**
 * The information the company collects from the user (a form page of the server, opened with the
 * user's ticket); the page fetches and posts its data through BaseWebViewActivity.app_call.
 */
public class InfoCollectActivity extends BaseWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.info_collect);
        showProgress();
    }

    @Override
    public void initUrl() {
        super.initUrl();
        url = AppConfig.baseUrl + "info-collect?ticket=" + PrefsHelper.getInstance().getGlobalString("ticket");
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

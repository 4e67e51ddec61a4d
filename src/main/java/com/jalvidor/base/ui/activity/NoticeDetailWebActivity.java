/*
 * Shows one announcement in a WebView built in code. It loads the detail page from
 * AppConfig.hostAddress with the billNo in the query and the stored ticket as a request header.
 * Back steps through the page history before closing the screen, and the WebView is destroyed with
 * the activity.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.web.BaseWebChromeClient;

import java.util.Collections;

/**
 * One announcement (extra "billNo", its number), as the server's web page shows it.
 */
public class NoticeDetailWebActivity extends TitlebarActivity {

    private WebView webView;

    public static void start(Context context, String billNo) {
        Intent intent = new Intent(context, NoticeDetailWebActivity.class);
        intent.putExtra("billNo", billNo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        setTitle(R.string.announcement_detail);
        // JavaScript is on for the server page. The plain WebViewClient keeps link navigation
        // inside this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new BaseWebChromeClient());
        // The number is appended as it is, without URL encoding. A missing extra gives
        // "billNo=null".
        String url = AppConfig.hostAddress + "announcement/detail?billNo=" + getIntent().getStringExtra("billNo");
        // The ticket travels as a header on this first request only; later page navigations do not
        // carry it through this map.
        webView.loadUrl(url, Collections.singletonMap("ticket", PrefsHelper.getInstance().getGlobalString("ticket")));
    }

    @Override
    public void onBackPressed() {
        // Back goes through the pages opened inside the view first, then leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super so that it releases its resources while the activity
        // still exists.
        webView.destroy();
        super.onDestroy();
    }
}

package com.jalvidor.base.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.web.ActivityWebChromeClient;
import com.jalvidor.base.common.web.BaseWebViewClient;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.lib.log.FLog;

/**
 * A titled screen around one WebView. Subclasses name the page in initUrl (url, and html5Address,
 * the host of the page's app_call actions) and may give their own layout with setCustomLayout
 * before onCreate; it must hold a WebView with id "webview". The subclass itself is the page's
 * JavaScript object "ndWeb".
 */
public abstract class BaseWebViewActivity extends TitlebarActivity {

    protected WebView webView;
    protected String url;
    protected String html5Address;
    private int customLayoutId = 0;

    private final BaseActionObserver webObserver = new BaseActionObserver() {
        @Override
        public void onWebCommonResponse(boolean success, String tag, String data) {
            if (BaseWebViewActivity.this.toString().equals(tag)) {
                loadUrl(data);
            }
        }
    };

    public void setCustomLayout(int layoutId) {
        customLayoutId = layoutId;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(customLayoutId != 0 ? customLayoutId : R.layout.activity_base_webview);
        webView = (WebView) findViewById(R.id.webview);
        initUrl();
        BaseWebViewClient.configure(webView, true);
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                super.onPageFinished(view, pageUrl);
                onPageFinishedEvent(view, pageUrl);
            }
        });
        webView.setWebChromeClient(new ActivityWebChromeClient(this));
        webView.addJavascriptInterface(this, "ndWeb");
        appRuntime.addObserver(webObserver);
        loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(webObserver);
        webView.destroy();
    }

    /**
     * Names the page; the default host of its actions is the app's web host.
     */
    protected void initUrl() {
        html5Address = AppConfig.hostAddress;
    }

    public abstract void onPageFinishedEvent(WebView view, String url);

    public void loadUrl(String url) {
        if (!isFinishing() && !TextUtils.isEmpty(url)) {
            FLog.d("BaseWebViewActivity", "load " + url);
            webView.loadUrl(url);
        }
    }

    /**
     * The page asks the app to fetch an action of its host with the user's ticket; the answer is
     * loaded back into the page (see AppRuntime2.sendToWeb).
     */
    @JavascriptInterface
    public void app_call(String preferenceKey, String userId, String ticket, String actionName) {
        appRuntime.sendToWeb(toString(), html5Address + actionName, preferenceKey, userId, ticket);
    }
}

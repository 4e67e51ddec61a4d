/*
 * Hosts a WebView as the content of the browser frame. onCreateContentView inflates the web
 * layout, lets subclasses set localUrl and hostUrl through initUrl, binds the views, configures
 * the WebView and registers eventObserver; onActivityCreated then loads localUrl. Page script
 * calls back through the object exposed as ndWeb: getAppTicket pushes a stored ticket into the
 * page, and app_call sends a request through appRuntime tagged with this fragment's toString().
 * The reply reaches eventObserver, which loads the returned data only when the tag matches, so
 * several instances can share appRuntime. Subclasses react to finished pages in
 * onPageFinishedEvent.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.web.BaseWebChromeClient;
import com.jalvidor.base.common.web.BaseWebViewClient;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;

public abstract class BaseBrowserWebFragment extends BaseBrowserFragment<BaseBrowserFragment.BrowserDelegate> {
    private static final String TAG = "BaseBrowserWebFragment.java";

    /**
     * The inflated web layout, returned as the content view.
     */
    public View mView;
    protected WebView mWebView;

    protected String hostUrl;
    /**
     * The page loaded on activity creation, and the origin that getAppTicket compares against.
     */
    protected String localUrl;
    protected  ProgressBar progressbar;

    private ViewGroup mViewGroup;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.webview_layout, container, false);
        // initUrl runs before initWebView because the WebView configuration reads localUrl.
        initUrl();
        initView();
        initWebView();
        // Registered here and removed in onDestroy, so the observer lives from content creation
        // until destruction.
        appRuntime.addObserver(eventObserver);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the activity exists, because loadUrl reads getActivity().
        loadUrl(localUrl);
    }

    /**
     * 初始化url路径
     */
    protected void initUrl() {
        // Base defaults; subclasses override initUrl to point at their own page and host.
        localUrl = "file:///android_asset/html/";
        hostUrl = AppConfig.hostAddress;
    }

    /**
     * 销毁时释放WebView资源并注销观察者
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mWebView != null) {
                // The container is emptied first so the WebView is detached before destroy();
                // exceptions are only logged, and the observer is still removed afterwards.
                mViewGroup.removeAllViews();
                mWebView.removeAllViews();
                mWebView.destroy();
            }
        } catch (Exception e) {
            FLog.e(TAG, e, ">>>>>>>>>>> onDestroy() <<<<<<<<<<<<<");
        }
        appRuntime.removeObserver(eventObserver);
    }

    private void initView() {
        mViewGroup = (ViewGroup) mView.findViewById(R.id.webview_layout_main_layout);
        mWebView = (WebView) mView.findViewById(R.id.webview_layout_WV);
        progressbar = (ProgressBar) mView.findViewById(R.id.webview_progress);
    }

    /**
     * Page script calls this on a WebView thread, so the reply is posted to the UI thread, where
     * WebView calls are allowed.
     */
    @JavascriptInterface
    public void getAppTicket() {
        final String ticket = PrefsHelper.getInstance().getGlobalString("ticket");
        ThreadPool.getUIHandler().post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                // The ticket is sent only to a page whose scheme, host and port match localUrl,
                // checked against the URL that is current when the post runs.
                if (mWebView != null && isSameOrigin(mWebView.getUrl(), localUrl)) {
                    loadUrl("javascript:setAppTicket('" + ticket + "')");
                }
            }
        });
    }

    private static boolean isSameOrigin(String pageUrl, String baseUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(baseUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri base = Uri.parse(baseUrl);
        String pageHost = page.getHost() == null ? "" : page.getHost();
        String baseHost = base.getHost() == null ? "" : base.getHost();
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && pageHost.equalsIgnoreCase(baseHost)
                && page.getPort() == base.getPort();
    }

    private class BrowserWebViewClient extends BaseWebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // An empty finished URL makes the fragment go back instead of notifying the
                // subclass.
                if (TextUtils.isEmpty(url)) {
                    getActivity().onBackPressed();
                } else {
                    onPageFinishedEvent(view, url);
                }
            } catch (Exception e) {
                FLog.e("MyWebViewClient.java", e, ">>>>>>>>>>> initView() <<<<<<<<<<<<<");
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // When isAddHeader is false, returning null lets the WebView load the request itself,
            // skipping the base client's interception.
            return !isAddHeader() ? null : super.shouldInterceptRequest(view, url);
        }
    }

    public abstract void onPageFinishedEvent(WebView view, String url);

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // Configured before the clients are set; the flag is true only when localUrl contains the
        // given substring.
        BaseWebViewClient.configure(mWebView, localUrl.contains("elearning.example"));

        mWebView.setWebChromeClient(new BrowserWebChromeClient());
        mWebView.setWebViewClient(new BrowserWebViewClient());
        // Exposes this fragment to page script as ndWeb; only methods marked @JavascriptInterface
        // can be called.
        mWebView.addJavascriptInterface(this, "ndWeb");

    }

    protected boolean hasProgressBar() {
        return true;
    }

    private class BrowserWebChromeClient extends BaseWebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            FLog.d("BrowserWebChromeClient", "progress:" + newProgress);
            if (hasProgressBar()) {
                // At 100 the bar hides; any lower value shows it again and sets its progress, so a
                // new load brings it back.
                if (newProgress == 100)
                    progressbar.setVisibility(View.GONE);
                else {
                    if (progressbar.getVisibility() != View.VISIBLE)
                        progressbar.setVisibility(View.VISIBLE);
                    progressbar.setProgress(newProgress);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    protected boolean isAddHeader() {
        return true;
    }


    public void loadUrl(String url) {
        try {
            // Loading is skipped once the activity is finishing; a detached fragment makes
            // getActivity() null, and the catch logs that case.
            if (!getActivity().isFinishing() && mWebView !=null){
                mWebView.loadUrl(url);
            }
        } catch (Exception e) {
            FLog.e(TAG, e, "loadUrl");
        }
    }

    @JavascriptInterface
    public void app_call(String preferenceKey, String userId, String ticket, String actionName) {
        // actionName is appended straight onto hostUrl, so hostUrl must carry any separator that
        // is needed.
        String actionurl = hostUrl + actionName;
        appRuntime.sendToWeb(toString(), actionurl, preferenceKey, userId, ticket);
    }

    private BaseActionObserver eventObserver = new BaseActionObserver() {
        @Override
        public void onWebCommonResponse(boolean success, String tag, String data) {
            // Replies are matched to this instance by its toString(), the same tag that app_call
            // sent.
            if (BaseBrowserWebFragment.this.toString().equals(tag)) {
                loadUrl(data);
            }
        }
    };
}

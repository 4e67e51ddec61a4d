/*
 * Shows the user's report page in a WebView, with the URL built from the stored ticket. After the
 * page has finished loading enough times, it runs a script that sends the page's title element
 * text back through showTitle, which sets the activity title. Both the back key and the title
 * bar's left button step back through web history before leaving the screen.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.network.NetworkUtil;

public class MyReportWebActivity extends BaseWebViewActivity implements View.OnClickListener {

    /**
     * Read once when the activity object is constructed, before onCreate; initUrl appends it as
     * the ticket query parameter exactly as stored.
     */
    String ticket = PrefsHelper.getInstance().getGlobalString("ticket");

    public static void launch(Context context) {
        Intent intent = new Intent(context, MyReportWebActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.my_simple_report);
        leftButton.setOnClickListener(this);
        showProgress();
    }

    @Override
    public void initUrl() {
        url = AppConfig.baseUrl + "report/my?ticket=" + ticket;
    }

    private int pageFinishCount;
    private boolean titleFetched;

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
        dismissProgress();
        // The title is first fetched on the third page-finish event; after that, titleFetched
        // makes every later finish fetch it too. For example, finishes 1 and 2 do nothing, while 3
        // and 4 each schedule the script.
        ++pageFinishCount;
        if(titleFetched || pageFinishCount >= 3) {
            titleFetched = true;
            leftButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (NetworkUtil.isNetworkConnected(MyReportWebActivity.this)) {
                        // Runs inside the page and passes the inner HTML of its first title
                        // element to window.ndWeb.showTitle, 600 ms after the finish and only
                        // while the network is connected.
                        String script = "javascript:window.ndWeb."
                                + "showTitle(document.getElementsByTagName('title')[0].innerHTML);";
                        webView.loadUrl(script);
                    }
                }
            }, 600);
        }
    }

    @Override
    public void onBackPressed() {
        // Web history is consumed first; only at its start does the back key leave the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                if(webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @JavascriptInterface
    public void showTitle(final String title) {
        // JavaScript bridge calls arrive on a WebView background thread, so setTitle is posted to
        // the UI thread.
        ThreadPool.getUIHandler().post(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        });
    }
}

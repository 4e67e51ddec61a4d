/*
 * Shows a web page inside the home tabs. newInstance stores the URL in the arguments, and
 * onCreateView reads it back and loads it into a WebView set up by BaseWebViewClient.
 * NewsWebViewClient keeps each followed link in the same WebView and reveals the title back icon,
 * which starts hidden. The icon and the system back key both step back through the web history
 * before the base fragment handles back.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.web.BaseWebViewClient;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.lib.util.device.DeviceUtil;

public class HomeNewsFragment extends BaseFragment implements View.OnClickListener {

    // Views
    private ImageView titleLeftIcon;
    private WebView webView;

    public static HomeNewsFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        HomeNewsFragment fragment = new HomeNewsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_news, container, false);
        initTitleBar(rootView);
        initWebView(rootView);
        return rootView;
    }

    private void initTitleBar(View rootView) {
        TextView titleTxt = (TextView) rootView.findViewById(R.id.title);
        titleTxt.setText("热点");

        titleLeftIcon = (ImageView) rootView.findViewById(R.id.title_left_iv);
        titleLeftIcon.setVisibility(View.GONE);
        // 设置后退按钮
        titleLeftIcon.setOnClickListener(this);
    }

    private void initWebView(View rootView) {
        // getArguments() must be non-null, so the fragment has to be created through newInstance.
        String url = getArguments().getString("url");
        Log.d(HomeNewsFragment.class.getSimpleName(), url);

        webView = (WebView) rootView.findViewById(R.id.wv_trend);
        BaseWebViewClient.configure(webView, false);
        webView.setWebViewClient(new NewsWebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected void fixTransparentStatusBar(View rootView) {
        BaseActivity.addTransparentStatusBarBgView(mActivity, rootView);
        View statusView = rootView.findViewById(R.id.status_bar_background);

        // When DeviceUtil's device check matches and the SDK is below M, the status bar background
        // uses b_1_b; every other case uses the title bar colour.
        if (DeviceUtil.isOppoOrVivo() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            statusView.setBackgroundColor(getResources().getColor(R.color.b_1_b));
        } else {
            statusView.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        }
    }

    @Override
    protected boolean isFixTransparentStatusBar() {
        return true;
    }

    @Override
    public boolean onBackPressed() {
        // While the page has history, back goes back in the WebView and is consumed by returning
        // true; otherwise the base fragment decides.
        if (webView.canGoBack()) {
            webView.goBack();
            updateBackButton(webView);
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_iv:
                if (webView.canGoBack()) {
                    webView.goBack();
                    updateBackButton(webView);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the back icon only while the WebView can go back, so it hides again on the first page.
     */
    public void updateBackButton(WebView webView) {
        if (webView.canGoBack()) {
            titleLeftIcon.setVisibility(View.VISIBLE);
        } else {
            titleLeftIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 自定义WebViewClient
     */
    private class NewsWebViewClient extends BaseWebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The link loads in this WebView, and returning true stops the system from handling
            // the URL itself. The back icon is shown because there is now a page to return to.
            view.loadUrl(url);
            titleLeftIcon.setVisibility(View.VISIBLE);
            return true;
        }
    }
}

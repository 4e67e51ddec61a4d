/*
 * Builds its WebView in code, loads a page bundled in the app's assets, and pushes lastPoint to it
 * through a javascript: URL. pageLoaded gates each push: refreshView does nothing before
 * onPageFinished, which then pushes the current value itself, so a point set before loading still
 * reaches the page. To change the point, call setLastPoint and then refreshView.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvidor.base.common.web.BaseWebViewClient;

/**
 * The memory curve of the memory challenge, drawn by an H5 page: the page is told the learner's
 * last point on the curve (initPage(point)) whenever it loads or the point changes.
 */
public class H5MemoryWebFragment extends Fragment {

    private static final String PAGE_URL = "file:///android_asset/html/module/course/memory/index.html";

    private WebView webView;
    private int lastPoint;
    private boolean pageLoaded = false;

    public static H5MemoryWebFragment newInstance(int lastPoint) {
        H5MemoryWebFragment fragment = new H5MemoryWebFragment();
        Bundle args = new Bundle();
        args.putInt("last_point", lastPoint);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lastPoint = getArguments().getInt("last_point");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        BaseWebViewClient.configure(webView, true);
        webView.setWebViewClient(new BaseWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                pageLoaded = true;
                refreshView();
            }
        });
        webView.loadUrl(PAGE_URL);
        return webView;
    }

    /**
     * Only stores the value; the page sees it on the next refreshView or page load.
     */
    public void setLastPoint(int lastPoint) {
        this.lastPoint = lastPoint;
    }

    public void refreshView() {
        if (webView != null && pageLoaded) {
            // The int is joined into the script text, so a point of 42 runs initPage(42).
            webView.loadUrl("javascript:initPage(" + lastPoint + ")");
        }
    }

    @Override
    public void onDestroyView() {
        // Destroying the WebView and resetting the flag make later refreshView calls no-ops until
        // onCreateView loads a new page.
        webView.destroy();
        webView = null;
        pageLoaded = false;
        super.onDestroyView();
    }
}

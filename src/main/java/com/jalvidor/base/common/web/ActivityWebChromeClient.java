/*
 * Puts a page's full-screen view over the whole activity window and sets the window full screen,
 * then undoes both when the WebView asks to hide it. Only one such view is held at a time. The
 * stored callback is how the WebView learns the view is gone.
 */
package com.jalvidor.base.common.web;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Chrome client that plays a page's video full screen over the whole activity.
 */
public class ActivityWebChromeClient extends BaseWebChromeClient {

    private final Activity activity;
    private View customView;
    private CustomViewCallback customViewCallback;

    public ActivityWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (customView != null) {
            // A second request while one is showing is refused at once through its own callback.
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;
        // The decor view is cast to FrameLayout so the view can be added at full size over all
        // content.
        FrameLayout decor = (FrameLayout) activity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        ((FrameLayout) activity.getWindow().getDecorView()).removeView(customView);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        customView = null;
        customViewCallback.onCustomViewHidden();
        customViewCallback = null;
    }
}

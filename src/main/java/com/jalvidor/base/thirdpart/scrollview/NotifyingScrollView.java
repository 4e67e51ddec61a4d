/*
 * Extends ScrollView so that a title bar fades in as the content scrolls past a header. Callers
 * register the header, the title view, an optional overlay drawable and an optional listener. On
 * each scroll change the opacity is the scroll offset divided by the header height minus the title
 * height, capped at 1. That value is applied to the drawable, the title view and the listener, and
 * top and bottom fading edges are suppressed below SDK 11 while fadingEdgeEnabled holds.
 */
package com.jalvidor.base.thirdpart.scrollview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A custom ScrollView that can accept a scroll listener.
 */
public class NotifyingScrollView extends ScrollView {
    private OnAlphaChangeListener alphaChangeListener;

    private Drawable overlayDrawable;

    private View headerView, titleView;
    private boolean fadingEdgeEnabled = true;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置监听
     */
    public void setOnAlphaChangeListener(OnAlphaChangeListener listener) {
        this.alphaChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Both views must be set before any fading happens; until then a scroll does only the
        // normal ScrollView work.
        if (headerView == null || titleView == null)
            return;
        // Example: a 300-pixel header and a 100-pixel title give padding 200. At t = 50 alpha is
        // 0.25 and the overlay gets (int)(255 * 0.25) = 63, and from t = 200 onward everything is
        // fully opaque.
        int padding = headerView.getHeight() - titleView.getHeight();
        if (t < padding) {                      //顶部透明度的渐变控制
            float alpha = (float) (t * 1.0 / padding);
            if (overlayDrawable != null)
                overlayDrawable.setAlpha((int) (255.0f * alpha));
            if (titleView != null)
                titleView.setAlpha(alpha);
            if (alphaChangeListener != null)
                alphaChangeListener.onAlphaChanged(alpha);
        } else {                                //透明度已经完全不透明
            if (overlayDrawable != null)
                overlayDrawable.setAlpha(255);
            if (titleView != null)
                titleView.setAlpha(1f);
            if (alphaChangeListener != null)
                alphaChangeListener.onAlphaChanged(1f);
        }
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Strength 0 means no top edge is drawn on versions below 11; later versions keep the
        // ScrollView value.
        return fadingEdgeEnabled && Build.VERSION.SDK_INT < 11 ? 0.0f : super
                .getTopFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return fadingEdgeEnabled && Build.VERSION.SDK_INT < 11 ? 0.0f : super
                .getBottomFadingEdgeStrength();
    }

    // header高度减去titleView高度为渐变范围
    public void setNotifyingByView(View headerView) {
        this.headerView = headerView;
    }

    public void setTitleView(View titleView) {
        this.titleView = titleView;
    }

    public void setOverlayDrawable(Drawable overlayDrawable) {
        this.overlayDrawable = overlayDrawable;
    }

    /**
     * 透明度监听
     */
    public interface OnAlphaChangeListener {
        void onAlphaChanged(float alpha);
    }

}

/*
 * A ScrollView that calls its listener when an over-scroll hits the top edge and when a downward
 * scroll reaches the bottom of its child. It keeps no state, so the listener may be called again
 * on each such event.
 */
package com.jalvidor.base.thirdpart.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that asks for fresh data when pulled past its top and for more when scrolled to its
 * bottom.
 */
public class XScrollView extends ScrollView {

    public interface IXScrollViewListener {
        void onRefreshData();

        void loadData();
    }

    private IXScrollViewListener listener;

    public XScrollView(Context context) {
        super(context);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setXScrollViewListener(IXScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A vertical clamp at offset 0 means the user pushed past the top.
        if (clampedY && scrollY == 0 && listener != null) {
            listener.onRefreshData();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only downward scrolls count. With a 2000 px child and an 800 px view, an offset of 1200
        // reaches the bottom and fires.
        if (getChildCount() > 0 && t > oldt && t + getHeight() >= getChildAt(0).getHeight() && listener != null) {
            listener.loadData();
        }
    }
}

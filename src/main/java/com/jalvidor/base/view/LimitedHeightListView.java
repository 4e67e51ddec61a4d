/*
 * setMaxHeight stores a pixel limit and requests layout. onMeasure then replaces the parent's
 * height spec with AT_MOST that limit, so the list wraps its rows up to the limit and scrolls past
 * it.
 */
package com.jalvidor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that grows with its rows up to a maximum height and scrolls beyond it.
 */
public class LimitedHeightListView extends ListView {

    /**
     * Any value of 0 or below, including the default -1, means no limit, and the parent's spec is
     * used unchanged.
     */
    private int maxHeight = -1;

    public LimitedHeightListView(Context context) {
        super(context);
    }

    public LimitedHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // This also drops the parent's own limit. With maxHeight 600 inside a 400 px parent,
            // the list may still measure up to 600.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

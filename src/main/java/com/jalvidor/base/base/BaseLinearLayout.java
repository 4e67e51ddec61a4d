/*
 * Makes each subclass vertical unless its XML sets an orientation; the code-only constructor
 * always sets vertical.
 */
package com.jalvidor.base.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout base for compound list items that inflate their own children.
 */
public class BaseLinearLayout extends LinearLayout {

    public BaseLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!hasOrientation(attrs)) setOrientation(VERTICAL);
    }

    public BaseLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!hasOrientation(attrs)) setOrientation(VERTICAL);
    }

    /**
     * Checks attribute resource ids, not values, so an explicit android:orientation is kept even
     * when it is horizontal; null attributes count as having none.
     */
    private static boolean hasOrientation(AttributeSet attrs) {
        if (attrs == null) return false;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if (attrs.getAttributeNameResource(i) == android.R.attr.orientation) return true;
        }
        return false;
    }
}

package com.jalvidor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.jalvidor.base.R;

/**
 * Outlined text with a soft glow around it, for numbers drawn over map pictures.
 */
public class MagicTextView extends StrokeTextView {

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        setShadowLayer(radius, 0, 0, getResources().getColor(R.color.widget_text_stroke));
    }
}

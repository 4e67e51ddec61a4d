package com.jalvidor.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * TextView whose letters get an outline, so they stay readable over pictures.
 */
public class StrokeTextView extends TextView {

    private final float strokeWidth;
    private final int strokeColor;
    private boolean drawingStroke;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        strokeColor = getResources().getColor(R.color.widget_text_stroke);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // First the outline in the stroke colour, then the text itself on top of it.
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        drawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        setTextColor(strokeColor);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        setTextColor(textColor);
        drawingStroke = false;
        super.onDraw(canvas);
    }

    @Override
    public void invalidate() {
        // setTextColor inside onDraw would otherwise schedule endless redraws.
        if (!drawingStroke) {
            super.invalidate();
        }
    }
}

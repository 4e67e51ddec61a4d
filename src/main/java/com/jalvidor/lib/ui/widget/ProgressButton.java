/*
 * Draws a fixed-size ring with a quarter-circle arc that turns around it, and shows the progress
 * value as a short file size in the middle. setProgress stores the byte count and asks for a
 * redraw. Each onDraw moves the arc's start angle on by 6 degrees and schedules the next frame
 * about 16 ms later while the view is attached, so the arc keeps spinning whether or not progress
 * changes.
 */
package com.jalvidor.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;

import com.jalvidor.lib.R;

/**
 * A round button that turns an arc while something loads and shows the amount loaded so far,
 * in bytes, as a file size.
 */
public class ProgressButton extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * Preferred width and height in pixels. onMeasure offers it for both sides, and the parent's
     * spec can still shrink or override it.
     */
    private final int size;
    private int progress;
    /**
     * Degrees where the arc begins; onDraw keeps it in 0 to 359.
     */
    private float startAngle;

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = getResources().getDimension(R.dimen.lib_progress_button_stroke);
        size = getResources().getDimensionPixelSize(R.dimen.lib_progress_button_size);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(getResources().getColor(R.color.lib_progress_ring));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(getResources().getColor(R.color.lib_progress_arc));
        textPaint.setColor(getResources().getColor(R.color.lib_progress_text));
        textPaint.setTextSize(getResources().getDimension(R.dimen.lib_progress_button_text));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the amount loaded, in bytes.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting the oval by half the stroke width keeps the whole stroke inside the view;
        // without it, half the ring would be clipped at the edges.
        float half = ringPaint.getStrokeWidth() / 2;
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(oval, ringPaint);
        // The sweep is fixed at 90 degrees, so progress changes only the text, not the arc length.
        canvas.drawArc(oval, startAngle, 90, false, arcPaint);
        String text = Formatter.formatShortFileSize(getContext(), progress);
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // by half the glyph height, centring the text vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, getWidth() / 2f, y, textPaint);
        // The angle wraps around, e.g. 354 + 6 = 360 becomes 0.
        startAngle = (startAngle + 6) % 360;
        // The frame is re-posted only while the window token exists, so the loop stops once the
        // view is detached.
        if (getWindowToken() != null) {
            postInvalidateDelayed(16);
        }
    }
}

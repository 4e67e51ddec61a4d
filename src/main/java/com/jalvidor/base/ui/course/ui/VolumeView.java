/*
 * Custom view that fills its whole area with the track colour and then draws a level rectangle
 * covering volume/maxVolume of the width. Each setter repaints.
 */
package com.jalvidor.base.ui.course.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.lib.util.EnvironmentUtils;

/**
 * A bar that shows the volume as the filled part of maxVolume.
 */
public class VolumeView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint levelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts at 1, and setMaxVolume turns zero or negative values into 1, so onDraw never divides
     * by zero.
     */
    private int maxVolume = 1;
    private int volume;

    public VolumeView(Context context) {
        this(context, null);
    }

    public VolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(getResources().getColor(R.color.volume_track));
        levelPaint.setColor(getResources().getColor(R.color.volume_level));
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume > 0 ? maxVolume : 1;
        invalidate();
    }

    public void setVolume(int volume) {
        this.volume = volume;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 160 by 8 dp, which resolveSize keeps unless the parent's measure spec fixes or
        // limits the size.
        setMeasuredDimension(resolveSize(EnvironmentUtils.dip2px(160), widthMeasureSpec),
                resolveSize(EnvironmentUtils.dip2px(8), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), trackPaint);
        // Integer math with the multiply done first: width 320, volume 7 and max 15 give 2240 / 15
        // = 149 pixels.
        canvas.drawRect(0, 0, getWidth() * volume / maxVolume, getHeight(), levelPaint);
    }
}

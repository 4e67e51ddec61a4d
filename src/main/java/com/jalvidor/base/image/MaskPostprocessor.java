/*
 * Cuts the image to a mask's shape: process draws the mask drawable over the cleared destination,
 * then draws the source with SRC_IN, which keeps source pixels only where the mask drew, weighted
 * by the mask's alpha.
 */
package com.jalvidor.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco postprocessor that cuts the decoded image to the shape of a mask drawable: only the
 * pixels where the mask is opaque are kept.
 */
public class MaskPostprocessor extends BasePostprocessor {

    private final Context context;
    private final int maskResId;

    public MaskPostprocessor(Context context, int maskResId) {
        // Holding the application context keeps no reference to a shorter-lived context such as an
        // activity.
        this.context = context.getApplicationContext();
        this.maskResId = maskResId;
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        dest.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(dest);
        Drawable mask = context.getResources().getDrawable(maskResId);
        // The mask is stretched to the destination's full size, while the source is drawn unscaled
        // at the origin.
        mask.setBounds(0, 0, dest.getWidth(), dest.getHeight());
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
    }

    @Override
    public String getName() {
        return "MaskPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Keyed by the mask's resource id, so each mask caches its results separately.
        return new SimpleCacheKey("mask:" + maskResId);
    }
}

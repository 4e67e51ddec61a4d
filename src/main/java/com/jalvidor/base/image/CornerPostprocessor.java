/*
 * Rounds the corners of a decoded image: process clears the destination, then fills a rounded
 * rectangle of the source's size with a shader of the source, so the cut-off corners stay
 * transparent.
 */
package com.jalvidor.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.TypedValue;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.imagepipeline.request.BasePostprocessor;

/**
 * Fresco postprocessor that rounds the corners of the decoded image by a radius given in dp.
 */
public class CornerPostprocessor extends BasePostprocessor {

    private final float radiusPx;
    private final int radiusDp;

    public CornerPostprocessor(Context context, int radiusDp) {
        this.radiusDp = radiusDp;
        // Converted once with the screen density; at density 2.0, a radius of 8 dp draws as 16 px.
        this.radiusPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    public void process(Bitmap dest, Bitmap source) {
        // Cleared first so the pixels outside the rounded rectangle come out transparent, whatever
        // dest held before.
        dest.eraseColor(Color.TRANSPARENT);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(dest).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radiusPx, radiusPx, paint);
    }

    @Override
    public String getName() {
        return "CornerPostprocessor";
    }

    @Override
    public CacheKey getPostprocessorCacheKey() {
        // Keyed by the dp radius, so only requests with the same radius share cached results.
        return new SimpleCacheKey("corner:" + radiusDp);
    }
}

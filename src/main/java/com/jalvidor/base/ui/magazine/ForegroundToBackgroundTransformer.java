package com.jalvidor.base.ui.magazine;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page turn where the page in front shrinks back as the next one slides over it.
 */
public class ForegroundToBackgroundTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        float scale = position < 0 ? 1f + Math.max(position, -1f) * 0.2f : 1f;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setPivotX(page.getWidth() * 0.5f);
        page.setPivotY(page.getHeight() * 0.5f);
        page.setAlpha(position < -1f || position > 1f ? 0f : 1f);
    }
}

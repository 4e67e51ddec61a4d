package com.jalvidor.base.common.view.photodraweeview;

import android.view.View;

/**
 * A single tap anywhere on the view, in view coordinates.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}

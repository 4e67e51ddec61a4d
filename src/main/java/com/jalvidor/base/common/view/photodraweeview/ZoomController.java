package com.jalvidor.base.common.view.photodraweeview;

import android.graphics.RectF;
import android.view.View;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

/**
 * What the tap handling needs from a zoomable image view.
 */
public interface ZoomController {

    /**
     * A single tap on the image itself, as fractions (0 to 1) of the shown image.
     */
    interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }

    float getScale();

    float getMinimumScale();

    float getMediumScale();

    float getMaximumScale();

    void setScale(float scale, float focusX, float focusY, boolean animate);

    DraweeView<GenericDraweeHierarchy> getDraweeView();

    RectF getDisplayRect();

    OnPhotoTapListener getPhotoTapListener();

    OnViewTapListener getViewTapListener();
}

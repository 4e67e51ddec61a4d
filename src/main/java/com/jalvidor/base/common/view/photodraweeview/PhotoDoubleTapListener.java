/*
 * Handles double and single taps for a zoomable Fresco drawee view by asking the ZoomController
 * for its current scale, display rectangle and tap listeners. A double tap steps the zoom through
 * medium, maximum and back to minimum around the tap point. A confirmed single tap goes to the
 * photo listener with coordinates relative to the image, or else to the view listener.
 */
package com.jalvidor.base.common.view.photodraweeview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.DraweeView;

public class PhotoDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    /**
     * May be null, in which case each tap handler reports the event as unhandled.
     */
    private ZoomController controller;

    public PhotoDoubleTapListener(ZoomController controller) {
        setController(controller);
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {
        if (controller == null) {
            return false;
        }
        // Any exception from the controller is swallowed, and the double tap is still reported as
        // handled.
        try {
            float scale = controller.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // Below medium scale a double tap zooms to medium; from medium up to below maximum, to
            // maximum; at maximum, back to minimum.
            // Repeated double taps therefore go medium, then maximum, then minimum, centred on the tap point.
            if (scale < controller.getMediumScale()) {
                controller.setScale(controller.getMediumScale(), x, y, true);
            } else if (scale < controller.getMaximumScale()) {
                controller.setScale(controller.getMaximumScale(), x, y, true);
            } else {
                controller.setScale(controller.getMinimumScale(), x, y, true);
            }
        } catch (Exception e) {
        }

        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent ev) {
        boolean ret = false;
        if (controller == null) {
            return false;
        }
        DraweeView<GenericDraweeHierarchy> imageView = controller.getDraweeView();
        if (null != imageView) {
            if (null != controller.getPhotoTapListener()) {
                final RectF displayRect = controller.getDisplayRect();
                if (null != displayRect) {
                    final float x = ev.getX(), y = ev.getY();
                    // Check to see if the user tapped on the photo
                    if (displayRect.contains(x, y)) {

                        // Normalised to 0..1 across the displayed image. Example: a rect with left
                        // 100 and width 400 and a tap at x 300 give (300 - 100) / 400 = 0.5.
                        float xResult = (x - displayRect.left) / displayRect.width();
                        float yResult = (y - displayRect.top) / displayRect.height();

                        controller.getPhotoTapListener().onPhotoTap(imageView, xResult, yResult);
                        return true;
                    }
                }
            }
            // Reached when there is no photo listener or the tap fell outside the image; this
            // listener receives raw view coordinates.
            if (null != controller.getViewTapListener()) {
                controller.getViewTapListener().onViewTap(imageView, ev.getX(), ev.getY());
                ret = true;
            }
        }
        return ret;
    }

    public void setController(ZoomController controller) {
        this.controller = controller;
    }
}

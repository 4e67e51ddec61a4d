/*
 * Callbacks from ScaleDragDetector that PhotoDraweeView implements to apply pinch, pan and fling
 * to its matrix.
 */
package com.jalvidor.base.common.view.photodraweeview;

/**
 * Gestures reported by ScaleDragDetector.
 */
public interface ScaleDragListener {
    void onScale(float scaleFactor, float focusX, float focusY);

    void onScaleEnd();

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);
}

// Stand-in for the MuPDF viewer library: the document reader view. A tap is reported to
// onTapMainDocArea, a drag to onDocMotion, and a sideways fling turns the page.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class MuPDFReaderView extends ReaderView {
    private final GestureDetector detector;

    public MuPDFReaderView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTapMainDocArea();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                onDocMotion();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    setDisplayedViewIndex(getDisplayedViewIndex() + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    /** Scale of the shown page, 1 being the page fitted to the view. */
    public void setmScale(int scale) {
        applyToChildren(new ViewMapper() {
            @Override
            public void applyToView(View view) {
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    protected void onTapMainDocArea() {
    }

    protected void onDocMotion() {
    }

    protected void onHit(Hit item) {
    }
}

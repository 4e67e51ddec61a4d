/*
 * Lets the second child slide right over the first through a ViewDragHelper. The helper captures
 * only mainView, clamps its left edge to the range 0 to range, and stores each new position in
 * mainLeft. onLayout reapplies that offset so a relayout does not snap the content back, and
 * getStatus reads it. Settling after a release or close() is animated by computeScroll, which
 * calls continueSettling on each frame.
 */
package com.jalvidor.base.ui.drag;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Side menu layout: the first child is the menu, the second the main content. Dragging the
 * content to the right uncovers the menu; on release it settles open or closed, whichever is
 * nearer (or follows a fling).
 */
public class DragLayout extends FrameLayout {

    public enum DragStatus {
        Drag, Open, Close
    }

    private final ViewDragHelper dragHelper;
    private View mainView;
    /**
     * Open position of the content's left edge, in pixels; 0 until the first size change.
     */
    private int range;
    /**
     * Current left edge of mainView, updated by the drag callbacks; 0 means closed.
     */
    private int mainLeft;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == mainView;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return range;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // With range 600, a drag to 650 is held at 600 and one to -20 at 0.
                return Math.max(0, Math.min(range, left));
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                mainLeft = left;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                // A rightward fling opens and a leftward one closes. With no velocity the midpoint
                // decides: at range 600, a release at 301 opens and one at 300 closes.
                boolean open = xvel > 0 || (xvel == 0 && mainLeft > range / 2);
                dragHelper.settleCapturedViewAt(open ? range : 0, 0);
                invalidate();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // If there are fewer than two children this is null, and close and onLayout then skip it.
        mainView = getChildAt(1);
        if (mainView instanceof MyRelativeLayout) {
            ((MyRelativeLayout) mainView).setDragLayout(this);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The menu takes 60% of the width.
        range = (int) (w * 0.6f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mainView != null) {
            // FrameLayout puts mainView back at its normal left, so offsetting by the difference
            // restores the dragged position.
            mainView.offsetLeftAndRight(mainLeft - mainView.getLeft());
        }
    }

    public DragStatus getStatus() {
        if (mainLeft == 0) {
            return DragStatus.Close;
        }
        // Only the exact ends count; anything in between, including mid-animation, is Drag.
        return mainLeft == range ? DragStatus.Open : DragStatus.Drag;
    }

    public void close() {
        // smoothSlideViewTo returns true only when there is distance to cover, and only then is
        // the frame loop started.
        if (mainView != null && dragHelper.smoothSlideViewTo(mainView, 0, 0)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Consuming every event keeps the helper receiving the rest of the gesture.
        return true;
    }
}

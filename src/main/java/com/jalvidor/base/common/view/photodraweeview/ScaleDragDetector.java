/*
 * Turns raw touch events for a zoomable view into pinch, drag and fling callbacks on a
 * ScaleDragListener. Each event first goes to a ScaleGestureDetector, which calls back into
 * onScale and onScaleEnd. Then the active pointer is updated and the action processed, so drag
 * deltas follow one finger even as others lift. A velocity tracker created on ACTION_DOWN records
 * drag moves and is read and recycled on lift. The caller must pass every event of a gesture,
 * starting with ACTION_DOWN, through handleTouchEvent.
 */
package com.jalvidor.base.common.view.photodraweeview;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class ScaleDragDetector implements ScaleGestureDetector.OnScaleGestureListener {

    /**
     * System minimum fling speed in pixels per second, compared against the tracker's velocity on
     * lift.
     */
    private final float minFlingVelocity;
    private final float touchSlop;
    private final ScaleDragListener listener;
    private final ScaleGestureDetector scaleDetector;
    private VelocityTracker velocityTracker;

    private boolean dragging;
    /**
     * Position of the last reported drag point, or of the down point until a drag starts.
     */
    float lastX;
    float lastY;
    /**
     * The pointer id follows one finger across events; the index is looked up from it on every
     * event because indexes shift when fingers lift.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private int activePointerIndex = 0;

    public ScaleDragDetector(Context context, ScaleDragListener listener) {
        scaleDetector = new ScaleGestureDetector(context, this);

        this.listener = listener;

        final ViewConfiguration configuration = ViewConfiguration.get(context);

        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        touchSlop = configuration.getScaledTouchSlop();
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        boolean result = false;
        float f = detector.getScaleFactor();
        // A NaN or infinite factor is skipped. Returning false tells ScaleGestureDetector to keep
        // accumulating, so the next valid factor covers the skipped span.
        if (Float.isNaN(f) || Float.isInfinite(f)) {
            // false
        } else {
            listener.onScale(f, detector.getFocusX(), detector.getFocusY());
            result = true;
        }
        return result;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        listener.onScaleEnd();
    }

    public boolean isScaling() {
        return scaleDetector.isInProgress();
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * If the lookup with the stored index throws, for example with -1 from a missing pointer, the
     * first pointer's position is used instead.
     */
    private float getActiveX(MotionEvent ev) {
        float x = 0;
        try {
            x = MotionEventCompat.getX(ev, activePointerIndex);
        } catch (Exception e) {
            x = ev.getX();
        }
        return x;
    }

    private float getActiveY(MotionEvent ev) {
        float y = 0;
        try {
            y = MotionEventCompat.getY(ev, activePointerIndex);
        } catch (Exception e) {
            y = ev.getY();
        }
        return y;
    }

    /**
     * Always returns true so the view keeps receiving the rest of the gesture.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);
        updatePointers(action, event);
        processAction(action, event);

        return true;
    }

    private void updatePointers(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                this.activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                final int pointerIndex = MotionEventCompat.getActionIndex(event);
                final int pointerId = MotionEventCompat.getPointerId(event, pointerIndex);

                if (pointerId == activePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    // Takes whichever of the first two pointers is still down, and moves lastX and
                    // lastY to it so the next move does not report a jump.
                    activePointerId = MotionEventCompat.getPointerId(event, newPointerIndex);
                    lastX = MotionEventCompat.getX(event, newPointerIndex);
                    lastY = MotionEventCompat.getY(event, newPointerIndex);
                }
                break;
        }

        // With no active pointer, pointer id 0 is looked up; findPointerIndex gives -1 if that id
        // is absent, which getActiveX and getActiveY handle.
        final int pointerIndex = MotionEventCompat.findPointerIndex(event,
                activePointerId != MotionEvent.INVALID_POINTER_ID ? activePointerId : 0);

        activePointerIndex = pointerIndex;
    }

    private void processAction(int action, MotionEvent event) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                velocityTracker = VelocityTracker.obtain();
                if (null != velocityTracker) {
                    velocityTracker.addMovement(event);
                } 

                lastX = getActiveX(event);
                lastY = getActiveY(event);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                final float x = getActiveX(event);
                final float y = getActiveY(event);
                final float dx = x - lastX, dy = y - lastY;
                
                // Until the slop is crossed, lastX and lastY stay at the down point, so small
                // moves add up. Example: with a slop of 8, a move to (6, 6) from the down point
                // gives √72 ≈ 8.49. That starts the drag and reports (6, 6) at once.
                if (!dragging) {
                    // Use Pythagoras to see if drag length is larger than
                    // touch slop
                    dragging = Math.sqrt((dx * dx) + (dy * dy)) >= touchSlop;
                }
                
                if (dragging) {
                    listener.onDrag(dx, dy);
                    lastX = x;
                    lastY = y;
                    
                    if (null != velocityTracker) {
                        velocityTracker.addMovement(event);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (null != velocityTracker) {
                        lastX = getActiveX(event);
                        lastY = getActiveY(event);
    
                        // Compute velocity within the last 1000ms
                        velocityTracker.addMovement(event);
                        // Units of 1000 give pixels per second, matching minFlingVelocity.
                        velocityTracker.computeCurrentVelocity(1000);
                        final float vX = velocityTracker.getXVelocity(), vY = velocityTracker.getYVelocity();
                        
                        // If the velocity is above minFlingVelocity, fling away!
                        if (Math.max(Math.abs(vX), Math.abs(vY)) >= minFlingVelocity) {
                            // Velocities are negated before being passed on. Example: vX -1200 and
                            // vY 300 with a minimum of 50 give a max of 1200, so onFling gets
                            // (1200, -300).
                            listener.onFling(lastX, lastY, -vX, -vY);
                        }
                    }
                }
            // ACTION_UP falls through to here, so the tracker is recycled after both a lift and a
            // cancel.
            case MotionEvent.ACTION_CANCEL: {
                // Recycle velocity tracker
                if (null != velocityTracker) {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
            }
        }
    }
}

/*
 * Collects header views from the content, picks the one whose top has scrolled to or above the top
 * padding line, and paints it again over the children at that line. The header list is rebuilt on
 * each layout and by notifyStickyAttributeChanged. The choice of header and its push-up offset are
 * recomputed on layout and on every scroll. dispatchDraw paints the pinned copy after the
 * children, and dispatchTouchEvent shifts gestures that start on it so they reach the real header
 * at its place in the content.
 */
package com.jalvidor.lib.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ScrollView that pins a section header to its top once the header scrolls past it. Headers
 * are the visible descendants tagged "sticky"; the next header pushes the pinned one up. Touches
 * on the pinned header go to it.
 */
public class StickyScrollView extends ScrollView {

    private static final String STICKY_TAG = "sticky";

    private final List<View> stickyViews = new ArrayList<>();
    /**
     * Header drawn pinned, or null while no header has reached the top line.
     */
    private View currentSticky;
    /** How far the pinned header is pushed up by the next one (0 or less). */
    private int stickyOffset;
    /**
     * Decided on ACTION_DOWN and kept for the rest of the gesture, so every event of one gesture
     * is shifted the same way.
     */
    private boolean redirectTouches;

    public StickyScrollView(Context context) {
        this(context, null);
    }

    public StickyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reads the "sticky" tags again, after headers were tagged, untagged, shown or hidden.
     */
    public void notifyStickyAttributeChanged() {
        findStickyViews();
        updateSticky();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        findStickyViews();
        updateSticky();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateSticky();
    }

    private void findStickyViews() {
        stickyViews.clear();
        if (getChildCount() > 0) {
            collect(getChildAt(0));
        }
    }

    private void collect(View view) {
        // A hidden view is skipped along with all its descendants, so headers inside a hidden
        // group are never collected.
        if (view.getVisibility() != VISIBLE) {
            return;
        }
        // Recursion stops at a tagged view, so a header nested inside another header is not
        // collected.
        if (STICKY_TAG.equals(view.getTag())) {
            stickyViews.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i));
            }
        }
    }

    /** The view's top within the scrolled content. */
    private int contentTop(View view) {
        int top = 0;
        // Adds getTop of the view and each ancestor below this ScrollView, giving a position in
        // content coordinates that does not depend on the scroll.
        for (View v = view; v != this && v != null; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    private int contentLeft(View view) {
        int left = 0;
        for (View v = view; v != this && v != null; v = (View) v.getParent()) {
            left += v.getLeft();
        }
        return left;
    }

    private void updateSticky() {
        View sticky = null;
        View next = null;
        // Pin line in content coordinates: the current scroll plus the top padding.
        int line = getScrollY() + getPaddingTop();
        for (View view : stickyViews) {
            // The pinned header is the lowest-starting one at or above the line; next is the
            // highest-starting one below it.
            if (contentTop(view) <= line) {
                if (sticky == null || contentTop(view) > contentTop(sticky)) {
                    sticky = view;
                }
            } else if (next == null || contentTop(view) < contentTop(next)) {
                next = view;
            }
        }
        stickyOffset = 0;
        if (sticky != null && next != null) {
            stickyOffset = Math.min(0, contentTop(next) - line - sticky.getHeight());
        }
        // A redraw is needed even when the same header stays pinned, because the offset or scroll
        // may have moved it.
        if (sticky != currentSticky) {
            currentSticky = sticky;
            invalidate();
        } else if (sticky != null) {
            invalidate();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (currentSticky != null) {
            canvas.save();
            // The canvas here is in scrolled coordinates, so the pin line needs getScrollY. The
            // negative offset lifts the header when the next one pushes it.
            canvas.translate(contentLeft(currentSticky), getScrollY() + getPaddingTop() + stickyOffset);
            // The clip starts at -stickyOffset, which is the pin line again after the translate,
            // so the pushed-up part is cut off rather than drawn over the top padding.
            canvas.clipRect(0, -stickyOffset, currentSticky.getWidth(), currentSticky.getHeight());
            currentSticky.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // A down counts as on the header when its view y is above the header's drawn bottom:
            // top padding plus offset plus height.
            redirectTouches = currentSticky != null
                    && ev.getY() < getPaddingTop() + stickyOffset + currentSticky.getHeight();
        }
        if (redirectTouches && currentSticky != null) {
            // The shift is the real header's view position (contentTop - scrollY) minus its drawn
            // position (padding + offset), so the children see the touch where the header really
            // lies.
            ev.offsetLocation(0, contentTop(currentSticky) - getScrollY() - getPaddingTop() - stickyOffset);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The flag is cleared only after the last event has been dispatched with the shift
            // applied.
            boolean handled = super.dispatchTouchEvent(ev);
            redirectTouches = false;
            return handled;
        }
        return super.dispatchTouchEvent(ev);
    }
}

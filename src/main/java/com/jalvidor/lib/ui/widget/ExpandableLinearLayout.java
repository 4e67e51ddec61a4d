/*
 * expand and collapse set the target state and animate fraction toward 1 or 0. Each animation
 * frame requests layout, and onMeasure scales the normally measured height by fraction. A new
 * animation cancels the running one and starts from the current fraction, so reversing halfway
 * does not jump. The view becomes GONE only when a collapse ends at 0.
 */
package com.jalvidor.lib.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that starts collapsed (gone) and slides open or shut by animating its height.
 */
public class ExpandableLinearLayout extends LinearLayout {

    /**
     * Milliseconds for each animation, even one starting partway; a reversal from half open also
     * takes 250 ms.
     */
    private static final long DURATION = 250;

    private boolean expanded;
    /** Share of the full height shown, 0 to 1. */
    private float fraction;
    private ValueAnimator animator;

    public ExpandableLinearLayout(Context context) {
        this(context, null);
    }

    public ExpandableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Starts hidden with fraction 0, so it has zero height until expand runs.
        setVisibility(GONE);
    }

    public boolean isExpand() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        // Made visible before animating so that measure passes run and the height can grow from 0.
        setVisibility(VISIBLE);
        animateTo(1f);
    }

    public void collapse() {
        expanded = false;
        animateTo(0f);
    }

    private void animateTo(float target) {
        if (animator != null) {
            // Cancelling calls the old animator's onAnimationEnd, which reads the already updated
            // expanded flag. A collapse cut short by expand therefore does not hide the view.
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(fraction, target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                fraction = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Both conditions are needed: a cancelled collapse stopped above 0 must stay
                // visible.
                if (!expanded && fraction == 0f) {
                    setVisibility(GONE);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Content measuring 400 px at fraction 0.5 gives 200 px; the children keep their full size
        // and are cut off.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * fraction));
    }
}

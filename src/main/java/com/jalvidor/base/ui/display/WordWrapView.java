/*
 * Lays children out left to right in rows, wrapping to a new row when the next child would pass
 * the view's width, with fixed 10 px gaps. onMeasure measures every child without constraints and
 * sizes the view from the row count and the last child's height. onLayout repeats the same
 * wrapping arithmetic to place the children, giving each row a height of the child's own height
 * plus 10.
 */
package com.jalvidor.base.ui.display;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class WordWrapView extends ViewGroup {

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WordWrapView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        // The wrap check uses the full width; right padding is not subtracted.
        final int maxWidth = r - l;
        int childLeft = getPaddingLeft() + 10;
        getPaddingRight();
        int lineNo = 1;
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // childLeft becomes the child's right edge plus 10 before the wrap test; with left
            // padding 0 and widths 50 then 60, child 0 sits at 10–60 and child 1 at 80–140.
            childLeft += childWidth + 10;
            // childTop is the child's bottom edge: with top padding 0 and height 40, row 1 spans
            // 10–50 and row 2 spans 60–100.
            int childTop = (childHeight + 10) * lineNo + getPaddingTop();
            // wrap to the next line when the child no longer fits
            if (childLeft > maxWidth) {
                lineNo++;
                childTop = (childHeight + 10) * lineNo + getPaddingTop();
                // A wrapped child starts its new row at left padding plus 10.
                childLeft = childWidth + 10 + getPaddingLeft();
            }
            if (i == 0) {
                child.layout(childLeft - childWidth - 10, childTop - childHeight, childLeft - 10, childTop);
            } else {
                child.layout(childLeft - childWidth, childTop - childHeight, childLeft, childTop);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int childLeft = getPaddingLeft() + 10;
        int line = 1;
        int lineHeight = 0;
        for (int i = 0, count = getChildCount(); i < count; i++) {
            final View child = getChildAt(i);
            // Children get an unspecified size, so each reports its natural width even when it is
            // wider than this view.
            child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int childWidth = child.getMeasuredWidth();
            lineHeight = child.getMeasuredHeight();
            childLeft += childWidth + 10;
            if (childLeft > measureWidth) {
                childLeft = childWidth + 10 + getPaddingLeft();
                line++;
            }
            // Only the last child's height counts: two rows of 40 px children give (40 + 10) × 2 =
            // 100 plus padding, and no children give just the padding.
            lineHeight = (lineHeight + 10) * line;
        }
        // Width is always the size from the spec, whatever its mode.
        setMeasuredDimension(measureWidth,
                getPaddingTop() + lineHeight + getPaddingBottom());
    }
}

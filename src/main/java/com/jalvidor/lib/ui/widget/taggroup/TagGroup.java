/*
 * Lays out text tags left to right, starting a new line when the next tag would pass the right
 * edge. setTags replaces all children with freshly styled TextViews. onMeasure runs the wrapping
 * once to find the width and height, and onLayout repeats the same rule with the measured sizes to
 * place each child, so the two loops must stay in step. Children that are GONE take no space in
 * either loop.
 */
package com.jalvidor.lib.ui.widget.taggroup;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.lib.R;

import java.util.Arrays;
import java.util.List;

/**
 * Shows tags as rounded, outlined labels that wrap onto new lines like words.
 */
public class TagGroup extends ViewGroup {

    /**
     * Gap in pixels, used both between tags on a line and between lines.
     */
    private final int spacing;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = getResources().getDimensionPixelSize(R.dimen.lib_tag_spacing);
    }

    public void setTags(List<String> tags) {
        removeAllViews();
        if (tags != null) {
            for (String tag : tags) {
                addView(createTag(tag));
            }
        }
    }

    public void setTags(String... tags) {
        // A null array clears all tags.
        setTags(tags == null ? null : Arrays.asList(tags));
    }

    private TextView createTag(String text) {
        TextView view = new TextView(getContext());
        int padH = getResources().getDimensionPixelSize(R.dimen.lib_tag_padding_horizontal);
        int padV = getResources().getDimensionPixelSize(R.dimen.lib_tag_padding_vertical);
        view.setPadding(padH, padV, padH, padV);
        view.setSingleLine(true);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.lib_tag_text));
        view.setTextColor(getResources().getColor(R.color.lib_tag_text));
        GradientDrawable background = new GradientDrawable();
        background.setColor(getResources().getColor(R.color.lib_tag_background));
        background.setStroke(getResources().getDimensionPixelSize(R.dimen.lib_tag_stroke), getResources().getColor(R.color.lib_tag_border));
        background.setCornerRadius(getResources().getDimension(R.dimen.lib_tag_radius));
        view.setBackground(background);
        return view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width there is no limit, so all tags stay on one line.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Each tag may be at most as wide as the content area; its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > 0 test keeps the first tag of a line in place even when it is wider than the
            // limit, so no empty line is made.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight + spacing;
                x = 0;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth();
            // widest is read before the spacing is added, so the trailing gap is not counted.
            widest = Math.max(widest, x);
            x += spacing;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        height += lineHeight;
        // An exact width is kept; otherwise the widest line plus padding is used, and resolveSize
        // caps it under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : widest + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // For example, with width 300 and padding 10 on each side, tags 120 wide go at 10..130 and
        // 138..258; a third would end at 386, past 290, so it starts a new line.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure, with x counted from the left padding.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + spacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }
}

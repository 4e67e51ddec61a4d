/*
 * The holder FrameLayout measures its child with unbounded height to learn the page's full height.
 * It records whether that height exceeds collapsedHeight, and while collapsed it clips itself to
 * that height. The toggle flips collapsed and asks the holder to measure again. updateToggle shows
 * the toggle only while the content overflows and sets its label. setWebView resets both flags for
 * new content.
 */
package com.jalvidor.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * Holds a description WebView cut to a short height, with a "show more" / "show less" switch
 * below it when the page is taller than that.
 */
public class CollapseWebView extends LinearLayout {

    /**
     * 120dp in pixels; at density 3 this is 360 px.
     */
    private final int collapsedHeight;
    private final FrameLayout holder;
    private final TextView toggle;
    private boolean collapsed = true;
    /**
     * Written from the holder's onMeasure. It starts false, so the toggle stays hidden until a
     * measure finds overflow.
     */
    private boolean overflowing;

    public CollapseWebView(Context context) {
        this(context, null);
    }

    public CollapseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        collapsedHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                getResources().getDisplayMetrics());
        holder = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // An UNSPECIFIED height lets the WebView report its full content height whatever
                // limit the parent sets.
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                int fullHeight = getMeasuredHeight();
                final boolean overflow = fullHeight > collapsedHeight;
                // Only a change is acted on, so repeated measure passes do not queue repeated
                // toggle updates.
                if (overflow != overflowing) {
                    overflowing = overflow;
                    // Posted to run later because changing the toggle's visibility would request
                    // layout in the middle of this measure pass.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            updateToggle();
                        }
                    });
                }
                // A short page, say 80dp against 120dp, keeps its full height and gets no toggle.
                if (collapsed && overflow) {
                    setMeasuredDimension(getMeasuredWidth(), collapsedHeight);
                }
            }
        };
        addView(holder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Inflated after the holder was added, so the toggle sits below the page.
        View.inflate(context, R.layout.widget_collapse_toggle, this);
        toggle = (TextView) findViewById(R.id.widget_collapse_toggle);
        toggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapsed = !collapsed;
                updateToggle();
                // The holder must measure again to apply or drop the clip.
                holder.requestLayout();
            }
        });
        updateToggle();
    }

    /**
     * Shows the given WebView in place of the previous one, collapsed again.
     */
    public void setWebView(WebView webView) {
        holder.removeAllViews();
        holder.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        collapsed = true;
        // Cleared so the new page's first measure works out overflow afresh and shows the toggle
        // again if needed.
        overflowing = false;
        updateToggle();
    }

    private void updateToggle() {
        toggle.setVisibility(overflowing ? VISIBLE : GONE);
        toggle.setText(collapsed ? R.string.widget_show_more : R.string.widget_show_less);
    }
}

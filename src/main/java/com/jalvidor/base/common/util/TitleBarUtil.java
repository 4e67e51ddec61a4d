/*
 * Fills the title bar by looking up each view by id inside the given root. Every step is skipped
 * when its view is missing, so a root without some of these ids is left partly filled. Click
 * listeners are wrapped by toViewListener, which turns a null listener into a click that does
 * nothing.
 */
package com.jalvidor.base.common.util;

import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * Fills the shared title bar (title_layout) that a fragment includes in its own layout.
 */
public class TitleBarUtil {

    public interface TitleBarClickListener {
        void onClick();
    }

    public static void setTitle(View root, String title) {
        TextView titleView = (TextView) root.findViewById(R.id.title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public static void setLeftButton(View root, final TitleBarClickListener listener) {
        View leftButton = root.findViewById(R.id.left_btn);
        if (leftButton != null) {
            // The left button is only ever made visible here; nothing in this class hides it
            // again.
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(toViewListener(listener));
        }
    }

    /**
     * Shows the right button with the given text. showIcon also shows the right icon; hideText
     * leaves only the icon.
     */
    public static void setRightButton(View root, String text, boolean showIcon, boolean hideText,
            TitleBarClickListener listener) {
        View rightButton = root.findViewById(R.id.title_right_rl);
        // Without the right container neither text nor icon is touched, even if those views exist.
        if (rightButton == null) {
            return;
        }
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(toViewListener(listener));
        TextView rightText = (TextView) root.findViewById(R.id.title_right_tv);
        if (rightText != null) {
            rightText.setText(text);
            // The text is still set when hidden, so a later visibility change shows the given
            // text. With showIcon true and hideText true only the icon shows.
            rightText.setVisibility(hideText ? View.GONE : View.VISIBLE);
        }
        View rightIcon = root.findViewById(R.id.right_btn);
        if (rightIcon != null) {
            rightIcon.setVisibility(showIcon ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The wrapper captures the listener passed at this call; later calls install a new wrapper
     * rather than changing this one.
     */
    private static View.OnClickListener toViewListener(final TitleBarClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick();
                }
            }
        };
    }
}

package com.jalvidor.base.common.util;

import android.view.View;

public class TagClickListener extends LinkSpan {
    OnTagClickListener listener;
    private String tagText;

    public TagClickListener(String tagText, OnTagClickListener listener) {
        this.listener = listener;
        this.tagText = tagText;
    }

    public interface OnTagClickListener {
        void onTagClick(String tagText);
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onTagClick(tagText);
            // This runs only when a listener exists. It cancels the widget's pending click for
            // this tap only, so later taps elsewhere on that view still work.
            widget.cancelPendingInputEvents();
        }
    }
}

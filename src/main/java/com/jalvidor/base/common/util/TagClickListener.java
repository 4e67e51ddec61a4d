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
            // This runs only when a listener exists. It also removes the widget's own click
            // listener, so later taps elsewhere on that view do nothing.
            widget.setOnClickListener(null);
        }
    }
}

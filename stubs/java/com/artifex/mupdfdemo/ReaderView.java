// Stand-in for the MuPDF viewer library: a view that shows one page view of its adapter at a time.
package com.artifex.mupdfdemo;

import android.content.Context;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public class ReaderView extends FrameLayout {
    private Adapter adapter;
    private int current;

    public ReaderView(Context context) {
        super(context);
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        current = 0;
        showCurrent();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public int getDisplayedViewIndex() {
        return current;
    }

    /** Shows page i; an index outside the adapter is ignored. */
    public void setDisplayedViewIndex(int i) {
        if (adapter != null && i >= 0 && i < adapter.getCount()) {
            current = i;
            showCurrent();
            onMoveToChild(i);
        }
    }

    public void refresh(boolean reflow) {
        showCurrent();
    }

    public void applyToChildren(ViewMapper mapper) {
        for (int i = 0; i < getChildCount(); i++) {
            mapper.applyToView(getChildAt(i));
        }
    }

    protected void onMoveToChild(int i) {
    }

    private void showCurrent() {
        removeAllViews();
        if (adapter != null && current < adapter.getCount()) {
            addView(adapter.getView(current, null, this));
        }
    }

    public static abstract class ViewMapper {
        public abstract void applyToView(View view);
    }
}

/*
 * Lays out every row of a ListAdapter as a child of a vertical LinearLayout, with no view
 * recycling. setAdapter moves the DataSetObserver from the old adapter to the new one, and each
 * change notice rebuilds all rows.
 */
package com.jalvidor.base.thirdpart;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical LinearLayout that shows every row of an adapter, for short lists inside a scrolling
 * parent. Rows are rebuilt whenever the adapter's data changes.
 */
public class LinearLayoutForListView extends LinearLayout {

    private ListAdapter adapter;
    /**
     * A single observer instance is kept so the same object can be unregistered from the previous
     * adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindRows();
        }

        @Override
        public void onInvalidated() {
            bindRows();
        }
    };

    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's changes from rebuilding this view after a
        // swap.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        bindRows();
    }

    private void bindRows() {
        // getView gets a null convertView, so every rebuild makes fresh views. The cost grows with
        // the row count.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            addView(adapter.getView(i, null, this));
        }
    }
}

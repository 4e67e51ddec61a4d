package com.jalvidor.base.ui.adapter;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.ui.entity.LiveItem;

import java.util.LinkedList;
import java.util.List;

/**
 * A live list built on LiveStatusAdapter, with its own growing LinkedList of items and a server
 * total; pages are appended through setData and dropped with clearItems.
 */
public class LiveListAdapter extends LiveStatusAdapter {

    private boolean checkable = true;
    private int total = 0;

    public LiveListAdapter() {
        super(ElnApplication.getInstance(), null);
        // Replaces the list handed to the superclass with an empty list owned here.
        this.items = new LinkedList<LiveItem>();
    }

    public void setCheckable(boolean check) {
        this.checkable = check;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    public void clearItems() {
        this.items.clear();
        this.total = 0;
    }

    /**
     * Appends rather than replaces, for paging; a null list is ignored and keeps the old total.
     */
    public void setData(List<LiveItem> list, int total) {
        if (list == null) {
            return;
        }
        this.items.addAll(list);
        this.total = total;
        // An empty list after appending forces total to 0, whatever the caller passed.
        if (this.items.size() == 0) {
            this.total = 0;
        }
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void onBindExtra(ViewHolder h, LiveItem item, int position) {
        super.onBindExtra(h, item, position);
        // Clears all four compound drawables of the name after the superclass binding.
        h.findTextView(R.id.tv_name).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    @Override
    protected boolean isDateHeaderEnabled() {
        return false;
    }

}

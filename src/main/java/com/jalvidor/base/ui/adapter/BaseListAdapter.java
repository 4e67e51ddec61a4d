/*
 * Base for list adapters that bind a typed list into rows inflated from one layout. getView
 * inflates only when no recycled view is given, gets a ViewHolder for the row, and hands the
 * holder, item and position to the subclass's bindView. Because rows are reused, bindView must set
 * every field on each call.
 */
package com.jalvidor.base.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<T> items;
    private int layoutId;

    public BaseListAdapter(List<T> items) {
        this.items = items;
        // Called from the constructor before subclass fields are assigned, so getLayoutId must
        // return a constant that does not depend on them.
        this.layoutId = getLayoutId();
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return (items != null && position < items.size())
                ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        }
        T t = getItem(position);
        ViewHolder viewHolder = ViewHolder.getHolder(convertView);
        bindView(viewHolder, t, position);
        return viewHolder.getItemView();
    }

    protected abstract int getLayoutId();

    protected abstract void bindView(ViewHolder viewHolder, T t, int position);
}

/*
 * Caches child-view lookups for a single row. getHolder keeps one ViewHolder as the row view's
 * plain tag and reuses it on later calls. findView looks each id up through findViewById once and
 * keeps the result in a SparseArray keyed by id.
 */
package com.jalvidor.base.ui.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder {
    private final SparseArray<View> views;
    private View itemView;

    private ViewHolder(View view) {
        itemView = view;
        views = new SparseArray<>();
    }

    public static ViewHolder getHolder(View view) {
        // This cast requires the plain tag to be either unset or a ViewHolder, which is why the
        // adapters store their entities under keyed tags.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    @SuppressWarnings("unchecked")
    public <E extends View> E findView(int id) {
        // A null lookup result is stored too, but because get then returns null it is looked up
        // again on the next call.
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (E) view;
    }

    public TextView findTextView(int id) {
        return (TextView) findView(id);
    }

    public ImageView findImageView(int id) {
        return (ImageView) findView(id);
    }

    public View getItemView() {
        return itemView;
    }
}

/*
 * Lists classification names, one text row per entry, for a plain Android list view. Each row is
 * inflated once, and its name view is cached in a holder stored as the row's tag, so recycled rows
 * skip the view lookup.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.Classification;

import java.util.List;

public class ClassificationAdapter extends BaseAdapter {

    private Context context = null;
    private List<Classification> classifications = null;

    public ClassificationAdapter(Context context, List<Classification> classifications) {
        this.context = context;
        this.classifications = classifications;
    }

    @Override
    public int getCount() {
        return classifications == null ? 0 : classifications.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing; getView then leaves the row's
        // name text unchanged.
        return classifications != null && position < classifications.size() ? classifications.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassificationViewHolder viewHolder;
        if (convertView == null) {
            // With a null parent, the inflater does not apply the layout attributes set on the
            // root of the item layout.
            convertView = LayoutInflater.from(context).inflate(R.layout.bg_classification_item, null);
            viewHolder = new ClassificationViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ClassificationViewHolder) convertView.getTag();
        }
        Classification classification = (Classification) getItem(position);
        // A null entry keeps whatever name the recycled row showed before.
        if (classification != null) {
            viewHolder.nameView.setText(classification.name);
        }
        return convertView;
    }

    private class ClassificationViewHolder {
        TextView nameView;
    }
}

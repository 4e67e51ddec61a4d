/*
 * Supplies navigation entries to a list or grid, each shown as an icon loaded from a URL plus a
 * name. View holders are cached in the row tag. The count and item lookups read the list passed to
 * the constructor directly. getPosition uses ArrayAdapter's own lookup over the same objects.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.NavigationClassEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class NavigationAdapter extends ArrayAdapter {

    private Context context = null;

    /**
     * The same list object is passed to ArrayAdapter, so both see the same entries.
     */
    private List<NavigationClassEn> items = null;

    public NavigationAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public NavigationClassEn getItemAt(int position) {
        // Positions past the end give null; getView then leaves the row's earlier contents in
        // place.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getPosition(Object item) {
        return findPosition((NavigationClassEn) item);
    }

    public int findPosition(NavigationClassEn item) {
        // Uses ArrayAdapter's index lookup, which returns -1 when the item is absent.
        return super.getPosition(item);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NavigationHolder nh;
        if (convertView == null) {
            // Inflated without a parent, so layout params on the item root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.home_nagivation_item, null);
            nh = new NavigationHolder();
            nh.iconView = (SimpleDraweeView) convertView.findViewById(R.id.spv_navigation_icon);
            nh.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(nh);
        } else {
            nh = (NavigationHolder) convertView.getTag();
        }

        NavigationClassEn navigation = getItemAt(position);
        if (navigation != null) {
            String img_url = navigation.img_url;
            // Null and empty URLs are both passed on as an empty string.
            nh.iconView.setImageURI(TextUtils.isEmpty(img_url) ? "" : img_url);
            nh.nameView.setText(navigation.name);
        }

        return convertView;
    }

    private class NavigationHolder {
        SimpleDraweeView iconView;
        TextView nameView;
    }

}

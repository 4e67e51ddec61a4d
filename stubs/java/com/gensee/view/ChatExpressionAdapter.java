// Stand-in for the Gensee live SDK: one page of the emoticon grid, the emoticons from start on
// (at most count of them). A tap hands the emoticon's code and picture to the SelectAvatarInterface.
package com.gensee.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.gensee.adapter.SelectAvatarInterface;
import com.gensee.chat.gif.SpanResource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatExpressionAdapter extends BaseAdapter {
    private final Context context;
    private final SelectAvatarInterface selectInterface;
    private final List<Map.Entry<String, Drawable>> items = new ArrayList<>();

    public ChatExpressionAdapter(Context context, SelectAvatarInterface selectInterface, int start, int count) {
        this.context = context;
        this.selectInterface = selectInterface;
        List<Map.Entry<String, Drawable>> all = new ArrayList<>(SpanResource.getBrowMap(context).entrySet());
        for (int i = Math.max(start, 0); i < all.size() && i < start + count; i++) {
            items.add(all.get(i));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).getKey();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        final Map.Entry<String, Drawable> item = items.get(position);
        view.setImageDrawable(item.getValue());
        view.setContentDescription(item.getKey());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectInterface != null) {
                    selectInterface.selectAvatar(item.getKey(), item.getValue());
                }
            }
        });
        return view;
    }
}

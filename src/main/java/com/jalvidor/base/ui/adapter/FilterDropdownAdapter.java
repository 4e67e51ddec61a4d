/*
 * Drives a single-choice dropdown list of strings, marking the selected row with a check icon and
 * the selected state. When the parent list cannot load more and the rows do not fill it, the last
 * row shows a filler view covering the empty space below. Taps on that filler are forwarded to an
 * OnLastViewClickListener. setData replaces the items and the selected index together, and the
 * next getView calls show them.
 */
package com.jalvidor.base.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.list.XListView;

import java.util.LinkedList;

public class FilterDropdownAdapter extends BaseAdapter implements View.OnClickListener{

    /**
     * Owned by the adapter; setData copies into it rather than keeping the caller's list.
     */
    private LinkedList<String> items;       //选项字符串集合
    /**
     * Compared against each row position in getView; a value outside the item range leaves every
     * row unchecked.
     */
    private int selectedPosition;           //选中的selectedPosition位置
    private OnLastViewClickListener listener; // 尾部对象点击事件

    public void setListener(OnLastViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return (items != null) ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (items != null) ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout layout;
        if(convertView == null) {
            layout = (RelativeLayout)LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_or_filter_item, parent, false);
            convertView = layout;
        } else {
            layout = (RelativeLayout) convertView;
        }
        // The position tag is written on every bind, so a recycled row always carries its current
        // index.
        layout.setTag(R.id.tv_position, position);

        // 这里的判断用于保证数量少时的尾部对象显示问题
        //是否有支持加载更多的逻辑
        boolean isSupportLoadingMore = false;
        // Only an XListView can report load-more support; any other parent counts as not
        // supporting it and can get the filler.
        if(parent instanceof XListView){
            XListView xListView = (XListView) parent;
            isSupportLoadingMore = xListView.getPullLoadEnable();
        }
        boolean lastSelected = false;
        View lastView = layout.findViewById(R.id.lastView);
        // 如果不支持，则如果是最后一项需要特殊处理
        if(!isSupportLoadingMore) {
            int itemCount = getCount();
            // 最后一条
            if (position + 1 == itemCount) {
                // ListView的高度
                int listViewHeight = parent.getHeight();
                // child的高度 其实项总高度为childHeight * itemCount
                int childHeight = ((RelativeLayout.LayoutParams) layout.findViewById(R.id.dropdown_row).getLayoutParams()).height;
                // 不满一个屏幕
                if (childHeight * itemCount < listViewHeight) {
                    if (lastView.getVisibility() != View.VISIBLE) {
                        lastView.setVisibility(View.VISIBLE);
                    }
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lastView.getLayoutParams();
                    layoutParams.height = listViewHeight - childHeight * itemCount;
                    lastView.setLayoutParams(layoutParams);
                    lastView.setOnClickListener(this);
                    lastSelected = true;
                }
            }
        }
        // Every other row, including a recycled former last row, has its filler hidden and its
        // click listener removed.
        if(!lastSelected) {
            if (lastView.getVisibility() != View.GONE) {
                lastView.setVisibility(View.GONE);
            }
            lastView.setOnClickListener(null);
        }

        TextView textView = (TextView) layout.findViewById(R.id.sort_type_text);
        ImageView isChoiceOneItem = (ImageView)layout.findViewById(R.id.is_checked);
        textView.setText(items.get(position));

        if(position == selectedPosition) {
            if(isChoiceOneItem.getVisibility() != View.VISIBLE) {
                isChoiceOneItem.setVisibility(View.VISIBLE);
            }
            layout.setSelected(true);
        } else {
            // INVISIBLE keeps the icon's space reserved, unlike GONE.
            if(isChoiceOneItem.getVisibility() != View.INVISIBLE) {
                isChoiceOneItem.setVisibility(View.INVISIBLE);
            }
            layout.setSelected(false);
        }
        return convertView;
    }

    public void setData(LinkedList<String> newItems, int selectedPosition) {
        if(items == null) {
            items = new LinkedList<String>();
        }
        items.clear();
        items.addAll(newItems);
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lastView:
                if(listener != null) {
                    listener.onLastViewClicked();
                }
                break;
        }
    }

    // 尾部对象点击监听
    public interface OnLastViewClickListener {
        void onLastViewClicked();
    }
}

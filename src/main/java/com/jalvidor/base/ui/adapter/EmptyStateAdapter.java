/*
 * Adds a switchable empty mode to a list adapter. When the mode is on, the list reports one row
 * and draws it as a built-in placeholder text view with an icon. When it is off, the row count and
 * row views come from the parent list adapter. setEmptyMode sets the mode and redraws the list.
 * The view type of every row matches the mode, so a recycled placeholder is never passed to the
 * parent's getView.
 */
package com.jalvidor.base.ui.adapter;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.lib.util.EnvironmentUtils;

import java.util.List;

/**
 * 带空状态显示的Adapter
 */
public abstract class EmptyStateAdapter<T> extends BaseListAdapter<T> {

    /**
     * Marker value for empty mode; a state of 0 means normal list mode.
     */
    private static int STATE_EMPTY = 1;

    private int state = 0;

    public EmptyStateAdapter(List<T> datas) {
        super(datas);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types: 0 for data rows and 1 for the placeholder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row reports the current mode as its type, so the list keeps placeholder views and
        // data views in separate recycle pools.
        return state;
    }

    @Override
    public int getCount() {
        if (state == STATE_EMPTY) {
            // There is exactly one placeholder row in empty mode, even when data is present.
            return 1;
        } else {
            return super.getCount();
        }
    }

    /**
     * 设置Adapter为空状态模式
     */
    public void setEmptyMode(boolean empty) {
        state = empty ? STATE_EMPTY : 0;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (state == STATE_EMPTY) {
            // A recycled view here is always an already configured placeholder, because its type
            // is 1, so the placeholder is built only once.
            if (convertView == null) {
                TextView tvEmpty = new TextView(parent.getContext());
                convertView = tvEmpty;
                tvEmpty.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
                tvEmpty.setText(R.string.no_data);
                tvEmpty.setTextColor(parent.getContext().getResources().getColor(R.color.module_moment_list_time));
                tvEmpty.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
                // Converts 20 dp to pixels for the gap between icon and text, using the display
                // metrics.
                tvEmpty.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, EnvironmentUtils.getResources().getDisplayMetrics()));
                tvEmpty.setGravity(Gravity.CENTER);
                int padding = parent.getContext().getResources().getDimensionPixelOffset(R.dimen.module_lg_empty_padding);
                tvEmpty.setPadding(0, padding, 0, padding);
                tvEmpty.setBackgroundResource(R.drawable.transparent);
            }
        } else {
            convertView = super.getView(position, convertView, parent);
        }
        return convertView;
    }

}

/*
 * Reuses the live row layout without date headers and adds status details through onBindExtra.
 * Open-class items show the remaining seats. Each item then shows either a live badge or a
 * formatted start time, depending on whether it is currently live.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.ui.entity.LiveItem;

import java.util.List;

public class LiveStatusAdapter extends LiveAdapter {

    public LiveStatusAdapter(Context context, List<LiveItem> list) {
        super(context, list);
    }

    @Override
    public void onBindExtra(ViewHolder vh, LiveItem live, int position) {
        TextView remain = vh.findTextView(R.id.tv_rest_num);
        if ("open".equals(live.getType())) {
            remain.setVisibility(View.VISIBLE);
            // A positive count uses the plural string with the count as the argument; e.g. 3 fills
            // in "3" using the form for three. Zero or a negative count shows the no-seat text.
            int left = live.getRest_count();
            if (left > 0) {
                remain.setText(remain.getResources().getQuantityString(R.plurals.rest_count, left, left));
            } else {
                remain.setText(R.string.live_not_seat);
            }
        } else {
            remain.setVisibility(View.GONE);
        }
        View tvLabelLive = vh.findTextView(R.id.tv_label_live);
        View tvLabelLiveTime = vh.findTextView(R.id.tv_label_live_time);
        TextView tvLiveTime = vh.findTextView(R.id.tv_live_time);
        // Live items show only the badge; all other items hide it and show the start time as
        // month-day hour:minute.
        if ("on_live".equals(live.getStatus())) {
            tvLabelLive.setVisibility(View.VISIBLE);
            tvLabelLiveTime.setVisibility(View.GONE);
            tvLiveTime.setVisibility(View.GONE);
        } else {
            tvLabelLive.setVisibility(View.GONE);
            tvLabelLiveTime.setVisibility(View.VISIBLE);
            tvLiveTime.setVisibility(View.VISIBLE);
            boolean isPadHorizontal = this instanceof LiveListAdapter;
            tvLiveTime.setText(TimeUtil.formatMillis(live.begin_time, "MM-dd HH:mm"));
        }
    }

    @Override
    protected boolean isDateHeaderEnabled() {
        // Turns off the base adapter's date headers.
        return false;
    }

}

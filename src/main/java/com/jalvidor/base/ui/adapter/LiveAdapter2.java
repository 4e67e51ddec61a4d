/*
 * Reuses LiveAdapter's rows of live items without date headers, filling in a not-watched hint and
 * a start time for each row. A click opens the live detail screen with a title chosen from the
 * item's type.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.ui.activity.LiveDetailActivity;
import com.jalvidor.base.ui.entity.LiveItem;

import java.util.List;

public class LiveAdapter2 extends LiveAdapter {

    public LiveAdapter2(Context context, List<LiveItem> items) {
        super(context, items);
    }

    @Override
    protected boolean isDateHeaderEnabled() {
        return false;
    }

    @Override
    public void onBindExtra(ViewHolder holder, LiveItem liveItem, int position) {
        // Studied items get an empty string, so the field stays blank rather than hidden.
        holder.findTextView(R.id.tv_rest_num).setText(liveItem.isHas_study() ? "" : context.getString(R.string.has_no_watch));
        // begin_time is passed as milliseconds and shown as month-day and hour:minute without the
        // year.
        holder.findTextView(R.id.tv_live_time).setText(TimeUtil.formatMillis(liveItem.begin_time, "MM-dd HH:mm"));
    }

    @Override
    public void onClick(View v) {
        LiveItem liveItem = (LiveItem) v.getTag();
        // Types other than live, meeting and open keep this empty title; the detail screen is
        // opened with true as its last argument in every case.
        String title = "";
        String type = liveItem.getType();
        if ("live".equals(type)) {
            title = context.getString(R.string.live_title_course);
        } else if ("meeting".equals(type)) {
            title = context.getString(R.string.live_title_meeting);
        } else if ("open".equals(type)) {
            title = context.getString(R.string.live_title_open);
        }
        LiveDetailActivity.start(v.getContext(), title, liveItem.getId(), true);
    }
}

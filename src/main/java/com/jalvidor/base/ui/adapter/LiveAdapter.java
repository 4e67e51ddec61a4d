/*
 * Binds live sessions into rows with a picture, a name, a type badge and the lecturer, and
 * optionally a date header above the row. A click opens the detail screen with a title chosen by
 * the session type. Each date header is shown only at the first position recorded for that
 * day/month label. That position map lasts across binds and is cleared only by refreshDates(true).
 * Subclasses add to rows through onBindExtra and can turn headers off by overriding
 * isDateHeaderEnabled.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.activity.LiveDetailActivity;
import com.jalvidor.base.ui.entity.LiveItem;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Raw BaseListAdapter: every item must be a LiveItem, or bindView's cast throws.
 */
public class LiveAdapter extends BaseListAdapter implements View.OnClickListener {

    /**
     * Maps a position to the date label first seen there, so each distinct label's header appears
     * only at that position.
     */
    private Map<Integer, String> dateLabels = new HashMap<>();
    protected Context context;

    public LiveAdapter(Context context, List<LiveItem> list) {
        super(list);
        this.context = context;
    }

    @Override
    protected void bindView(ViewHolder vh, Object bean, int position) {
        bindLiveItem(vh, (LiveItem) bean, position);
    }

    protected void bindLiveItem(ViewHolder vh, LiveItem live, int position) {

        if (position == 0) {
            // The first row has no divider above it.
            vh.findView(R.id.divider).setVisibility(View.GONE);
        } else {
            vh.findView(R.id.divider).setVisibility(View.VISIBLE);
        }
        View layout = vh.findView(R.id.layout_live_title);
        if (!isDateHeaderEnabled()) {
            layout.setVisibility(View.GONE);
        } else {
            TextView txt = vh.findTextView(R.id.txt_live_title_date);
            vh.findView(R.id.line1).setVisibility(View.VISIBLE);
            // The header is hidden by default; the branches below show it only at the position
            // that owns the label, and otherwise the separator line stays visible.
            layout.setVisibility(View.GONE);
            // The label is day/month followed by a localized month word; e.g. day 5, month 3 gives
            // "5/3" plus that word.
            String day = String.valueOf(live.getDay());
            StringBuilder builder = new StringBuilder();
            builder.append(day);
            builder.append("/");
            builder.append(live.getMonth());
            builder.append(context.getString(R.string.month));
            String date = builder.toString();
            // 同一日期的标题只在首次记录它的位置显示
            if (dateLabels.containsValue(date)) {
                for (int key : dateLabels.keySet()) {
                    if (date.equals(dateLabels.get(key)) && key == position) {
                        vh.findView(R.id.line1).setVisibility(View.GONE);
                        layout.setVisibility(View.VISIBLE);
                        break;
                    }

                }
            } else {
                // The first position bound with a new label owns its header. If rows are first
                // bound out of order, the header goes to whichever row was bound first.
                dateLabels.put(position, date);
                vh.findView(R.id.line1).setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);
            }
            SpannableString ss = new SpannableString(date);
            Resources resources = txt.getResources();
            // Only the day digits are enlarged; the span covers the length of the day string.
            ss.setSpan(new AbsoluteSizeSpan(resources.getDimensionPixelSize(R.dimen.font_3)), 0, day.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            txt.setText(ss);
        }

        View layoutItem = vh.findView(R.id.layout_item);
        layoutItem.setOnClickListener(LiveAdapter.this);
        layoutItem.setTag(live);

        SimpleDraweeView imageView = (SimpleDraweeView) vh.findView(R.id.iv_pic);
        // A size suffix from FrescoHelper is added to the image URL before loading.
        imageView.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(live.getImg())));

        // 类型：直播、公开课、会议
        TextView name = vh.findTextView(R.id.tv_name);
        String type = live.getType();
        // Unknown types leave 0, which sets no right-hand badge.
        int typeResId = 0;
        if ("live".equals(type)) {
            typeResId = R.drawable.label_class;
        } else if ("meeting".equals(type)) {
            typeResId = R.drawable.label_meeting;
        } else if ("open".equals(type)) {
            typeResId = R.drawable.label_public_class;
        }
        name.setText(live.getName());
        name.setCompoundDrawablesWithIntrinsicBounds(0, 0, typeResId, 0);
        vh.findTextView(R.id.tv_lecturer).setText(live.getLecture()); // 讲师

        // Hook for subclasses, called after the base fields are bound.
        onBindExtra(vh, live, position);
    }

    public void onBindExtra(ViewHolder vh, LiveItem live, int position) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_home_live;
    }

    protected boolean isDateHeaderEnabled() {
        return true;
    }

    /**
     * Pass true when the list content changes, so old position-to-date entries cannot hide or
     * misplace headers.
     */
    public void refreshDates(boolean clearDateCache) {
        if (clearDateCache) {
            dateLabels.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        LiveItem liveItem = (LiveItem) v.getTag();
        // Unknown types open the detail screen with an empty title.
        String title = "";
        String type = liveItem.getType();
        if ("live".equals(type)) {
            title = context.getString(R.string.live_title_course);
        } else if ("meeting".equals(type)) {
            title = context.getString(R.string.live_title_meeting);
        } else if ("open".equals(type)) {
            title = context.getString(R.string.live_title_open);
        }
        LiveDetailActivity.start(v.getContext(), title, liveItem.getId(), false);
    }
}

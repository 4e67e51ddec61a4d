/*
 * Lists the episodes of one live course. Each row shows the episode number, the formatted start
 * time and a status label with an icon and a color. A row click plays the recording when one
 * exists; otherwise it shows a toast or, while the episode is live, opens the live player. The
 * constructor resolves the screen title for both players once, from the course type.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.ui.activity.LivePlayActivity;
import com.jalvidor.base.ui.activity.VodPlayActivity;
import com.jalvidor.base.ui.entity.CatalogItem;
import com.jalvidor.lib.util.ToastUtil;

import java.util.List;

public class LiveCatalogAdapter extends BaseListAdapter<CatalogItem> {

	private long courseId;
	private Context context;
    /**
     * Stays null when the type is none of the three known values.
     */
    private String playbackTitle;

	public LiveCatalogAdapter(Context context, List<CatalogItem> items, String type, long courseId) {
		super(items);
		this.context = context;
		this.courseId = courseId;
        // The context must be set before this call, because resolveTitle reads strings from it.
        resolveTitle(type);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.item_live_catalog;
	}

    private void resolveTitle(String type) {
        if ("live".equals(type)) {
            playbackTitle = context.getString(R.string.live_title_course);
        } else if ("meeting".equals(type)) {
            playbackTitle = context.getString(R.string.live_title_meeting);
        } else if ("open".equals(type)) {
            playbackTitle = context.getString(R.string.live_title_open);
        }
    }

	@Override
	protected void bindView(ViewHolder viewHolder, CatalogItem item, int position) {
		// The episode number is the position plus one, placed inside a fixed phrase.
		viewHolder.findTextView(R.id.tv_on_live_num).setText("第"+(position+1)+"期");
		viewHolder.findTextView(R.id.tv_course_name).setText(item.name);
        // A begin time of 0 marks an unscheduled episode and shows a placeholder text. Other
        // values are formatted as year-month-day hour:minute.
        viewHolder.findTextView(R.id.tv_begin_time).setText(item.begin_time == 0 ? "敬请期待" : TimeUtil.formatMillis(item.begin_time, "yyyy-MM-dd HH:mm"));
		viewHolder.findTextView(R.id.tv_lecturer_name).setText(item.lecturer_name);

		bindStatus(viewHolder,item);
		bindClick(viewHolder.findView(R.id.ll_live_catalog),position);
	}

	private void bindStatus(ViewHolder viewHolder, CatalogItem item) {
		String str = "";
		int resId = 0;
		int colorId = 0;
		// A switch on a String throws on null, so the status must be non-null.
		switch (item.status){
			case "on_live":
				str = "正在进行";
                resId = R.drawable.icon_on_live;
				colorId = R.color.color_f;
				break;
			case "about_to_start":
				str = "即将开始";
				resId = R.drawable.icon_start;
				colorId = R.color.color_j;
				break;
			case "not_start":
				str = "未开始";
				resId = R.drawable.icon_start;
				colorId = R.color.color_j;
				break;
			// An ended episode with no recording shows empty text and no icon, but still uses the
			// orange color.
			case "over":
				if(item.hasRecord){
					str = "精彩回放";
					resId = R.drawable.icon_recap;
				}else {
					str = "";
					resId = 0;
				}
				colorId = R.color.recap_orange;
				break;
			// Unknown statuses are shown the same way as "about_to_start".
			default:
				str = "即将开始";
				resId = R.drawable.icon_start;
				colorId = R.color.color_j;
				break;
		}
		TextView textView = viewHolder.findTextView(R.id.tv_status);
		textView.setText(str);
		textView.setTextColor(context.getResources().getColor(colorId));
		textView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	private void bindClick(View viewById, final int position) {
		viewById.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click looks up the item by the captured position, so the list must not have
				// shifted since the row was bound.
				if(items.get(position).hasRecord){
					VodPlayActivity.start(
                            v.getContext(),
                            playbackTitle,
							courseId,
							items.get(position).id);
				}else {
                    // Without a recording, each status is checked on its own; "about_to_start" and
                    // unknown statuses do nothing.
                    if (items.get(position).status.equals("not_start") ) {
                        ToastUtil.showToast(context, "直播未开始");
                    }
                    if (items.get(position).status.equals("over")) {
                        ToastUtil.showToast(context, "该课程无回放");
                    }
                    if (items.get(position).status.equals("on_live")) {
                        LivePlayActivity.start(
                                v.getContext(),
                                playbackTitle,
                                courseId);
                    }
				}
			}
		});
	}

}

/*
 * Shows one gold record row in the same layout as credit records: type and name as the title, the
 * time cut before its last colon, and the gold amount with its sign and colour.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.entity.GoldItem;

import java.util.List;

public class GoldRecordAdapter extends BaseListAdapter<GoldItem> {

    private Context context;

    public GoldRecordAdapter(Context ctx, List<GoldItem> items) {
        super(items);
        context = ctx;
    }

    @Override
    protected void bindView(ViewHolder h, GoldItem item, int pos) {

        TextView tvTitle = h.findTextView(R.id.tv_title);
        String content = item.getType() + "  " + item.getItem_name();
        tvTitle.setText(content);

        String time = item.getItem_time();
        // Unlike the credit list, an empty time leaves the view untouched.
        if (!TextUtils.isEmpty(time)) {
            int index = time.lastIndexOf(":");
            if (index != -1 && index > 0) {
                time = time.substring(0, index);
                h.findTextView(R.id.tv_time).setText(time);
            }
        }
        TextView tvNum = h.findTextView(R.id.tv_num);
        String score = item.getItem_gold();
        // The amount string is shown as given: a value that already holds a minus keeps it, and
        // any other gets a leading plus, so 5 becomes +5.
        if (score.contains("-")) {
            tvNum.setTextColor(context.getResources().getColor(R.color.z_2_text_color));
            tvNum.setText(score + context.getString(R.string.text_gold));
        } else {
            tvNum.setTextColor(context.getResources().getColor(R.color.reward_orange));
            tvNum.setText("+" + score + context.getString(R.string.text_gold));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_reward_detail;
    }

}

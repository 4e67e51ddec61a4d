/*
 * Shows one credit history row: a title built from remark and reason, a time cut before its last
 * colon, and a signed, coloured credit amount.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.entity.CreditItem;

import java.util.List;

public class CreditRecordAdapter extends BaseListAdapter<CreditItem> {
    private Context context;

    public CreditRecordAdapter(Context ctx, List<CreditItem> items) {
        super(items);
        context = ctx;
    }

    @Override
    protected void bindView(ViewHolder h, CreditItem item, int pos) {
        TextView tvTitle = h.findTextView(R.id.tv_title);
        String type = item.getItem_remark();
        // Missing parts become empty strings so the title never shows "null".
        if (TextUtils.isEmpty(type)) {
            type = "";
        }

        String name = item.getItem_reason();
        if (TextUtils.isEmpty(name)) {
            name = "";
        }

        String content = type + name;
        tvTitle.setText(content);

        String time = item.getItem_time();
        if (!TextUtils.isEmpty(time)) {
            // Cuts at the last colon, so 10:30:15 becomes 10:30; with no colon, or one at the
            // start, the time view is left as it was.
            int index = time.lastIndexOf(":");
            if (index != -1 && index > 0) {
                time = time.substring(0, index);
                h.findTextView(R.id.tv_time).setText(time);
            }
        } else {
            h.findTextView(R.id.tv_time).setText("");
        }
        TextView tvNum = h.findTextView(R.id.tv_num);
        String score = item.getItem_credit();
        // A minus sign means a deduction, shown in the neutral colour; other values get a plus and
        // the reward colour. score must be non-null and must parse as a double.
        if (score.contains("-")) {
            tvNum.setTextColor(context.getResources().getColor(R.color.z_2_text_color));
            double absScore = Math.abs(Double.valueOf(score));
            int wholeScore = (int) absScore;
            // Whole values drop the fraction: -3.0 shows as -3, while -2.5 keeps its decimals.
            if (absScore > wholeScore) {
                tvNum.setText("-" + absScore + context.getString(R.string.text_credit));
            } else {
                tvNum.setText("-" + wholeScore + context.getString(R.string.text_credit));
            }
        } else {
            tvNum.setTextColor(context.getResources().getColor(R.color.reward_orange));
            double absScore = Double.valueOf(score);
            int wholeScore = (int) absScore;
            if (absScore > wholeScore) {
                tvNum.setText("+" + absScore + context.getString(R.string.text_credit));
            } else {
                tvNum.setText("+" + wholeScore + context.getString(R.string.text_credit));
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_reward_detail;
    }
}

/*
 * Fills the validity period row for a ValidEn item from valid_time_start and valid_time_end. Each
 * of the four combinations of present and empty values is handled by its own branch, which sets
 * the visibility of the views that case uses so a reused row shows the new item's layout.
 */
package com.jalvidor.base.ui.binder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.entity.ValidEn;
import com.jalvidor.lib.util.StringUtils;

public class ValidTimeViewHolder extends BaseViewHolder {
    /**
     * valid time row
     */
    private LinearLayout studyTimeLayout;

    private TextView validTimeStart;

    private TextView validTimeEnd;

    private TextView tillOrAfter;

    private TextView deadline;

    public ValidTimeViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        studyTimeLayout = (LinearLayout) findView(R.id.ll_study_time);
        validTimeStart = (TextView) findView(R.id.tv_valid_time_start);
        validTimeEnd = (TextView) findView(R.id.tv_valid_time_end);
        tillOrAfter = (TextView) findView(R.id.tv_till_or_after);
        deadline = (TextView) findView(R.id.tv_deadline);
    }

    public void bindValidTime(ValidEn item) {
        // Shown first so that a row hidden for an earlier item with no dates becomes visible again
        // when it is rebound.
        studyTimeLayout.setVisibility(View.VISIBLE);
        // Both dates: the start, the connector text and the end are shown, and the deadline label
        // is hidden.
        if (!StringUtils.isEmpty(item.valid_time_start)
                && !StringUtils.isEmpty(item.valid_time_end)) {
            validTimeStart.setVisibility(View.VISIBLE);
            validTimeStart.setText(item.valid_time_start);
            tillOrAfter.setVisibility(View.VISIBLE);
            tillOrAfter.setText("到");
            validTimeEnd.setVisibility(View.VISIBLE);
            validTimeEnd.setText(item.valid_time_end);
            deadline.setVisibility(View.GONE);
        } else if (!StringUtils.isEmpty(item.valid_time_start)
                && StringUtils.isEmpty(item.valid_time_end)) {
            // Start only: the connector takes the text that follows a start alone, and the end and
            // deadline are hidden.
            validTimeStart.setVisibility(View.VISIBLE);
            validTimeStart.setText(item.valid_time_start);
            tillOrAfter.setVisibility(View.VISIBLE);
            tillOrAfter.setText("后");
            validTimeEnd.setVisibility(View.GONE);
            deadline.setVisibility(View.GONE);
        } else if (StringUtils.isEmpty(item.valid_time_start)
                && !StringUtils.isEmpty(item.valid_time_end)) {
            // End only: the deadline label and the end date are shown and the start is hidden.
            validTimeStart.setVisibility(View.GONE);
            // This branch hides tillOrAfter; the branches with a start show it again.
            tillOrAfter.setVisibility(View.GONE);
            validTimeEnd.setVisibility(View.VISIBLE);
            validTimeEnd.setText(item.valid_time_end);
            deadline.setVisibility(View.VISIBLE);
        } else if (StringUtils.isEmpty(item.valid_time_start)
                && StringUtils.isEmpty(item.valid_time_end)) {
            // No dates: the whole row is hidden, and the inner views keep whatever state they had.
            studyTimeLayout.setVisibility(View.GONE);
        }
    }
}

/*
 * Shows a validity state and a study state for one ValidEn item using a time text, a time icon and
 * a study icon. bindStatus maps valid_status to an icon, a text color and a label, and uses
 * setStatusIcons to set the study image. It then decides which of the three views are visible from
 * is_finished, valid_status, valid_click and exam_unchecked. updateExpired and showExamUnchecked
 * adjust a row after it has been bound.
 */
package com.jalvidor.base.ui.binder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.entity.ValidEn;
import com.jalvidor.lib.util.StringUtils;

public class ValidStatusViewHolder extends BaseViewHolder {
    private TextView timeStatusText;
    private ImageView timeStatusIcon;
    private ImageView studyStatusIcon;

    public ValidStatusViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initViews() {
        timeStatusText = (TextView) findView(R.id.tv_time_status);
        timeStatusIcon = (ImageView) findView(R.id.iv_time_status);
        studyStatusIcon = (ImageView) findView(R.id.iv_study_status);
    }

    public void bindStatus(Context context, ValidEn item, boolean showExpire) {
        // Stays empty for an invalid item when showExpire is false; for a valid item it takes
        // valid_time.
        String timeStatus = "";
        // With an empty valid_status nothing is touched, so a reused row keeps whatever it showed
        // before.
        if (!StringUtils.isEmpty(item.valid_status)) {
            switch (item.valid_status) {
                case "notStarted":
                    timeStatusIcon.setImageResource(R.drawable.icon_wait);
                    timeStatusText.setTextColor(context.getResources().getColor(
                            R.color.color_f));
                    timeStatus = "尚未开始";
                    break;
                case "valid":
                    timeStatus = item.valid_time;
                    timeStatusIcon.setImageResource(R.drawable.icon_expire_after);
                    timeStatusText.setTextColor(context.getResources().getColor(
                            R.color.red_expire));
                    break;
                // Without showExpire the icon and text color keep their previous values and the
                // label is cleared.
                case "invalid":
                    if (showExpire) {
                        timeStatusIcon.setImageResource(R.drawable.icon_expired);
                        timeStatusText.setTextColor(context.getResources().getColor(
                                R.color.red_expire));
                        timeStatus = "已过期";
                    }
                    break;
                // Any unrecognised status is displayed the same way as notStarted.
                default:
                    timeStatus = "尚未开始";
                    timeStatusIcon.setImageResource(R.drawable.icon_wait);
                    timeStatusText.setTextColor(context.getResources().getColor(
                            R.color.color_f));
                    break;
            }
            timeStatusText.setText(timeStatus);

            // If is_finished is false, the study icon shows the unlearned image whatever is_pass
            // is.
            setStatusIcons(item,
                    R.drawable.icon_learned_passed,
                    R.drawable.icon_learned_unpassed,
                    R.drawable.icon_unlearned_unpassed,
                    R.drawable.icon_to_read_circle);

            //不同的状态显示不同的条件
            if (item.is_finished) {//已学习
                // A finished item hides the time text and icon and shows the study icon. A valid
                // item with no time text hides all three, and any other item shows the time views
                // and hides the study icon.
                setVisibilities(timeStatusText, timeStatusIcon, studyStatusIcon, false);
            } else if (item.valid_status.equals("valid") && StringUtils.isEmpty(timeStatus)) {
                timeStatusText.setVisibility(View.GONE);
                timeStatusIcon.setVisibility(View.GONE);
                studyStatusIcon.setVisibility(View.GONE);
            } else {
                setVisibilities(timeStatusText, timeStatusIcon, studyStatusIcon, true);
            }
            // Runs after the block above and overrides it for an unfinished invalid item. The time
            // views show only when showExpire is set and valid_click is false; in every other case
            // the study icon shows instead.
            if (item.valid_status.equals("invalid") && !item.is_finished) {
                //显示"已过期"、"马上学习",uncheck处理
                setVisibilities(timeStatusText, timeStatusIcon, studyStatusIcon, showExpire ? !item.valid_click : false);
            }
            timeStatusText.setText(timeStatus);
            // The visibility steps ran after setStatusIcons, so the time views may be visible
            // again here; this forces only the study icon back on with the to-read image.
            if (item.exam_unchecked) {
                studyStatusIcon.setVisibility(View.VISIBLE);
                //如果uncheck直接覆盖
                studyStatusIcon.setImageResource(R.drawable.icon_to_read_circle);
            }
        }
    }

    public void setStatusIcons(ValidEn item,
                               int learnedPassedResId,
                               int learnedUnPassedResId,
                               int unLeanedUnPassedResId,
                               int toReadResId) {
        // When exam_unchecked is set, the image chosen here is replaced by toReadResId, so the
        // first three ids matter only for checked items.
        if (item.is_finished && item.is_pass) {//已经学完并通过考试
            studyStatusIcon.setImageResource(learnedPassedResId);
        } else if (item.is_finished && !item.is_pass) {//已经学完但是没通过考试
            studyStatusIcon.setImageResource(learnedUnPassedResId);
        } else if (!item.is_finished) {//未学完
            studyStatusIcon.setImageResource(unLeanedUnPassedResId);
        }
        if (item.exam_unchecked) {
            studyStatusIcon.setVisibility(View.VISIBLE);
            //当uncheck为true直接覆盖图标
            studyStatusIcon.setImageResource(toReadResId);
            timeStatusText.setVisibility(View.GONE);
            timeStatusIcon.setVisibility(View.GONE);
        }
    }

    public void updateExpired() {
        // Matches the expired label written by bindStatus, so it acts only on rows bound as
        // invalid with showExpire whose time text is still visible.
        if (timeStatusText.getVisibility() == View.VISIBLE && timeStatusText.getText().toString().equals("已过期")) {
            timeStatusText.setVisibility(View.GONE);
            timeStatusIcon.setVisibility(View.GONE);
            studyStatusIcon.setVisibility(View.VISIBLE);
            studyStatusIcon.setImageResource(R.drawable.icon_expire);
        }
    }

    /**
     * if expire, display uncheck flag
     *
     * @param expired
     */
    public void showExamUnchecked(boolean expired) {
        // A false argument leaves the row unchanged.
        if (expired) {
            studyStatusIcon.setVisibility(View.VISIBLE);
            //当uncheck为true直接覆盖图标
            studyStatusIcon.setImageResource(R.drawable.icon_to_read_circle);
            timeStatusText.setVisibility(View.GONE);
            timeStatusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * 修改显隐
     *
     * @param timeStatusText
     * @param timeStatusIcon
     * @param studyStatusIcon
     * @param b               true -> 显示前两个
     * @param b               true -> 隐藏后一个，反之亦然
     */
    private void setVisibilities(TextView timeStatusText, ImageView timeStatusIcon, ImageView studyStatusIcon, boolean b) {
        // true shows the two time views and hides the study icon; false does the reverse.
        timeStatusText.setVisibility(b ? View.VISIBLE : View.GONE);
        timeStatusIcon.setVisibility(b ? View.VISIBLE : View.GONE);
        studyStatusIcon.setVisibility(!b ? View.VISIBLE : View.GONE);
    }
}

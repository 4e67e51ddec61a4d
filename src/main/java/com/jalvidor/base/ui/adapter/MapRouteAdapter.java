/*
 * Lists the courses of a learning map route, showing each one's phase order, name, state badge,
 * lock overlay and a finished/total count whose finished part is colored. Clicking an unlocked
 * course first records its id in selectedCourseId and whether it has unfinished sub-courses in
 * hasUnfinished. It then starts MapCourseDetailActivity, passing requestCode. Clicking a locked
 * course only shows a toast. The two public fields keep the values from the last unlocked click
 * until the next one.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.MapCourse;
import com.jalvidor.base.ui.activity.MapCourseDetailActivity;
import com.jalvidor.base.view.MagicTextView;
import com.jalvidor.lib.util.ToastUtil;

import java.util.List;

public class MapRouteAdapter extends BaseListAdapter<MapCourse> implements View.OnClickListener {
    public int requestCode = 7890;
    private Context context;
    /**
     * 是否存在未完成课程
     */
    public boolean hasUnfinished;
    /**
     * 点击学习的课程id
     */
    public String selectedCourseId;

    public MapRouteAdapter(Context context, List<MapCourse> items) {
        super(items);
        this.context = context;

    }

    @Override
    protected void bindView(ViewHolder holder, MapCourse course, int position) {
        View view = holder.getItemView();
        View llytLock = holder.findView(R.id.rl_lock);
        ImageView imgTag = holder.findImageView(R.id.iv_state);
        TextView tvCourseNum = holder.findTextView(R.id.tv_course_num);
        TextView tvCourseName = holder.findTextView(R.id.tv_course_name);
        MagicTextView tvIndex = (MagicTextView) holder.findTextView(R.id.tv_position);
        view.setOnClickListener(this);
        view.setTag(R.string.tag, course);
        tvIndex.setText(course.getPhase_order() + "");
        tvCourseName.setText(course.getName());
        // new matches in any letter case while pass must match exactly; any other state clears the
        // badge so a recycled row shows none.
        if ("new".equalsIgnoreCase(course.getState())) {
            imgTag.setImageResource(R.drawable.ic_map_new_open);
        } else if ("pass".equals(course.getState())) {
            imgTag.setImageResource(R.drawable.ic_map_passed);
        } else {
            imgTag.setImageDrawable(null);
        }
        if (course.isHas_lock()) {
            llytLock.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the lock area's space in the layout.
            llytLock.setVisibility(View.INVISIBLE);
        }

        String courseNumText = course.getCourse_finished_num() + "/" + course.getCourse_total_num();
        SpannableStringBuilder numBuilder = new SpannableStringBuilder(courseNumText);
        // The color span covers only the digits of the finished count, e.g. 12 finished of 20
        // gives the text "12/20" with characters 0 to 2 colored.
        numBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#f4593f")), 0, (course.getCourse_finished_num() + "").length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        tvCourseNum.setText(numBuilder);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_map_route;
    }

    @Override
    public void onClick(View v) {

        MapCourse course = (MapCourse) v.getTag(R.string.tag);
        // Only clicks on the rl_route_item view are handled; any other id falls to default and
        // does nothing.
        switch (v.getId()) {
            case R.id.rl_route_item:
                if (course.isHas_lock()) {
                    ToastUtil.showToast(context, "当前课程被锁住,无法学习");
                    return;
                }
                selectedCourseId = course.getId();
                // Both fields are set before the detail screen starts, e.g. 3 finished of 5 total
                // makes hasUnfinished true and 5 of 5 makes it false.
                hasUnfinished = course.getCourse_finished_num() != course.getCourse_total_num();
                MapCourseDetailActivity.start(context, course.getId(), course.getName(), requestCode);
                break;

            default:
                break;
        }

    }
}

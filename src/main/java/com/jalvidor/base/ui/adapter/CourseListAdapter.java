/*
 * Binds each OptionalCourseEn row with its name, publish date, thumbnail and a type badge. Tapping
 * the row opens a detail screen chosen by the item's type string. The type values trainingClass,
 * course, exam and solution select both the badge and the target activity.
 */
package com.jalvidor.base.ui.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.activity.CourseDetailActivity;
import com.jalvidor.base.ui.activity.ExamDetailActivity;
import com.jalvidor.base.ui.activity.SolutionCourseDetailActivity;
import com.jalvidor.base.ui.activity.TrainingCourseDetailActivity;
import com.jalvidor.base.ui.entity.OptionalCourseEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class CourseListAdapter extends BaseListAdapter<OptionalCourseEn> {

    public CourseListAdapter(List<OptionalCourseEn> items) {
        super(items);
    }

    @Override
    protected void bindView(ViewHolder h, final OptionalCourseEn item, int pos) {
        final OptionalCourseEn optionalCourseEn = getItem(pos);
        h.findTextView(R.id.course_name).setText(item.name);
        h.findTextView(R.id.time).setText(DateUtil2.toDateOnly(item.publish_time));
        // Its context is also used to start the detail activities from the click listener.
        final SimpleDraweeView imgCourse = (SimpleDraweeView)h.findImageView(R.id.imgCourse);
        // The thumbnail URL is passed through FrescoHelper.appendSizeSuffix before being parsed.
        imgCourse.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(optionalCourseEn.thumbnail_url)));
        h.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on any other type does nothing. The course, exam and solution branches
                // read item.getPlan(), so those items need a plan.
                if ("trainingClass".equals(item.type)) {
                    //线下课程
                    TrainingCourseDetailActivity.start(imgCourse.getContext(), item.id + "");
                } else if ("course".equals(item.type)) {
                    //网课
                    CourseDetailActivity.launchCourse(imgCourse.getContext(), item.getPlan().getId(), item.id);
                } else if ("exam".equals(item.type)) {
                    //试卷
                    ExamDetailActivity.start(imgCourse.getContext(), item.id + "", item.name, item.solution_id, item.getPlan().getId(), optionalCourseEn.getPlan().getName());
                } else if("solution".equals(item.type)){
                    SolutionCourseDetailActivity.start(imgCourse.getContext(), String.valueOf(item.getPlan().getId()), String.valueOf(item.id));
                }
            }
        });

        TextView tvElectiveCourseType = h.findTextView(R.id.elective_course_type);
        // type must be non-null, because switching on a null String throws NullPointerException;
        // for an unknown type the badge is left unchanged.
        switch (optionalCourseEn.type) {
            case "course":
                tvElectiveCourseType.setBackgroundResource(R.drawable.icon_course_bg);
                tvElectiveCourseType.setText(R.string.course);
                break;
            case "exam":
                tvElectiveCourseType.setBackgroundResource(R.drawable.icon_exam_bg);
                tvElectiveCourseType.setText(R.string.exam);
                break;
            case "trainingClass":
                tvElectiveCourseType.setBackgroundResource(R.drawable.icon_training_bg);
                tvElectiveCourseType.setText(R.string.training);
                break;
            case "solution":
                tvElectiveCourseType.setBackgroundResource(R.drawable.icon_solution_bg);
                tvElectiveCourseType.setText(R.string.solution);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.course_common_item;
    }
}

/*
 * Shows a course's signup limit, registered count and approved count as plural-aware strings, and
 * the approved label opens the participant list for the plan. initViews and refreshData both read
 * the delegate's course and fill the labels. The counts are written only when the fragment is
 * attached and plan_type is 1; otherwise the labels keep their previous text.
 */
package com.jalvidor.base.ui.fragment;

import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.TrainingCourseParticipantActivity;
import com.jalvidor.base.ui.entity.TrainingCourseEn;

public class TrainingCourseStaffFragment extends TrainingCourseBaseFragment<TrainingCourseBaseFragment.CourseDelegate> {
    private TextView limitSignupLabel;
    private TextView registerNumLabel;
    private TextView approvedNumLabel;
    /**
     * A copy of the delegate's course reference, updated on each bind; the click handler reads the
     * delegate directly instead.
     */
    private TrainingCourseEn course;

    @Override
    protected int getLayoutId() {
        return R.layout.item_training_course_staff;
    }

    @Override
    protected void initViews(View v) {
        limitSignupLabel = (TextView) v.findViewById(R.id.limit_signup_num_label);
        registerNumLabel = (TextView) v.findViewById(R.id.register_num_label);
        approvedNumLabel = (TextView) v.findViewById(R.id.approved_num_label);
        approvedNumLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDelegate.getCourse() != null) {
                    // Uses the plan_id current at tap time.
                    TrainingCourseParticipantActivity.launch(getActivity(), mDelegate.getCourse().plan_id);
                }
            }
        });
        course = mDelegate.getCourse();
        showCounts(course);
    }

    public void refreshData() {
        course = mDelegate.getCourse();
        showCounts(course);
    }

    private void showCounts(TrainingCourseEn course) {
        if (mActivity != null && isAdded() && course.plan_type == 1) {
            // Each count both selects the plural form and fills the format argument, e.g.
            // limit_num 1 selects the "one" form where the locale has one.
            limitSignupLabel.setText(getResources().getQuantityString(R.plurals.limit_signup, course.limit_num, course.limit_num));
            registerNumLabel.setText(getResources().getQuantityString(R.plurals.register_num, course.apply_num, course.apply_num));
            approvedNumLabel.setText(getResources().getQuantityString(R.plurals.approved_num, course.audit_num, course.audit_num));
        }
    }
}

/*
 * Shows the introduction tab of a training course: cover image, name, tags, date range,
 * description, status icon, rating and an evaluate button, all read from the course the delegate
 * holds. initViews finds the views and binds once, and refreshData rebinds the same way after the
 * delegate's course changes. The evaluate button stores its action in its view tag:
 * updateEvaluateButton sets 1 for "evaluate" or 0 for "show comments", and onClick reads it back.
 * Evaluating the whole plan is blocked by a dialog until every sub-course has been evaluated.
 */
package com.jalvidor.base.ui.fragment;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.ui.activity.TrainingCourseEvaluateActivity;
import com.jalvidor.base.ui.activity.TrainingCourseNodeEvaluateActivity;
import com.jalvidor.base.ui.entity.TrainingCourseEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn.TrainingCourseItem;
import com.jalvidor.lib.ui.widget.taggroup.TagGroup;
import com.jalvidor.lib.util.NDTextUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 课程详情：介绍
 */
public class TrainingCourseIntroduceFragment extends TrainingCourseBaseFragment<TrainingCourseBaseFragment.CourseDelegate> implements View.OnClickListener {
    private SimpleDraweeView coverImage;
    private TextView nameLabel;
    private ImageView statusIcon;
    private TagGroup tagGroup;
    private TextView timeLabel;
    private TextView introLabel;
    private RatingBar ratingBar;
    /**
     * onClick casts this button's tag to Integer, so the tag must be set by updateEvaluateButton
     * before the button can be tapped.
     */
    private Button evaluateButton = null;

    @Override
    protected int getLayoutId() {
        return R.layout.item_training_course_detail_introduce;
    }

    @Override
    protected void initViews(View v) {
        coverImage = (SimpleDraweeView) v.findViewById(R.id.iv_course_image);
        nameLabel = (TextView) v.findViewById(R.id.trainingclass_name_label);
        statusIcon = (ImageView) v.findViewById(R.id.iv_status);
        tagGroup = (TagGroup) v.findViewById(R.id.tg_label);
        timeLabel = (TextView) v.findViewById(R.id.trainingclass_time_label);
        introLabel = (TextView) v.findViewById(R.id.trainingclass_briefintroduction_text);
        ratingBar = (RatingBar) v.findViewById(R.id.rb_course_intro_rating);
        evaluateButton = (Button) v.findViewById(R.id.btn_evaluate);
        evaluateButton.setOnClickListener(this);

        // Binding runs only after every view field is assigned; a null course leaves the views as
        // the layout defines them.
        bindCourse(mDelegate.getCourse());
    }

    public void refreshData() {
        bindCourse(mDelegate.getCourse());
    }

    private void bindCourse(final TrainingCourseEn course) {
        if (course != null) {
            coverImage.setController(FrescoHelper.buildDraweeController(coverImage.getController(), course.img_url));
            nameLabel.setText(course.name);
            tagGroup.setTags(course.tags);
            // Builds "start" + the zhi string + "end", each side formatted by
            // DateUtil2.formatMonthDayTime.
            timeLabel.setText(DateUtil2.formatMonthDayTime(course.training_start_time) + mActivity.getString(R.string.zhi) + DateUtil2.formatMonthDayTime(course.training_end_time));
            introLabel.setText(course.description);
            // The ellipsize step needs the label laid out, so it waits for the next pre-draw; the
            // listener removes itself first so it runs once per bind instead of on every frame,
            // and returning true lets that draw go ahead.
            introLabel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    introLabel.getViewTreeObserver().removeOnPreDrawListener(this);
                    // Re-applies the ellipsis from course.description rather than the label's
                    // current text, so each rebind starts from the full string.
                    NDTextUtil.setEllipsize(getActivity(), introLabel, course.description, 2);
                    return true;
                }
            });
            updateStatusIcon(course);
            updateEvaluateButton(course);
        }
    }

    /**
     * 评价按钮及评分
     */
    private void updateEvaluateButton(TrainingCourseEn course) {
        // The rating bar and button appear only when training_status is STATUS_TRAINING_DONE; any
        // other status hides both.
        if (course.training_status == TrainingCourseEn.STATUS_TRAINING_DONE) {
            evaluateButton.setVisibility(View.VISIBLE);
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(course.evaluation_score);
            // Inside this branch the choice depends on status being 1 and evaluation_status being
            // STATUS_EVALUATION_NOT; then tag 1 routes the click to openEvaluate, otherwise tag 0
            // opens the comment list.
            if (course.training_status == TrainingCourseEn.STATUS_TRAINING_DONE && course.status == 1 && course.evaluation_status == TrainingCourseEn.STATUS_EVALUATION_NOT) {
                evaluateButton.setText(getString(R.string.want_to_evaluate));
                evaluateButton.setTag(1);
            } else {
                evaluateButton.setText(getString(R.string.show_comment));
                evaluateButton.setTag(0);
            }
        } else {
            evaluateButton.setVisibility(View.GONE);
            ratingBar.setVisibility(View.GONE);
        }
    }

    /**
     * 状态图标
     */
    private void updateStatusIcon(TrainingCourseEn course) {
        // The icon shows only for a finished training the user may take (see isApplicable) whose
        // valid_status is not "notStarted".
        if (course.training_status == TrainingCourseEn.STATUS_TRAINING_DONE && isApplicable(course)) {
            if ("notStarted".equals(course.valid_status)) {
                statusIcon.setVisibility(View.GONE);
            } else {
                statusIcon.setVisibility(View.VISIBLE);
                // Finished-and-passed, finished-not-passed and unfinished-not-passed each get an
                // icon; unfinished-but-passed matches no branch, so the icon stays visible with
                // whatever image it already had.
                if (course.is_finished && course.is_pass) {
                    statusIcon.setImageResource(R.drawable.icon_learned_passed);
                } else if (course.is_finished && course.is_pass == false) {
                    statusIcon.setImageResource(R.drawable.icon_learned_unpassed);
                } else if (course.is_finished == false && course.is_pass == false) {
                    statusIcon.setImageResource(R.drawable.icon_unlearned_unpassed);
                }
            }
        } else {
            statusIcon.setVisibility(View.GONE);
        }
    }

    /**
     * plan_type 为 0，或 plan_type 为 1 且 apply_status 为 3
     */
    private boolean isApplicable(TrainingCourseEn course) {
        // For example, an elective with apply_status STATUS_APPLY_PASS gives true, an elective
        // with any other apply_status gives false, and a required plan gives true whatever its
        // apply_status; any other plan_type gives false.
        return (course.plan_type == TrainingCourseEn.TYPE_ELECTIVE && course.apply_status == TrainingCourseEn.STATUS_APPLY_PASS) || (course.plan_type == TrainingCourseEn.TYPE_REQUIRED);
    }

    @Override
    public void onClick(View v) {
        if (v == evaluateButton) {
            // The tag set in updateEvaluateButton decides the action: 0 shows comments, 1 starts
            // an evaluation.
            handleEvaluateAction((Integer) v.getTag());
        }
    }

    /**
     * 动作
     *
     * @param action 0 查看评论 1 我要评价
     */
    private void handleEvaluateAction(int action) {
        switch (action) {
            case 0:
                // The course is read again at click time, so the click uses the latest refreshed
                // data.
                TrainingCourseEn course = mDelegate.getCourse();
                if (course != null) {
                    // Passes plan_id and, as a flag, whether status is 1.
                    TrainingCourseEvaluateActivity.start(getActivity(), course.plan_id, course.status == 1, null);
                }
                break;
            case 1:
                openEvaluate();
            default:
                break;
        }
    }

    /**
     * 进入培训评价
     */
    private void openEvaluate() {
        TrainingCourseEn course = mDelegate.getCourse();
        if (course != null) {
            //遍历子课程
            List<TrainingCourseItem> courses = course.training_courses;
            // A null or empty sub-course list skips the check and goes straight to plan
            // evaluation.
            if (courses != null && !courses.isEmpty()) {
                boolean commentContinue = true;
                for (TrainingCourseItem item : courses) {
                    // One sub-course not in STATUS_EVALUATION_DONE is enough to show the tip
                    // dialog and return without opening the evaluation.
                    if (item.status != TrainingCourseItem.STATUS_EVALUATION_DONE) {
                        commentContinue = false;
                        break;
                    }
                }
                if (!commentContinue) {
                    CommonDialog.showDefaultDialog(getActivity(), mActivity.getString(R.string.dlg_title),
                            mActivity.getString(R.string.tip_training_course_evaluation),
                            mActivity.getString(R.string.okay), null).show();
                    return;
                }
            }
            // Plan-level evaluation: an empty third argument and the type "plan". The node tab
            // passes a lecturer and "o2o" when it evaluates a single sub-course.
            TrainingCourseNodeEvaluateActivity.launch(mActivity, course.plan_id, course.name, "", "plan");
        }
    }
}

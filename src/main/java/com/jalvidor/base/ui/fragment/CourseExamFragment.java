/*
 * Shows the exam section of a course. The exam name comes from the pathway's quiz, and a status
 * area is bound through ValidStatusViewHolder. When the course was already completed in another
 * plan, a notice appears whose tappable tail opens ExamDetailActivity for that plan.
 * refreshExamInfo does all of this from the delegate's current data; it runs at view creation and
 * can be called again to update the view.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.ExamDetailActivity;
import com.jalvidor.base.ui.binder.ValidStatusViewHolder;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;

public class CourseExamFragment extends BaseFragment<CourseExamFragment.ExamDelegate> {
    private TextView examNameView = null;
    private ImageView examStateView = null;
    private TextView sameCourseView = null;
    private View rootView;

    public static CourseExamFragment newInstance() {
        return new CourseExamFragment();
    }

    public interface ExamDelegate {
        CourseInfoEn getCourseInfo();

        CourseTrainAndChapterEn getTrainAndChapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because each refreshExamInfo call builds a new ValidStatusViewHolder
        // from this root.
        rootView = inflater.inflate(R.layout.fragment_course_exam, container, false);
        bindViews(rootView);
        refreshExamInfo();
        return rootView;
    }

    private void bindViews(View mainView) {
        examNameView = (TextView) mainView.findViewById(R.id.tv_exam_name);
        examStateView = (ImageView) mainView.findViewById(R.id.iv_exam_state);
        sameCourseView = (TextView) mainView.findViewById(R.id.tv_same_course);
    }

    public void refreshExamInfo() {
        if (mDelegate != null) {
            CourseTrainAndChapterEn trainAndChapterEn = mDelegate.getTrainAndChapter();
            if (trainAndChapterEn != null) {
                // The notice is hidden first, so after a refresh it shows only if its conditions
                // still hold.
                sameCourseView.setVisibility(View.GONE);
                final CourseChallengeEn courseChallengeEn = trainAndChapterEn.pass_way;
                // Without exam config or a quiz, the name view is not touched and keeps whatever
                // text it had before.
                if (courseChallengeEn != null && courseChallengeEn.hasExamConfig() && courseChallengeEn.getQuiz() != null) {
                    this.examNameView.setText("《" + courseChallengeEn.getQuiz().name + "》");
                    final CourseInfoEn course = mDelegate.getCourseInfo();
                    // The notice needs a course whose need_update_complete_status is false and
                    // whose completed_in_plan is set.
                    if (course != null && !course.need_update_complete_status && course.completed_in_plan != null) {
                        sameCourseView.setVisibility(View.VISIBLE);
                        String prefix = mActivity.getString(R.string.already_exam_in_another_plan);
                        String text = prefix + mActivity.getString(R.string.click_view);
                        // Without LinkMovementMethod, the ClickableSpan would not receive taps.
                        sameCourseView.setMovementMethod(LinkMovementMethod.getInstance());
                        SpannableString spannableString = new SpannableString(text);
                        // The colour and click spans both cover only the appended "click view"
                        // part. For a 10-character prefix and a 4-character suffix, that is
                        // indexes 10 to 14, and the prefix stays plain and untappable.
                        spannableString.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_f)), prefix.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Removes the default link underline and shadow, so the tappable
                                // part looks like plain coloured text.
                                ds.setUnderlineText(false);
                                ds.clearShadowLayer();
                            }

                            @Override
                            public void onClick(View widget) {
                                // Passes the quiz id and name, the course's solution id as a
                                // decimal string, and the id and name of the plan where the course
                                // was completed.
                                ExamDetailActivity.start((Context) mActivity, String.valueOf(courseChallengeEn.getQuiz().id), courseChallengeEn.getQuiz().name, Long.toString(course.getSolution_id())
                                        , course.completed_in_plan.getId(), course.completed_in_plan.getName());
                            }
                        }, prefix.length(), text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        sameCourseView.setText(spannableString);

                    }
                }
                //专项考试状态root
                ValidStatusViewHolder validStatusHolder = new ValidStatusViewHolder(rootView);
                // Runs whenever train data exists, even without exam config, so courseChallengeEn
                // may be null when it reaches the holder.
                validStatusHolder.bindStatus(getContext(), courseChallengeEn, true);
                validStatusHolder.setStatusIcons(courseChallengeEn, R.drawable.icon_learned_passed, R.drawable.icon_learned_unpassed
                        , R.drawable.icon_unlearned_unpassed, R.drawable.icon_to_read_circle);

                // The unchecked marker shows only for read_state 10. A null challenge hides it.
                boolean showExamUnchecked = courseChallengeEn != null && courseChallengeEn.getRead_state() == 10;
                validStatusHolder.showExamUnchecked(showExamUnchecked);
            }
        }

    }


}

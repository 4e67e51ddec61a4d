/*
 * Shows a training step's reward line and a sentence stating its pass rule, both built from the
 * pass_way data of the host activity, which acts as delegate. onAttach requires the activity to
 * implement the delegate, and onCreateView calls refreshAll once the views are found. refreshAll
 * can be called again later to rebuild both texts. When the course plan reports the course was
 * completed in another plan, the rule sentence is replaced by a tappable link that opens that
 * course.
 */
package com.jalvidor.base.ui.fragment;

import android.app.Activity;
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
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.CourseDetailActivity;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;

public class CourseTrainFragment extends BaseFragment<CourseTrainFragment.CourseTrainDelegate> {
    private TextView tvTrainMode = null;
    private TextView tvTrainReward = null;

    public interface CourseTrainDelegate {
        CourseInfoEn getPlanInfo();

        CourseTrainAndChapterEn getTrainData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_course_train, container, false);
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {
        tvTrainMode = (TextView) rootView.findViewById(R.id.tv_train_mode);
        tvTrainReward = (TextView) rootView.findViewById(R.id.tv_train_reward);

        refreshAll();
    }

    /**
     * Needs the views from initViews, so it can't run before onCreateView; without a delegate it
     * does nothing.
     */
    public void refreshAll() {
        if (mDelegate != null) {
            showReward();
            showPassMode();
        }
    }

    private void showReward() {
        // Clears and rebuilds the text; a zero coin or experience value is left out, and the
        // three-space gap follows coins only.
        tvTrainReward.setText("");
        if (mDelegate.getTrainData().getPass_way().getReward_coin() != 0) {
            // 设置金币
            String reward_coin_num = "" + mDelegate.getTrainData().getPass_way().getReward_coin();
            SpannableString gold_Num = new SpannableString(reward_coin_num);
            gold_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, gold_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTrainReward.append(gold_Num);
            tvTrainReward.append(getString(R.string.text_gold));
            tvTrainReward.append("   ");
        }
        if (mDelegate.getTrainData().getPass_way().getReward_exp() != 0) {
            // 设置经验
            String reward_exp_num = "" + mDelegate.getTrainData().getPass_way().getReward_exp();
            SpannableString exp_Num = new SpannableString(reward_exp_num);
            exp_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, exp_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTrainReward.append(exp_Num);
            tvTrainReward.append(getString(R.string.experience));
        }
    }

    private void showPassMode() {
        // The rule sentence is shown unless plan info exists, needs no status update and names the
        // completing plan; in that case the completed-elsewhere link is shown.
        CourseInfoEn planInfo = mDelegate.getPlanInfo();
        // 课程计划修改学习状态
        if (planInfo == null || planInfo.need_update_complete_status || planInfo.completed_in_plan == null) {
            int learningType = mDelegate.getTrainData().pass_way.getLearning_type();
            int passType = mDelegate.getTrainData().pass_way.getPass_type();
            int finish_type_num = mDelegate.getTrainData().getPass_way().getFinish_learn_num();
            int total_day_num = mDelegate.getTrainData().getPass_way().getTotal_learn_num();
            // Progress reads finished/total in orange, e.g. 2/5, and the unit after it takes the
            // plural form for the finished count.
            SpannableString study_num = new SpannableString(finish_type_num + "/" + total_day_num);
            study_num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, study_num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The orange 1 is the daily amount in the streak sentences and is paired with the
            // quantity-1 plural.
            SpannableString everyday_num = new SpannableString("1");
            everyday_num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, everyday_num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Pass type 4, or any learning or pass type other than those handled below, leaves
            // tvTrainMode's text unchanged.
            if (passType != 4) {
                // Learning type 1 counts totals: pass type 1 is chapter review, 3 scene training
                // and 2 exercise practice.
                if (learningType == 1) {
                    if (passType == 1) {
                        // 累计复习章节数
                        tvTrainMode.setText(R.string.review);
                        tvTrainMode.append(study_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.time_course_power_knowledge, finish_type_num));
                    } else if (passType == 3) {
                        // 累计完成场景训练数
                        tvTrainMode.setText(R.string.finish);
                        tvTrainMode.append(study_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.time_scene_train_power_knowledge, finish_type_num));
                    } else if (passType == 2) {
                        // 累计完成应知练习
                        tvTrainMode.setText(R.string.finish);
                        tvTrainMode.append(study_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.time_exercise_practice_power_knowledge, finish_type_num));
                    }
                } else if (learningType == 2) {
                    // 连续学习
                    if (passType == 1) {
                        tvTrainMode.setText(R.string.continous);
                        tvTrainMode.append(study_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.day_everyday_review, finish_type_num));
                        tvTrainMode.append(everyday_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.ci_course, 1));
                    } else if (passType == 3) {
                        tvTrainMode.setText(R.string.continous);
                        tvTrainMode.append(study_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.day_everyday_go, finish_type_num));
                        tvTrainMode.append(everyday_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.ci_scene_practice, 1));
                    } else if (passType == 2) {
                        tvTrainMode.setText(R.string.continous);
                        tvTrainMode.append(study_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.day_everyday_go, finish_type_num));
                        tvTrainMode.append(everyday_num);
                        tvTrainMode.append(getResources().getQuantityString(R.plurals.ci_exercise_practice, 1));
                    }
                }
            }
        } else {
            String enterPlanStateString = mActivity.getString(R.string.already_done_in_another_plan);
            String finishTips = enterPlanStateString + mActivity.getString(R.string.click_view);
            // LinkMovementMethod makes the ClickableSpan respond to taps.
            tvTrainMode.setMovementMethod(LinkMovementMethod.getInstance());
            SpannableString text = new SpannableString(finishTips);
            // Colour and click span cover only the click_view suffix after the already-done text.
            text.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_f)), enterPlanStateString.length(), finishTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Plan info is read again at tap time; nothing opens if it no longer names a
                    // completing plan.
                    CourseInfoEn info = mDelegate.getPlanInfo();
                    if (info != null && info.completed_in_plan != null) {
                        CourseDetailActivity.launchCourse(mActivity, info.completed_in_plan.getId(), info.getCourse_id());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The superclass isn't called, so the default underline and link colour are
                    // dropped and the color_f span's colour stays.
                    ds.setUnderlineText(false);
                    ds.clearShadowLayer();
                }
            }, enterPlanStateString.length(), finishTips.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
            tvTrainMode.setText(text);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // An activity that doesn't implement the delegate fails attachment with a
        // ClassCastException carrying the activity's description.
        try {
            mDelegate = (CourseTrainDelegate) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the activity reference dropped, refreshAll does nothing after detachment.
        mDelegate = null;
    }
}

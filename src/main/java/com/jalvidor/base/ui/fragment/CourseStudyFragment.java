/*
 * Shows a fixed study rule of finishing one course and, when the course's pass_way has no pass
 * configuration, a reward line of credit, coins and experience read from the delegate.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;

public class CourseStudyFragment extends BaseFragment<CourseStudyFragment.CourseStudyDelegate> {
    private TextView tvPassMode = null;

    private LinearLayout rewardLayout = null;
    private TextView tvRewardText = null;

    public interface CourseStudyDelegate {
        CourseTrainAndChapterEn getCourseData();
    }

    public static CourseStudyFragment newInstance() {
        return new CourseStudyFragment();
    }

    public CourseStudyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_course_study, container, false);
        initViews(rootView);
        return rootView;
    }

    /**
     * The rule text is the need_to_finish_learn label, an orange 1 and the quantity-1 plural of
     * the course unit.
     */
    void initViews(View rootView) {
        tvPassMode = (TextView) rootView.findViewById(R.id.tv_pass_mode);

        SpannableString studyNum = new SpannableString("1");
        studyNum.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, studyNum.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPassMode.setText(R.string.need_to_finish_learn);
        tvPassMode.append(studyNum);
        tvPassMode.append(getResources().getQuantityString(R.plurals.time_course, 1));

        rewardLayout = (LinearLayout) rootView.findViewById(R.id.ll_study_reward);
        tvRewardText = (TextView) rootView.findViewById(R.id.tv_study_reward);
        updateRewardVisibility();
    }

    /**
     * This only ever makes the reward layout visible; with no delegate, no course data, no
     * pass_way or an existing pass configuration it leaves the layout's visibility untouched.
     */
    public void updateRewardVisibility() {
        if (mDelegate != null) {
            // 没有通关配置才显示奖励
            CourseTrainAndChapterEn courseData = mDelegate.getCourseData();
            if (courseData != null && courseData.pass_way != null && !courseData.pass_way.hasPassConfig()) {
                rewardLayout.setVisibility(View.VISIBLE);
                showRewardText();
            }
        }
    }

    /**
     * Coins and experience always appear, even at 0, but credit is left out when it is 0.
     */
    private void showRewardText() {
        tvRewardText.setText("");
        double credit = mDelegate.getCourseData().getPass_way().getReward_credit();
        if (credit != 0) {
            // 设置学分
            int inter = (int) credit;
            String reward_credit_num = credit > inter ? "" + credit : "" + inter;
            SpannableString credit_Num = new SpannableString("" + reward_credit_num);
            credit_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, credit_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvRewardText.append(credit_Num);
            tvRewardText.append(getString(R.string.text_credit));
            tvRewardText.append("   ");
        }
        // 设置金币
        String reward_coin_num = "" + mDelegate.getCourseData().getPass_way().getReward_coin();
        SpannableString gold_Num = new SpannableString(reward_coin_num);
        gold_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, gold_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRewardText.append(gold_Num);
        tvRewardText.append(getString(R.string.text_gold));
        tvRewardText.append("   ");
        // 设置经验
        String reward_exp_num = "" + mDelegate.getCourseData().getPass_way().getReward_exp();
        SpannableString exp_Num = new SpannableString(reward_exp_num);
        exp_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, exp_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRewardText.append(exp_Num);
        tvRewardText.append(getString(R.string.experience));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the delegate cleared, later updateRewardVisibility calls do nothing.
        mDelegate = null;
    }
}

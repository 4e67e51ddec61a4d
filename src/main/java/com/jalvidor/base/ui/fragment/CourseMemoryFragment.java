/*
 * Shows a memory-practice course step: an embedded web page at the learner's last point, the coin
 * and experience rewards, a progress count, and a two-phase countdown reported to the host
 * delegate. refreshContent runs on every resume. It reads pass_way from the delegate, fills the
 * texts, subtracts any time spent paused and restarts the countdown. onPause stops the ticks,
 * stamps the time and writes the remaining seconds back into pass_way for the next refresh.
 * CountdownHandler ticks once a second, first down the start count and then down the expiry count,
 * calling the delegate's setPassState and onTimeUp as phases change.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.ui.activity.CourseDetailActivity;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;

/***** 微记忆的fragment *****/

public class CourseMemoryFragment extends BaseFragment<CourseMemoryFragment.CourseMemoryDelegate> {
    private TextView tvTrainMode = null;
    private TextView tvTrainReward = null;
    private View dialogView = null;
    private H5MemoryWebFragment webFragment = null;
    private FrameLayout container = null;
    private LinearLayout titleLayout = null;

    /**
     * Both countdowns are in seconds: the handler lowers them by one per 1000 ms tick, and pause
     * time is turned from milliseconds into seconds before it is subtracted.
     */
    private long beginCountdown;    // 开始学习的倒计时
    private long expireCountdown;   // 结束学习的倒计时
    /**
     * Wall-clock milliseconds when onPause last ran; zero means no pause yet, so updateCountdown
     * subtracts nothing.
     */
    private long pauseTime;         // 暂停时间
    private final int initPhase = 1;  // 计时器开始的阶段
    /**
     * 0 while counting down to the start, 1 while counting down to expiry; initPhase is the expiry
     * phase, picked directly when pass_way has no time left before the start.
     */
    private int timerPhase;    // 当前计时器进行的阶段
    /**
     * Its only message code is 1, so stopCountdown removing code 1 cancels every pending tick.
     */
    private CountdownHandler handler = new CountdownHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_memory, container, false);
        // The delegate must already hold course data with a pass_way here, since both are read
        // without a null check; the web child starts at the stored last point.
        webFragment = H5MemoryWebFragment.newInstance(mDelegate.getCourseData2().getPass_way().getLast_point());
        this.container = (FrameLayout) view.findViewById(R.id.lpji_tu);
        titleLayout = (LinearLayout) view.findViewById(R.id.ll_memory_title);
        // The web page sits in the lpji_tu frame, which refreshContent hides or shows as a whole.
        getChildFragmentManager().beginTransaction().add(R.id.lpji_tu, webFragment).commit();
        dialogView = view.findViewById(R.id.lpji_dialog);
        dialogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.showSimpleDialog(getActivity(),
                        getString(R.string.memory_outline),
                        getString(R.string.memory_practice_content),
                        getString(R.string.confirm));
            }
        });
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        tvTrainMode = (TextView) view.findViewById(R.id.tv_train_mode);
        tvTrainReward = (TextView) view.findViewById(R.id.tv_train_reward);
    }

    /**
     * This is the only route to updatePassState in this class; outside pass mode it sends nothing.
     */
    private void checkPassState() {
        if (mDelegate.isInPassMode()) {
            updatePassState();
        }
    }

    private void showRewards() {
        // The text is cleared and then rebuilt by appending, so repeated refreshes don't stack;
        // zero rewards are left out, e.g. coin 0 and exp 20 shows only an orange 20 with the
        // experience label, and both 0 leaves the view empty.
        tvTrainReward.setText("");
        if (mDelegate.getCourseData2().getPass_way().getReward_coin() != 0) {
            // 设置金币
            String reward_coin_num = "" + mDelegate.getCourseData2().getPass_way().getReward_coin();
            SpannableString gold_Num = new SpannableString(reward_coin_num);
            gold_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, gold_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTrainReward.append(gold_Num);
            tvTrainReward.append(getString(R.string.text_gold));
            // The three-space gap follows coins only, to part them from an experience entry that
            // may come next.
            tvTrainReward.append("   ");
        }
        if (mDelegate.getCourseData2().getPass_way().getReward_exp() != 0) {
            // 设置经验
            String reward_exp_num = "" + mDelegate.getCourseData2().getPass_way().getReward_exp();
            SpannableString exp_Num = new SpannableString(reward_exp_num);
            exp_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, exp_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTrainReward.append(exp_Num);
            tvTrainReward.append(getString(R.string.experience));
        }
    }

    /**
     * Builds an_zhao, an orange dot, going_on, the orange finished/total count and a plural unit
     * picked by the finished count, e.g. 3 of 10 gives 3/10 with the plural form for 3.
     */
    private void showLearnProgress() {
        int finishStudy = mDelegate.getCourseData2().getPass_way().getFinish_learn_num();
        int totalStudy = mDelegate.getCourseData2().getPass_way().getTotal_learn_num();
        SpannableString dot = new SpannableString(getString(R.string.memory_time_dot));
        dot.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, dot.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString study_Num = new SpannableString(finishStudy + "/" + totalStudy);
        study_Num.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.orange_reward)), 0, study_Num.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTrainMode.setText(R.string.an_zhao);
        tvTrainMode.append(dot);
        tvTrainMode.append(getString(R.string.going_on));
        tvTrainMode.append(study_Num);
        tvTrainMode.append(getResources().getQuantityString(R.plurals.time_learn, finishStudy));
    }

    /**
     * Maps the stored pass_state to the phase sent with zero time: 4 becomes phase 2, the same
     * phase the handler sends after expiry; 2 becomes 4; any other value becomes 3.
     */
    void updatePassState() {
        int passState = mDelegate.getCourseData2().pass_way.getPass_state();
        if (passState == 4) {
            setPassState(0, 2);
        } else if (passState == 2) {
            setPassState(0, 4);
        } else {
            setPassState(0, 3);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground rebuilds the content and restarts the countdown from the
        // values onPause saved.
        refreshContent();
    }

    /**
     * Returns without change while the delegate, its course data or pass_way is missing.
     */
    public void refreshContent() {
        if (mDelegate != null) {
            CourseTrainAndChapterEn courseData = mDelegate.getCourseData2();
            if (courseData == null) {
                return;
            }
            CourseChallengeEn passWay = courseData.getPass_way();
            if (passWay == null) {
                return;
            }
            // 课程计划修改学习状态
            CourseInfoEn planInfo = mDelegate.getPlanInfo();
            // The normal view is used unless plan info exists, needs no status update and names
            // the plan the course was completed in; only then does the completed-elsewhere link
            // replace it.
            if (planInfo == null || planInfo.need_update_complete_status || planInfo.completed_in_plan == null) {
                // 正常显示
                timerPhase = passWay.getTo_begin() <= 0 ? initPhase : 0;
                beginCountdown = passWay.getTo_begin();
                expireCountdown = passWay.getTo_expire();
                // The web page, dialog entry and title show only once study is finished; the web
                // child is then pointed at the current last point and reloaded.
                if (!passWay.hasFinishStudy()) {
                    dialogView.setVisibility(View.GONE);
                    container.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.GONE);
                } else {
                    dialogView.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    titleLayout.setVisibility(View.VISIBLE);
                    webFragment.setLastPoint(mDelegate.getCourseData2().getPass_way().getLast_point());
                    webFragment.refreshView();
                }
                showRewards();
                showLearnProgress();
                checkPassState();
                // Pause time has to come off the counts before startCountdown shows and ticks
                // them.
                updateCountdown();
                startCountdown();
            } else {
                dialogView.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                titleLayout.setVisibility(View.GONE);
                String enterPlanStateString = mActivity.getString(R.string.already_done_in_another_plan);
                String finishTips = enterPlanStateString + mActivity.getString(R.string.click_view);
                // LinkMovementMethod is what passes taps on the text to the ClickableSpan.
                tvTrainMode.setMovementMethod(LinkMovementMethod.getInstance());
                SpannableString text = new SpannableString(finishTips);
                // Colour and click span cover only the click_view suffix, from the end of the
                // prefix to the end of the text.
                text.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.color_f)), enterPlanStateString.length(), finishTips.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // Plan info is read again at tap time, so nothing opens if the delegate no
                        // longer names a completing plan.
                        CourseInfoEn info = mDelegate.getPlanInfo();
                        if (info != null && info.completed_in_plan != null) {
                            CourseDetailActivity.launchCourse(mActivity, info.completed_in_plan.getId(), info.getCourse_id());
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The superclass isn't called, so the default underline and link colour
                        // are not applied and the color_f foreground span sets the colour.
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                    }
                }, enterPlanStateString.length(), finishTips.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                tvTrainMode.setText(text);
                showRewards();
            }
        }

    }

    private void updateCountdown() {
        // Example: beginCountdown 30, expireCountdown 15 and a 50 s pause; 50 is over 30, so the
        // 20 s overflow comes off expiry, giving -5; the start count becomes 0, pass_state is set
        // to 4 and the delegate gets phase 2.
        if (beginCountdown > 0 || expireCountdown > 0) {
            long currentTime = System.currentTimeMillis();
            if (pauseTime > 0) {
                // Whole seconds away, truncated; this local shadows the field, which keeps the raw
                // timestamp.
                long pauseTime = (currentTime - this.pauseTime) / 1000L;
                if (beginCountdown > 0) {
                    if (beginCountdown >= pauseTime) {
                        beginCountdown -= pauseTime;
                    } else {
                        expireCountdown -= (pauseTime - beginCountdown);
                        beginCountdown = 0;
                        if (expireCountdown <= 0) {
                            // Writing 4 into pass_state also makes startCountdown return without
                            // scheduling ticks.
                            mDelegate.getCourseData2().getPass_way().setPass_state(4);
                            setPassState(0, 2);
                        }
                    }
                } else {
                    expireCountdown -= pauseTime;
                    if (expireCountdown <= 0) {
                        mDelegate.getCourseData2().getPass_way().setPass_state(4);
                        setPassState(0, 2);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCountdown();
        // This stamp and the counts written into pass_way are what the next refreshContent and
        // updateCountdown start from.
        this.pauseTime = System.currentTimeMillis();
        CourseTrainAndChapterEn courseTrainAndChapterEn = mDelegate.getCourseData2();
        if (courseTrainAndChapterEn != null) {
            CourseChallengeEn passWay = courseTrainAndChapterEn.getPass_way();
            if (passWay != null) {
                passWay.setTo_begin(beginCountdown);
                passWay.setTo_expire(expireCountdown);
            }
        }

    }

    @Override
    public void onDestroy() {
        // Removes pending ticks so none is handled after the fragment is destroyed.
        stopCountdown();
        super.onDestroy();
    }

    public void startCountdown() {
        // Nothing is scheduled once the pass has expired, pass_state 4.
        if (mDelegate.getCourseData2().getPass_way().getPass_state() == 4) return;
        // Ticks start only when pass_way holds a positive start or expiry count; pending ticks are
        // removed first so two tick chains never run together at double speed.
        if (mDelegate.getCourseData2().getPass_way().getTo_begin() > 0 || mDelegate.getCourseData2().getPass_way().getTo_expire() > 0) {
            stopCountdown();
            sendTickDelayed(0);
            // The start count reaches the delegate at once, before the first tick is handled.
            showRemainingTime((int) beginCountdown);
        }
    }

    private void sendTickDelayed(int delayed) {
        Message msg = new Message();
        msg.what = 1;
        handler.sendMessageDelayed(msg, delayed);
    }

    public void stopCountdown() {
        handler.removeMessages(1);
    }

    public interface CourseMemoryDelegate {
        CourseTrainAndChapterEn getCourseData2();

        /**
         * remainTime is seconds left; phases 0 and 1 come from the running countdowns, 2 after
         * expiry, 3 and 4 from updatePassState.
         */
        void setPassState(int remainTime, int phase);

        void onTimeUp();

        void setRemainingTime(int time);

        boolean isInPassMode();

        CourseInfoEn getPlanInfo();
    }

    private void setPassState(int remainTime, int phase) {
        mDelegate.setPassState(remainTime, phase);
    }

    /**
     * Splits seconds into padded hours, minutes and seconds, e.g. 3725 gives 1 h, 2 min, 5 s, so
     * 01:02:05.
     */
    public static String formatDuration(int duration) {
        int hour = duration / 3600;
        int minute = duration % 3600 / 60;
        int second = duration % 3600 % 60;

        StringBuilder sb = new StringBuilder();
        sb.append(padTwoDigits(hour));
        sb.append(":");
        sb.append(padTwoDigits(minute));
        sb.append(":");
        sb.append(padTwoDigits(second));

        return sb.toString();
    }

    /**
     * Only one-character results get a leading zero, so 7 gives 07 while 123 stays 123.
     */
    public static String padTwoDigits(int num) {
        String text = Integer.toString(num);
        if (text.length() < 2) {
            text = "0" + text;
        }
        return text;
    }

    public void showRemainingTime(int remaining) {
        if (mDelegate != null) {
            mDelegate.setRemainingTime(remaining);
        }
    }

    /**
     * 定时的Handler
     */
    class CountdownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Once the fragment is detached the tick is dropped and no new one is sent, which ends
            // the chain.
            if (getActivity() == null) return;

            if (msg.what == 1) {
                // Example with beginCountdown 3: ticks report 3, 2 and 1 a second apart, then at 0
                // the delegate gets onTimeUp and phase 1 starts at once with the expiry count.
                if (timerPhase == 0) {
                    if (beginCountdown > 0) {
                        // The count is reported before it is decremented, so the delegate sees the
                        // value for the coming second.
                        setPassState((int) beginCountdown, timerPhase);
                        sendTickDelayed(1000); //发送定时消息
                        beginCountdown--;
                    } else {
                        // 开始计时已到
                        stopCountdown();
                        mDelegate.onTimeUp();
                        timerPhase = 1;
                        sendTickDelayed(0);
                    }
                } else if (timerPhase == 1) {
                    if (expireCountdown > 0) {
                        setPassState((int) expireCountdown, timerPhase);
                        sendTickDelayed(1000); //发送定时消息
                        expireCountdown--;
                    } else {
                        // 结束计时也已到
                        stopCountdown();
                        // After expiry the delegate gets phase 2 with zero time, then onTimeUp; no
                        // further tick is scheduled, so the handler goes idle.
                        setPassState(0, 2);
                        mDelegate.onTimeUp();
                    }
                }
            }
        }
    }
}

/*
 * Shows an exam-result overlay that is inflated once, then hidden and shown again by toggling its
 * visibility. show inflates on first use, stores the ExamResult and calls bindData. bindData
 * writes the avatar, best score, review link, time spent, current score with unit, commit-button
 * state and remaining-attempts button. Clicks go through onClick: review opens the web exam view,
 * commit asks for confirmation in a two-button dialog, and the close and retry controls hide the
 * overlay.
 */
package com.jalvidor.base.ui.display;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.ExamResult;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.ScoreFormatter;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.ui.activity.ExamDetailActivity;
import com.jalvidor.base.ui.activity.ExamWebActivity;
import com.jalvidor.base.ui.activity.TitlebarActivity;
import com.facebook.drawee.view.SimpleDraweeView;

public class ExamScoreDialog implements View.OnClickListener {

    /**
     * Set only in inflateViews, so it stays the activity from the first show call even if later
     * calls pass another.
     */
    private TitlebarActivity activity;

    private RelativeLayout rootView;
    private TextView bestScoreText;     //Best Score
    private TextView reviewText;
    private TextView descriptionText;
    private TextView timeSpendText;     //花费的时间
    private TextView scoreText;         //成绩

    private Button chanceButton;        //剩余答题机会
    /**
     * The button's original background, saved at inflation so it can be restored after the
     * disabled background has replaced it.
     */
    private Drawable chanceBackground;
    private Button commitButton;
    private SimpleDraweeView headImage;

    private String headerUrl;
    private ExamResult examResult;

    public void show(TitlebarActivity activity, ExamResult examResult) {

        if (activity == null) {
            return;
        }

        // Views are built once; later calls rebind data into the same views.
        if (rootView == null) {
            inflateViews(activity);
        }

        this.examResult = examResult;

        UserSession userSession = UserSession.getInstance(activity);
        headerUrl = userSession.getHeaderUrl();

        bindData(activity);

        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void bindData(TitlebarActivity activity) {

        // Reads the session through the stored activity, not the parameter.
        UserSession session = UserSession.getInstance(this.activity);
        if (session != null) {
            headImage.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(session.getHeaderUrl())));
        }
        bestScoreText.setText(R.string.best_score);
        String best = ScoreFormatter.formatScore(examResult.best, examResult.pass_type);
        SpannableString fontSSBest = new SpannableString(best);
        fontSSBest.setSpan(new ForegroundColorSpan(rootView.getResources().getColor(R.color.orange_reward)), 0, fontSSBest.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // The best-score value and unit are appended only for pass_type 0, and a fixed placeholder
        // replaces them while exam_pass_status is "unchecked"; other pass types show the label
        // alone. exam_pass_status must be non-null because equals is called on it.
        if (examResult.pass_type == 0) {
            if (examResult.exam_pass_status.equals("unchecked")) {
                bestScoreText.append("无");
            } else {
                bestScoreText.append(fontSSBest);
                bestScoreText.append(activity.getString(R.string.score_unit));
            }
        }
        // INVISIBLE keeps the link's space, so the layout does not shift.
        reviewText.setVisibility(examResult.reviewable ? View.VISIBLE : View.INVISIBLE);

        descriptionText.setText(examResult.msg);
        // time_spend is in seconds and is converted to milliseconds; entries 3, 2 and 1 are then
        // used as hours, minutes and seconds.
        long[] tm = TimeUtil.toTimeParts(examResult.time_spend * 1000);
        timeSpendText.setText(R.string.consume_time);
        timeSpendText.append("：");
        String hour;
        // Hours and minutes appear only when non-zero and are zero-padded; 3725 s split as 1 h 2
        // min 5 s gives "01", "02" and "05", each followed by a plural label chosen from the
        // parsed number (Integer.valueOf("01") is 1).
        if (tm[3] > 0) {
            if (tm[3] < 10) {
                hour = "0" + tm[3];
            } else {
                hour = Long.toString(tm[3]);
            }
            timeSpendText.append(hour);
            timeSpendText.append(rootView.getResources().getQuantityString(R.plurals.hour, Integer.valueOf(hour)));
        }
        if (tm[2] > 0) {
            String minute;
            if (tm[2] < 10) {
                minute = "0" + tm[2];
            } else {
                minute = Long.toString(tm[2]);
            }
            timeSpendText.append(minute);
            timeSpendText.append(rootView.getResources().getQuantityString(R.plurals.minute, Integer.valueOf(minute)));
        }

        String second;
        // Seconds always appear, as "00" when zero, so a 45 s attempt shows only "45" and its
        // label.
        if (tm[1] == 0) {
            second = "00";
        } else if (tm[1] < 10) {
            second = "0" + tm[1];
        } else {
            second = Long.toString(tm[1]);
        }
        timeSpendText.append(second);
        timeSpendText.append(rootView.getResources().getQuantityString(R.plurals.second, Integer.valueOf(second)));

        String numberScore = ScoreFormatter.formatScore(examResult.result, examResult.pass_type);
        if (examResult.exam_pass_status.equals("unchecked")) {
            scoreText.setText(R.string.exam_unconfirmed);
        } else {
            scoreText.setText(numberScore);
        }
        SpannableString sizeSpan;
        String unit;
        // The unit is added at 60% size only when a numeric points score was written above;
        // "unchecked" results show the unconfirmed text with no unit.
        if (examResult.pass_type == 0 && !examResult.exam_pass_status.equals("unchecked")) {
            unit = activity.getString(R.string.score_unit);
            sizeSpan = new SpannableString(unit);
            sizeSpan.setSpan(new RelativeSizeSpan(0.6f), 0, unit.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            scoreText.append(sizeSpan);
        }
        // Hidden for exams with subjective questions; otherwise it is shown and enabled only when
        // can_submit_best_score is set.
        commitButton.setVisibility(examResult.containSubjective ? View.INVISIBLE : View.VISIBLE);
        commitButton.setText(rootView.getResources().getString(R.string.commit_best_score));
        commitButton.setEnabled(examResult.can_submit_best_score);
        //有限次数还是无限次数
        String again;
        // -1 means unlimited attempts; Integer.MAX_VALUE only selects the plural form for the
        // unlimited label.
        if (examResult.rest_chance == -1) {
            //无限次
            again = this.activity.getString(R.string.exam_again) + "(" + this.activity.getString(R.string.text_unlimited) + this.activity.getResources().getQuantityString(R.plurals.time_chance, Integer.MAX_VALUE) + ")";
        } else {
            //有限次
            again = this.activity.getString(R.string.exam_again) + "(" + this.activity.getResources().getQuantityString(R.plurals.challenge_count, examResult.rest_chance, examResult.rest_chance) + ")";
        }
        chanceButton.setText(again);
        // Example: rest_chance 0 gets the disabled background and no listener, so a tap does
        // nothing although the button stays enabled; -1 or any positive count restores the saved
        // background and listener.
        if (examResult.rest_chance <= 0 && examResult.rest_chance != -1) {
            chanceButton.setBackgroundResource(R.drawable.btn_disable_big);
            chanceButton.setOnClickListener(null);
        } else {
            chanceButton.setBackgroundDrawable(chanceBackground);
            chanceButton.setOnClickListener(this);
            chanceButton.setEnabled(true);
        }
    }

    private void inflateViews(TitlebarActivity activity) {
        this.activity = activity;

        rootView = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.exam_score, (ViewGroup) activity.getRootView(), false);
        // The root listener makes the backdrop clickable; its id has no case in onClick, so taps
        // there are consumed without action.
        rootView.setOnClickListener(this);
        rootView.findViewById(R.id.imgClose).setOnClickListener(this);

        bestScoreText = (TextView) rootView.findViewById(R.id.txtBestScore);
        descriptionText = (TextView) rootView.findViewById(R.id.txtDescription);
        timeSpendText = (TextView) rootView.findViewById(R.id.txtTimeSpend);
        scoreText = (TextView) rootView.findViewById(R.id.txtScore);
        reviewText = (TextView) rootView.findViewById(R.id.txtReview);
        reviewText.setOnClickListener(this);

        chanceButton = (Button) rootView.findViewById(R.id.btnChance);
        chanceBackground = chanceButton.getBackground();
        chanceButton.setOnClickListener(this);
        commitButton = (Button) rootView.findViewById(R.id.btnCommit);
        commitButton.setOnClickListener(this);
        headImage = (SimpleDraweeView) rootView.findViewById(R.id.imgHead);

        activity.addToRootView(rootView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtReview:
                // planID is passed as a string, and the overlay is hidden after launching.
                ExamWebActivity.launch(activity, Long.toString(examResult.planID), examResult.solutionID,
                        examResult.examID, examResult.record_id, true);
                dismiss();
                break;
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnCommit:
                // Confirming hides both dialogs and, only when the host is an ExamDetailActivity,
                // asks it to refresh the exam; the other button just hides both.
                CommonDialog.buildTwoButtonDialog(activity, v.getContext().getString(R.string.dlg_title),
                        v.getContext().getString(R.string.confirm_not_exam_commit_best_grade),
                        v.getContext().getString(R.string.confirm_commit), new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public void onClick(CommonDialog dialog, View v) {
                                dialog.dismiss();
                                ExamScoreDialog.this.dismiss();
                                if (ExamScoreDialog.this.activity instanceof ExamDetailActivity) {
                                    ((ExamDetailActivity) ExamScoreDialog.this.activity).refreshExam();
                                }
                            }
                        }, v.getContext().getString(R.string.back_exam), new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public void onClick(CommonDialog dialog, View v) {
                                dialog.dismiss();
                                ExamScoreDialog.this.dismiss();
                            }
                        }).show();
                break;
            case R.id.btnChance:
                // The retry button only hides the overlay here.
                dismiss();
                break;
        }
    }

    /**
     * Requires show to have run first; rootView is null until then.
     */
    public void dismiss() {
        // Hides instead of removing, so show can reuse the same views.
        if (rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }
}

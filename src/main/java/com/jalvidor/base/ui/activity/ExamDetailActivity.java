/*
 * Shows one exam of a plan: its rules, the attempts left, the pass state and the past attempts.
 * Attempts are started or reviewed in ExamWebActivity, and the title bar opens the ranking dialog.
 * The quiz, solution and plan ids are strings kept through the intent and the saved-state hooks.
 * loadExam fires the detail and record requests together, and examListener binds each reply that
 * passes isThisExam as it arrives. When an attempt returns RESULT_OK, its result JSON is shown in
 * the score panel and the exam is reloaded; finish sends the last detail and the ids back to the
 * caller.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.ExamResult;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.ExamRecordAdapter;
import com.jalvidor.base.ui.display.ExamReportDialog;
import com.jalvidor.base.ui.display.ExamScoreDialog;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.ExamDetailEn;
import com.jalvidor.base.ui.entity.ExamRankEn;
import com.jalvidor.base.ui.entity.ExamRecord;
import com.jalvidor.base.ui.entity.ExamRecordEn;
import com.jalvidor.lib.util.GsonUtil;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;

/**
 * One exam of a plan: its rules, the learner's attempts and the ranking. The exam itself runs in
 * ExamWebActivity, which hands its result back here for the score panel.
 */
public class ExamDetailActivity extends TitlebarActivity implements View.OnClickListener {

    /**
     * All ids are kept as strings. planId is the long extra converted with String.valueOf, so a
     * missing extra becomes "0".
     */
    private String quizId;
    private String solutionId;
    private String planId;
    /**
     * The last detail bound from the server; it stays null until onQuizDetail receives one.
     */
    private ExamDetailEn detail;

    private EmptyEmbeddedContainer emptyContainer;
    private TextView nameText;
    private TextView infoText;
    private TextView chanceText;
    private TextView stateText;
    private Button startButton;
    private ExamRecordAdapter recordAdapter;
    private ExamScoreDialog scoreDialog;
    private ExamReportDialog reportDialog;

    /**
     * When the context is an activity the screen starts for a result (request code 1), so finish
     * can hand the updated detail back; from any other context no result is delivered.
     */
    public static void start(Context context, String quizId, String name, String solutionId, long planId, String planName) {
        Intent intent = new Intent(context, ExamDetailActivity.class);
        intent.putExtra("quiz_id", quizId);
        intent.putExtra("name", name);
        intent.putExtra("solution_id", solutionId);
        intent.putExtra("plan_id", planId);
        intent.putExtra("plan_name", planName);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 1);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        quizId = intent.getStringExtra("quiz_id");
        solutionId = intent.getStringExtra("solution_id");
        planId = String.valueOf(intent.getLongExtra("plan_id", 0));
    }

    @Override
    protected void onSaveData(Bundle outState) {
        outState.putString("quiz_id", quizId);
        outState.putString("solution_id", solutionId);
        outState.putString("plan_id", planId);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        quizId = savedInstanceState.getString("quiz_id");
        solutionId = savedInstanceState.getString("solution_id");
        planId = savedInstanceState.getString("plan_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);
        setTitle(getIntent().getStringExtra("name"));
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.exam_rank);
        // The rank reply is handled in onQuizRank, which opens the report dialog or shows a
        // network toast.
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                qaManager().requestExamRank(planId, solutionId, quizId);
                return true;
            }
        });

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadExam();
            }
        });
        nameText = (TextView) findViewById(R.id.tv_exam_name);
        infoText = (TextView) findViewById(R.id.tv_exam_info);
        chanceText = (TextView) findViewById(R.id.tv_exam_chance);
        stateText = (TextView) findViewById(R.id.tv_exam_state);
        startButton = (Button) findViewById(R.id.btn_start_exam);
        startButton.setOnClickListener(this);

        ListView recordList = (ListView) findViewById(R.id.lv_records);
        recordAdapter = new ExamRecordAdapter(this);
        recordList.setAdapter(recordAdapter);
        // A reviewable attempt opens its answers.
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is read from the row view's tag. A row counts as reviewable only
                // while its txtReview view is visible, so that view's visibility decides which
                // rows open.
                ExamRecord record = (ExamRecord) view.getTag();
                if (record != null && view.findViewById(R.id.txtReview).getVisibility() == View.VISIBLE) {
                    // Opens this attempt by its record id in review mode. The launch uses
                    // REQUEST_EXAM, so its result also goes through onActivityResult.
                    ExamWebActivity.launch(ExamDetailActivity.this, planId, solutionId, quizId, record.record_id, true);
                }
            }
        });

        // Registered before loadExam, so both replies have a listener.
        appRuntime.addObserver(examListener);
        loadExam();
    }

    private QaManager qaManager() {
        return (QaManager) appRuntime.getManager(3);
    }

    /**
     * Sends two separate requests. Only the detail reply changes the empty container; the records
     * reply only fills the list.
     */
    private void loadExam() {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        qaManager().requestExamDetail(planId, solutionId, quizId);
        qaManager().requestExamRecords(planId, solutionId, quizId);
    }

    /**
     * The learner keeps the best attempt as the exam's result (asked by the score panel); the
     * exam is shown again once the server has it.
     */
    public void refreshExam() {
        qaManager().commitBestScore(planId, solutionId, quizId);
    }

    private void bindDetail() {
        nameText.setText(detail.name);
        infoText.setText(getString(R.string.exam_detail_info, detail.time, detail.exercise_count, detail.standard));
        // A rest_chance of -1 shows the again label with the unlimited text. Any other count uses
        // the plural resource, so 2, for example, picks the plural form and fills in 2.
        if (detail.rest_chance == -1) {
            chanceText.setText(getString(R.string.exam_again) + "(" + getString(R.string.text_unlimited) + ")");
        } else {
            chanceText.setText(getResources().getQuantityString(R.plurals.challenge_count, detail.rest_chance, detail.rest_chance));
        }
        // Passed is checked before failed, so a detail that reports both shows as passed; a detail
        // that reports neither shows as not taken.
        if (detail.isPassed()) {
            stateText.setText(R.string.exam_passed);
        } else if (detail.isFailure()) {
            stateText.setText(R.string.exam_failed);
        } else {
            stateText.setText(R.string.exam_not_taken);
        }
        // An exam that has not started or has run out of attempts cannot be taken.
        boolean canTake = !"notStarted".equals(detail.valid_status) && detail.rest_chance != 0;
        // For example, valid_status "notStarted" or rest_chance 0 disables the button, while -1
        // keeps it enabled.
        startButton.setEnabled(canTake);
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            // A new attempt passes no record id and false for review.
            ExamWebActivity.launch(this, planId, solutionId, quizId, null, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result carries the result JSON. Leaving the page through quit sets no
        // result, so both the panel and the reload are skipped.
        if (requestCode == ExamWebActivity.REQUEST_EXAM && resultCode == RESULT_OK && data != null) {
            // When parsing gives null the panel is skipped, but the reload below still runs.
            ExamResult result = GsonUtil.fromJson(data.getStringExtra("result"), ExamResult.class);
            if (result != null) {
                // The dialog is created once and reused for later attempts.
                if (scoreDialog == null) {
                    scoreDialog = new ExamScoreDialog();
                }
                scoreDialog.show(this, result);
            }
            // Reloads so that the attempts left, the state and the records reflect the finished
            // attempt.
            loadExam();
        }
    }

    /**
     * Matches the quiz and plan ids in the reply's extras; a null quizId never matches.
     */
    private boolean isThisExam(ApiResponse response) {
        return quizId != null && quizId.equals(response.extras.getString("quizId"))
                && planId.equals(response.extras.getString("planId"));
    }

    private ResponseDispatcher examListener = new ResponseDispatcher() {
        @Override
        public void onQuizDetail(boolean hasInternet, ApiResponse<ExamDetailEn> response) {
            if (!isThisExam(response)) {
                return;
            }
            // Only a successful detail reply clears the loading state; any other reply shows
            // retry.
            if (hasInternet && response.data != null) {
                detail = response.data;
                bindDetail();
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            } else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }

        @Override
        public void onQuizRecord(boolean hasInternet, ApiResponse<ExamRecordEn> response) {
            // A record reply that fails or has no record list is ignored, and the previous rows
            // stay.
            if (isThisExam(response) && hasInternet && response.data != null && response.data.records != null) {
                recordAdapter.updateRecords(true, response.data);
                recordAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onQuizRank(boolean hasInternet, ApiResponse<ExamRankEn> response) {
            if (!isThisExam(response)) {
                return;
            }
            if (hasInternet && response.data != null) {
                if (reportDialog == null) {
                    reportDialog = new ExamReportDialog();
                }
                reportDialog.show(ExamDetailActivity.this, response.data);
            } else {
                ToastUtil.showToast(ExamDetailActivity.this, R.string.request_fail_network);
            }
        }

        @Override
        public void onQuizOptimum(boolean hasInternet, ApiResponse response) {
            // A best-score reply for this exam reloads the detail and the records.
            if (isThisExam(response) && hasInternet) {
                loadExam();
            }
        }
    };

    /**
     * The caller (My exams) copies the exam's latest state onto its row.
     */
    @Override
    public void finish() {
        // The result list holds only the current detail. The plan id is parsed back to a long, so
        // it must stay the decimal string produced in onResolveIntent.
        ArrayList<ExamDetailEn> list = new ArrayList<>();
        list.add(detail);
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("list", list).putExtra("quiz_id", quizId)
                .putExtra("plan_id", Long.parseLong(planId)).putExtra("solution_id", solutionId));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy, so no reply reaches a destroyed screen.
        appRuntime.removeObserver(examListener);
        super.onDestroy();
    }
}

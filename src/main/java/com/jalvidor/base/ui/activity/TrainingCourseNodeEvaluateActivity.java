/*
 * Collects a star score and an optional comment and sends them as one evaluation for the id and
 * type from the intent. The send item in the title bar calls submit, which checks the score,
 * builds an EvaluationRequestEn and asks QaManager to add it. The listener waits for the answer
 * about this same id and type, closes the screen on success and shows a failure toast otherwise.
 * id and type are saved and restored across recreation, since both the request and the answer
 * match depend on them.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.EvaluationEn;
import com.jalvidor.base.common.entity.EvaluationRequestEn;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.lib.util.ToastUtil;

/**
 * Writes the learner's evaluation, a star score and a comment, of a whole training class (type
 * "plan") or of one of its courses (type "o2o"); CourseEvaluateAddActivity: of a course.
 */
public class TrainingCourseNodeEvaluateActivity extends TitlebarActivity {

    private String id;
    private String type;
    private RatingBar scoreBar;
    private EditText contentEdit;
    /**
     * Set while a request is out, so repeated taps on send don't post the evaluation twice; only
     * the matching answer clears it.
     */
    private boolean submitting = false;

    public static void launch(Context context, String id, String name, String lecturer, String type) {
        Intent intent = new Intent(context, TrainingCourseNodeEvaluateActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("name", name);
        intent.putExtra("lecturer", lecturer);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        id = intent.getStringExtra("id");
        type = intent.getStringExtra("type");
    }

    @Override
    protected void onSaveData(Bundle outState) {
        outState.putString("id", id);
        outState.putString("type", type);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        id = savedInstanceState.getString("id");
        type = savedInstanceState.getString("type");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_node_evaluate);
        setTitle(titleId());
        ((TextView) findViewById(R.id.tv_name)).setText(getIntent().getStringExtra("name"));
        String lecturer = getIntent().getStringExtra("lecturer");
        TextView lecturerText = (TextView) findViewById(R.id.tv_lecturer);
        // A missing lecturer, null or empty, hides the line instead of showing an empty label.
        if (TextUtils.isEmpty(lecturer)) {
            lecturerText.setVisibility(View.GONE);
        } else {
            lecturerText.setText(getString(R.string.training_lecturer, lecturer));
        }
        scoreBar = (RatingBar) findViewById(R.id.rb_score);
        contentEdit = (EditText) findViewById(R.id.et_content);

        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.send);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                submit();
                return true;
            }
        });
        appRuntime.addObserver(listener);
    }

    /**
     * Protected so a subclass can give the same screen its own title.
     */
    protected int titleId() {
        return R.string.training_evaluate;
    }

    private void submit() {
        if (submitting) {
            return;
        }
        // A rating of 0 means no star was chosen, so nothing is sent.
        if (scoreBar.getRating() <= 0) {
            ToastUtil.showToast(this, R.string.evaluate_score_first);
            return;
        }
        EvaluationRequestEn request = new EvaluationRequestEn();
        request.biz_id = id;
        request.type_code = type;
        request.score = scoreBar.getRating();
        // The comment is trimmed and may be empty; only the score is required.
        request.content = contentEdit.getText().toString().trim();
        submitting = true;
        showProgress();
        ((QaManager) appRuntime.getManager(3)).addEvaluation(request);
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onEvaluationAdded(boolean isOnline, EvaluationEn evaluationEn, String[] commitItems, long targetId, String targetType) {
            // Answers are matched on both fields, with the id compared as text: id "42" matches
            // targetId 42, while "042" would not.
            if (!type.equals(targetType) || !id.equals(String.valueOf(targetId))) {
                return;
            }
            submitting = false;
            dismissProgress();
            if (isOnline) {
                ToastUtil.showToast(TrainingCourseNodeEvaluateActivity.this, R.string.evaluate_success);
                finish();
            } else {
                // After a failure the score and text stay in place and submitting is clear, so
                // send can be tapped again.
                ToastUtil.showToast(TrainingCourseNodeEvaluateActivity.this, R.string.commit_fail);
            }
        }
    };

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}

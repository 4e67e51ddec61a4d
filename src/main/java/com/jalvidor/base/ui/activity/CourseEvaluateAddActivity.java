package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.lib.util.ToastUtil;

/**
 * Writes the learner's review of a course: a star score and a comment.
 */
public class CourseEvaluateAddActivity extends TitlebarActivity {

    private CourseInfoEn course;
    private RatingBar scoreBar;
    private EditText contentEdit;
    private boolean submitting = false;

    public static void start(Activity activity, CourseInfoEn course) {
        Intent intent = new Intent(activity, CourseEvaluateAddActivity.class);
        intent.putExtra("course", course);
        activity.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        course = intent.getParcelableExtra("course");
    }

    @Override
    protected void onSaveData(Bundle outState) {
        outState.putParcelable("course", course);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        course = savedInstanceState.getParcelable("course");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_evaluate_add);
        setTitle(R.string.go_comment);
        ((TextView) findViewById(R.id.tv_course_name)).setText(course.getCourse_name());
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

    private void submit() {
        if (submitting) {
            return;
        }
        if (scoreBar.getRating() <= 0) {
            ToastUtil.showToast(this, R.string.evaluate_score_first);
            return;
        }
        EvaluationRequestEn request = new EvaluationRequestEn();
        request.biz_id = String.valueOf(course.getCourse_id());
        request.type_code = "course";
        request.score = scoreBar.getRating();
        request.content = contentEdit.getText().toString().trim();
        submitting = true;
        showProgress();
        ((QaManager) appRuntime.getManager(3)).addEvaluation(request);
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onEvaluationAdded(boolean isOnline, EvaluationEn evaluationEn, String[] commitItems, long targetId, String targetType) {
            if (!"course".equals(targetType) || targetId != course.getCourse_id()) {
                return;
            }
            submitting = false;
            dismissProgress();
            if (isOnline) {
                ToastUtil.showToast(CourseEvaluateAddActivity.this, R.string.evaluate_success);
                finish();
            } else {
                ToastUtil.showToast(CourseEvaluateAddActivity.this, R.string.commit_fail);
            }
        }
    };

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}

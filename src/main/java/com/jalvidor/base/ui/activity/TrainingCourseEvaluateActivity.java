package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;

/**
 * The evaluations learners gave a training class.
 */
public class TrainingCourseEvaluateActivity extends CourseEvaluateActivity {

    /**
     * evaluated: the learner has evaluated the class already (says so above the list); title
     * replaces the screen's own title when given.
     */
    public static void start(Context context, String planId, boolean evaluated, String title) {
        Intent intent = new Intent(context, TrainingCourseEvaluateActivity.class);
        intent.putExtra("course_id", planId);
        intent.putExtra("evaluated", evaluated);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected int defaultTitle() {
        return R.string.training_evaluate;
    }

    @Override
    protected void requestEvaluations(String planId) {
        ((QaManager) appRuntime.getManager(3)).loadTrainingEvaluations(planId);
    }
}

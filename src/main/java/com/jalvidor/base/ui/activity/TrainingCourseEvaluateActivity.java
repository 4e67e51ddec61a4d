package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.CourseEvaluateAdapter;
import com.jalvidor.base.ui.course.entity.CourseEvaluateEn;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * The evaluations learners gave a training class.
 */
public class TrainingCourseEvaluateActivity extends TitlebarActivity {

    private String planId;
    private List<CourseEvaluateEn> evaluations = new ArrayList<>();
    private CourseEvaluateAdapter adapter;
    private EmptyEmbeddedContainer emptyContainer;

    /**
     * evaluated: the learner has evaluated the class already (says so above the list); title
     * replaces the screen's own title when given.
     */
    public static void start(Context context, String planId, boolean evaluated, String title) {
        Intent intent = new Intent(context, TrainingCourseEvaluateActivity.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("evaluated", evaluated);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        planId = intent.getStringExtra("plan_id");
    }

    @Override
    protected void onSaveData(Bundle outState) {
        outState.putString("plan_id", planId);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        planId = savedInstanceState.getString("plan_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_course_evaluate);
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getString(R.string.training_evaluate));
        findViewById(R.id.tv_evaluated).setVisibility(getIntent().getBooleanExtra("evaluated", false) ? View.VISIBLE : View.GONE);

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setNoDataDefault(getString(R.string.no_evaluation));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadEvaluations();
            }
        });
        adapter = new CourseEvaluateAdapter(evaluations);
        ((ListView) findViewById(R.id.lv_evaluation)).setAdapter(adapter);
        appRuntime.addObserver(listener);
        loadEvaluations();
    }

    private void loadEvaluations() {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        ((QaManager) appRuntime.getManager(3)).loadTrainingEvaluations(planId);
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onEvaluationList(boolean isOnline, ArrayList<CourseEvaluateEn> list) {
            if (!isOnline || list == null) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                return;
            }
            evaluations.clear();
            evaluations.addAll(list);
            adapter.notifyDataSetChanged();
            emptyContainer.setType(evaluations.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA
                    : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        }
    };

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}

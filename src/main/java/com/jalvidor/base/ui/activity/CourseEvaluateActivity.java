/*
 * Shows the reviews for one course id given through start. onCreate registers a
 * ResponseDispatcher, then asks QaManager for the reviews. The answer replaces the list behind the
 * adapter, and the empty container switches between loading, retry, no-data and normal.
 * defaultTitle and requestEvaluations are the hooks a subclass overrides to reuse the screen for
 * another source.
 */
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
 * The reviews learners gave one course (TrainingCourseEvaluateActivity: a training class).
 */
public class CourseEvaluateActivity extends TitlebarActivity {

    private String courseId;
    /**
     * The same list instance is given to the adapter, so it is cleared and refilled in place,
     * never reassigned.
     */
    private List<CourseEvaluateEn> evaluations = new ArrayList<>();
    private CourseEvaluateAdapter adapter;
    private EmptyEmbeddedContainer emptyContainer;

    /**
     * title replaces the screen's own title when given.
     */
    public static void start(Context context, String courseId, String title) {
        Intent intent = new Intent(context, CourseEvaluateActivity.class);
        intent.putExtra("course_id", courseId);
        // A null title is allowed; onCreate then uses defaultTitle.
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        courseId = intent.getStringExtra("course_id");
    }

    @Override
    protected void onSaveData(Bundle outState) {
        // Saved and restored under the same key as the intent extra, so a recreated screen
        // requests the same course.
        outState.putString("course_id", courseId);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        courseId = savedInstanceState.getString("course_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_evaluate);
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getString(defaultTitle()));
        // Hidden when the intent has no evaluated extra.
        findViewById(R.id.tv_evaluated).setVisibility(getIntent().getBooleanExtra("evaluated", false) ? View.VISIBLE : View.GONE);

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setNoDataDefault(getString(R.string.no_evaluation));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry shows the loading state again before requesting.
                loadEvaluations();
            }
        });
        adapter = new CourseEvaluateAdapter(evaluations);
        ((ListView) findViewById(R.id.lv_evaluation)).setAdapter(adapter);
        // The observer is added before the first request so its answer is not missed; it is
        // removed in onDestroy.
        appRuntime.addObserver(listener);
        loadEvaluations();
    }

    private void loadEvaluations() {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        requestEvaluations(courseId);
    }

    protected int defaultTitle() {
        return R.string.course_evaluate;
    }

    protected void requestEvaluations(String courseId) {
        ((QaManager) appRuntime.getManager(3)).loadCourseEvaluations(courseId);
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onEvaluationList(boolean isOnline, ArrayList<CourseEvaluateEn> courses) {
            // On failure, the previous reviews stay in the list and the retry state is shown.
            if (!isOnline || courses == null) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                return;
            }
            // Each answer replaces the whole list; there is no paging.
            evaluations.clear();
            evaluations.addAll(courses);
            adapter.notifyDataSetChanged();
            // An empty answer shows the no-evaluation text set in onCreate.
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

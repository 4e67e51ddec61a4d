/*
 * One memory-challenge round for the course passed in the intent. The screen asks QaManager for
 * the course outline and shows it as HTML. The done button submits the round. Both answers come
 * through a ResponseDispatcher and are kept only when their plan id and course id match this
 * course. A successful submit closes the screen; a failed one re-enables the button and shows a
 * toast.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.CourseSchemaEn;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.course.entity.ChapterReadEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.lib.util.ToastUtil;

/**
 * One round of the memory challenge: the learner goes over the course outline and reports it
 * recalled. The course screen shows the reward when the round passes the course.
 */
public class CourseMemoryDetailActivity extends TitlebarActivity implements View.OnClickListener {

    /**
     * Taken from the intent and kept across recreation through the saved bundle; it supplies the
     * plan id and course id of every request.
     */
    private CourseInfoEn course;
    private EmptyEmbeddedContainer emptyContainer;
    private TextView schemaText;
    private Button doneButton;

    public static void start(Activity activity, CourseInfoEn course, CourseTrainAndChapterEn trainAndChapter) {
        Intent intent = new Intent(activity, CourseMemoryDetailActivity.class);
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
        setContentView(R.layout.activity_course_memory_detail);
        setTitle(R.string.memory_outline);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadSchema();
            }
        });
        schemaText = (TextView) findViewById(R.id.tv_schema);
        doneButton = (Button) findViewById(R.id.btn_memory_done);
        doneButton.setOnClickListener(this);
        // The observer is added before the first request so the answer is not missed.
        appRuntime.addObserver(listener);
        loadSchema();
    }

    private void loadSchema() {
        // Shows the loading state until onCourseSchema switches it to normal or retry.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        ((QaManager) appRuntime.getManager(3)).requestCourseSchema(course.plan.getId(), course.getCourse_id());
    }

    @Override
    public void onClick(View v) {
        // Disabled so only one submit is in flight; it is enabled again only when the submit
        // fails.
        doneButton.setEnabled(false);
        ((QaManager) appRuntime.getManager(3)).submitCourseSchema(course.plan.getId(), course.getCourse_id());
    }

    private boolean isThisCourse(long planId, long courseId) {
        // Both ids must match, so an answer for another course or plan is ignored.
        return planId == course.plan.getId() && courseId == course.getCourse_id();
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onCourseSchema(boolean isOnline, CourseSchemaEn schema, long planId, long courseId) {
            if (!isThisCourse(planId, courseId)) {
                return;
            }
            if (isOnline && schema != null) {
                // A null content renders as empty text; otherwise its HTML tags are turned into
                // styled text.
                schemaText.setText(Html.fromHtml(schema.content == null ? "" : schema.content));
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            } else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }

        @Override
        public void onCourseMemorySchema(boolean isOnline, ChapterReadEn chapterReadEn, long planId, long courseId) {
            if (!isThisCourse(planId, courseId)) {
                return;
            }
            if (isOnline) {
                // A successful submit ends the round by closing this screen.
                finish();
            } else {
                // Re-enabled so the learner can submit again.
                doneButton.setEnabled(true);
                ToastUtil.showToast(CourseMemoryDetailActivity.this, R.string.commit_fail);
            }
        }
    };

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }
}

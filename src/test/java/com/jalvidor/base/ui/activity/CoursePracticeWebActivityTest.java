/*
 * Sets the assessment to pass type 2 before each opening, clicks study, confirms that the Intent
 * targets CoursePracticeWebActivity, and then drives that screen directly: the page-finished hook,
 * the page's result, and back presses. Answers are restored after every test so the override does
 * not carry over. An observer registered on the app runtime for course-finish events is how the
 * test learns that the result passed the course.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.manager.BaseActionObserver;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A course passed by practice (pass type 2): its study button opens the H5 practice, whose result
 * passes the course.
 */
@RunWith(RobolectricTestRunner.class)
public class CoursePracticeWebActivityTest extends StandInTest {

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @After
    public void resetAnswers() throws Exception {
        putBackAnswers();
    }

    private CoursePracticeWebActivity openPractice() throws Exception {
        // pass_state 0 with every chapter read gives the start_train label that this helper waits
        // for before clicking.
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}/assessment.json",
                "{\"body\": {\"pass_type\": 2, \"learning_type\": 1, \"pass_state\": 0, \"read_state\": 2, \"chapter_count\": 3, \"chapter_read_count\": 3,"
                        + " \"valid_status\": \"valid\", \"total_learn_num\": 1}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.launchCourse(caller, 11, 101);
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        await(() -> shows(course.getWindow().getDecorView(), course.getString(R.string.start_train)));

        course.findViewById(R.id.view_study_btn).performClick();
        Intent practice = shadowOf(course).getNextStartedActivity();
        assertEquals(CoursePracticeWebActivity.class.getName(), practice.getComponent().getClassName());
        return Robolectric.buildActivity(CoursePracticeWebActivity.class, practice).setup().get();
    }

    @Test
    public void passingPracticeFinishesTheCourse() throws Exception {
        CoursePracticeWebActivity activity = openPractice();
        WebView page = (WebView) activity.findViewById(R.id.webview);
        assertEquals("file:///android_asset/html/module/course/training/index.html", shadowOf(page).getLastLoadedUrl());
        // The page-finished hook is called by hand, since no real page loads. It responds by
        // loading initPage with the plan, solution and course ids as numbers.
        activity.onPageFinishedEvent(page, "file:///android_asset/html/module/course/training/index.html");
        assertEquals("javascript:initPage('{\"plan_id\":11,\"solution_id\":0,\"course_id\":101}')", shadowOf(page).getLastLoadedUrl());

        final long[] finished = new long[1];
        ((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).addObserver(new BaseActionObserver() {
            @Override
            public void onCourseFinish(ApiResponse result) {
                finished[0] = result.extras.getLong("courseId");
            }
        });
        // the page reports a passed practice
        activity.result("{\"state\": 1, \"current_state\": 1, \"coin\": 3, \"exp\": 6, \"rank\": 2, \"to_do\": 0}");
        // The result is handled through work on the main looper. Idling runs it, so the observer
        // and the dialog have been reached before the asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(101, finished[0]);
        assertEquals("+3 coins", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.widget_reward_coin)).getText().toString());
    }

    @Test
    public void backAsksUntilThePageUnlocks() throws Exception {
        CoursePracticeWebActivity activity = openPractice();

        // Before unlock, back shows a dialog and keeps the screen open. After unlock, the same
        // back press finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity.unlock();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

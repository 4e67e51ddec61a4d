/*
 * Opens the course screen the way a caller does: launchCourse builds the Intent on a throwaway
 * activity, and CourseDetailActivity is then built from that Intent. The tests check the requests
 * the screen makes and what it shows. Stub data is copied once for the class, and answers
 * overridden by a test are put back after each test so later tests see the defaults. The server's
 * received list is shared across tests, so each test notes its size first and indexes past that
 * point.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.QaManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A course opened the way its callers open it (plan 11, course 101 of the stand-in data).
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest extends StandInTest {

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @After
    public void resetAnswers() throws Exception {
        putBackAnswers();
    }

    /**
     * Returns only after the text "Lift with your legs" is on screen, so every caller starts from
     * a loaded page.
     */
    private CourseDetailActivity openCourse() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.launchCourse(caller, 11, 101);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        final CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        await(() -> shows(activity.getWindow().getDecorView(), "Lift with your legs"));
        return activity;
    }

    @Test
    public void opensCourseWithInfoChaptersAndExam() throws Exception {
        // The size is taken before opening, so the three paths are checked at fixed offsets from
        // here whatever earlier tests requested.
        int before = server.getReceived().size();
        CourseDetailActivity activity = openCourse();

        final View screen = activity.getWindow().getDecorView();
        await(() -> shows(screen, "Safe Lifting Basics") && shows(screen, "Before you lift") && shows(screen, "《Safe lifting check》"));
        // info, then chapters, then the assessment: each request starts when the one before it answered
        String[] paths = {"plan/11/solution/0/course/101", "plan/11/solution/0/course/101/chapter", "plan/11/solution/0/course/101/assessment"};
        for (int i = 0; i < paths.length; i++) {
            // Exact positions are compared, so any other request slipped in between these three
            // fails the test.
            assertEquals(paths[i], server.getReceived().get(before + i).path);
        }
        // study has not finished: the button opens the node after the one last played
        assertEquals(activity.getString(R.string.go_study), ((TextView) activity.findViewById(R.id.view_study_btn)).getText().toString());
    }

    @Test
    public void readingTheLastNodeFinishesTheCourse() throws Exception {
        CourseDetailActivity activity = openCourse();
        // The reply to marking a node read. Its coin value of 10 is what the reward dialog must
        // show as +10 coins.
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}/chapter-node/{nodeID}.PUT.json",
                "{\"body\": {\"read_state\": 7, \"pass_state\": 2, \"exp\": 20, \"coin\": 10, \"credit\": 1.0, \"rank\": 3}}");
        // A one-element array, so the anonymous observer can hand a value back to the lambda that
        // the await below polls.
        final long[] finished = new long[1];
        AppRuntime2 runtime = (AppRuntime2) ElnApplication.getInstance().getAppRuntime();
        runtime.addObserver(new BaseActionObserver() {
            @Override
            public void onCourseFinish(ApiResponse result) {
                finished[0] = result.extras.getLong("courseId");
            }
        });

        // the player reports the node read
        int before = server.getReceived().size();
        ((QaManager) runtime.getManager(3)).submitChapterRead(11, 0, 101, 1003);
        await(() -> finished[0] == 101);

        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward.isShowing());
        assertEquals("+10 coins", ((TextView) reward.findViewById(R.id.widget_reward_coin)).getText().toString());
        // the chapters are loaded again for the new read states
        await(() -> server.getReceived().size() >= before + 2);
        assertEquals("plan/11/solution/0/course/101/chapter", server.getReceived().get(before + 1).path);
    }

    @Test
    public void electiveCourseIsAddedToThePlan() throws Exception {
        CourseDetailActivity activity = openCourse();
        TextView planButton = (TextView) activity.findViewById(R.id.title_right_tv);
        assertEquals(activity.getString(R.string.add_plan), planButton.getText().toString());

        activity.findViewById(R.id.title_right_rl).performClick();
        await(() -> activity.getString(R.string.quit_arrange).equals(planButton.getText().toString()));
        // lastTo gives the latest request to that path. Its body must match this JSON exactly,
        // including field order.
        assertEquals("{\"is_arranged\":true}", server.lastTo("plan/11/course/101").body);
    }

    @Test
    public void deletedCourseClosesTheScreen() throws Exception {
        // A status 400 reply to the course info must close the screen instead of showing the
        // course.
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}.json", "{\"status\": 400, \"body\": {\"message\": \"gone\"}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.launchCourse(caller, 11, 101);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();

        await(activity::isFinishing);
    }
}

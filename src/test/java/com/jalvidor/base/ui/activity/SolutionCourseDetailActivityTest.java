/*
 * Opens a solution screen through its start helper from a plain caller activity and checks two
 * paths. A course node opens the course detail with the solution and course ids. A course finish
 * fired through the event manager makes the screen send its chapter-node request. Stub data is
 * copied once before all tests, and the answers are put back after each, because the second test
 * overrides the solution answer.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.manager.EventManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A solution (series of courses and exams): its nodes open their screens, and a course finished
 * inside it is reported as a read node of the solution.
 */
@RunWith(RobolectricTestRunner.class)
public class SolutionCourseDetailActivityTest extends StandInTest {

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @After
    public void resetAnswers() throws Exception {
        // Restores the answers after each test so an override, like the one in the second test,
        // does not carry into another test.
        putBackAnswers();
    }

    @Test
    public void courseOfTheSolutionOpensAndItsFinishIsReported() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper takes the plan id and the solution id as strings and records its intent on
        // the caller's shadow.
        SolutionCourseDetailActivity.start(caller, "11", "21");
        SolutionCourseDetailActivity solution = Robolectric.buildActivity(SolutionCourseDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        await(() -> shows(solution.getWindow().getDecorView(), "Safe Lifting Basics"));

        ListView nodes = (ListView) solution.findViewById(com.jalvidor.base.R.id.listview);
        // Position 2 is the course node that must open course 101 of the stub data.
        nodes.performItemClick(null, 2, 2);
        Intent course = shadowOf(solution).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        // The ids reach the course screen as long extras: solution 21 and course 101.
        assertEquals(21, course.getLongExtra("solution_id", 0));
        assertEquals(101, course.getLongExtra("course_id", 0));

        ((EventManager) ((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).getManager(4)).fireCourseFinish(11, 21, 101);
        await(() -> server.lastTo("plan/11/solution/0/course/21/chapter-node/1") != null);
    }

    @Test
    public void aSolutionFinishedInAnotherPlanKeepsItsDialogOnBack() throws Exception {
        // This answer has no nodes, sets need_update_complete_status, and names another plan, id
        // 12, in completed_in_plan. The screen is expected to show a dialog for it.
        answer("plan/{planID}/solution/{solutionID}.json", "{\"body\": {\"id\": 21, \"name\": \"Warehouse safety path\", \"plan\": {\"id\": 11},"
                + " \"nodes\": [], \"need_update_complete_status\": true, \"completed_in_plan\": {\"id\": 12, \"name\": \"Forklift plan\"}}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SolutionCourseDetailActivity.start(caller, "11", "21");
        Robolectric.buildActivity(SolutionCourseDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog done = ShadowDialog.getLatestDialog();
        // Back on that dialog must leave it showing.
        done.onBackPressed();
        assertTrue(done.isShowing());
    }
}

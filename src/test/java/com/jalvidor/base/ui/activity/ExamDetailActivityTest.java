/*
 * Covers the exam reached from a course page and the full take-and-submit flow. openCourse
 * overrides the assessment with quiz 301 and a given pass state, then waits for the quiz name in
 * its brackets. The last test starts ExamDetailActivity directly, passes the Intent from its start
 * button to ExamWebActivity, plays the page's calls by hand, and feeds the web screen's result
 * back to the detail screen. Answers are restored after every test.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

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
import org.robolectric.shadows.ShadowToast;

/**
 * The exam of a course (quiz 301 of plan 11 in the stand-in data).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamDetailActivityTest extends StandInTest {

    @BeforeClass
    public static void useStubData() throws Exception {
        copyStubData();
    }

    @After
    public void resetAnswers() throws Exception {
        putBackAnswers();
    }

    private CourseDetailActivity openCourse(int passState) throws Exception {
        answer("plan/{planID}/solution/{solutionID}/course/{courseID}/assessment.json",
                "{\"body\": {\"pass_type\": 0, \"pass_state\": " + passState + ", \"read_state\": " + (passState == 2 ? 7 : 2) + ", \"chapter_count\": 3, \"chapter_read_count\": 3,"
                        + " \"valid_status\": \"valid\", \"quiz\": {\"id\": 301, \"name\": \"Safe lifting check\"}}}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CourseDetailActivity.launchCourse(caller, 11, 101);
        CourseDetailActivity course = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        await(() -> shows(course.getWindow().getDecorView(), "《Safe lifting check》"));
        return course;
    }

    @Test
    public void examOfThePassedCourseShowsRulesAttemptsAndRanking() throws Exception {
        CourseDetailActivity course = openCourse(2);
        course.findViewById(R.id.fl_exam).performClick();

        Intent intent = shadowOf(course).getNextStartedActivity();
        ExamDetailActivity exam = Robolectric.buildActivity(ExamDetailActivity.class, intent).setup().get();
        View screen = exam.getWindow().getDecorView();
        // The rules come with the exam's detail, the score with its records: two answers.
        await(() -> shows(screen, "55 pts") && shows(screen, "Time limit: 20 min · 10 questions · Pass: 60 pts")
                && shows(screen, "2 attempts left"));

        exam.findViewById(R.id.title_right_rl).performClick();
        // The ranking screen counts as shown once img_capture is found in this window and a
        // request to the rank path has been made.
        await(() -> exam.findViewById(R.id.img_capture) != null);
        assertNotNull(server.lastTo("plan/11/solution/0/quiz/301/rank"));
    }

    @Test
    public void examOfAnUnpassedCourseStaysLocked() throws Exception {
        CourseDetailActivity course = openCourse(0);
        course.findViewById(R.id.fl_exam).performClick();

        // With pass_state 0, the exam row starts nothing and only shows a toast.
        assertEquals(null, shadowOf(course).getNextStartedActivity());
        assertEquals(course.getString(R.string.please_finish_course), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittedExamShowsItsScoreAndFinishesTheExam() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The quiz and solution ids are passed as strings and the plan id as a number; the
        // initPage call below quotes all three.
        ExamDetailActivity.start(caller, "301", "Safe lifting check", "0", 11, "Warehouse onboarding");
        ExamDetailActivity exam = Robolectric.buildActivity(ExamDetailActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        await(() -> shows(exam.getWindow().getDecorView(), "Not passed"));
        final String[] finished = new String[1];
        ((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).addObserver(new BaseActionObserver() {
            @Override
            public void onExamFinish(ApiResponse result) {
                finished[0] = result.extras.getString("examId");
            }
        });

        exam.findViewById(R.id.btn_start_exam).performClick();
        Intent take = shadowOf(exam).getNextStartedActivity();
        ExamWebActivity web = Robolectric.buildActivity(ExamWebActivity.class, take).setup().get();
        WebView page = (WebView) web.findViewById(R.id.webview);
        web.onPageFinishedEvent(page, "file:///android_asset/html/module/exam/index.html");
        assertEquals("javascript:initPage('{\"plan_id\":\"11\",\"solution_id\":\"0\",\"quiz_id\":\"301\",\"review\":false}')",
                shadowOf(page).getLastLoadedUrl());
        // the page asks for its paper, and the answer is loaded into it
        web.app_call("exam_paper_301", "", "", "plan/11/solution/0/quiz/301/paper");
        await(() -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:setPaper({\"id\": 301, \"name\": \"Safe lifting check\""));
        // the exam page hands in the result
        web.result("{\"result\": \"72\", \"best\": \"72\", \"pass_type\": 0, \"exam_pass_status\": \"passed\", \"planID\": 11,"
                + " \"solutionID\": \"0\", \"examID\": \"301\", \"record_id\": \"9002\", \"msg\": \"Well done\", \"rest_chance\": 1, \"time_spend\": 600}");
        // Runs the work queued on the main looper, so the exam-finish observer and the screen's
        // finish have happened before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("301", finished[0]);
        assertTrue(web.isFinishing());

        // Robolectric does not pass results between separately built activities, so the web
        // screen's result code and Intent are handed to the detail screen by hand.
        shadowOf(exam).receiveResult(take, shadowOf(web).getResultCode(), shadowOf(web).getResultIntent());
        assertTrue(shows(exam.getWindow().getDecorView(), "Well done"));
    }
}

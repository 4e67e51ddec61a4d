/*
 * Drives the my-exams screen under Robolectric against canned backend answers, and each test waits
 * for the two exam rows before acting. The first test checks the first-page query, then picks a
 * filter entry and checks the new query, the title and the placeholder row an empty page leaves.
 * The second checks that clicking an expired exam starts nothing until its dialog is confirmed,
 * and that confirming opens the detail screen and sends the confirm request. The third opens an
 * exam, hands the detail screen's result back to the list and checks the status icon the row then
 * shows.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * My exams: the list, its filter, and an exam that expired.
 */
@RunWith(RobolectricTestRunner.class)
public class MyExaminationActivityTest extends StandInTest {

    /**
     * Counts exam rows only, since the adapter count also holds header and footer views; for
     * example a count of 3 with one header and no footer gives 2, and the tests below address the
     * two rows at positions 1 and 2.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void listAndFilterMyExams() throws Exception {
        serve("quizs/my.json");
        logIn();
        MyExaminationActivity exams = Robolectric.buildActivity(MyExaminationActivity.class).setup().get();
        final ListView list = (ListView) exams.findViewById(R.id.list);
        await(() -> rows(list) == 2);
        // The first load asks for page 1 with 20 per page and type 0; lastTo returns the latest
        // request to that path, so this is the initial query.
        assertEquals("index=1&size=20&type=0", server.lastTo("quizs/my").query);

        // Every list request after this one gets an empty body, so the filtered page has no exams.
        answer("quizs/my.json", "{\"body\": []}");
        exams.findViewById(R.id.title).performClick();
        ListView filter = (ListView) exams.findViewById(R.id.listChoiceOrFilter);
        // Entry 3 of the filter list is the one the asserts below expect to send type=2 and to set
        // the title to "Finished".
        View finished = filter.getAdapter().getView(3, null, filter);
        filter.performItemClick(finished, 3, 3);
        // The filtered request goes out asynchronously, so the test polls for it instead of
        // asserting at once.
        await(() -> server.lastTo("quizs/my").query.endsWith("type=2"));
        assertEquals("Finished", ((TextView) exams.findViewById(R.id.title)).getText().toString());
        // An empty page leaves one row: the no-data placeholder.
        await(() -> list.getAdapter().getView(1, null, list).findViewById(R.id.empty_no_data) != null);
    }

    @Test
    public void anExpiredExamIsConfirmedBeforeItOpens() throws Exception {
        serve("quizs/my.json");
        serve("plan/{planID}/solution/{solutionID}/{taskType}/{taskId}/invalid/confirm.PUT.json");
        logIn();
        MyExaminationActivity exams = Robolectric.buildActivity(MyExaminationActivity.class).setup().get();
        final ListView list = (ListView) exams.findViewById(R.id.list);
        await(() -> rows(list) == 2);
        // Position 2 is the second exam row; the null next activity shows the click only raised a
        // dialog.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals(null, shadowOf(exams).getNextStartedActivity());

        // Confirming starts the detail screen and sends the confirm PUT; the path awaited below
        // fills the served template's placeholders with 11, 0, quiz and 302.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        Intent detail = shadowOf(exams).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), detail.getComponent().getClassName());
        await(() -> server.lastTo("plan/11/solution/0/quiz/302/invalid/confirm") != null);
        assertNotNull(detail);
    }

    @Test
    public void aRowShowsTheStateItsExamEndedWith() throws Exception {
        serve("quizs/my.json");
        serve("plan/{planID}/solution/{solutionID}/quiz/{quizID}.json");
        logIn();
        MyExaminationActivity exams = Robolectric.buildActivity(MyExaminationActivity.class).setup().get();
        final ListView list = (ListView) exams.findViewById(R.id.list);
        await(() -> rows(list) == 2);
        // The detail screen is built from the exact intent the list started, so it loads the exam
        // that row holds.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(exams).getNextStartedActivity();
        ExamDetailActivity detail = Robolectric.buildActivity(ExamDetailActivity.class, open).setup().get();
        // The detail loads asynchronously; once "Not passed" appears, its result reflects that
        // state.
        await(() -> shows(detail.getWindow().getDecorView(), "Not passed"));
        detail.finish();

        // Feeds the detail's result code and intent back to the list as onActivityResult would;
        // the row's icon changes only through this path.
        shadowOf(exams).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ImageView state = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.iv_study_status);
        // Compares the resource the drawable was created from, so the row must show the not-passed
        // icon and not another state's icon.
        assertEquals(R.drawable.icon_have_to_learn_not_pass, shadowOf(state.getDrawable()).getCreatedFromResId());
    }
}

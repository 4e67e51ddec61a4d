/*
 * Loads the study arrangement list from stub files, checks the first page request and two rows,
 * opens a training entry, then picks a type from the filter to reload the list. The wait counts
 * only data rows by taking header and footer views off the adapter count, so 2 means both stub
 * entries are in.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The study arrangement: one page, a type filter, and an entry opened by its type.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyPlanActivityTest extends StandInTest {

    @Test
    public void filterByTypeAndOpenAnEntry() throws Exception {
        serve("studyArrange/classification/list.json");
        serve("studyArrange/more/list.POST.json");
        logIn();
        StudyPlanActivity plans = Robolectric.buildActivity(StudyPlanActivity.class).setup().get();
        final ListView list = (ListView) plans.findViewById(R.id.list);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        String body = server.lastTo("studyArrange/more/list").body;
        // The first page must ask for index 1, size 20, ordered by valid_time; on failure the body
        // is the message.
        assertTrue(body, body.contains("\"index\":1") && body.contains("\"size\":20") && body.contains("\"order_by\":\"valid_time\""));
        // Position 1 holds the training entry and position 2 an entry whose finished mark must be
        // visible.
        View training = list.getAdapter().getView(1, null, list);
        assertEquals("Forklift safety week", ((TextView) training.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.tv_finished).getVisibility());

        list.performItemClick(training, 1, 1);
        Intent next = shadowOf(plans).getNextStartedActivity();
        assertEquals(TrainingCourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The training entry opens TrainingCourseDetailActivity with its id, 21, as a string
        // extra.
        assertEquals("21", next.getStringExtra("id"));

        plans.findViewById(R.id.layoutType).performClick();
        ListView types = (ListView) plans.findViewById(R.id.listChoiceOrFilter);
        // Position 4 of the filter list is the exam type, which the next list request must send.
        types.performItemClick(types.getAdapter().getView(4, null, types), 4, 4);
        await(() -> server.lastTo("studyArrange/more/list").body.contains("\"type\":\"exam\""));
    }
}

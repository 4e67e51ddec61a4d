/*
 * Drives the my-plans list and the plan detail screen under Robolectric against canned backend
 * answers. The first test loads two plans, checks their query and text, checks that the two rows
 * open different screens and that the task detail asks for its plan's tasks. The second serves one
 * expired plan and checks that it opens only after its dialog is confirmed, with a confirm request
 * sent. The third opens a plan detail directly with an error answer and checks that it ends on the
 * no-data text.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowDialog;

/**
 * My plans: the list, a plan's tasks, and a plan that no longer exists.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTaskActivityTest extends StandInTest {

    /**
     * Reads the text of the TextView with the given id inside a row; it throws if that view is
     * missing or is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aPlanOpensWithItsTasks() throws Exception {
        serve("myTask/list.json");
        serve("myTask/detail.json");
        logIn();
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        final ListView list = (ListView) tasks.findViewById(R.id.listview);
        // Data rows only, with header and footer views taken out of the adapter count.
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // The first list request asks for page 1 with 20 per page.
        assertEquals("page=1&page_count=20", server.lastTo("myTask/list").query);
        // Position 2 is the second plan row, so positions begin at 1 after the header.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("Warehouse onboarding", text(row, R.id.task_name));

        // Rows open different screens by plan: this one opens the task detail, while the row at
        // position 1 opens the training course screen with id "21".
        list.performItemClick(row, 2, 2);
        Intent next = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TaskDetailActivity.class.getName(), next.getComponent().getClassName());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent training = shadowOf(tasks).getNextStartedActivity();
        assertEquals(TrainingCourseDetailActivity.class.getName(), training.getComponent().getClassName());
        assertEquals("21", training.getStringExtra("id"));

        // Building the task detail from the started intent makes it ask for plan 11, the plan of
        // the clicked row.
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, next).setup().get();
        final ListView items = (ListView) detail.findViewById(R.id.listview);
        await(() -> items.getAdapter().getCount() - items.getHeaderViewsCount() - items.getFooterViewsCount() == 2);
        assertEquals("plan_id=11", server.lastTo("myTask/detail").query);
    }

    @Test
    public void anExpiredPlanIsConfirmedBeforeItOpens() throws Exception {
        // One plan with valid_status invalid and valid_click false, which is the case where a
        // click must be confirmed first.
        answer("myTask/list.json", "{\"body\": [{\"plan_id\": 11, \"plan_name\": \"Warehouse onboarding\", \"plan_category\": \"microCourse\","
                + " \"valid_status\": \"invalid\", \"valid_click\": false, \"is_finished\": false}]}");
        serve("plan/{planID}/invalid/confirm.PUT.json");
        logIn();
        MyTaskActivity tasks = Robolectric.buildActivity(MyTaskActivity.class).setup().get();
        final ListView list = (ListView) tasks.findViewById(R.id.listview);
        await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // Position 1 is the only plan row; nothing starts until the dialog is answered.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals(null, shadowOf(tasks).getNextStartedActivity());

        // Confirming starts the plan's screen with id "11" and sends the PUT filled from the
        // served template.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        assertEquals("11", shadowOf(tasks).getNextStartedActivity().getStringExtra("id"));
        await(() -> server.lastTo("plan/11/invalid/confirm") != null);
    }

    @Test
    public void aPlanTheServerNoLongerHasShowsNoData() throws Exception {
        // A status 400 with an error body makes the detail load fail.
        answer("myTask/detail.json", "{\"status\": 400, \"body\": {\"errorCode\": 1, \"message\": \"计划状态不存在\"}}");
        logIn();
        // The detail is opened directly with id "12", without going through the list.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("id", "12");
        TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, intent).setup().get();
        final View empty = detail.findViewById(R.id.empty_container);
        // The progress view going away marks the end of the load; only then is the empty text
        // final.
        await(() -> empty.findViewById(R.id.widget_empty_progress).getVisibility() == View.GONE);
        assertEquals(detail.getString(R.string.widget_empty_no_data),
                ((TextView) empty.findViewById(R.id.widget_empty_text)).getText().toString());
    }
}

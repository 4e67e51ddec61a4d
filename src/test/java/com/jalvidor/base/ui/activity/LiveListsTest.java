/*
 * Three list screens of the live section are checked against one canned reply holding a single
 * lecture. AllLiveActivity shows one tab per type and requests page 1 of 20 for that type. A
 * one-item page is shorter than the page size, so loading more is turned off. Switching to a tab
 * whose reply fails shows the empty state on that tab only and keeps the first tab's row.
 * LiveHistoryActivity opens a replay's detail flagged as history, and LiveActivity loads lives and
 * its banner and links on to the meeting tab and the replays.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.thirdpart.list.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The live home (lives and banner), lives listed by type (its "more" link opens the meeting tab) and
 * the replays list.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveListsTest extends StandInTest {

    /**
     * A single item, so every list below expects exactly one row; the same reply is served under
     * different paths.
     */
    private static final String LIVES = "{\"body\": [{\"id\": 501, \"name\": \"Safety basics\", \"lecture\": \"Dana Reyes\","
            + " \"type\": \"meeting\", \"status\": \"on_live\", \"begin_time\": 1767225600000}]}";

    /**
     * Data rows only: getCount minus header and footer views.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void eachTabListsItsTypeUntilAShortPage() throws Exception {
        answer("lives.json", LIVES);
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllLiveActivity.class).putExtra("type", "meeting");
        AllLiveActivity activity = Robolectric.buildActivity(AllLiveActivity.class, intent).setup().get();
        final XListView meetings = (XListView) activity.findViewById(R.id.list_live_meeting);
        await(() -> rows(meetings) == 1);
        // Pages are counted from index 1, with 20 per page and the tab's type as a filter.
        assertEquals("index=1&size=20&type=meeting", server.lastTo("lives").query);
        // Position 1 skips the list's header at position 0.
        assertEquals("Safety basics", ((TextView) meetings.getAdapter().getView(1, null, meetings)
                .findViewById(R.id.tv_name)).getText().toString());
        // One item is fewer than the 20 asked for, so the list takes this as the last page and
        // disables pull-to-load.
        assertFalse(meetings.getPullLoadEnable());

        // The next reply fails with status 500, to see how the second tab handles an error.
        answer("lives.json", "{\"status\": 500}");
        activity.findViewById(R.id.txt_live).performClick();
        // The tab switch sends a new request ending in the live type; waiting for it ensures the
        // failing reply is the one handled.
        await(() -> server.lastTo("lives").query.endsWith("type=live"));
        final View failed = activity.findViewById(R.id.live_live_empty_container);
        // The progress view turning GONE marks the end of the failed load; only then is the empty
        // text read.
        await(() -> failed.findViewById(R.id.widget_empty_progress).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.widget_empty_no_data),
                ((TextView) failed.findViewById(R.id.widget_empty_text)).getText().toString());
        // The meeting tab's empty view stays hidden and its one row remains, so a failure on one
        // tab does not clear another.
        assertEquals(View.GONE, activity.findViewById(R.id.live_meeting_empty_container).getVisibility());
        assertEquals(1, rows(meetings));
    }

    @Test
    public void aReplayOpensItsDetailAsHistory() throws Exception {
        answer("live/history.json", LIVES);
        logIn();
        LiveHistoryActivity activity = Robolectric.buildActivity(LiveHistoryActivity.class).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_live_history);
        await(() -> rows(list) == 1);
        assertEquals("index=1&size=20", server.lastTo("live/history").query);

        // Clicking the row's layout_item opens LiveDetailActivity with id 501 and isHistory true.
        list.getAdapter().getView(1, null, list).findViewById(R.id.layout_item).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(501L, detail.getLongExtra("id", 0));
        assertTrue(detail.getBooleanExtra("isHistory", false));
    }

    @Test
    public void theLiveHomeListsLivesAndLeadsOn() throws Exception {
        answer("live.json", LIVES);
        answer("live/banner.json", "{\"body\": []}");
        logIn();
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        final XListView list = (XListView) activity.findViewById(R.id.live_list_view);
        await(() -> rows(list) == 1);
        assertEquals("index=1&size=20", server.lastTo("live").query);
        // The banner is requested along with the list; its empty array must not stop the lives
        // from showing.
        assertTrue(server.lastTo("live/banner") != null);

        // "more" opens AllLiveActivity on the meeting type, and title_right_rl opens the replays
        // list.
        activity.findViewById(R.id.txt_more).performClick();
        Intent all = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllLiveActivity.class.getName(), all.getComponent().getClassName());
        assertEquals("meeting", all.getStringExtra("type"));
        activity.findViewById(R.id.title_right_rl).performClick();
        assertEquals(LiveHistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Checks the announcement list and its detail page against canned answers. The first test opens
 * the list with show_type 1, checks the unread markers, taps the unread row and follows the intent
 * into the detail web screen. There it checks the loaded URL and its ticket header. The second
 * test gets a failing answer first, so the list shows the retry text, then swaps the answer and
 * taps to retry.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading an announcement: the list a push of changed announcements opens, then one of them.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNoticeActivityTest extends StandInTest {

    @Test
    public void readAnAnnouncement() throws Exception {
        answer("announcements.json", "{\"body\": [{\"item_id\": 501, \"title\": \"New safety course\", \"cate_name\": \"Training\","
                + " \"begin_time\": \"2026-12-10\", \"read_status\": 0}, {\"item_id\": 502, \"title\": \"Office closed\", \"read_status\": 1}]}");
        logIn();
        // show_type 1 goes out as the query type=1 on the list request.
        Intent intent = new Intent().putExtra("show_type", 1);
        MessageNoticeActivity activity = Robolectric.buildActivity(MessageNoticeActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.lv_notice);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals("type=1", server.lastTo("announcements").query);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("New safety course", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        // read_status 0 shows the unread marker; the read item's marker is INVISIBLE, which keeps
        // its space.
        assertEquals(View.VISIBLE, first.findViewById(R.id.iv_unread).getVisibility());
        assertEquals(View.INVISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_unread).getVisibility());

        list.performItemClick(first, 0, 0);
        // The row is marked read on the spot, with no new fetch: a freshly built view for position
        // 0 has its marker hidden.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.iv_unread).getVisibility());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoticeDetailWebActivity.class.getName(), next.getComponent().getClassName());
        // The numeric item_id is passed on as the string billNo.
        assertEquals("501", next.getStringExtra("billNo"));

        NoticeDetailWebActivity detail = Robolectric.buildActivity(NoticeDetailWebActivity.class, next).setup().get();
        WebView web = findWebView(detail.getWindow().getDecorView());
        assertEquals(AppConfig.hostAddress + "announcement/detail?billNo=501", shadowOf(web).getLastLoadedUrl());
        // The detail page is requested with a ticket header, expected to be t-1.
        assertEquals("t-1", shadowOf(web).getLastAdditionalHttpHeaders().get("ticket"));
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        answer("announcements.json", "{\"status\": 500, \"body\": {\"message\": \"down\"}}");
        // Built without show_type and without logging in; the retry below sends type=0.
        MessageNoticeActivity activity = Robolectric.buildActivity(MessageNoticeActivity.class).setup().get();
        final TextView state = (TextView) activity.findViewById(R.id.widget_empty_text);
        await(() -> state.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.widget_empty_retry), state.getText().toString());

        answer("announcements.json", "{\"body\": []}");
        ((View) state.getParent()).performClick();
        await(() -> activity.getString(R.string.widget_empty_no_data).equals(state.getText().toString()));
        assertTrue(server.lastTo("announcements").query.equals("type=0"));
    }

    /**
     * Depth-first, it returns the first WebView under view, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Builds LiveDetailActivity from an Intent carrying only a long "id", as a push would, and checks
 * it against one reply holding the lecture and two sessions. The play button passes the lecture id
 * on to the live player. A finished session with a recording opens the video player with both the
 * lecture id and the session id. A failing reply makes the screen finish instead.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A lecture's detail as a push of type "live" opens it (extra "id" only): intro, sessions, play.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailActivityTest extends StandInTest {

    private static LiveDetailActivity open() {
        // The id is put as a Long, so it must be read with getLongExtra; an int extra would come
        // back as the default.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), LiveDetailActivity.class).putExtra("id", Long.valueOf(501));
        return Robolectric.buildActivity(LiveDetailActivity.class, push).setup().get();
    }

    @Test
    public void showsTheLectureAndStartsItsSessions() throws Exception {
        // The first session is over with hasRecord true, and the second is on live without a
        // recording; only the first is tapped below.
        answer("live/{id}.json", "{\"body\": {\"id\": 501, \"name\": \"Safety basics\", \"img\": \"\", \"type\": \"live\","
                + " \"status\": \"on_live\", \"lecturer\": \"Dana Reyes\", \"description_html\": \"<p>Exits</p>\", \"on_live_num\": 2,"
                + " \"lives\": [{\"id\": 7001, \"name\": \"Protective gear\", \"status\": \"over\", \"hasRecord\": true},"
                + " {\"id\": 7002, \"name\": \"Fire exits\", \"status\": \"on_live\", \"hasRecord\": false}]}}");
        logIn();
        final LiveDetailActivity activity = open();
        final TextView name = (TextView) activity.findViewById(R.id.tv_name);
        // Waiting on the name ensures the reply is bound before other fields are read.
        await(() -> "Safety basics".equals(name.getText().toString()));
        assertEquals("Dana Reyes", ((TextView) activity.findViewById(R.id.tv_lecturer)).getText().toString());

        activity.findViewById(R.id.btn_play).performClick();
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(LivePlayActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(501L, live.getLongExtra("id", 0));

        activity.findViewById(R.id.tv_catalog).performClick();
        ListView sessions = (ListView) activity.findViewById(R.id.lv_catalog);
        // Tapping the catalog tab shows the session list; its count of 2 matches the two entries
        // in "lives", with no extra rows.
        assertEquals(2, sessions.getAdapter().getCount());
        // Session 7001 is over and has a recording, so it opens VodPlayActivity with live_id 7001
        // next to lecture id 501.
        sessions.getAdapter().getView(0, null, sessions).findViewById(R.id.ll_live_catalog).performClick();
        Intent recording = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodPlayActivity.class.getName(), recording.getComponent().getClassName());
        assertEquals(501L, recording.getLongExtra("id", 0));
        assertEquals(7001L, recording.getLongExtra("live_id", 0));
    }

    @Test
    public void anUnknownLectureClosesTheScreen() throws Exception {
        // The only reply is a 400 status with a message, and the screen must close on it rather
        // than stay empty.
        answer("live/{id}.json", "{\"status\": 400, \"body\": {\"message\": \"No such lecture\"}}");
        logIn();
        final LiveDetailActivity activity = open();
        await(activity::isFinishing);
    }
}

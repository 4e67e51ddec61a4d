/*
 * Opens the level screen and waits until its experience records and next level name are bound,
 * then follows the level description link to the list of all levels. Both lists ask for the first
 * page of 20 with the same paging query.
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

/**
 * My level with its experience records, and the list of all levels.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelInfoActivityTest extends StandInTest {

    /**
     * Counts data rows only: an adapter of 3 positions with one header and one footer gives 1.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myLevelAndTheLevels() throws Exception {
        serve("account/getBaseData.json");
        serve("wel/getExpList.json");
        serve("wel/listLevelDescription.json");
        logIn();
        final LevelInfoActivity info = Robolectric.buildActivity(LevelInfoActivity.class).setup().get();
        final ListView records = (ListView) info.findViewById(R.id.lv_layout);
        // The record count and the next level name are checked in one wait, so the test goes on
        // only when both are bound.
        await(() -> rows(records) == 1 && "Scholar".equals(((TextView) info.findViewById(R.id.tv_next_level)).getText().toString()));
        // last_id=0 asks for the first page, with 20 per page.
        assertEquals("last_id=0&size=20", server.lastTo("wel/getExpList").query);
        assertEquals("Course Finished a course", ((TextView) records.getAdapter().getView(1, null, records).findViewById(R.id.tv_name)).getText().toString());

        info.findViewById(R.id.tv_level_desc).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        LevelIntroActivity intro = Robolectric.buildActivity(LevelIntroActivity.class, next).setup().get();
        final ListView levels = (ListView) intro.findViewById(R.id.lv_level);
        // The levels list is checked the same way, expecting two data rows.
        await(() -> rows(levels) == 2);
        assertEquals("last_id=0&size=20", server.lastTo("wel/listLevelDescription").query);
    }
}

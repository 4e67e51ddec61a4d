/*
 * Walks through the birthday screens. BirthdayActivity shows the day's list and blesses a
 * colleague through birthday/birthdayBless. Its title button opens BirthdayTimeListActivity with
 * past dates, and tapping a date opens BirthdayDetailListActivity, which lists who blessed the
 * user on that date.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Birthdays as the discover tab opens them: send a blessing, then see who blessed me.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayTest extends StandInTest {

    @Test
    public void blessAColleagueAndSeeWhoBlessedMe() throws Exception {
        logIn();
        answer("birthday/getBirthdayIndex.json", "{\"body\": {\"newDay\": \"2026-12-16\", \"lunarDate\": \"11-7\", \"new_bless\": true,"
                + " \"birth_list\": [{\"staff_id\": 2001, \"staff_name\": \"Sam Lee\", \"blessing_count\": 3}]}}");
        answer("birthday/birthdayBless.POST.json", "{\"body\": null}");
        answer("birthday/getBlessCountBefore.json", "{\"body\": [{\"new_date\": \"2026-05-01\", \"lunar_date\": \"3-15\", \"count\": 4}]}");
        answer("birthday/getBlessmePersons.json", "{\"body\": [{\"id\": 61, \"staff_name\": \"Kim Park\", \"dept_name\": \"IT\"}]}");
        final BirthdayActivity birthdays = Robolectric.buildActivity(BirthdayActivity.class).setup().get();
        final View screen = birthdays.getWindow().getDecorView();
        // The entry shows the colleague's name and the served blessing_count of 3.
        await(() -> shows(screen, "Sam Lee") && shows(screen, "3"));
        birthdays.findViewById(R.id.btn_bless).performClick();
        // After the bless, the shown count becomes 4, one more than served.
        await(() -> server.lastTo("birthday/birthdayBless") != null && shows(screen, "4"));
        // The request body holds only the staff_id of the blessed entry.
        assertEquals("{\"staff_id\":2001}", server.lastTo("birthday/birthdayBless").body);
        // The button text switches to blessDone.
        assertEquals(birthdays.getString(R.string.blessDone), ((Button) birthdays.findViewById(R.id.btn_bless)).getText().toString());

        birthdays.findViewById(R.id.title_right_rl).performClick();
        final BirthdayTimeListActivity times = Robolectric.buildActivity(BirthdayTimeListActivity.class,
                shadowOf(birthdays).getNextStartedActivity()).setup().get();
        ListView dates = (ListView) times.findViewById(R.id.listview);
        // The date list holds the single entry served by getBlessCountBefore.
        await(() -> dates.getAdapter().getCount() == 1);
        dates.performItemClick(null, 0, 0);
        Intent intent = shadowOf(times).getNextStartedActivity();
        final BirthdayDetailListActivity detail = Robolectric.buildActivity(BirthdayDetailListActivity.class, intent).setup().get();
        await(() -> shows(detail.getWindow().getDecorView(), "Kim Park"));
        // The detail asks for the tapped entry's new_date, starting from last_id 0 with a page
        // size of 10.
        assertEquals("date=2026-05-01&last_id=0&size=10", server.lastTo("birthday/getBlessmePersons").query);
    }
}

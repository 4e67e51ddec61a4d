/*
 * Drives the recommended-courses screen and the collection screen against canned answers and
 * checks what each one renders. Every test logs in first. Each test then registers JSON per
 * endpoint before it builds the activity, and polls with await until the expected text appears.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertTrue;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The recommended courses (as a push opens them) and my collection (as the me tab opens it).
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendAndCollectionTest extends StandInTest {

    @Before
    public void user() throws Exception {
        logIn();
    }

    @Test
    public void recommendedCoursesOfTheFirstLabel() throws Exception {
        // Two labels come back, ids 8 and 9. Both search calls checked below must carry
        // type_code=8, so the screen has to pick the first label.
        answer("optional-course/classification/list.json", "{\"body\": [{\"id\": 8, \"name\": \"Safety\"}, {\"id\": 9, \"name\": \"Sales\"}]}");
        answer("optional-course/search-hottest-by-classification.json", "{\"body\": {\"items\": [{\"id\": 401, \"name\": \"Safety basics\", \"type\": \"course\", \"publish_time\": \"2026-11-01\"}]}}");
        answer("optional-course/search-newest-by-classification.json", "{\"body\": {\"items\": [{\"id\": 402, \"name\": \"First aid\", \"type\": \"course\", \"publish_time\": \"2026-12-01\"}]}}");
        // The hottest and newest answers are both in place before setup, so both lists can fill
        // from this one build.
        final RecommendAllActivity activity = Robolectric.buildActivity(RecommendAllActivity.class).setup().get();
        await(() -> shows(activity.getWindow().getDecorView(), "Safety basics") && shows(activity.getWindow().getDecorView(), "First aid"));
        // lastTo gives the latest request to that path, so this checks the query of the call that
        // filled the hottest list.
        assertTrue(server.lastTo("optional-course/search-hottest-by-classification").query.contains("type_code=8"));
        assertTrue(server.lastTo("optional-course/search-newest-by-classification").query.contains("type_code=8"));
    }

    @Test
    public void myCollectionAndItsEmptyState() throws Exception {
        answer("my/favor/list.json", "{\"body\": [{\"task_name\": \"Safety basics\", \"type\": \"course\", \"favor_time\": \"2026-12-01 10:00:00\"}]}");
        final MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        await(() -> shows(activity.getWindow().getDecorView(), "Safety basics"));

        // A second activity is built after the answer has changed to an empty array, so its
        // request gets no items and it must show the no_data string.
        answer("my/favor/list.json", "{\"body\": []}");
        final MyCollectionActivity empty = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
        await(() -> shows(empty.getWindow().getDecorView(), empty.getString(R.string.no_data)));
    }
}

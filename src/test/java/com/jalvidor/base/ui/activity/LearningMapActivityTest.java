/*
 * Walks the learning map against canned server replies, one screen at a time. The map loads its
 * routes, and tapping a route starts the route list, which requests route 7. Tapping a course row
 * starts the course detail, which requests phase 72, and its start button starts an exam screen.
 * Each screen is built from the Intent the previous one started, so the steps must run in this
 * order.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A learning map, one of its routes and a course of that route, down to its current exam.
 */
@RunWith(RobolectricTestRunner.class)
public class LearningMapActivityTest extends StandInTest {

    @Test
    public void openARouteAndACourseOfIt() throws Exception {
        // The "{id}" in each path lets one reply file answer any id, so the ids requested below
        // come from the replies, not from the test.
        serve("study-route/list.json");
        serve("study-route/detail/{id}.json");
        serve("study-route/phase/detail/{id}.json");
        logIn();
        final LearningMapActivity map = Robolectric.buildActivity(LearningMapActivity.class).setup().get();
        // The pass count showing "1" means the list reply has been bound; reading the grid earlier
        // would find an empty adapter.
        await(() -> "1".equals(((TextView) map.findViewById(R.id.tv_pass_num)).getText().toString()));
        GridView routes = (GridView) map.findViewById(R.id.gd_route_top);
        View route = routes.getAdapter().getView(0, null, routes);
        assertEquals("Dock basics", ((TextView) route.findViewById(R.id.tv_route_name)).getText().toString());
        // The third grid cell is built but hidden, so a cell existing in the adapter does not mean
        // a route is shown.
        assertEquals(View.GONE, routes.getAdapter().getView(2, null, routes).getVisibility());

        route.performClick();
        Intent next = shadowOf(map).getNextStartedActivity();
        LearningMapRouteListActivity routeList = Robolectric.buildActivity(LearningMapRouteListActivity.class, next).setup().get();
        final ListView courses = (ListView) routeList.findViewById(R.id.listview);
        // Only data rows are counted, leaving out header and footer views, so the check does not
        // depend on decoration rows.
        await(() -> courses.getAdapter().getCount() - courses.getHeaderViewsCount() - courses.getFooterViewsCount() == 2);
        assertNotNull(server.lastTo("study-route/detail/7"));

        // Adapter positions include header views, so position 2 is not simply the third course.
        courses.getAdapter().getView(2, null, courses).performClick();
        Intent course = shadowOf(routeList).getNextStartedActivity();
        final MapCourseDetailActivity detail = Robolectric.buildActivity(MapCourseDetailActivity.class, course).setup().get();
        await(() -> "Lifting quiz".equals(((TextView) detail.findViewById(R.id.tv_course_info)).getText().toString()));
        assertNotNull(server.lastTo("study-route/phase/detail/72"));
        // "1/2" is the progress text, shown only once the phase detail has loaded.
        assertEquals("1/2", ((TextView) detail.findViewById(R.id.tv_percent)).getText().toString());

        detail.findViewById(R.id.iv_start).performClick();
        Intent exam = shadowOf(detail).getNextStartedActivity();
        assertEquals(ExamDetailActivity.class.getName(), exam.getComponent().getClassName());
    }
}

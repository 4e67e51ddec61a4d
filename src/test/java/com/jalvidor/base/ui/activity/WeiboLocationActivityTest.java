/*
 * Tests WeiboLocationActivity, where the place of a moment is picked. The @Before fixes the device
 * in Shenzhen and offers one nearby place, Harbour Tower. A place is taken either from the nearby
 * list, with the screen opened from PushWeiboActivity's location button, or from text typed into
 * the search. Each result intent is checked: its title is "city,place" and its sub_title is the
 * address. pick() clicks a row and tears the screen down before reading its result; search() waits
 * for the nearby list first, then submits the typed text.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

/**
 * Picking the place of a moment: the places around the device's fix, or a place typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboLocationActivityTest extends StandInTest {

    /**
     * Before each test: log in, set the fix with city code 0755, and set the single place that the
     * nearby search returns.
     */
    @Before
    public void placeTheDevice() throws Exception {
        logIn();
        AMapLocation fix = new AMapLocation("lbs");
        fix.setCity("Shenzhen");
        fix.setCityCode("0755");
        fix.setLatitude(22.54);
        fix.setLongitude(113.93);
        AMapLocationClient.setDeviceLocation(RuntimeEnvironment.getApplication(), fix);
        // Harbour Tower sits just off the fix and has the address "1 Bay Road", which becomes
        // sub_title when it is picked.
        PoiSearch.setPois(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new PoiItem("p1", new LatLonPoint(22.55, 113.94), "Harbour Tower", "1 Bay Road")));
    }

    /**
     * The row's position doubles as its id in the click. The shadow is taken before the controller
     * runs pause, stop and destroy, and the result code and intent are read from it afterwards;
     * the pick fails unless the code is RESULT_OK.
     */
    private static Intent pick(ActivityController<WeiboLocationActivity> controller, ListView places, int row) {
        places.performItemClick(places.getAdapter().getView(row, null, places), row, row);
        ShadowActivity shadow = shadowOf(controller.get());
        controller.pause().stop().destroy();
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    @Test
    public void pickANearbyPlaceForAMoment() throws Exception {
        PushWeiboActivity push = Robolectric.buildActivity(PushWeiboActivity.class).setup().get();
        push.findViewById(R.id.location_btn).performClick();
        Intent open = shadowOf(push).getNextStartedActivityForResult().intent;

        ActivityController<WeiboLocationActivity> controller = Robolectric.buildActivity(WeiboLocationActivity.class, open).setup();
        final ListView places = (ListView) controller.get().findViewById(R.id.listview);
        // the city first, then the places around the fix
        await(() -> places.getAdapter().getCount() >= 3);
        // Row 2 is Harbour Tower; its title joins the city and the place name with a comma.
        Intent result = pick(controller, places, 2);
        assertEquals("Shenzhen,Harbour Tower", result.getStringExtra("title"));
        assertEquals("1 Bay Road", result.getStringExtra("sub_title"));

        // Handing the result back to the push screen as its activity result puts the title on its
        // location button.
        shadowOf(push).receiveResult(open, Activity.RESULT_OK, result);
        assertEquals("Shenzhen,Harbour Tower", ((TextView) push.findViewById(R.id.location_btn)).getText().toString());
    }

    /**
     * Once the places around the fix are listed, searches for text and waits until rows rows show.
     */
    private static ListView search(ActivityController<WeiboLocationActivity> controller, String text, int rows) throws Exception {
        // Rows are adapter positions, so the final wait adds header and footer rows to the
        // expected count of result rows.
        final ListView places = (ListView) controller.get().findViewById(R.id.listview);
        await(() -> places.getAdapter().getCount() >= 3);
        EditText search = (EditText) controller.get().findViewById(R.id.search_edittext);
        search.setText(text);
        // The search key of the keyboard is simulated by IME_ACTION_SEARCH on the edit text.
        search.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        await(() -> places.getAdapter().getCount() == rows + places.getHeaderViewsCount() + places.getFooterViewsCount());
        return places;
    }

    @Test
    public void aPlaceTheSearchDoesNotKnowIsTakenAsTyped() throws Exception {
        // Opened with no extras, so no place is chosen yet.
        ActivityController<WeiboLocationActivity> controller = Robolectric.buildActivity(WeiboLocationActivity.class).setup();
        // no place matches: the only row offers the typed place
        Intent picked = pick(controller, search(controller, "Desk 42", 1), 1);
        assertEquals("Shenzhen,Desk 42", picked.getStringExtra("title"));

        // opened again on that place, a search that finds nothing offers it and the newly typed one
        ActivityController<WeiboLocationActivity> again = Robolectric.buildActivity(WeiboLocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WeiboLocationActivity.class).putExtras(picked)).setup();
        // Row 2 is the newly typed "Desk 43", after the earlier "Desk 42".
        assertEquals("Shenzhen,Desk 43", pick(again, search(again, "Desk 43", 2), 2).getStringExtra("title"));
    }
}

/*
 * Opens HomeActivity on TAB_ME after logging in, with a login-info reply for user 1001, Alex
 * Morgan, level 3. The first test clicks each row and reads the class of the activity started
 * next; the second test sets FLAG_DEBUGGABLE on the application info before the activity is built,
 * so the debug tools row exists.
 */
package com.jalvidor.base.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.ui.activity.DebugToolActivity;
import com.jalvidor.base.ui.activity.FeedbackActivity;
import com.jalvidor.base.ui.activity.HomeActivity;
import com.jalvidor.base.ui.activity.LevelInfoActivity;
import com.jalvidor.base.ui.activity.PersonInfoActivity;
import com.jalvidor.base.ui.activity.SettingActivity;
import com.jalvidor.base.ui.activity.StudyTraceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The "me" tab of the home screen: the rows that open the settings, the profile, the suggestion
 * box, the level details, the study track and (in a debuggable build) the debug tools.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMeFragmentTest extends StandInTest {

    /**
     * The login-info reply is registered before logIn and before the activity is built.
     */
    private HomeActivity openMe() throws Exception {
        answer("account/getLoginInfo.json", "{\"body\": {\"user_id\": \"1001\", \"person_name\": \"Alex Morgan\", \"level\": 3}}");
        logIn();
        return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tab", HomeActivity.TAB_ME)).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns from the shadow's queue, so calls in a
     * row each see the intent started by their own click.
     */
    private static String next(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() throws Exception {
        final HomeActivity home = openMe();
        final TextView name = (TextView) home.findViewById(R.id.tv_name);
        // The name appearing shows that the login info has arrived; the rows are clicked only
        // after that.
        await(() -> "Alex Morgan".equals(name.getText().toString()));

        assertEquals(SettingActivity.class.getName(), next(home, R.id.right_btn));
        assertEquals(FeedbackActivity.class.getName(), next(home, R.id.suggestion_box));
        assertEquals(LevelInfoActivity.class.getName(), next(home, R.id.tv_level));
        assertEquals(StudyTraceActivity.class.getName(), next(home, R.id.study_track));
        home.findViewById(R.id.civ_user).performClick();
        Intent profile = shadowOf(home).getNextStartedActivity();
        assertEquals(PersonInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile opens for the logged-in user, whose user_id "1001" comes from the login-info
        // reply.
        assertEquals("1001", profile.getStringExtra("user_id"));
        // a released build has no debug tools
        assertNull(home.findViewById(R.id.debug_tool));
    }

    @Test
    public void aDebuggableBuildOffersTheDebugTools() throws Exception {
        // The flag is changed in place on the application's info before openMe builds the
        // activity.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        HomeActivity home = openMe();
        View debug = home.findViewById(R.id.debug_tool);
        assertNotNull(debug);
        assertEquals(DebugToolActivity.class.getName(), next(home, R.id.debug_tool));
    }
}

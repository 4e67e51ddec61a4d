/*
 * Opens the profile screen with a user id extra and checks that the name and department come from
 * the canned profile answer and that the request carries that user id as its query.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A user's profile, as the avatar on the "me" tab opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest extends StandInTest {

    @Test
    public void showsTheProfileOfTheUser() throws Exception {
        // The profile body names the person and department the asserts below expect.
        answer("account/getHomePageDetailInfo.json", "{\"body\": {\"person_name\": \"Alex Morgan\", \"dept_name\": \"Sales\","
                + " \"binded_email\": \"alex@example.com\"}}");
        logIn();
        // The "user_id" extra becomes the request's user_id query value.
        final PersonInfoActivity activity = Robolectric.buildActivity(PersonInfoActivity.class,
                new Intent().putExtra("user_id", "1001")).setup().get();
        final TextView name = (TextView) activity.findViewById(R.id.tv_name);
        // The name is set after the asynchronous load, so the test waits for it before checking
        // the rest.
        await(() -> "Alex Morgan".equals(name.getText().toString()));
        assertEquals("Sales", ((TextView) activity.findViewById(R.id.tv_department)).getText().toString());
        assertEquals("user_id=1001", server.lastTo("account/getHomePageDetailInfo").query);
    }
}

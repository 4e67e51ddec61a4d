/*
 * Checks the sign-in record screen: tv_sign_info is visible only when the returned days include
 * today, and a month past December does not request next year. An observer counts onSigninList
 * callbacks in answered. signInInfoAfter waits for that count to pass its earlier value before
 * reading the view, so the view reflects this screen's answer.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.lib.ui.widget.calendar.CustomDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import standin.StandInServer;

/**
 * The sign-in records as the me tab opens them: "signed in today" shows only when today is among
 * the days of the month.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest extends StandInTest {

    /**
     * Counts onSigninList callbacks across every screen built in a test and only ever grows.
     */
    private int answered;

    private int signInInfoAfter(String dates) throws Exception {
        answer("account/getSigninList.json", "{\"body\": " + dates + "}");
        // Taking the count before the build makes the wait end on this screen's answer, not on an
        // earlier one.
        final int before = answered;
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        await(() -> answered > before);
        return activity.findViewById(R.id.tv_sign_info).getVisibility();
    }

    @Test
    public void signedInTodayOrNot() throws Exception {
        logIn();
        runtime().addObserver(new ApiResponseObserver() {
            @Override
            public void onSigninList(boolean success, ArrayList<CustomDate> dates, boolean isSignInToday) {
                answered++;
            }
        });
        // Both days are formatted yyyy-MM-dd from the current day. Yesterday alone must hide the
        // info; yesterday plus today must show it.
        Calendar day = Calendar.getInstance();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.getTime());
        assertEquals(View.GONE, signInInfoAfter("[\"" + yesterday + "\"]"));
        assertEquals(View.VISIBLE, signInInfoAfter("[\"" + yesterday + "\", \"" + today + "\"]"));
    }

    @Test
    public void nextFromDecemberAsksNoMonthOfNextYear() throws Exception {
        logIn();
        answer("account/getSigninList.json", "{\"body\": []}");
        SignInActivity activity = Robolectric.buildActivity(SignInActivity.class).setup().get();
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Month 13 of this year would roll into next year, and the loop below requires that no
        // request names next year. The call for December of last year gives the wait a request to
        // end on.
        activity.loadMonthData(year, 13);
        activity.loadMonthData(year - 1, 12);
        await(() -> server.lastTo("account/getSigninList").query.contains("year=" + (year - 1)));
        // Scans every received request, not only the latest one.
        for (StandInServer.Received request : server.getReceived()) {
            assertFalse(request.toString(), request.toString().contains("year=" + (year + 1)));
        }
    }
}

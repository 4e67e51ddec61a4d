package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The lottery as the discover tab opens it: its description, its history page and giving where a
 * prize goes.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest extends StandInTest {

    @Test
    public void descriptionHistoryAndPrizeDelivery() throws Exception {
        logIn();
        answer("lottery/getActivities.json", "{\"body\": [{\"activity_id\": 7, \"activity_name\": \"Year-end draw\", \"activity_info\": \"Draw daily.\","
                + " \"begin_date\": \"2026-12-01 00:00:00\", \"end_date\": \"2026-12-31 23:59:59\"}]}");
        answer("lottery/record/comment.POST.json", "{\"body\": null}");
        final LotteryWebActivity lottery = Robolectric.buildActivity(LotteryWebActivity.class).setup().get();
        await(() -> shows(lottery.getWindow().getDecorView(), "Year-end draw"));

        lottery.findViewById(R.id.title_right_rl).performClick();
        final LotteryDescriptionActivity description = Robolectric.buildActivity(LotteryDescriptionActivity.class,
                shadowOf(lottery).getNextStartedActivity()).setup().get();
        assertTrue(shows(description.getWindow().getDecorView(), "Draw daily."));
        assertTrue(shows(description.getWindow().getDecorView(), "2026-12-01 00:00  至  2026-12-31 23:59"));

        lottery.gotoHistory();
        LotteryHistoryWebActivity history = Robolectric.buildActivity(LotteryHistoryWebActivity.class,
                shadowOf(lottery).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/html/module/welfare/lottery/history.html?activity_id=7", shadowOf(history.webView).getLastLoadedUrl());

        lottery.gotoPrizeConfirm("k1");
        Intent intent = shadowOf(lottery).getNextStartedActivity();
        final InfoConfirmActivity confirm = Robolectric.buildActivity(InfoConfirmActivity.class, intent).setup().get();
        confirm.findViewById(R.id.btn_confirm).performClick();
        assertEquals(confirm.getString(R.string.info_confirm_empty), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastTo("lottery/record/comment"));
        ((EditText) confirm.findViewById(R.id.et_name)).setText("Alex");
        ((EditText) confirm.findViewById(R.id.et_phone)).setText("555 0100");
        ((EditText) confirm.findViewById(R.id.et_address)).setText("1 Main St");
        confirm.findViewById(R.id.btn_confirm).performClick();
        await(confirm::isFinishing);
        assertEquals("{\"activity_id\":7,\"comment\":\"Alex 555 0100 1 Main St\",\"key\":\"k1\"}", server.lastTo("lottery/record/comment").body);
    }
}

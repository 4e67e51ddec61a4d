/*
 * Drives the lottery screens against canned server answers and checks what each screen shows,
 * loads or sends. One test goes from the lottery screen to its description, history, prize and
 * delivery screens: it checks the URL loaded into each WebView, replays the pages' bridge calls,
 * and checks the body posted with the delivery details. Another runs the script of the bundled
 * index.html in Rhino, with the activity as its bridge, to follow two draws, one answered and one
 * failed. The last checks the page is initialised with an empty object when no activity exists.
 * Each test logs in and registers its answers before it builds the activity.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.manager.BaseActionObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The lottery as the discover tab opens it: its description, a draw (run by the page's own script),
 * its history and prize pages and giving where a prize goes. The bundled pages' bridge calls are made
 * as the pages make them.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryTest extends StandInTest {

    @Test
    public void descriptionHistoryPrizesAndDelivery() throws Exception {
        logIn();
        // serve backs a path with a response file under data, while answer gives the JSON inline;
        // deleting that file later is what makes a draw fail.
        serve("lottery/record/list");
        serve("lottery/prize/list");
        answer("lottery/getActivities.json", "{\"body\": [{\"activity_id\": 7, \"activity_name\": \"Year-end draw\", \"activity_info\": \"Draw daily.\","
                + " \"begin_date\": \"2026-12-01 00:00:00\", \"end_date\": \"2026-12-31 23:59:59\"}]}");
        // A null body answers the delivery post, so the confirm screen can finish after sending.
        answer("lottery/record/comment.POST.json", "{\"body\": null}");
        final LotteryWebActivity lottery = Robolectric.buildActivity(LotteryWebActivity.class).setup().get();
        // The activity name appears only once the activity list has arrived, so the later steps
        // can rely on activity 7 being current.
        await(() -> shows(lottery.getWindow().getDecorView(), "Year-end draw"));

        // Robolectric records started activities without running them, so each next screen is
        // built from the intent taken off the shadow.
        lottery.findViewById(R.id.title_right_rl).performClick();
        final LotteryDescriptionActivity description = Robolectric.buildActivity(LotteryDescriptionActivity.class,
                shadowOf(lottery).getNextStartedActivity()).setup().get();
        assertTrue(shows(description.getWindow().getDecorView(), "Draw daily."));
        // The description shows the begin and end times without seconds, joined by the separator
        // from the layout.
        assertTrue(shows(description.getWindow().getDecorView(), "2026-12-01 00:00  至  2026-12-31 23:59"));

        // Calling the page-finished callback directly stands for the page having loaded; the
        // activity answers by calling initPage with the current activity id as JSON.
        lottery.onPageFinishedEvent(lottery.webView, "file:///android_asset/html/module/welfare/lottery/index.html");
        assertEquals("javascript:initPage('{\"activity_id\":7}')", shadowOf(lottery.webView).getLastLoadedUrl());
        // The history page gets the activity id as a query parameter on the asset URL.
        lottery.gotoHistory();
        LotteryHistoryWebActivity history = Robolectric.buildActivity(LotteryHistoryWebActivity.class,
                shadowOf(lottery).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/html/module/welfare/lottery/history.html?activity_id=7", shadowOf(history.webView).getLastLoadedUrl());
        // This is the call the history page itself makes: a tag, two empty arguments and the
        // record list path with the activity id. awaitLoaded waits until the WebView has been
        // handed the answer for that path.
        history.app_call("lottery_history_7", "", "", "lottery/record/list?activity_id=7");
        awaitLoaded(history.webView, "lottery/record/list");

        lottery.gotoPrize();
        LotteryPrizeWebActivity prizes = Robolectric.buildActivity(LotteryPrizeWebActivity.class,
                shadowOf(lottery).getNextStartedActivity()).setup().get();
        assertEquals("file:///android_asset/html/module/welfare/lottery/prize.html?activity_id=7", shadowOf(prizes.webView).getLastLoadedUrl());
        prizes.app_call("lottery_prize_7", "", "", "lottery/prize/list?activity_id=7");
        awaitLoaded(prizes.webView, "lottery/prize/list");

        // The key k1 from the prize page travels in the intent, and it comes back unchanged in the
        // posted body.
        lottery.gotoPrizeConfirm("k1");
        Intent intent = shadowOf(lottery).getNextStartedActivity();
        final InfoConfirmActivity confirm = Robolectric.buildActivity(InfoConfirmActivity.class, intent).setup().get();
        confirm.findViewById(R.id.btn_confirm).performClick();
        // A confirm with all fields empty only shows the empty-info toast; the assertNull below
        // checks that nothing was posted.
        assertEquals(confirm.getString(R.string.info_confirm_empty), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastTo("lottery/record/comment"));
        ((EditText) confirm.findViewById(R.id.et_name)).setText("Alex");
        ((EditText) confirm.findViewById(R.id.et_phone)).setText("555 0100");
        ((EditText) confirm.findViewById(R.id.et_address)).setText("1 Main St");
        confirm.findViewById(R.id.btn_confirm).performClick();
        await(confirm::isFinishing);
        // The three fields are joined with single spaces into comment and sent with the activity
        // id and the prize key.
        assertEquals("{\"activity_id\":7,\"comment\":\"Alex 555 0100 1 Main St\",\"key\":\"k1\"}", server.lastTo("lottery/record/comment").body);
    }

    /**
     * Runs the script of the bundled page index.html, its elements plain objects, its bridge the activity.
     */
    private static Scriptable openPage(LotteryWebActivity lottery, Context js) throws Exception {
        // The path is relative to the working directory, so the test expects to run from the
        // module root.
        String html = new String(Files.readAllBytes(Paths.get("src/main/assets/html/module/welfare/lottery/index.html")), StandardCharsets.UTF_8);
        Scriptable page = js.initStandardObjects();
        // Binding the activity as ndWeb makes the script's bridge calls land on the real activity
        // methods.
        page.put("ndWeb", page, Context.javaToJS(lottery, page));
        // getElementById creates a plain object for each id on first use and keeps it in els, so
        // whatever the script sets (disabled, textContent) can be read back.
        js.evaluateString(page, "var els = {}, document = {getElementById: function (id) { return els[id] || (els[id] = {}); }};", "dom", 1, null);
        // The offset 8 is the length of "<script>". Only the first script block is run, and only
        // if its opening tag has no attributes.
        js.evaluateString(page, html.substring(html.indexOf("<script>") + 8, html.indexOf("</script>")), "index.html", 1, null);
        return page;
    }

    @Test
    public void aDrawIsNeverAnsweredWithAnEarlierOne() throws Exception {
        logIn();
        serve("lottery/draw");
        answer("lottery/getActivities.json", "{\"body\": [{\"activity_id\": 7, \"activity_name\": \"Year-end draw\"}]}");
        final LotteryWebActivity lottery = Robolectric.buildActivity(LotteryWebActivity.class).setup().get();
        await(() -> shows(lottery.getWindow().getDecorView(), "Year-end draw"));
        // Closing the Rhino Context exits it on this thread, even when an assertion fails.
        try (Context js = Context.enter()) {
            Scriptable page = openPage(lottery, js);
            // records are offered only with an activity, as the draw is
            js.evaluateString(page, "initPage('{}')", "app", 1, null);
            assertEquals(true, js.evaluateString(page, "els.draw.disabled && els.history.disabled && els.prizes.disabled", "check", 1, null));
            js.evaluateString(page, "initPage('{\"activity_id\":7}')", "app", 1, null);
            assertEquals(false, js.evaluateString(page, "els.draw.disabled || els.history.disabled || els.prizes.disabled", "check", 1, null));

            // draw() calls into the activity through ndWeb, and the activity is locked until the
            // draw's answer is handled.
            js.evaluateString(page, "draw()", "user", 1, null);
            assertTrue(lottery.locked);
            awaitLoaded(lottery.webView, "lottery/draw");
            assertEquals("activity_id=7", server.lastTo("lottery/draw").query);
            // The Robolectric WebView runs no script, so the javascript: URL the activity loaded
            // is stripped of its scheme and run in the Rhino page instead.
            js.evaluateString(page, shadowOf(lottery.webView).getLastLoadedUrl().substring("javascript:".length()), "app", 1, null);
            // The prize text comes from the served draw response file.
            assertEquals("You won: Notebook", js.evaluateString(page, "els.prize.textContent", "check", 1, null));
            assertFalse(lottery.locked);

            // the next draw fails: the page gets no answer, not the earlier prize
            new File(data, "lottery/draw").delete();
            final String[] failed = new String[1];
            // The observer keeps only the latest answer: a failure stores its text, and a success
            // resets it to null.
            runtime().addObserver(new BaseActionObserver() {
                @Override
                public void onWebCommonResponse(boolean success, String tag, String answer) {
                    failed[0] = success ? null : answer;
                }
            });
            js.evaluateString(page, "draw()", "user", 1, null);
            await(() -> failed[0] != null);
            // The failure carries an empty answer, and the prize line from the first draw is
            // cleared, not shown again.
            assertEquals("", failed[0]);
            assertEquals("", js.evaluateString(page, "els.prize.textContent", "check", 1, null));
        }
    }

    @Test
    public void withNoActivityThePageIsToldSo() throws Exception {
        logIn();
        answer("lottery/getActivities.json", "{\"body\": []}");
        final LotteryWebActivity lottery = Robolectric.buildActivity(LotteryWebActivity.class).setup().get();
        // eec shows once the empty activity list has been handled.
        await(() -> lottery.findViewById(R.id.eec).isShown());
        // Even with a null URL, the page-finished callback sends initPage an empty object when
        // there is no activity.
        lottery.onPageFinishedEvent(lottery.webView, null);
        assertEquals("javascript:initPage('{}')", shadowOf(lottery.webView).getLastLoadedUrl());
    }
}

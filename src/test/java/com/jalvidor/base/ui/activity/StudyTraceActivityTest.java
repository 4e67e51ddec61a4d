/*
 * Checks the study track screen's web page and its request interception. The first test loads the
 * local page, makes the page's app_call, and waits for the train/rank answer to reach the web
 * view. The second test calls the web client's shouldInterceptRequest directly. A URL on the app's
 * base URL is fetched from the server with the session ticket; the same path under another host
 * name is not intercepted and sends nothing.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebViewClient;

import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * The study track page gets the user's study record and rank; its bridge call is made as the page
 * makes it.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyTraceActivityTest extends StandInTest {

    @Test
    public void pageGetsTheStudyRecordAndRank() throws Exception {
        serve("train/rank");
        StudyTraceActivity track = Robolectric.buildActivity(StudyTraceActivity.class).setup().get();
        assertEquals("file:///android_asset/html/module/train/rank/index.html", shadowOf(track.webView).getLastLoadedUrl());
        // Makes the same bridge call the page makes, asking for the train/rank data.
        track.app_call("study_track", "", "", "train/rank");
        awaitLoaded(track.webView, "train/rank");
    }

    @Test
    public void onlyTheAppServerGetsTheSessionHeaders() throws Exception {
        logIn();
        answer("announcements.json", "{\"body\": []}");
        StudyTraceActivity track = Robolectric.buildActivity(StudyTraceActivity.class).setup().get();
        WebViewClient client = shadowOf(track.webView).getWebViewClient();
        assertNotNull(client.shouldInterceptRequest(track.webView, AppConfig.baseUrl + "announcements"));
        StandInServer.Received own = server.lastTo("announcements");
        // t-1 is the ticket that logIn sets up.
        assertEquals("t-1", own.headers.get("ticket"));

        // the same machine under another host name stands for a foreign site
        String foreign = AppConfig.baseUrl.replace("127.0.0.1", "localhost") + "announcements";
        assertNull(client.shouldInterceptRequest(track.webView, foreign));
        // assertSame shows that no new request reached the server, because the latest one is still
        // the object recorded for the own call.
        assertSame(own, server.lastTo("announcements"));
    }
}

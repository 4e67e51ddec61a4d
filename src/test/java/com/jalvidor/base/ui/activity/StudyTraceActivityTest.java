package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        track.app_call("study_track", "", "", "train/rank");
        awaitLoaded(track.webView, "train/rank");
    }
}

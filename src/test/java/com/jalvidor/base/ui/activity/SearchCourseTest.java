/*
 * Exercises the course search screen in keyword mode and in classification mode. Before each test
 * the user logs in, and hot keywords and classification names are answered. The open helper builds
 * the screen and drains the main looper so posted work runs before any assertion. The keyword test
 * destroys the screen and reopens it to see the last keyword restored from PrefsHelper. The
 * failure test answers status 500. The classification test taps a row and builds the next screen
 * from the intent it started.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.util.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Course search: by keyword (kept for the next search) and by classification.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchCourseTest extends StandInTest {

    /**
     * Template for a single search hit; %s takes the course name so each test can look for its own
     * text.
     */
    private static final String ITEM = "{\"item_id\": 301, \"item_name\": \"%s\", \"item_type\": \"course\", \"date\": \"2026-11-01 09:00:00\", \"plan\": {\"id\": 41, \"name\": \"Plan\"}}";

    @Before
    public void lists() throws Exception {
        logIn();
        answer("studyArrange/list-hot-keyword.json", "{\"body\": [{\"name\": \"Leadership\"}]}");
        answer("classification/list_names.json", "{\"body\": {\"page\": {\"current_index\": 1}, \"items\": [{\"id\": 8, \"name\": \"Safety\"}, {\"id\": 9, \"name\": \"Sales\"}]}}");
    }

    /**
     * Builds and sets up the screen with SHOW_CLASSIFICATION chosen by the caller, then idles the
     * main looper so callbacks posted during setup have run. It returns the controller so a test
     * can drive the later lifecycle.
     */
    private static ActivityController<SearchCourseActivity> open(boolean showClassification) {
        Intent intent = new Intent(ElnApplication.getInstance(), SearchCourseActivity.class).putExtra("SHOW_CLASSIFICATION", showClassification);
        ActivityController<SearchCourseActivity> controller = Robolectric.buildActivity(SearchCourseActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void searchByKeywordKeepsTheKeyword() throws Exception {
        answer("studyArrange/search.json", "{\"body\": {\"page\": {\"total_size\": 1}, \"items\": [" + String.format(ITEM, "Safety basics") + "]}}");
        ActivityController<SearchCourseActivity> controller = open(false);
        final SearchCourseActivity search = controller.get();
        EditText edit = (EditText) search.findViewById(R.id.search_edittext);
        edit.setText("safety");
        // IME_ACTION_SEARCH on the field starts the search the way the keyboard's search key
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> shows(search.getWindow().getDecorView(), "Safety basics"));
        assertTrue(server.lastTo("studyArrange/search").query.contains("keyword=safety"));
        // Both tabs search; the item may show in the elective tab before the study plan tab counts it.
        await(() -> shows(search.getWindow().getDecorView(), search.getString(R.string.study_plan) + "(1)"));

        // The first screen goes through pause, stop and destroy, so the screen opened next is a
        // fresh instance that can only learn the keyword from preferences.
        controller.pause().stop().destroy();
        // The keyword is saved on a pool thread, which the next screen's read may overtake.
        await(() -> PrefsHelper.getInstance().getString("course_search_keyword").contains("safety"));
        // The reopened screen must show the keyword the first one saved.
        final SearchCourseActivity again = open(false).get();
        await(() -> shows(again.getWindow().getDecorView(), "safety"));
    }

    @Test
    public void aFailedSearchOffersARetry() throws Exception {
        // A status of 500 makes the search fail; the retry view must then show and the study plan
        // tab count must stay at zero.
        answer("studyArrange/search.json", "{\"status\": 500}");
        final SearchCourseActivity search = open(false).get();
        EditText edit = (EditText) search.findViewById(R.id.search_edittext);
        edit.setText("safety");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> shows(search.getWindow().getDecorView(), search.getString(R.string.widget_empty_retry)));
        assertTrue(shows(search.getWindow().getDecorView(), search.getString(R.string.study_plan) + "(0)"));
    }

    @Test
    public void searchByClassification() throws Exception {
        answer("studyArrange/search-by-classification.json", "{\"body\": {\"page\": {\"total_size\": 1}, \"items\": [" + String.format(ITEM, "Selling by phone") + "]}}");
        final SearchCourseActivity search = open(true).get();
        await(() -> shows(search.getWindow().getDecorView(), "Sales"));
        ListView classifications = (ListView) search.findViewById(R.id.lv_classification);
        // Position 2 is the row whose classification id 9 must reach the query below and whose
        // name Sales must show on the result screen.
        classifications.performItemClick(null, 2, 0);
        // Robolectric only records the started activity, so the test builds the result screen
        // itself from that intent.
        Intent intent = shadowOf(search).getNextStartedActivity();
        final SearchCourseByClassificationActivity result = Robolectric.buildActivity(SearchCourseByClassificationActivity.class, intent).setup().get();
        await(() -> shows(result.getWindow().getDecorView(), "Selling by phone"));
        assertTrue(shows(result.getWindow().getDecorView(), "Sales"));
        assertTrue(server.lastTo("studyArrange/search-by-classification").query.contains("classification_id=9"));
    }
}

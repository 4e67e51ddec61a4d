/*
 * Tests the knowledge base screens, with one class (Safety) and one entry answered for the class,
 * list and detail requests. openTheBase builds KnowledgeBaseActivity and waits until the entry
 * shows and the classes have been requested, so each test begins from a loaded base. The first
 * test filters by class and opens the entry's detail and its image attachment. The second shows
 * that a blank search sends nothing and that a real search posts a keyword without changing the
 * base list below it.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.thirdpart.dialog.GalleryDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The knowledge base as the discover tab opens it: browse, filter by class, open an entry and its
 * image, search.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeBaseTest extends StandInTest {

    private KnowledgeBaseActivity base;

    @Before
    public void openTheBase() throws Exception {
        logIn();
        answer("knowledge/class.json", "{\"body\": {\"items\": [{\"id\": 3, \"name\": \"Safety\"}]}}");
        answer("knowledge/list.POST.json", "{\"body\": {\"items\": [{\"id\": 21, \"title\": \"Fire safety\", \"author\": \"Dana\","
                + " \"attachmentTagList\": [\"doc\"]}], \"page\": {}}}");
        // The detail is answered under {id}, while the request actually made goes to
        // knowledge/detail/21, as the last check of the first test confirms.
        answer("knowledge/detail/{id}.json", "{\"body\": {\"title\": \"Fire safety\", \"knowledgeClassName\": \"Safety\", \"content\": \"Keep exits clear.\","
                + " \"attachmentVoList\": [{\"id\": 91, \"name\": \"Checklist.pdf\", \"type\": \"doc\", \"status\": \"succeeded\", \"size\": 1, \"sizeUnit\": \"KB\"},"
                + " {\"id\": 92, \"name\": \"Exits.png\", \"type\": \"img\", \"url\": \"file:///exits.png\", \"status\": \"succeeded\"}]}}");
        base = Robolectric.buildActivity(KnowledgeBaseActivity.class).setup().get();
        await(() -> shows(base.getWindow().getDecorView(), "Fire safety") && server.lastTo("knowledge/class") != null);
    }

    @Test
    public void browseFilterAndOpenAnEntry() throws Exception {
        final View sort = base.findViewById(R.id.layoutSort);
        final ListView classes = (ListView) base.findViewById(R.id.listChoiceOrFilter);
        // Safety's row comes after the header views plus one more row ahead of it.
        final int safety = classes.getHeaderViewsCount() + 1;
        // the dropdown copies the classes when it opens: open it again until they have come
        await(() -> {
            sort.performClick();
            boolean loaded = classes.getAdapter().getCount() > safety;
            // An open that came too early is closed again, so the next poll reopens the dropdown
            // and copies the classes afresh.
            if (!loaded) {
                sort.performClick();
            }
            return loaded;
        });
        // Choosing Safety posts the list again with class_id "3", its id sent as a string.
        classes.performItemClick(classes.getAdapter().getView(safety, null, classes), safety, 0);
        await(() -> server.lastTo("knowledge/list").body.contains("\"class_id\":\"3\""));

        ListView list = (ListView) base.findViewById(R.id.list);
        // The first row after the headers is the entry; clicking it starts the detail with ID 21.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        Intent open = shadowOf(base).getNextStartedActivity();
        assertEquals(21, open.getIntExtra("ID", 0));
        final KnowledgeDetailActivity detail = Robolectric.buildActivity(KnowledgeDetailActivity.class, open).setup().get();
        await(() -> shows(detail.getWindow().getDecorView(), "Keep exits clear."));
        LinearLayout attachments = (LinearLayout) detail.findViewById(R.id.llyt_file);
        // Two attachments give two rows. The second is the image, and clicking it opens a
        // GalleryDialog.
        assertEquals(2, attachments.getChildCount());
        attachments.getChildAt(1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GalleryDialog);
        assertEquals("knowledge/detail/21", server.lastTo("knowledge/detail/21").path);
    }

    @Test
    public void aSearchAsksOnlyForAKeywordAndLeavesTheBaseListAlone() throws Exception {
        // The list post is answered again with a different entry, so search results can be told
        // apart from the base list.
        answer("knowledge/list.POST.json", "{\"body\": {\"items\": [{\"id\": 22, \"title\": \"Fire drill\"}], \"page\": {}}}");
        final SearchKnowledgeActivity search = Robolectric.buildActivity(SearchKnowledgeActivity.class).setup().get();
        EditText edit = (EditText) search.findViewById(R.id.search_edittext);
        // Kept to show that a blank search sends no list request.
        Object before = server.lastTo("knowledge/list");
        // Spaces alone count as empty: Enter toasts the keyword hint, and the last list request
        // stays the same object.
        edit.setText("   ");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(search.getString(R.string.input_the_search_keyword), ShadowToast.getTextOfLatestToast());
        assertSame(before, server.lastTo("knowledge/list"));

        edit.setText("fire");
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        await(() -> shows(search.getWindow().getDecorView(), "Fire drill"));
        // The search posts the keyword to the same list path the base uses.
        assertTrue(server.lastTo("knowledge/list").body.contains("\"keyword\":\"fire\""));
        // the base screen below keeps its own list
        assertTrue(shows(base.getWindow().getDecorView(), "Fire safety"));
        // The new answer reached only the search screen, so the base list still shows only its
        // first entry.
        assertFalse(shows(base.getWindow().getDecorView(), "Fire drill"));
    }
}

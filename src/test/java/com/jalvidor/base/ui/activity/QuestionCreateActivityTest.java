/*
 * Drives asking a question under Robolectric against canned answers. The first test opens the
 * composer from the Q&A list, checks that sending with no text only shows a toast and makes no
 * request, then sends a real question and checks that the list asks for its first page again. The
 * second feeds the people picker's result to the composer twice, three people and then four, and
 * checks that the invited grid keeps the same height.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.ui.contacts.ContactEn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/**
 * Asking a question from the Q&A list: an empty question is refused, a real one reaches the
 * backend and the list reads its first page again.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionCreateActivityTest extends StandInTest {

    @Test
    public void askAQuestion() throws Exception {
        logIn();
        answer("question/list.json", "{\"body\": [{\"id\": 6, \"content\": \"Where are the slides?\", \"author_id\": 1001}]}");
        answer("announcement/hasNewMsg.json", "{\"body\": {}}");
        answer("question/add.POST.json", "{\"body\": {\"id\": 8, \"data\": []}}");
        QaActivity list = Robolectric.buildActivity(QaActivity.class).setup().get();
        final ListView questions = (ListView) list.findViewById(R.id.listview);
        // One question row, besides any header and footer views.
        await(() -> questions.getAdapter().getCount() == questions.getHeaderViewsCount() + 1 + questions.getFooterViewsCount());
        list.findViewById(R.id.bottom_push_issue).performClick();

        final QuestionCreateActivity ask = Robolectric.buildActivity(QuestionCreateActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ask.findViewById(R.id.title_right_rl).performClick();
        assertEquals(ask.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
        // lastTo gives null when no request reached that path, so the empty send made no request.
        assertNull(server.lastTo("question/add"));

        ((EditText) ask.findViewById(R.id.module_lg_discuss_participate_layout_messageET)).setText("How do I book the training room?");
        // Counts the requests received so far; after this send the count must grow past the add
        // itself.
        final int reads = server.getReceived().size();
        ask.findViewById(R.id.title_right_rl).performClick();
        await(ask::isFinishing);
        assertTrue(server.lastTo("question/add").body.contains("\"content\":\"How do I book the training room?\""));
        // More than reads + 1 means the add plus at least one further request, the list reading
        // its first page again.
        await(() -> server.getReceived().size() > reads + 1);
        // last_item_id=0 marks a read from the start of the list, not the next page.
        assertEquals("last_item_id=0&page_count=20", server.lastTo("question/list").query);
    }

    @Test
    public void aFullRowOfInvitedPeopleIsAsTallAsAPartOne() throws Exception {
        logIn();
        // Built without an intent; the invite grid works with no extras.
        QuestionCreateActivity ask = Robolectric.buildActivity(QuestionCreateActivity.class).setup().get();
        GridView people = (GridView) ask.findViewById(R.id.module_lg_discuss_participate_layout_dynPeopleGV);
        ask.findViewById(R.id.module_lg_discuss_participate_layout_dynPeopleTV).performClick();
        Intent picker = shadowOf(ask).getNextStartedActivity();
        ArrayList<ContactEn> picked = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            picked.add(new ContactEn());
        }
        // Three of the four contacts go first, to take the grid height for a row that is not full.
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("list", new ArrayList<>(picked.subList(0, 3))));
        int partRow = people.getLayoutParams().height;
        // The same picker intent is answered again, now with all four contacts.
        shadowOf(ask).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("list", picked));
        // four columns: three people and four people take one row
        assertEquals(partRow, people.getLayoutParams().height);
    }
}

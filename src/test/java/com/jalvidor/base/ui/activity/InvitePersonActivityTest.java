/*
 * Drives InvitePersonActivity, launched for a result from a DebugToolActivity caller, in two modes
 * chosen by the type argument. With type 2 and a question, the people ticked in the tree are
 * invited by a post to question/addInvitee, and the activity finishes with them as its result.
 * With type 0 and a preselected list, the title button only returns the list and stores it as
 * recent contacts, without sending anything. setUp answers the top departments, a department's
 * staff and the invite post, then logs in before building the caller.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.db.ContactDao;
import com.jalvidor.base.ui.contacts.ContactEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import standin.StandInServer;

/**
 * Picking people from the organisation tree, as the question screen (invite to answer, type 2) and
 * the question form (pick and return, type 0) open it.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitePersonActivityTest extends StandInTest {

    /**
     * Any built activity can launch here; its recorded for-result start supplies the intent.
     */
    private Activity caller;

    @Before
    public void setUp() throws Exception {
        answer("department/listTopDepartment.json", "{\"body\": [{\"department_id\": 1, \"department_name\": \"Head office\"}]}");
        answer("staff/listStaffAndDepartment.json", "{\"body\": {\"department_vo_list\": [], \"staff_vo_list\":"
                + " [{\"user_id\": 2001, \"staff_name\": \"Dana Fox\", \"department_id\": \"1\", \"department_name\": \"Head office\"}]}}");
        answer("question/addInvitee.POST.json", "{\"body\": {\"error_code\": 0}}");
        logIn();
        caller = Robolectric.buildActivity(DebugToolActivity.class).setup().get();
    }

    private InvitePersonActivity open(int type, ArrayList<ContactEn> selected, LGProblemEn question) {
        InvitePersonActivity.launch(caller, 5, type, selected, question);
        // Reads back the intent that launch started for a result and builds the screen under test
        // from it.
        Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(InvitePersonActivity.class, intent).setup().get();
    }

    @Test
    public void invitePeopleToAnswerAQuestion() throws Exception {
        LGProblemEn question = new LGProblemEn();
        question.id = 88;
        InvitePersonActivity activity = open(2, null, question);
        final ListView tree = (ListView) activity.findViewById(R.id.contacts_layout_contactView);
        // The tree is awaited at two rows, and the bottom bar stays gone while nobody is ticked.
        await(() -> tree.getAdapter().getCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_layout).getVisibility());

        // open the head office, then tick Dana
        tree.performItemClick(tree.getAdapter().getView(1, null, tree), 1, 0);
        // Expanding the head office adds Dana, the single staff entry, as row 2.
        await(() -> tree.getAdapter().getCount() == 3);
        View dana = tree.getAdapter().getView(2, null, tree);
        assertEquals("Dana Fox", ((TextView) dana.findViewById(R.id.contact_name)).getText().toString());
        // Ticking her checkbox shows the bottom bar.
        dana.findViewById(R.id.contact_listview_child_cell_CB).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_layout).getVisibility());

        // In type 2 the title button sends the invite, and the toast waits for the post's reply.
        activity.findViewById(R.id.title_right_rl).performClick();
        await(() -> activity.getString(R.string.invite_success).equals(ShadowToast.getTextOfLatestToast()));
        String sent = server.lastTo("question/addInvitee").body;
        // Receivers are sent as strings, so user_id 2001 shows as "2001" inside the array.
        assertTrue(sent, sent.contains("\"question_id\":88") && sent.contains("\"receivers\":[\"2001\"]"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result list holds the one invited person.
        assertEquals(1, ((ArrayList<?>) shadowOf(activity).getResultIntent().getSerializableExtra("list")).size());
    }

    @Test
    public void pickedPeopleGoBackToTheCaller() throws Exception {
        ContactEn dana = new ContactEn();
        dana.user_id = 2001;
        dana.staff_name = "Dana Fox";
        ArrayList<ContactEn> selected = new ArrayList<>();
        selected.add(dana);
        InvitePersonActivity activity = open(0, selected, null);
        // Keeps the last invite request seen so far, even if null, to show later that the return
        // sends none.
        StandInServer.Received invited = server.lastTo("question/addInvitee");

        activity.findViewById(R.id.title_right_rl).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Here the list comes back as parcelables, read with getParcelableArrayListExtra.
        ArrayList<ContactEn> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("list");
        assertEquals(2001, result.get(0).user_id);
        // Returning also stores Dana as the most recent contact under user id 1001.
        assertEquals("2001", new ContactDao(activity).getRecentContacts("1001").get(0).getUserId());
        // nothing is sent: the caller uses the people
        assertSame(invited, server.lastTo("question/addInvitee"));
    }
}

/*
 * Drives LivePlayActivity with the extras the detail screen passes and a reply naming a room, a
 * user id and client tokens. The player wrapper is set up from the room number, the user id and
 * the session's person name, and a toast confirms the join. The chat and question tabs share one
 * input and send button. The tab chosen last decides whether the text goes to the chat view or to
 * the question view and the player, and the input is cleared after sending. Without a room,
 * sending is refused with a tip and the screen finishes later. Further tests cover leaving the
 * landscape doc and the paging of emoticons.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.ui.fragment.live.LiveChatFragment;
import com.jalvidor.base.ui.fragment.live.LiveDocFragment;
import com.jalvidor.base.ui.fragment.live.LiveVideoPlayerFragment;
import com.gensee.view.GSImplChatView;
import com.gensee.view.GSImplQaView;
import com.gensee.wrap.PlayerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

/**
 * The live room as the detail's play button opens it: the room is joined, a chat line and a
 * question are sent.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayActivityTest extends StandInTest {

    /**
     * room_infos holds one room; its room_number becomes the player's number and uid becomes its
     * user id.
     */
    private static final String ROOM = "{\"body\": {\"uid\": 88001, \"gensee_host\": \"training.example.com\", \"course_name\": \"Safety basics\", \"header_url\": \"\","
            + " \"room_infos\": [{\"room_number\": \"63524901\", \"k\": \"k501\", \"student_client_token\": \"s501\"}]}}";

    /**
     * Set by open() in each test; the helpers below read from it.
     */
    private LivePlayActivity activity;

    /**
     * The reply is registered before logging in and building the activity, so the room request
     * made during setup finds it.
     */
    private void open(String room) throws Exception {
        answer("live/{id}/url.json", room);
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class)
                .putExtra("title", "Live course").putExtra("id", 501L);
        activity = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
    }

    /**
     * Types into the shared input and presses send; which view gets the text depends on the tab
     * clicked before.
     */
    private void send(String text) {
        ((EditText) activity.findViewById(R.id.editinput)).setText(text);
        activity.findViewById(R.id.sendbutton).performClick();
    }

    @Test
    public void joinsTheRoomThenSendsAChatLineAndAQuestion() throws Exception {
        open(ROOM);
        final PlayerWrapper player = (PlayerWrapper) activity.getPlayer();
        // The join toast shows the reply was parsed and the room joined; the init parameters are
        // checked only after it.
        await(() -> activity.getString(R.string.live_join_ok).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("63524901", player.getInitParam().getNumber());
        assertEquals(88001L, player.getInitParam().getUserId());
        // The nickname comes from the logged-in session, since the room reply carries no name for
        // the user.
        assertEquals("Alex Morgan", player.getInitParam().getNickName());

        activity.findViewById(R.id.btn_chat).performClick();
        send("Hello room");
        assertEquals(Collections.singletonList("Hello room"), ((GSImplChatView) activity.findViewById(R.id.gsChatView)).getMessages());

        // The question tab reroutes the same send button: the text lands in the question view and
        // in the player's question list.
        activity.findViewById(R.id.btn_qa).performClick();
        send("Where are the exits?");
        assertEquals(Collections.singletonList("Where are the exits?"), ((GSImplQaView) activity.findViewById(R.id.gsQaView)).getMessages());
        assertEquals(Collections.singletonList("Where are the exits?"), player.getQuestions());
        // The input is emptied after each send.
        assertEquals("", ((EditText) activity.findViewById(R.id.editinput)).getText().toString());
    }

    @Test
    public void withoutARoomNothingIsSentAndTheScreenCloses() throws Exception {
        // A 404 means no room is known, so the chat send below is refused.
        open("{\"status\": 404}");
        activity.findViewById(R.id.btn_chat).performClick();
        send("Anyone?");
        assertEquals(activity.getString(R.string.live_not_start_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(((GSImplChatView) activity.findViewById(R.id.gsChatView)).getMessages().isEmpty());
        await(() -> {
            // Each poll moves the main looper on by one second, so a finish scheduled with a delay
            // gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return activity.isFinishing();
        });
    }

    @Test
    public void leavingTheLandscapeDocShowsTheChosenTabAlone() throws Exception {
        open(ROOM);
        activity.findViewById(R.id.btn_chat).performClick();
        View video = fragment(LiveVideoPlayerFragment.class).getView();
        video.findViewById(R.id.tv_live_full_screen).performClick();
        Configuration turned = new Configuration(activity.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // onConfigurationChanged is called directly with a landscape copy of the current
        // configuration, after full screen was switched on.
        activity.onConfigurationChanged(turned);
        video.findViewById(R.id.tv_live_doc_switch).performClick();
        // Idling runs the pending fragment transaction before isHidden is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment doc = fragment(LiveDocFragment.class);
        assertFalse(doc.isHidden());

        // Leaving full screen from the doc hides the doc and shows the chat tab chosen earlier on
        // its own.
        doc.getView().findViewById(R.id.tv_live_full_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(doc.isHidden());
        assertFalse(fragment(LiveChatFragment.class).isHidden());
    }

    /**
     * Returns the first attached fragment of the given type, or null if none is attached.
     */
    private Fragment fragment(Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void everyEmoticonPageIsFilled() throws Exception {
        open(ROOM);
        // The stand-in's 20 emoticons at 18 a page: two pages, the second with the last two.
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // The indicator layout holds one child per page.
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.chatexpressaddimg)).getChildCount());
        // instantiateItem builds the second page straight from the adapter, without scrolling.
        View second = (View) pager.getAdapter().instantiateItem(pager, 1);
        assertEquals(2, ((GridView) second.findViewById(R.id.allexpressionGrid)).getAdapter().getCount());
    }
}

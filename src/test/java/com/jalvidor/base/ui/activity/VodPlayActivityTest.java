/*
 * Plays the recording of lecture 501 (live_id 7001) in VodPlayActivity. The record reply supplies
 * the room and the time span; the test waits for the seek bar to take its length, pauses with the
 * play button, then seeks and checks that playback resumed at the new position. The player is read
 * through getPlayer as a VodPlayerWrapper, so its init params, pause state and position can be
 * checked directly.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.gensee.wrap.VodPlayerWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A recorded session as the lecture's catalog opens it: the recording's room is joined and plays;
 * a pause holds until the next seek.
 */
@RunWith(RobolectricTestRunner.class)
public class VodPlayActivityTest extends StandInTest {

    @Test
    public void playsTheRecordingPausesAndResumesOnSeek() throws Exception {
        // The {id} segment is filled from the "id" extra (501), as the lastTo("live/501/record")
        // check shows, while live_id travels in the query.
        answer("live/{id}/record.json", "{\"body\": {\"uid\": 88001, \"gensee_host\": \"training.example.com\","
                + " \"begin_time\": 1767139200000, \"end_time\": 1767142800000,"
                + " \"room_infos\": [{\"room_number\": \"vod7001\", \"k\": \"k7001\", \"student_client_token\": \"s7001\"}]}}");
        logIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayActivity.class)
                .putExtra("title", "Live course").putExtra("id", 501L).putExtra("live_id", 7001L);
        final VodPlayActivity activity = Robolectric.buildActivity(VodPlayActivity.class, intent).setup().get();
        final VodPlayerWrapper player = (VodPlayerWrapper) activity.getPlayer();
        final SeekBar seekBar = (SeekBar) activity.findViewById(R.id.media_progress);
        // The awaited maximum, 3600000, equals the reply's end_time minus its begin_time, in
        // milliseconds.
        await(() -> seekBar.getMax() == 3600000);
        assertEquals("live_id=7001", server.lastTo("live/501/record").query);
        // The player is set up with the room_number of the first entry in room_infos.
        assertEquals("vod7001", player.getInitParam().getNumber());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gsVideoView).getVisibility());
        // The hand-up control, tv_hand_up, is hidden while playing a recording.
        assertEquals(View.GONE, activity.findViewById(R.id.tv_hand_up).getVisibility());

        final ImageView play = (ImageView) activity.findViewById(R.id.btn_play);
        play.performClick();
        // A pause switches the button's drawable to the play icon; the test compares drawables by
        // their resource id.
        await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_video_play);
        assertTrue(player.isPaused());

        seekBar.setProgress(60000);
        // setProgress alone does not seek; the listener's onStopTrackingTouch is called directly,
        // as a finger lifting off the bar would, and that seek also ends the pause.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(60000, player.getPosition());
        await(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.icon_video_pause);
        assertFalse(player.isPaused());
    }
}

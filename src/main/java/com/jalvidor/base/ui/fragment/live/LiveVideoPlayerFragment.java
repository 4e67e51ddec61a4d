/*
 * Drives what a live-session player screen shows, binding the delegate's IPlayer to the video view
 * and then switching between not-started, video, audio-only and paused layouts as the host calls
 * resetState, togglePlayback and showPaused. The private switchState applies every layout change,
 * reading the flags videoOpen and paused, which the click handler also reads and changes. Because
 * of that shared state, re-entering playback while paused at once re-applies the paused layout.
 * Taps on empty space toggle the host's controls through a gesture detector. The buttons forward
 * full-screen, document switch, hand-up and mic-invite actions to the delegate or the player.
 * initView must run before the other public methods, since only setRightMenuHidden checks that the
 * views exist.
 */
package com.jalvidor.base.ui.fragment.live;

import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.lib.util.ToastUtil;
import com.gensee.view.GSVideoView;
import com.gensee.wrap.IPlayer;

public class LiveVideoPlayerFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate> implements View.OnClickListener {

    /**
     * Taken from the delegate in initView and used for video open/close, mic opening and invite
     * replies.
     */
    private IPlayer player;

    private View notStartLayout;
    private GSVideoView videoView;

    private TextView videoTipText;
    private TextView audioTipText;
    private TextView openCloseButton;
    private TextView fullScreenButton;
    private TextView docSwitchButton;
    private TextView handUpButton;

    private View audioLayout;
    private View audioInviteButton;

    private AnimationDrawable audioAnimation;

    private View rightMenuLayout;
    private ProgressBar loadingProgress;

    private GestureDetector gestureDetector;

    /**
     * Starts true so the first togglePlayback shows video; only showVideoPlayback and
     * showAudioPlayback change it, so the chosen mode survives resetState and pauses.
     */
    private boolean videoOpen = true;
    /**
     * Set by showPaused and cleared by togglePlayback and resetState; while set, entering a
     * playback state falls through to the paused layout.
     */
    private boolean paused = false;

    /**
     * Set only by togglePlayback; until then the open/close button refuses to act.
     */
    private boolean started = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_video_player;
    }

    @Override
    public void initView(View root) {
        videoView = (GSVideoView) root.findViewById(R.id.gsVideoView);
        audioLayout = root.findViewById(R.id.layout_live_audio);
        // The iv_audio drawable must be an AnimationDrawable or this cast throws.
        audioAnimation = (AnimationDrawable) ((ImageView) root.findViewById(R.id.iv_audio)).getDrawable();

        notStartLayout = root.findViewById(R.id.layout_live_not_start);
        videoTipText = (TextView) root.findViewById(R.id.txt_live_video_tip);
        audioTipText = (TextView) root.findViewById(R.id.txt_live_audio_tip);
        audioInviteButton = root.findViewById(R.id.iv_audio_invite);
        // Stays hidden until setInviteVisible(true, id) is called.
        audioInviteButton.setVisibility(View.GONE);
        audioInviteButton.setOnClickListener(this);

        rightMenuLayout = root.findViewById(R.id.layout_live_right_menu);
        rightMenuLayout.setVisibility(View.GONE);

        audioLayout = root.findViewById(R.id.layout_live_audio);
        loadingProgress = (ProgressBar) root.findViewById(R.id.player_progressbar_loading);

        // The spinner shows from creation until togglePlayback or resetState hides it.
        setLoadingVisible(true);

        openCloseButton = (TextView) root.findViewById(R.id.tv_live_open_close);
        openCloseButton.setOnClickListener(this);

        fullScreenButton = (TextView) root.findViewById(R.id.tv_live_full_screen);
        fullScreenButton.setOnClickListener(this);

        docSwitchButton = (TextView) root.findViewById(R.id.tv_live_doc_switch);
        docSwitchButton.setBackgroundResource(R.drawable.icon_live_doc_switch_selector);
        docSwitchButton.setOnClickListener(this);

        handUpButton = (TextView) root.findViewById(R.id.tv_hand_up);
        handUpButton.setOnClickListener(this);

        // mDelegate must already be set here; the player renders into videoView from now on.
        player = mDelegate.getPlayer();
        player.setGSVideoView(videoView);

        gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                mDelegate.toggleControls();
                return true;
            }

        });

        // The root view returns the detector's result, so it claims the touch stream and a tap
        // anywhere not taken by a child reaches toggleControls.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Changes only the video surface; the audio and not-started panels keep whatever switchState
     * last set.
     */
    public void hideVideo() {
        if (videoView.getVisibility() == View.GONE) return;
        videoView.setVisibility(View.GONE);
    }

    public void showVideo() {
        if (videoView.getVisibility() == View.VISIBLE) return;
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * Can be called before initView, since it checks for the views first; both branches return
     * early when the menu already has the wanted visibility.
     */
    public void setRightMenuHidden(boolean hidden) {
        if (rightMenuLayout == null) return;// views not created yet

        if (hidden) {
            if (rightMenuLayout.getVisibility() == View.GONE) return;
            rightMenuLayout.setVisibility(View.GONE);
        } else {
            if (rightMenuLayout.getVisibility() == View.VISIBLE) return;
            rightMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With video open the button gets the closed-state drawable, and with video closed it gets the
     * open-state drawable.
     */
    private void updateOpenCloseIcon(boolean open) {
        if (open) {
            openCloseButton.setBackgroundResource(R.drawable.icon_live_closed_selector);
        } else {
            openCloseButton.setBackgroundResource(R.drawable.icon_live_open_selector);
        }
    }

    private void updateFullScreenIcon(boolean fullscreen) {
        if (fullscreen) {
            fullScreenButton.setBackgroundResource(R.drawable.icon_live_fullscreen_close_selector);
        } else {
            fullScreenButton.setBackgroundResource(R.drawable.icon_live_fullscreen_open_selector);
        }
    }

    /**
     * Shows exactly one of the open/close and doc-switch buttons, and the full-screen icon follows
     * the same flag.
     */
    public void setDocMode(boolean doc) {
        if (doc) {
            openCloseButton.setVisibility(View.GONE);
            docSwitchButton.setVisibility(View.VISIBLE);
        } else {
            openCloseButton.setVisibility(View.VISIBLE);
            docSwitchButton.setVisibility(View.GONE);
        }
        updateFullScreenIcon(doc);
    }

    /**
     * The tag is written even when hiding, so a later click on the invite button sends the last
     * userId given here; onClick unboxes it as an Integer.
     */
    public void setInviteVisible(boolean visible, int userId) {
        audioInviteButton.setTag(userId);
        if (visible) {
            audioInviteButton.setVisibility(View.VISIBLE);
        } else {
            audioInviteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both flags, hides the spinner and shows the not-started panel, but keeps videoOpen so
     * the next playback reuses the last mode.
     */
    public void resetState() {
        paused = false;
        started = false;
        setLoadingVisible(false);
        switchState(STATE_NOT_START);
    }

    /**
     * Changes visibility only when it differs from the wanted state; hiding uses GONE, so the
     * spinner takes no layout space.
     */
    public void setLoadingVisible(boolean visible) {
        int visibility = loadingProgress.getVisibility();
        if (visible) {
            if (visibility == View.VISIBLE) return;
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            if (visibility == View.GONE) return;
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Always enters playback rather than alternating; it picks video or audio from videoOpen and
     * clears paused first, so the playback state does not fall through to the paused layout.
     */
    public void togglePlayback() {
        paused = false;
        started = true;
        setLoadingVisible(false);
        if (videoOpen) {
            showVideoPlayback();
        } else {
            showAudioPlayback();
        }
    }

    /**
     * videoOpen is set before switchState because the paused branch reads it if paused is still
     * set.
     */
    private void showVideoPlayback() {
        videoOpen = true;
        switchState(STATE_VIDEO_PALYBACK);
        updateOpenCloseIcon(true);
    }

    private void showAudioPlayback() {
        videoOpen = false;
        switchState(STATE_AUDIO_PLAYBACK);
        updateOpenCloseIcon(false);
    }

    /**
     * paused must be true before switchState, because the playback branches call back here when it
     * is set.
     */
    public void showPaused() {
        paused = true;
        switchState(STATE_PAUSED);
    }

    /**
     * While the fragment is detached only the flags change; the views are updated on the next call
     * after it is added again.
     */
    private void switchState(int state) {
        if (!isAdded()) return;
        switch (state) {
            case STATE_NOT_START: {
                notStartLayout.setVisibility(View.VISIBLE);
                videoTipText.setText(R.string.live_not_start_tip);
                audioLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
            }
            break;
            case STATE_LOADING: {
                notStartLayout.setVisibility(View.VISIBLE);
                videoTipText.setText(R.string.live_loading);
                audioLayout.setVisibility(View.GONE);
            }
            break;
            // When paused is set, showPaused then overrides this at once: for example, closing
            // video while paused starts the animation and then stops it and sets the pause tip.
            case STATE_AUDIO_PLAYBACK: {
                notStartLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                audioTipText.setText(R.string.tip_audio_playing);
                audioAnimation.start();
                if (paused) {
                    showPaused();
                }
            }
            break;
            // Stops the audio animation so that it doesn't keep running behind the video.
            case STATE_VIDEO_PALYBACK: {
                videoView.setVisibility(View.VISIBLE);
                notStartLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
                audioAnimation.stop();
                if (paused) {
                    showPaused();
                }
            }
            break;
            // With video open, the pause tip goes on the not-started panel and the video view is
            // left as is; with audio only, the tip goes on the audio panel and the animation
            // stops.
            case STATE_PAUSED:
                if (videoOpen) {
                    notStartLayout.setVisibility(View.VISIBLE);
                    audioLayout.setVisibility(View.GONE);
                    videoTipText.setText(R.string.live_pause_tip);
                } else {
                    notStartLayout.setVisibility(View.GONE);
                    audioLayout.setVisibility(View.VISIBLE);
                    audioTipText.setText(R.string.live_pause_tip);
                    audioAnimation.stop();
                }
                break;
        }
    }

    /**
     * The countdown is in milliseconds and is shown in whole seconds, truncated: 2500 shows "2s"
     * and 999 shows "0s" with the countdown icon; zero or below clears the text and restores the
     * normal icon.
     */
    public void setHandUpCountdown(long countdown) {
        if (countdown > 0) {
            handUpButton.setText(String.valueOf(countdown / 1000) + "s");
            updateHandUpIcon(true);
        } else {
            updateHandUpIcon(false);
        }
    }

    private void updateHandUpIcon(boolean countdown) {
        if (countdown) {
            handUpButton.setBackgroundResource(R.drawable.icon_handup_2);
        } else {
            handUpButton.setText("");
            handUpButton.setBackgroundResource(R.drawable.icon_handup_1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live_open_close: {
                // Before the first togglePlayback the button only shows the not-started toast.
                if (!started) {
                    ToastUtil.showToast(getActivity(), R.string.live_not_start_tip);
                    return;
                }

                // The player is told first, and then the layout and icon follow the new mode.
                if (videoOpen) {
                    player.closeVideo();
                    showAudioPlayback();
                } else {
                    player.openVideo();
                    showVideoPlayback();
                }
            }
            break;
            case R.id.tv_live_full_screen: {
                // Visible controls mean the fragment goes into full-screen doc mode, and hidden
                // controls mean it leaves it; the same flag then sets the buttons through
                // setDocMode.
                boolean docTrans = !mDelegate.isControlsHidden();
                mDelegate.setFullScreen(docTrans, 1);
                setDocMode(docTrans);
            }
            break;
            case R.id.tv_live_doc_switch: {
                mDelegate.switchDoc();
            }
            break;
            case R.id.tv_hand_up: {
                mDelegate.handUp();
            }
            break;
            case R.id.iv_audio_invite: {
                // Accepting the invite opens the mic and then acknowledges using the user id
                // stored in the tag by setInviteVisible.
                player.openMic(getActivity(), false, null);
                player.inviteAck(((Integer) v.getTag()).intValue(), false, null);
            }
            break;
        }
    }


    /**
     * These values only tell the states apart in switchState; their numeric order carries no
     * meaning.
     */
    private static final int STATE_NOT_START = 1;
    private static final int STATE_LOADING = 4;
    private static final int STATE_AUDIO_PLAYBACK = 2;
    private static final int STATE_VIDEO_PALYBACK = 3;
    private static final int STATE_PAUSED = 5;

}

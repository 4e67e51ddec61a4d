/*
 * Runs the player screen for recorded sessions on the live player's layout, hiding its live-only
 * parts and adding a seek bar, elapsed and total time and a play/pause button. The delegate's
 * player is cast to VodPlayerWrapper and given the video view. The host then pushes duration and
 * position through setMaxProgress and setProgress, and reports playback state through
 * togglePlayback, showPaused, markNeedResume and onPlayEnd. switchState maps the shared videoOpen
 * and paused flags onto the audio panel, the video view and the play-button icon. The play button
 * and the seek bar send pause, resume and seek commands back to the player, which is paused in
 * onPause and stopped in onDestroy.
 */
package com.jalvidor.base.ui.fragment.vod;

import android.graphics.drawable.AnimationDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.fragment.live.LiveBaseFragment;
import com.jalvidor.lib.util.ToastUtil;
import com.gensee.view.GSVideoView;
import com.gensee.wrap.VodPlayerWrapper;

import java.util.Locale;

public class VodVideoPlayerFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate> implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Assigned in initView by casting the delegate's player, which therefore has to be a
     * VodPlayerWrapper.
     */
    private VodPlayerWrapper vodPlayer;

    private GSVideoView videoView;
    private TextView audioTipText;
    private TextView openCloseButton;
    private TextView fullScreenButton;
    private TextView docSwitchButton;

    private View audioLayout;
    private AnimationDrawable audioAnimation;

    private View rightMenuLayout;
    private ProgressBar loadingProgress;

    private GestureDetector gestureDetector;

    private View videoBarLayout;
    private TextView timeProgressText;
    private TextView timeMaxText;
    private SeekBar seekBar;
    private ImageView playButton;

    /**
     * Starts true and is changed only by showVideoPlayback and showAudioPlayback; the paused
     * layout reads it to decide whether to show the audio panel.
     */
    private boolean videoOpen = true;
    private boolean paused = false;

    private boolean started = false;

    /**
     * Set by markNeedResume and onPlayEnd and cleared by togglePlayback; while set, releasing the
     * seek bar resumes the player before seeking.
     */
    private boolean needResume = false;
    /**
     * Set by onPlayEnd and cleared by togglePlayback.
     */
    private boolean ended = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_video_player;
    }

    @Override
    public void initView(View root) {
        videoView = (GSVideoView) root.findViewById(R.id.gsVideoView);
        audioLayout = root.findViewById(R.id.layout_live_audio);
        audioAnimation = (AnimationDrawable) ((ImageView) root.findViewById(R.id.iv_audio)).getDrawable();

        // The not-started panel is hidden here for good, since switchState in this class never
        // shows it.
        root.findViewById(R.id.layout_live_not_start).setVisibility(View.GONE);
        audioTipText = (TextView) root.findViewById(R.id.txt_live_audio_tip);
        root.findViewById(R.id.iv_audio_invite).setVisibility(View.GONE);

        rightMenuLayout = root.findViewById(R.id.layout_live_right_menu);
        rightMenuLayout.setVisibility(View.GONE);

        audioLayout = root.findViewById(R.id.layout_live_audio);

        videoBarLayout = root.findViewById(R.id.layout_video_bar);
        videoBarLayout.setOnClickListener(this);
        timeProgressText = (TextView) root.findViewById(R.id.txt_time_progress);
        timeMaxText = (TextView) root.findViewById(R.id.txt_time_max);
        seekBar = (SeekBar) root.findViewById(R.id.media_progress);
        seekBar.setOnSeekBarChangeListener(this);
        playButton = (ImageView) root.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        loadingProgress = (ProgressBar) root.findViewById(R.id.player_progressbar_loading);
        loadingProgress.setVisibility(View.GONE);

        openCloseButton = (TextView) root.findViewById(R.id.tv_live_open_close);
        openCloseButton.setOnClickListener(this);
        // Hidden at first; setDocMode(false) makes it visible again.
        openCloseButton.setVisibility(View.GONE);

        fullScreenButton = (TextView) root.findViewById(R.id.tv_live_full_screen);
        fullScreenButton.setOnClickListener(this);

        docSwitchButton = (TextView) root.findViewById(R.id.tv_live_doc_switch);
        docSwitchButton.setBackgroundResource(R.drawable.icon_live_doc_switch_selector);
        docSwitchButton.setOnClickListener(this);

        root.findViewById(R.id.tv_hand_up).setVisibility(View.GONE);

        vodPlayer = (VodPlayerWrapper) mDelegate.getPlayer();
        vodPlayer.setGSVideoView(videoView);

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

        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // The spinner is shown last and stays until togglePlayback or onPlayEnd hides it.
        setLoadingVisible(true);
    }

    /**
     * max is in milliseconds and so is the seek bar range; for example, 3725000 gives the label
     * "01:02:05", and progress is reset to zero.
     */
    public void setMaxProgress(int max) {
        timeMaxText.setText(formatTime(max / 1000));
        seekBar.setMax(max);
        setProgress(0);
    }

    /**
     * Milliseconds are truncated to whole seconds for the label, so 1999 shows "00:00:01".
     */
    public void setProgress(int progress) {
        timeProgressText.setText(formatTime(progress / 1000));
        seekBar.setProgress(progress);
    }

    /**
     * Hours are not wrapped and each part is padded to two digits: 3725 gives 1, 2 and 5, so
     * "01:02:05", and 360000 seconds gives "100:00:00".
     */
    private String formatTime(int seconds) {
        return String.format(Locale.getDefault(), "%02d", (seconds / 3600)) + ":"
                + String.format(Locale.getDefault(), "%02d", (seconds % 3600) / 60) + ":"
                + String.format(Locale.getDefault(), "%02d", (seconds % 3600) % 60);
    }

    public void hideVideo() {
        if (videoView.getVisibility() == View.GONE) return;
        videoView.setVisibility(View.GONE);
    }

    public void showVideo() {
        if (videoView.getVisibility() == View.VISIBLE) return;
        videoView.setVisibility(View.VISIBLE);
    }

    /**
     * The right menu and the seek/time bar are always hidden or shown together; only the right
     * menu is checked for null, since initView assigns both.
     */
    public void setControlsHidden(boolean hidden) {
        if (rightMenuLayout == null) return;// views not created yet

        if (hidden) {
            if (rightMenuLayout.getVisibility() != View.GONE) {
                rightMenuLayout.setVisibility(View.GONE);
            }

            if (videoBarLayout.getVisibility() != View.GONE) {
                videoBarLayout.setVisibility(View.GONE);
            }
        } else {
            if (rightMenuLayout.getVisibility() != View.VISIBLE) {
                rightMenuLayout.setVisibility(View.VISIBLE);
            }

            if (videoBarLayout.getVisibility() != View.VISIBLE) {
                videoBarLayout.setVisibility(View.VISIBLE);
            }
        }

    }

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
     * Clears only paused and started; the spinner, needResume and ended are left unchanged, as is
     * videoOpen, which keeps the last mode.
     */
    public void resetState() {
        paused = false;
        started = false;
        switchState(STATE_NOT_START);
    }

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
     * Clears all four flags and enters playback in the mode set by videoOpen, so a later seek no
     * longer forces a resume.
     */
    public void togglePlayback() {
        started = true;
        paused = false;
        needResume = false;
        ended = false;
        setLoadingVisible(false);
        if (videoOpen) {
            showVideoPlayback();
        } else {
            showAudioPlayback();
        }
    }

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

    public void showPaused() {
        paused = true;
        switchState(STATE_PAUSED);
    }

    public void markNeedResume() {
        needResume = true;
    }

    /**
     * The next seek resumes playback, because needResume is set; the toast needs the fragment to
     * be attached to an activity.
     */
    public void onPlayEnd() {
        ended = true;
        needResume = true;
        setLoadingVisible(false);
        ToastUtil.showToast(getActivity(), getString(R.string.play_end));
    }

    /**
     * While the fragment is detached only the flags change; the views are not touched.
     */
    private void switchState(int state) {
        if (!isAdded()) return;
        switch (state) {
            // Hides both media surfaces and leaves the play-button icon unchanged.
            case STATE_NOT_START: {
                audioLayout.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
            }
            break;
            case STATE_AUDIO_PLAYBACK: {
                audioLayout.setVisibility(View.VISIBLE);
                audioTipText.setText(R.string.tip_audio_playing);
                audioAnimation.start();
                // While playing, the button shows the pause icon, and showPaused swaps it back if
                // paused is still set.
                playButton.setImageResource(R.drawable.icon_video_pause);
                if (paused) {
                    showPaused();
                }
            }
            break;
            case STATE_VIDEO_PALYBACK: {
                videoView.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.GONE);
                audioAnimation.stop();
                playButton.setImageResource(R.drawable.icon_video_pause);
                if (paused) {
                    showPaused();
                }
            }
            break;
            // In video mode only the icon changes and the video view stays as it is; in audio mode
            // the pause tip replaces the playing tip.
            case STATE_PAUSED:
                if (!videoOpen) {
                    audioLayout.setVisibility(View.VISIBLE);
                    audioTipText.setText(R.string.live_pause_tip);
                    audioAnimation.stop();
                }
                playButton.setImageResource(R.drawable.icon_video_play);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_live_open_close: {
                if (!started) {
                    ToastUtil.showToast(getActivity(), R.string.live_not_start_tip);
                    return;
                }

                if (videoOpen) {
                    vodPlayer.closeVideo();
                    showAudioPlayback();
                } else {
                    vodPlayer.openVideo();
                    showVideoPlayback();
                }
            }
            break;
            case R.id.tv_live_full_screen: {
                boolean docTrans = !mDelegate.isControlsHidden();
                mDelegate.setFullScreen(docTrans, 1);
                setDocMode(docTrans);
            }
            break;
            case R.id.tv_live_doc_switch: {
                mDelegate.switchDoc();
            }
            break;
            // This sends only the command, chosen by the paused flag; the icon changes only when
            // the host later calls showPaused or togglePlayback.
            case R.id.btn_play:
                if (paused) {
                    vodPlayer.resume();
                } else {
                    vodPlayer.pause();
                }
                break;
        }
    }

    /**
     * Dragging does not update the time label or the player; the seek happens only on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The progress is in milliseconds, because setMaxProgress set the range that way; a resume
     * that is still pending is sent before the seek.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        if (needResume) {
            vodPlayer.resume();
        }
        vodPlayer.seekTo(progress);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing here resumes playback in onResume; it restarts through the play button, or
        // through a seek once needResume is set.
        vodPlayer.pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player once the fragment is destroyed.
        vodPlayer.stop();
    }

    /**
     * These values only tell the states apart in switchState.
     */
    private static final int STATE_NOT_START = 1;
    private static final int STATE_AUDIO_PLAYBACK = 2;
    private static final int STATE_VIDEO_PALYBACK = 3;
    private static final int STATE_PAUSED = 5;
}

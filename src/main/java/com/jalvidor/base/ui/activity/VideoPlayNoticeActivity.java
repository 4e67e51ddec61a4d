/*
 * Plays one video or audio source, whose name, URL and audio flag arrive as intent extras, under a
 * top bar and a control bar that hide themselves five seconds after being shown. The activity is
 * the callback for both the video view and the control bar. Position, duration, buffer and
 * play-state updates flow from the video view into the bar, and play clicks and seek drags flow
 * back from the bar to the view. The Handler message 1 is the only hide timer, and
 * setControlsVisible is the one place that restarts it.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.ui.course.ui.ElnVideoView;
import com.jalvidor.base.ui.course.ui.VideoViewControlBarView;
import com.jalvidor.base.ui.course.ui.VideoViewCallback;
import com.jalvidor.lib.log.FLog;

public class VideoPlayNoticeActivity extends TitlebarActivity implements View.OnClickListener,
        VideoViewControlBarView.ControlBarCallback, VideoViewCallback {
    /**
     * The same three keys are written by start and read by onResolveIntent, so renaming one side
     * breaks the hand-off.
     */
    private final static String ARG_VIDEO_NAME = "EXTRA_NOTICE_VIDEO_NAME";
    private final static String ARG_VIDEO_LINK = "EXTRA_NOTICE_VIDEO_URL";
    private final static String ARG_VIDEO_ISAUDIO = "EXTRA_NOTICE_VIDEO_ISAUDIO";

    private LinearLayout controlTop = null;
    private ImageView controlBack = null;
    private TextView videoTitle = null;
    private ImageView controlNote = null;
    private ElnVideoView videoView = null;
    private VideoViewControlBarView controlBarView = null;
    private ImageView maskNote = null;

    private String videoName = null;
    private String videoUrl = null;
    private boolean isAudio = false;
    private int noteState = 0;
    /**
     * Set by onReplay and cleared only in onDurationUpdate, once a positive duration shows the
     * source is ready.
     */
    private boolean replayWhenPrepared = false;

    // Message 1 hides the control bars after a delay
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 1:
                    setControlsVisible(true, false);
                    break;
            }
            return true;
        }
    });

    /**
     * A missing isAudio extra is read back as false in onResolveIntent, and missing strings come
     * back as null.
     */
    public static void start(Activity activity, String videoName, String link, boolean isAudio) {
        Intent intent = new Intent(activity, VideoPlayNoticeActivity.class);
        intent.putExtra(ARG_VIDEO_NAME, videoName);
        intent.putExtra(ARG_VIDEO_LINK, link);
        intent.putExtra(ARG_VIDEO_ISAUDIO, isAudio);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitlebar(R.layout.activity_video_notice);
        initViews();
    }

    @Override
    protected boolean isBanScreenshot() {
        return true;
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        super.onResolveIntent(intent);
        videoName = intent.getStringExtra(ARG_VIDEO_NAME);
        videoUrl = intent.getStringExtra(ARG_VIDEO_LINK);
        isAudio = intent.getBooleanExtra(ARG_VIDEO_ISAUDIO, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
        // Dropping a pending hide keeps the delayed message from touching views after the activity
        // is destroyed.
        uiHandler.removeMessages(1);
    }

    private void initViews() {
        controlTop = findViewById(R.id.control_top);
        controlBack = findViewById(R.id.control_back);
        videoTitle = findViewById(R.id.video_title);
        controlNote = findViewById(R.id.control_note);
        videoView = findViewById(R.id.videoView_notice);
        controlBarView = findViewById(R.id.videoView_control_notice);
        maskNote = findViewById(R.id.mask_note);

        // Seeking starts enabled; onPlayError and onRetry later switch it together with the play
        // button.
        controlBarView.setProgressDrag(true);
        controlBarView.resetViews();

        videoView.setVideoViewCallback(this);
        controlBarView.setIVideoControlBarCallback(this);
        controlBack.setOnClickListener(this);
        controlNote.setOnClickListener(this);
        maskNote.setOnClickListener(this);

        videoTitle.setText(videoName);
        videoView.setVideoURI(videoUrl);
        videoView.setAudioState(isAudio);
        // Playback starts immediately, and the first hide is queued for 5000 ms later, so the bars
        // visible at launch vanish unless a tap or seek restarts the timer.
        videoView.start();
        uiHandler.sendEmptyMessageDelayed(1, 5000);
    }

    private void setControlsEnabled(boolean enabled) {
        controlBarView.setPlayClickEnable(enabled);
        controlBarView.setProgressDrag(enabled);
    }

    @Override
    public int getPlayMode() {
        return 1;
    }

    /**
     * Play and seek stay disabled from an error until onRetry turns them back on.
     */
    @Override
    public void onPlayError(String url, int what, int extra) {
        setControlsEnabled(false);
    }

    @Override
    public void onPlayCompleted(String url) {

    }

    @Override
    public void onPlayProgress(String url, int position, int duration) {

    }

    @Override
    public void onSingleTap() {
        // This toggles the bars. If both are hidden, it passes false, which shows them and
        // restarts the 5 s timer. If either is showing, it passes true, which hides both.
        boolean isFullScreen = isFullScreen();
        FLog.d("VideoPlayNoticeActivity", "isFullScreen:" + isFullScreen);
        setControlsVisible(!isFullScreen, true);
    }

    @Override
    public void onRetry() {
        setControlsEnabled(true);
    }

    /**
     * A replay asked for while the source was being prepared starts once it is ready.
     */
    @Override
    public void onReplay() {
        replayWhenPrepared = true;
    }

    @Override
    public void onPositionUpdate(int currentPosition) {
        // The same value drives the time text and the bar position, so it must share the unit that
        // onDurationUpdate passes to setProgressMax.
        controlBarView.setCurrentTimeText(TimeUtil.formatDuration(currentPosition));
        controlBarView.setProgress(currentPosition);
    }

    @Override
    public void onDurationUpdate(int duration) {
        controlBarView.setTotalTimeText(TimeUtil.formatDuration(duration));
        controlBarView.setProgressMax(duration);
        // With a replay pending, a duration of 0 leaves the flag set and playback waits. A later
        // update of 120000 clears the flag and calls start once.
        if (replayWhenPrepared && duration > 0) {
            replayWhenPrepared = false;
            videoView.start();
        }
    }

    @Override
    public void onBufferUpdate(int progress) {
        controlBarView.setSecondaryProgress(progress);
    }

    @Override
    public void onPlayStateChanged(ElnVideoView.PlayState playState) {
        controlBarView.setPlayBtnState(playState);
    }

    @Override
    public void onScreenChangeClick() {

    }

    @Override
    public void onBackButtonClick() {
        finish();
    }

    @Override
    public void onWatchPositionChanged(int watchPosition) {
        videoView.setHasWatchPosition(watchPosition);
    }

    @Override
    public void onSeekStart() {
        // Bars are shown without a timer, so they stay up for the whole drag instead of hiding
        // mid-seek.
        videoView.showControls();
        setControlsVisible(false, false);
    }

    @Override
    public void onSeekProgress(int progress) {
        // The time label follows the drag before any real seek happens; the video only jumps in
        // onSeekStop.
        controlBarView.setCurrentTimeText(TimeUtil.formatDuration(progress));
        videoView.updateCurrentTime(progress);
        setControlsVisible(false, false);
    }

    @Override
    public void onSeekStop(int progress) {
        videoView.seekToProgress(progress);
        // After release, the bars stay visible and the five-second hide countdown starts again.
        setControlsVisible(false, true);
    }

    @Override
    public void onPlayClick() {
        videoView.switchPlayState();
    }

    @Override
    public void onClick(View view) {
        if(view == controlBack) {
            finish();
        }else if (view == controlNote) {
            // The note button hides both bars and lays the note image over the player. Tapping
            // that image removes it and brings the bars back with a fresh timer.
            noteState = 0;
            setControlsVisible(true, false);
            maskNote.setVisibility(View.VISIBLE);
            maskNote.setImageResource(R.drawable.translated_vertical);
        }else if (view == maskNote) {
            noteState = 0;
            maskNote.setVisibility(View.GONE);
            setControlsVisible(false, true);
        }
    }

    /**
     * Despite its name, true hides both bars and false shows them. The timer is restarted only
     * when showing with resetTimer set, so (false, true) schedules a hide in 5000 ms, while
     * (false, false) shows the bars indefinitely.
     */
    private void setControlsVisible(boolean visible, boolean resetTimer){
        controlTop.setVisibility(visible ? View.GONE : View.VISIBLE);
        controlBarView.setVisibility(visible ? View.GONE : View.VISIBLE);
        if(visible == false && resetTimer){
            uiHandler.removeMessages(1);
            uiHandler.sendEmptyMessageDelayed(1, 5000);
        }
    }

    private boolean isFullScreen(){
        // Both bars must be non-VISIBLE, meaning GONE or INVISIBLE, for the view to count as full
        // screen. If only one is hidden, the result is false.
        return controlTop.getVisibility() != View.VISIBLE && controlBarView.getVisibility() != View.VISIBLE;
    }
}

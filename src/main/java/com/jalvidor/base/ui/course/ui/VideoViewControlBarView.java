/*
 * Inflates video_control_bar and connects its back, play and screen buttons and its seek bar to a
 * ControlBarCallback. The host drives the bar with setProgressMax, setProgress,
 * setSecondaryProgress, the time texts and setPlayBtnState. A user drag reports onSeekStart, then
 * onSeekProgress for each move, then onSeekStop with the final position. hasWatchPosition is the
 * shared mark: setProgress raises it, each change made through setHasWatchPosition is reported
 * with onWatchPositionChanged, and while progressDrag is false, drags beyond it snap back.
 */
package com.jalvidor.base.ui.course.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * The bar under a video: back (landscape only), play/pause, the times and a seek bar, and the
 * screen button. Until a node is read (progress drag off) the seek bar does not go past the
 * furthest position watched so far, which the bar keeps and reports as it grows.
 */
public class VideoViewControlBarView extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface ControlBarCallback {
        void onSeekStart();

        void onSeekProgress(int progress);

        void onSeekStop(int progress);

        void onPlayClick();

        void onScreenChangeClick();

        void onBackButtonClick();

        void onWatchPositionChanged(int watchPosition);
    }

    private TextView backButton;
    private TextView playButton;
    private TextView currentTimeText;
    private TextView totalTimeText;
    private SeekBar seekBar;
    private ControlBarCallback callback;
    /**
     * true allows seeking anywhere; false keeps user drags at or below hasWatchPosition.
     */
    private boolean progressDrag = true;
    /**
     * Furthest progress reached, in the seek bar's own units. It starts at 0 and resetViews clears
     * it.
     */
    private int hasWatchPosition = 0;

    public VideoViewControlBarView(Context context) {
        super(context);
        initView(context);
    }

    public VideoViewControlBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.video_control_bar, this);
        backButton = (TextView) findViewById(R.id.control_back_btn);
        playButton = (TextView) findViewById(R.id.control_play_btn);
        currentTimeText = (TextView) findViewById(R.id.control_current_time);
        totalTimeText = (TextView) findViewById(R.id.control_total_time);
        seekBar = (SeekBar) findViewById(R.id.control_seek_bar);
        backButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.control_screen_btn).setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
    }

    public void setIVideoControlBarCallback(ControlBarCallback callback) {
        this.callback = callback;
    }

    public void setOrientation(int orientation) {
        // The back button shows only in landscape; any other orientation value hides it.
        backButton.setVisibility(orientation == Configuration.ORIENTATION_LANDSCAPE ? VISIBLE : GONE);
    }

    public void setProgressDrag(boolean enable) {
        progressDrag = enable;
    }

    public void setPlayClickEnable(boolean enable) {
        playButton.setEnabled(enable);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
        // The mark only moves forward: seeking back to 10 after reaching 50 leaves it at 50 and
        // sends no callback.
        if (progress > hasWatchPosition) {
            setHasWatchPosition(progress);
        }
    }

    public void setProgressMax(int max) {
        seekBar.setMax(max);
    }

    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    public void setHasWatchPosition(int position) {
        hasWatchPosition = position;
        // Fires on every call, whether the value rose, fell or stayed the same.
        if (callback != null) {
            callback.onWatchPositionChanged(position);
        }
    }

    public int getHasWatchPosition() {
        return hasWatchPosition;
    }

    public void setCurrentTimeText(String text) {
        currentTimeText.setText(text);
    }

    public void setTotalTimeText(String text) {
        totalTimeText.setText(text);
    }

    public void setPlayBtnState(ElnVideoView.PlayState state) {
        // PREPARING counts as playing, so the button offers pause while the source loads. STOP and
        // the other states show play.
        playButton.setText(state == ElnVideoView.PlayState.PLAYING || state == ElnVideoView.PlayState.PREPARING
                ? R.string.control_pause : R.string.control_play);
    }

    /**
     * Back to the start: no progress, no times, the play button showing play.
     */
    public void resetViews() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // Cleared through the field rather than setHasWatchPosition, so the host gets no
        // onWatchPositionChanged for the reset.
        hasWatchPosition = 0;
        currentTimeText.setText(R.string.control_time_zero);
        totalTimeText.setText(R.string.control_time_zero);
        setPlayBtnState(ElnVideoView.PlayState.STOP);
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.control_back_btn:
                callback.onBackButtonClick();
                break;
            case R.id.control_play_btn:
                callback.onPlayClick();
                break;
            case R.id.control_screen_btn:
                callback.onScreenChangeClick();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Skips programmatic changes, both the host's setProgress and the snap-back below.
        if (!fromUser) {
            return;
        }
        // The mark itself is allowed: with the mark at 120, a drag to 121 returns the thumb to 120
        // and sends no onSeekProgress.
        if (!progressDrag && progress > hasWatchPosition) {
            bar.setProgress(hasWatchPosition);
            return;
        }
        if (callback != null) {
            callback.onSeekProgress(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (callback != null) {
            callback.onSeekStart();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (callback != null) {
            // Sends the position left after any snap-back above.
            callback.onSeekStop(bar.getProgress());
        }
    }
}

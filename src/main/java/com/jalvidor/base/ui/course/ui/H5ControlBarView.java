/*
 * The owner drives the bar: setSeekBarMax and setSeekBarProgress draw the time spent, setText
 * shows its label, and updateOrientation and updateScreenMode switch labels and visibility. Each
 * click is passed on to an H5ControlBarCallback. Apart from its child views and the callback, the
 * view keeps no state of its own.
 */
package com.jalvidor.base.ui.course.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * The bar under a timed web page: the menu button, a display-only bar of the time spent with its
 * text, refresh and the screen button. In full screen only a small "show" handle is left.
 */
public class H5ControlBarView extends LinearLayout implements View.OnClickListener {

    public interface H5ControlBarCallback {
        void onMenuClick();

        void onFullScreenClick();

        void onRefreshClick();

        void onShowBar();
    }

    private View barContent;
    private View showBarButton;
    private TextView timeText;
    private TextView screenButton;
    private SeekBar seekBar;
    private H5ControlBarCallback callback;

    /**
     * Only a Context constructor exists, so the view is built in code rather than declared in a
     * layout; it inflates h5_control_bar into itself.
     */
    public H5ControlBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.h5_control_bar, this);
        barContent = findViewById(R.id.control_bar_content);
        showBarButton = findViewById(R.id.control_show_bar);
        timeText = (TextView) findViewById(R.id.control_txt);
        screenButton = (TextView) findViewById(R.id.control_switch_screen);
        seekBar = (SeekBar) findViewById(R.id.control_seek_bar);
        // The time bar only shows the time spent.
        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot drag the thumb and only
                // setSeekBarProgress moves it.
                return true;
            }
        });
        findViewById(R.id.control_menu).setOnClickListener(this);
        findViewById(R.id.control_refresh).setOnClickListener(this);
        screenButton.setOnClickListener(this);
        showBarButton.setOnClickListener(this);
    }

    public void setControlBarCallback(H5ControlBarCallback callback) {
        this.callback = callback;
    }

    public void setSeekBarMax(int max) {
        // SeekBar keeps the progress between 0 and max; for example, max 300 with progress 120
        // fills 40% of the bar.
        seekBar.setMax(max);
    }

    public void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setText(String text) {
        timeText.setText(text);
    }

    public void updateOrientation(int orientation) {
        // The button names the orientation to switch to: in landscape it shows the portrait label,
        // and in any other orientation the landscape label.
        screenButton.setText(orientation == Configuration.ORIENTATION_LANDSCAPE ? R.string.control_portrait : R.string.control_landscape);
    }

    /**
     * normal: the whole bar shows; otherwise (full screen) only the show handle.
     */
    public void updateScreenMode(boolean normal) {
        // The two views are always set opposite each other, so exactly one of the bar and the show
        // handle is visible.
        barContent.setVisibility(normal ? VISIBLE : GONE);
        showBarButton.setVisibility(normal ? GONE : VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a callback is set are ignored.
        if (callback == null) {
            return;
        }
        // Each of the four clickable ids maps to one callback method; any other id does nothing.
        switch (v.getId()) {
            case R.id.control_menu:
                callback.onMenuClick();
                break;
            case R.id.control_switch_screen:
                callback.onFullScreenClick();
                break;
            case R.id.control_refresh:
                callback.onRefreshClick();
                break;
            case R.id.control_show_bar:
                callback.onShowBar();
                break;
        }
    }
}

/*
 * Shows a web page for an H5 course item and marks it read once it has stayed on screen for the
 * event's duration, counted in one-second ticks. The tick is TimeRunnable, posted on ThreadPool's
 * UI handler. Each tick raises stayTime and updates the control bar's seek bar and text, then
 * either reports completion to the delegate or posts the next tick through sendMessage. Ticks
 * start when a visible, active page finishes loading or when the fragment resumes, and they stop
 * on pause. refreshView resets the count for a new event. On first use a guide is shown instead of
 * starting the timer.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.base.ui.course.ui.H5ControlBarView;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;

public class BrowserH5Fragment extends BaseBrowserWebFragment
        implements H5ControlBarView.H5ControlBarCallback {

    public static final String TAG = BrowserH5Fragment.class.getSimpleName();

    private static final String KEY_FIRST_LOOK = "is_first_look_h5_v1";

    private H5ControlBarView mControlBarView;

    /**
     * One instance is created in the constructor, so removeMessage can cancel whichever tick is
     * pending.
     */
    private TimeRunnable mRunnable;

    /**
     * Total ticks needed. It is 10 until an event supplies its duration.
     */
    private int timeCount = 10;

    /**
     * Ticks counted so far. Pause and resume keep it and only refreshView zeroes it, so a resumed
     * page continues from where it stopped.
     */
    private int stayTime = 0;

    private static final int VERSION = 1;

    public BrowserH5Fragment() {
        mRunnable = new TimeRunnable();
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        BrowserEvent event = mDelegate.getEvent();
        if (event != null) {
            setTitle(event.title);
            setShareState(event.canShare);
            timeCount = event.duration;
        }

        return super.onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    protected View onCreateControlBarView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // The bar is built only once. A later duration from refreshView updates both the text
        // total and the bar maximum.
        if (mControlBarView == null) {
            mControlBarView = new H5ControlBarView(mActivity);
            mControlBarView.setSeekBarMax(timeCount);
            setProgress(1);
            mControlBarView.setControlBarCallback(this);
        }
        return mControlBarView;
    }

    @Override
    protected void initUrl() {
        // A null event url becomes an empty string.
        localUrl = (mDelegate.getEvent().url == null) ? "" : mDelegate.getEvent().url;
        hostUrl = AppConfig.hostAddress;
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
        // A page that finishes loading while hidden or inactive does not start the timer.
        if (!isHidden() && isActive()) {
            sendMessage();
        }
    }

    private void sendMessage() {
        // Clearing the pending tick first leaves at most one tick queued, so repeated loads or
        // resumes cannot speed up the count.
        removeMessage();

        if (isFirstUse()) {
            setFirstUseFalse();
            // The timer is not started on this call. A later sendMessage, such as from
            // resumeCourse, starts it once the first-use flag is cleared.
            pauseCourse();
            mDelegate.showGuide(R.drawable.icon_guide_browser_h5_land, R.drawable.icon_guide_browser_h5_port);
        }else {
            if (!hasRead()) {
                ThreadPool.getUIHandler().postDelayed(mRunnable, 1000);
            } else {
                // An item already read just shows a full bar.
                setProgress(timeCount);
            }
        }
    }

    private void removeMessage() {
        ThreadPool.getUIHandler().removeCallbacks(mRunnable);
    }

    private void setProgress(int progress) {
        if (mControlBarView != null) {
            mControlBarView.setSeekBarProgress(progress);
            // Example: progress 4 with timeCount 10 shows "4' / 10'".
            mControlBarView.setText(progress + "' / " + timeCount + "'");
        }
    }

    @Override
    protected String getFirstUseKey() {
        return KEY_FIRST_LOOK;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            resumeCourse();
        }
    }

    @Override
    public void resumeCourse() {
        sendMessage();
    }

    @Override
    public void refreshView() {
        BrowserEvent event = mDelegate.getEvent();
        if (event != null) {
            setTitle(event.title);
            setShareState(event.canShare);
            // Unlike initUrl, there is no empty-string default here.
            localUrl = event.url;
            timeCount = event.duration;
        }
        // The pending tick is cancelled before stayTime is zeroed, so a tick from the old event
        // cannot count toward the new one.
        removeMessage();
        stayTime = 0;
        if (mControlBarView != null) {
            mControlBarView.setSeekBarMax(timeCount);
        }
        if (hasRead()) {
            setProgress(timeCount);
        } else {
            setProgress(1);
        }

        // When this load finishes, onPageFinishedEvent restarts the timer.
        loadUrl(localUrl);
    }

    private class TimeRunnable implements Runnable {

        @Override
        public void run() {
            // Example: with timeCount 3, ticks at about 1, 2 and 3 seconds show 1, 2 and 3. The
            // third tick reaches the total, stops the timer and calls completeReading.
            stayTime++;
            FLog.d(TAG, "TimeRunnable---" + stayTime);
            if (mControlBarView != null) {
                setProgress(stayTime);
            }
            if (stayTime >= timeCount) {
                removeMessage();
                mDelegate.completeReading();
            } else {
                // sendMessage checks the read state again, so once the item reads as read it fills
                // the bar instead of posting another tick.
                sendMessage();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCourse();
    }

    @Override
    public void pauseCourse() {
        removeMessage();
    }

    @Override
    protected boolean isAddHeader() {
        return false;
    }

    /** ---------------------------------Controller--------------------------------------------- */
    @Override
    public void onMenuClick() {
        mDelegate.onCourseReset();
    }

    @Override
    public void onFullScreenClick() {
        mDelegate.onCourseStarted();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        if (mControlBarView != null) {
            mControlBarView.updateOrientation(orientation);
        }
    }

    @Override
    public void onRefreshClick() {
        mWebView.reload();
    }

    @Override
    public void onShowBar() {
        // A tap on the bar asks the delegate to apply this page's full-screen preference.
        mDelegate.setFullScreenState(needFullScreen(), true);
    }

    @Override
    public void showFullScreen(boolean full) {
        // updateScreenMode receives the opposite of full: in full screen the title bar is hidden
        // and the bar gets false.
        if (full) {
            hideTitleBar();
            if (mControlBarView != null) {
                mControlBarView.updateScreenMode(false);
            }
        } else {
            showTitleBar();
            if (mControlBarView != null) {
                mControlBarView.updateScreenMode(true);
            }
        }
    }

    @Override
    public boolean needCheckRead() {
        return false;
    }

    @Override
    public boolean hasRead() {
        // Read state comes from the event, not from a local flag.
        return mDelegate.getEvent().isRead;
    }

    @Override
    public boolean needHardwareAcceleration() {
        return true;
    }


}

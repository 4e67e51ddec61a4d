/*
 * Shows an H5 courseware page in its own WebView inside the browser frame and tracks reading
 * progress. onCreateContentView binds and configures the WebView, adds two JavaScript bridges
 * (course events and audio recording) and takes the URL from the delegate's event;
 * onActivityCreated then loads it. Page script reports chapter jumps, menu visibility, rotation
 * permission and exit through DDIJsBridge, and each call is handled by posting to the main thread.
 * After each visible page load, scheduleReadCheck either shows the first-use guide or, for an
 * unread event, starts ReadingTimer, which re-posts itself once a second and reports reading
 * complete after maxRetries ticks. Lifecycle callbacks pause and resume the WebView and the
 * recorder together.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.app.Activity;
import android.app.Service;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalvidor.base.R;
import com.jalvidor.base.common.web.ActivityWebChromeClient;
import com.jalvidor.base.common.web.AudioRecorderBridge;
import com.jalvidor.base.common.web.BaseWebViewClient;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.lib.thread.ThreadPool;

// H5课件 课件浏览
public class BrowserDDIFragment extends BaseBrowserFragment<BaseBrowserFragment.BrowserDelegate> implements View.OnKeyListener {
    private WebView webView;
    private ViewGroup contentContainer;
    /**
     * Set only when the host activity implements DDIDelegate; it is null otherwise, and every
     * caller checks for that.
     */
    private DDIDelegate listener;
    /**
     * Main-thread handler the bridge methods post to, since JavaScript calls arrive on another
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String url;

    private ProgressBar progressBar;
    private AudioManager audioManager;
    private AudioRecorderBridge recorder;

    /**
     * Keeps markCompleted from sending completeReading more than once; notifyCourseFinish clears
     * it.
     */
    private boolean completed = false;
    /**
     * Last chapter and section the page reported; null until the first jump, which only records
     * the position.
     */
    private Integer lastChapter = null;
    private Integer lastSection = null;

    /**
     * Number of ReadingTimer ticks before reading counts as complete; with the 1000 ms delay that
     * is about ten seconds.
     */
    private int maxRetries = 10;
    private int retryCount = 0;
    private ReadingTimer readingTimer = new ReadingTimer();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        audioManager = (AudioManager) getActivity().getSystemService(Service.AUDIO_SERVICE);
        BrowserEvent event = mDelegate.getEvent();
        if (event != null) {
            setTitle(event.title);
            setShareState(event.canShare);
        }
        // Inflated with a null parent, so the layout root's own layout_ attributes are not
        // applied.
        View contentView = inflater.inflate(R.layout.webview_layout, null, false);
        bindViews(contentView);
        if (getActivity() instanceof DDIDelegate) {
            listener = (DDIDelegate) getActivity();
            // Portrait is locked at the start; ddiAllowRotate can lift the lock later.
            listener.setOrientationLock(true, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The recorder needs the bound WebView; resumeCourse and pauseCourse dereference it
        // whenever webView is set, so they rely on this line having run.
        recorder = new AudioRecorderBridge(webView);
        webView.addJavascriptInterface(new DDIJsBridge(), "ddiDuoxueAndroidNativeCourse");
        webView.addJavascriptInterface(recorder, "ddiDuoxueAndroidNativeRecorder");
        // A null event url is stored as an empty string.
        this.url = mDelegate.getEvent().url == null ? "" : mDelegate.getEvent().url;
        return contentView;
    }
    private void bindViews(View contentView){
        contentContainer = (ViewGroup) contentView.findViewById(R.id.webview_layout_main_layout);
        webView = (WebView) contentView.findViewById(R.id.webview_layout_WV);
        progressBar = (ProgressBar) contentView.findViewById(R.id.webview_progress);
        BaseWebViewClient.configure(webView, false);
        WebSettings settings = webView.getSettings();
        // Pages are always fetched without cache, and a fixed marker is appended to the default
        // user agent string.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setUserAgentString(settings.getUserAgentString()+" DDI_Duoxue_Android");
        webView.setWebChromeClient(new DDIWebChromeClient(getActivity()));
        webView.setWebViewClient(new DDIWebViewClient());
        webView.setClickable(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        // The WebView must be focusable for key events to reach onKey.
        webView.setOnKeyListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadPage(url);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timer is cancelled before teardown so no pending tick runs after the view is gone.
        cancelReadCheck();
        try {
            if(recorder != null){
                recorder.release();
            }
            if (webView != null) {
                // Detaches the WebView before destroy(); any failure is only printed.
                contentContainer.removeAllViews();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPage(String loadUrl) {
        try {
            if (!getActivity().isFinishing() && webView != null)
                webView.loadUrl(loadUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View onCreateControlBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a visible fragment follows the host's lifecycle; a hidden one is left as it is.
        if (!isHidden()) {
            resumeCourse();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            pauseCourse();
        }
    }

    @Override
    public void resumeCourse() {
        if (webView != null){
            webView.onResume();
            recorder.resume();
        }
    }

    @Override
    public void refreshView() {
        BrowserEvent event = mDelegate.getEvent();
        if (event != null) {
            setTitle(event.title);
            setShareState(event.canShare);
        }
    }

    @Override
    public void pauseCourse() {
        if (webView != null){
            webView.onPause();
            recorder.pause();
        }
    }

    @Override
    public boolean needCheckRead() {
        return false;
    }

    @Override
    public boolean hasRead() {
        // The read state comes from the delegate's current event, not from the completed flag.
        return mDelegate.getEvent().isRead;
    }


    @Override
    protected String getFirstUseKey() {
        return "is_first_look_ddi_v1";
    }

    @Override
    public void showFullScreen(boolean fullScreen) {
        if (fullScreen) {
            // Toggles only the title bar, since this fragment has no control bar.
            hideTitleBar();
        } else {
            showTitleBar();
        }
    }

    @Override
    public boolean needHardwareAcceleration() {
        return true;
    }

    @Override
    public void notifyCourseFinish(boolean passed) {
        // Clears completed so that a later completed jump can call completeReading again; passed
        // is not used.
        completed = false;
    }

    private void notifyCourseChanged(int chapterIndex, int sectionIndex) {
        if (listener != null)
            listener.onCourseChanged(chapterIndex, sectionIndex);
    }

    private void markCompleted() {
        final BrowserEvent courseEvent = mDelegate.getEvent();
        // completeReading fires only for an unread event, and only once until notifyCourseFinish
        // resets completed.
        if (courseEvent != null && !courseEvent.isRead && !completed) {
            completed = true;
            mDelegate.completeReading();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Volume keys adjust the music stream on key-down and are consumed on both down and up;
        // other keys return false so the WebView handles them.
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if(event.getAction() == KeyEvent.ACTION_DOWN){
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
            }
        } else {
            result = false;
        }
        return result;
    }

    public class DDIJsBridge {
        @JavascriptInterface
        public void ddiOnMenuShow(final boolean visible) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Calls the base version so both bars toggle: a visible page menu shows the
                    // bars, and a hidden one switches to full screen.
                    BrowserDDIFragment.super.showFullScreen(!visible);
                }
            });
        }

        @JavascriptInterface
        public void ddiOnJumpCourseWare(int chapterIndex, int sectionIndex, boolean completed) {
            // Page indexes are 1-based and are converted to 0-based, but section 0 stays 0.
            // Example: (3, 2) becomes chapter 2, section 1, and (1, 0) becomes 0, 0.
            final int chapter = chapterIndex-1;
            final int section = sectionIndex==0?0:sectionIndex-1;
            final boolean fCompleted = completed;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The first report only records the position, so it neither notifies a change
                    // nor marks completion, even when completed is true.
                    if(lastChapter == null){
                        lastChapter = chapter;
                        lastSection = section;
                    }else{
                        // Only a changed position notifies the listener.
                        if(lastChapter != chapter || lastSection != section){
                            lastChapter = chapter;
                            lastSection = section;
                            notifyCourseChanged(chapter, section);
                        }
                        // Completion is checked on every later report, whether or not the position
                        // changed; markCompleted ignores repeats.
                        if(fCompleted){
                            markCompleted();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void ddiHasCompleteReading() {
        }

        @JavascriptInterface
        public void ddiExit() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The activity may already be gone or finishing when the post runs, so back is
                    // pressed only on a live activity.
                    if (getActivity() != null && !getActivity().isFinishing())
                        getActivity().onBackPressed();
                }
            });
        }

        @JavascriptInterface
        public void ddiAllowRotate(final boolean rotate) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Allowing rotation removes the lock and passes null as the orientation.
                    if (listener != null)
                        listener.setOrientationLock(!rotate, null);
                }
            });
        }
    }

    private class DDIWebChromeClient extends ActivityWebChromeClient {
        public DDIWebChromeClient(Activity activity) {
            super(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100)
                progressBar.setVisibility(View.GONE);
            else {
                if (progressBar.getVisibility() != View.VISIBLE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    private class DDIWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The read check starts only when the fragment is visible and isActive() holds.
            if (!isHidden() && isActive())
                scheduleReadCheck();
        }
    }

    private void scheduleReadCheck() {
        // Any pending tick is removed first, so repeated page loads never stack timers.
        cancelReadCheck();
        // On first use the course is paused and the guide is shown instead of timing; the flag is
        // cleared at once, so the guide appears one time per key.
        if (isFirstUse()) {
            setFirstUseFalse();
            pauseCourse();
            mDelegate.showGuide(R.drawable.icon_guide_browser_h5_land, R.drawable.icon_guide_browser_h5_port);
        } else if(!hasRead()) {
            // Each tick comes back here through ReadingTimer, so the check repeats every second
            // while the event stays unread; once hasRead is true, no further tick is posted.
            ThreadPool.getUIHandler().postDelayed(readingTimer, 1000);
        }
    }

    private void cancelReadCheck() {
        // Uses the same UI handler as the post in scheduleReadCheck, so the pending tick is the
        // one removed.
        ThreadPool.getUIHandler().removeCallbacks(readingTimer);
    }

    /**
     * Optional interface on the host activity for locking orientation and hearing about chapter
     * changes.
     */
    public interface DDIDelegate {
        void setOrientationLock(boolean lock, Integer orientation);

        void onCourseChanged(int chapterIndex, int sectionIndex);
    }

    private class ReadingTimer implements Runnable {
        @Override
        public void run() {
            // retryCount is never reset in this class, so it adds up across every schedule in this
            // fragment instance.
            retryCount++;
            if(retryCount>=maxRetries) {
                cancelReadCheck();
                // Reports completion directly, without the completed flag that markCompleted uses.
                mDelegate.completeReading();
            } else{
                scheduleReadCheck();
            }
        }
    }
}

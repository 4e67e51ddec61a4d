/*
 * Shows a survey web page with the same menu-and-next control bar as the exam page, and builds its
 * URL from the current event. makeUrl takes a base address for the event's node from
 * Survey2WebActivity and appends the plan, solution, course, chapter and chapter node ids as query
 * parameters. initUrl and refreshView both call makeUrl. The page reports back through the bridge
 * methods quit and result, whose work is posted to ThreadPool's UI handler. Read state is local:
 * refreshView clears mHasRead and notifyCourseFinish sets it.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.ui.activity.BrowserHomeActivity;
import com.jalvidor.base.ui.activity.Survey2WebActivity;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;

public class BrowserSurveyWebFragment extends BaseBrowserWebFragment {

    private static final String TAG = "BrowserSurveyWebFragment";

    /**
     * Reset on each refresh and set only by notifyCourseFinish. hasRead reports this flag.
     */
    private boolean mHasRead = false;

    private View nextView;

    /**
     * The positional placeholders 1 to 5 are filled in makeUrl in this order: plan, solution,
     * course, chapter, chapter node. Each pair starts with an ampersand.
     */
    private String URL_APPEND = "&plan_id=%1$s&solution_id=%2$s&course_id=%3$s&chap_id=%4$s&chap_node_id=%5$s";

    @Override
    public void resumeCourse() {

    }

    @Override
    public void refreshView() {
        mHasRead = false;
        BrowserEvent event = mDelegate.getEvent();
        setNextViewStatus();
        if (event != null) {
            setTitle(event.title);
        }
        // A null event leaves localUrl unchanged, so the previous survey is loaded again.
        makeUrl(event);
        loadUrl(localUrl);
    }

    @Override
    public void pauseCourse() {

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean hasRead() {
        return mHasRead;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateContentView(inflater, container, savedInstanceState);

        BrowserEvent event = mDelegate.getEvent();
        if (event != null) {
            setTitle(event.title);
        }

        // The cast requires a RelativeLayout parent. The margin keeps the page clear of the
        // control bar.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        params.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.control_bar_height);
        mWebView.setLayoutParams(params);

        return rootView;
    }

    @Override
    protected View onCreateControlBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_control_bar_exam, container, false);

        view.findViewById(R.id.control_menu).setOnClickListener(this);
        nextView = view.findViewById(R.id.control_next);
        nextView.setOnClickListener(this);
        setNextViewStatus();
        return view;
    }

    /**
     * The host activity sets the next button's state. Nothing happens before the bar is inflated
     * or in another activity.
     */
    private void setNextViewStatus() {
        if (nextView != null && mActivity instanceof BrowserHomeActivity) {
            ((BrowserHomeActivity) mActivity).refreshNavigateStatus(nextView);
        }
    }

    @Override
    public boolean isActionBarCoverContent() {
        return false;
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
    }

    @JavascriptInterface
    public void quit() {
        FLog.d(TAG, "BrowserSurveyWebFragment quit");
        // Bridge calls arrive off the main thread, so the back press is posted to the UI handler.
        ThreadPool.getUIHandler().post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        });

    }

    @JavascriptInterface
    public void result() {
        FLog.d(TAG, "BrowserSurveyWebFragment readCourseWare");
        // The survey calls result when finished. Completion is reported to the delegate on the UI
        // handler.
        ThreadPool.getUIHandler().post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                mDelegate.completeReading();
            }
        });
    }

    @Override
    public void initUrl() {
        makeUrl(mDelegate.getEvent());
        hostUrl = AppConfig.hostAddress;
    }

    private void makeUrl(BrowserEvent event) {
        if (event != null) {
            localUrl = Survey2WebActivity.getUrl(event.nodeId);
            // Example: plan 5, solution 0, course 9, chapter 2 and chapter node 11 append
            // "&plan_id=5&solution_id=0&course_id=9&chap_id=2&chap_node_id=11". The next step
            // turns "solution_id=0" into "solution_id=", so an empty solution id is sent.
            localUrl += String.format(URL_APPEND, event.planId, event.solutionId, event.courseId, event.chapterId, event.chapterNodeId);
            if (localUrl.contains("solution_id=0")) {
                localUrl = localUrl.replace("solution_id=0", "solution_id=");
            }
        }
    }

    @Override
    public void showFullScreen(boolean full) {
        // The argument is ignored, and the non-full-screen layout is always used.
        super.showFullScreen(false);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.control_menu:
                mDelegate.onCourseReset();
                break;

            case R.id.control_next:
                // Next only acts inside BrowserHomeActivity.
                if (mActivity instanceof BrowserHomeActivity) {
                    ((BrowserHomeActivity) mActivity).playNext();
                }
                break;

        }
    }

    @Override
    public void notifyCourseFinish(boolean isSuccess) {
        setNextViewStatus();
        mHasRead = true;
    }
}

/*
 * Shows a bundled local exam page in the browser's WebView, with a bottom control bar that holds a
 * menu button and a next button. When the page finishes loading, the current event's plan,
 * solution, course and node ids are passed to the page's initPage function. The page answers
 * through the JavaScript bridge methods quit and result. Read state is kept locally in mHasRead:
 * refreshView clears it and notifyCourseFinish sets it, and each time the host activity refreshes
 * the next button's state.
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
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.lib.log.FLog;

import org.json.JSONObject;

public class BrowserExamPaperWebFragment extends BaseBrowserWebFragment {

    private static final String TAG = "BrowserExamPaperWebFragment";
    private static final String url = "file:///android_asset/html/module/courseware/exam/index.html";

    /**
     * Reset to false on every refresh and set to true only in notifyCourseFinish. hasRead reports
     * this flag, not the event's own read state.
     */
    private boolean mHasRead = false;

    /**
     * Set when the control bar is inflated. Until then setNextViewStatus does nothing.
     */
    private View nextView;

    @Override
    public void resumeCourse() {

    }

    @Override
    public void refreshView() {
        mHasRead = false;
        // The same local page is reloaded rather than replaced. onPageFinishedEvent then pushes
        // the new event's ids into it.
        mWebView.reload();
        BrowserEvent event = mDelegate.getEvent();
        setNextViewStatus();
        if (event != null) {
            setTitle(event.title);
        }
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
        
        // The cast requires the WebView to sit in a RelativeLayout. A bottom margin equal to the
        // control bar height keeps the page clear of the bar.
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
     * The host activity decides the next button's state. In any other activity, or before the bar
     * exists, nothing changes.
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
        // Example: plan, solution, course and node ids 7, 3, 12 and 40 reach the page as one
        // initPage call with an object holding those four keys. A failure while filling the object
        // is only printed, and initPage is still called with the keys put so far.
        JSONObject object = new JSONObject();
        try {
            BrowserEvent event = mDelegate.getEvent();
            object.put("plan_id", event.planId);
            object.put("solution_id", event.solutionId);
            object.put("course_id", event.courseId);
            object.put("node_id", event.nodeId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadUrl("javascript:initPage(" + object.toString() + ")");
    }

    @JavascriptInterface
    public void quit() {
        FLog.d(TAG, "BrowserExamPaperWebFragment quit");
        // JavascriptInterface methods are invoked off the main thread, so the back press is posted
        // to the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        });
    }

    @JavascriptInterface
    public void result() {
        FLog.d(TAG, "BrowserExamPaperWebFragment readCourseWare");
        // The page calls result when the exam is done, and completion is reported to the delegate
        // on the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDelegate.completeReading();
            }
        });
    }

    @Override
    public void initUrl() {
        localUrl = url;
        hostUrl = AppConfig.hostAddress;
    }

    @Override
    public void showFullScreen(boolean full) {
        // The argument is ignored, so this page is always laid out in the non-full-screen mode.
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
                // Next only acts when hosted by BrowserHomeActivity.
                if(mActivity instanceof BrowserHomeActivity) {
                    ((BrowserHomeActivity)mActivity).playNext();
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

/*
 * Shows an exercise page from app assets in the WebView browser frame, with the title bar above
 * the content instead of over it. The course name and exercise JSON come from the fragment
 * arguments when they are given, otherwise from the delegate's exercise info. Once a page finishes
 * loading, the JSON is passed to the page's initPage function, and page script calls result() to
 * leave the screen.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvidor.base.common.AppConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class BrowserBreakPracticeWebFragment extends BaseBrowserWebFragment{
    private static final String url = "file:///android_asset/html/module/courseware/video/index.html";

    public static BrowserBreakPracticeWebFragment newInstance(){
        BrowserBreakPracticeWebFragment fragment = new BrowserBreakPracticeWebFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both values are stored in the arguments; the no-argument factory leaves them empty so the
     * delegate supplies them instead.
     */
    public static BrowserBreakPracticeWebFragment newInstance(String courseWareName, String exerciseJson){
        BrowserBreakPracticeWebFragment fragment = new BrowserBreakPracticeWebFragment();
        Bundle args = new Bundle();
        args.putString("courseware_name", courseWareName);
        args.putString("exerciseJson", exerciseJson);
        fragment.setArguments(args);
        return fragment;
    }

    private String courseWareName;
    private String exerciseJson;

    /**
     * Re-serialises the JSON when it parses to an object; null, JSON null or non-object input such
     * as an array gives "", which leaves initPage() with no argument.
     */
    private String makeExaminationPaper(String exerciseJson){
        JsonParser jp = new JsonParser();
        JsonElement jElment = jp.parse(exerciseJson);
        if(jElment == null || jElment.isJsonNull() || !jElment.isJsonObject())return "";
        return jElment.toString();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Missing arguments default to empty strings, which select the delegate's values here and
        // in onPageFinishedEvent.
        courseWareName = args.getString("courseware_name", "");
        exerciseJson = args.getString("exerciseJson", "");
        // Called before super builds the web view; setTitle works because the title bar is bound
        // before this hook runs.
        setTitle(TextUtils.isEmpty(courseWareName)? mDelegate.getExerciseInfo().coursewareName : courseWareName);
        return super.onCreateContentView(inflater, container, savedInstanceState);
    }

    @Override
    protected boolean isActionBarCoverContent() {
        return false;
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
        // Runs for every finished page, including after the reload in refreshView, so the exercise
        // is sent again each time.
        loadUrl("javascript:initPage("+makeExaminationPaper(TextUtils.isEmpty(exerciseJson)? mDelegate.getExerciseInfo().exerciseJson : exerciseJson) + ")");
    }

    @JavascriptInterface
    public void result(){
        // Bridge calls arrive off the UI thread, so the back press is posted to it.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.onBackPressed();
            }
        });
    }

    @Override
    public void refreshView() {
        setTitle(TextUtils.isEmpty(courseWareName)? mDelegate.getExerciseInfo().coursewareName : courseWareName);
        mWebView.reload();
    }

    @Override
    public void initUrl() {
        // Replaces the base asset page and host, so loading and app_call use the exercise page and
        // the practice host.
        localUrl = url;
        hostUrl = AppConfig.PRACTICE_HOST_URL;
    }

    @Override
    public void resumeCourse() {
    }

    @Override
    public void pauseCourse() {
    }

    @Override
    public boolean hasRead() {
        // Reports the course as read unconditionally.
        return true;
    }
}

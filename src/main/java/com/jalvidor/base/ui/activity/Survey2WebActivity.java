/*
 * Opens a survey in a web page and gives the page two JavaScript callbacks. The launch methods put
 * the survey URL and, for plan surveys, the plan, solution and course ids into the intent. initUrl
 * reads the URL back, and result() reads the ids to report a finished course. getAppTicket hands
 * the stored ticket to the page by calling its setAppTicket function.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;

public class Survey2WebActivity extends BaseWebViewActivity {

    /**
     * Query suffix filled by launch with plan, solution, course, chapter and chapter-node ids, in
     * that order.
     */
    private static String planUrlFormat = "&plan_id=%1$s&solution_id=%2$s&course_id=%3$s&chap_id=%4$s&chap_node_id=%5$s";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("title");
        // Uses the title extra when present, otherwise the default survey title.
        setTitle(null == title ? getString(R.string.survey) : title);
    }

    @Override
    public void initUrl() {
        url = getIntent().getStringExtra("url");
    }

    /**
     * Builds the survey URL for an id; the switch is on the constant 0, so the case 0 address is
     * the one returned.
     */
    public static String getUrl(String id) {
        String protocol = "http://";
        String prefix = "";
        switch (0){
            default:
            prefix = "dev-hybrid.lan.example";
                break;
            case 2:
            prefix = "local-hybrid.lan.example";
                break;
            case 1:
                protocol = "https://";
            prefix = "pre-hybrid.elearn.example";
                break;
            case 0:
                protocol = "https://";
            prefix = "hybrid.elearn.example";
            break;
        }
        return protocol + prefix + "/survey/index.html?id=" + id;
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {

    }

    public static void launch(Context activity, String courseId) {
        Intent intent = new Intent(activity, Survey2WebActivity.class);
        String url = getUrl(courseId);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    public static void launchByUrl(Context activity, String url,String title){
        Intent intent = new Intent(activity, Survey2WebActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        activity.startActivity(intent);
    }

    public static void launch(Context activity, String planId, String solutionId,String chapterNodeId, String courseId) {
        Intent intent = new Intent(activity, Survey2WebActivity.class);
        String courseUrl = getUrl(courseId);
        // Example: planId "5", solutionId "7", chapterNodeId "9" append
        // "&plan_id=5&solution_id=7&course_id=&chap_id=&chap_node_id=9"; the course and chapter
        // slots stay empty.
        String paramsUrl = courseUrl + String.format(planUrlFormat, planId, solutionId, "", "", chapterNodeId);
        intent.putExtra("url", paramsUrl);
        intent.putExtra("id", courseId);
        intent.putExtra("planId", planId);
        intent.putExtra("solutionId", solutionId);
        activity.startActivity(intent);
    }

    /**
     * 答题完毕
     */
    @JavascriptInterface
    public void result() {
        // Runs on the thread that calls into JavaScript, so the event is posted to the UI handler.
        FLog.d("Survey2WebActivity", "Survey has done");
        ThreadPool.getUIHandler().post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                try {
                    EventManager eventManager = (EventManager) appRuntime.getManager(4);
                    Intent intent = getIntent();
                    String courseId = intent.getStringExtra("id");
                    String planId = intent.getStringExtra("planId");
                    String solutionId = intent.getStringExtra("solutionId");
                    // Launches without plan extras leave planId and solutionId null, so
                    // Long.valueOf throws and the catch stops the event from firing.
                    eventManager.fireCourseFinish(Long.valueOf(planId), Long.valueOf(solutionId), Long.valueOf(courseId));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * ticket
     */
    @JavascriptInterface
    public void getAppTicket() {
        // Read on the calling thread; only the page call is posted to the UI handler, because
        // loadUrl must run there.
        final String ticket = PrefsHelper.getInstance().getGlobalString("ticket");
        ThreadPool.getUIHandler().post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                loadUrl("javascript:setAppTicket('" + ticket + "')");
            }
        });
    }

    /**
     * Matches any URL containing one of the three survey paths, whatever the scheme; null gives
     * false.
     */
    public static boolean isSurveyUrl(String url){
        return url != null && (url.contains("hybrid.lan.example/survey/index.html") || url.contains("hybrid.portal.elearn.example/survey/index.html")||url.contains("hybrid.elearn.example/survey/index.html"));
    }
}

package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.EventManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes an exam, or reviews one attempt, in the H5 exam page. The page reports the result through
 * result(json); the exam is then finished for the whole app and the result goes back to the
 * caller (ExamDetailActivity shows it in its score panel).
 */
public class ExamWebActivity extends BaseWebViewActivity {

    static final int REQUEST_EXAM = 1;

    private static final String PAGE_URL = "file:///android_asset/html/module/exam/index.html";

    public static void launch(Activity activity, String planId, String solutionId, String examId, String recordId, boolean review) {
        Intent intent = new Intent(activity, ExamWebActivity.class);
        intent.putExtra("plan_id", planId);
        intent.putExtra("solution_id", solutionId);
        intent.putExtra("exam_id", examId);
        intent.putExtra("record_id", recordId);
        intent.putExtra("review", review);
        activity.startActivityForResult(intent, REQUEST_EXAM);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getBooleanExtra("review", false) ? R.string.exam_review : R.string.exam);
    }

    @Override
    public void initUrl() {
        super.initUrl();
        url = PAGE_URL;
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
        Intent intent = getIntent();
        JSONObject page = new JSONObject();
        try {
            page.put("plan_id", intent.getStringExtra("plan_id"));
            page.put("solution_id", intent.getStringExtra("solution_id"));
            page.put("quiz_id", intent.getStringExtra("exam_id"));
            page.put("record_id", intent.getStringExtra("record_id"));
            page.put("review", intent.getBooleanExtra("review", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loadUrl("javascript:initPage('" + page.toString() + "')");
    }

    /**
     * Called by the page, off the UI thread, with the ExamResult JSON of the submitted exam.
     */
    @JavascriptInterface
    public void result(final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                ((EventManager) appRuntime.getManager(4)).fireExamFinish(intent.getStringExtra("plan_id"),
                        intent.getStringExtra("solution_id"), intent.getStringExtra("exam_id"));
                setResult(RESULT_OK, new Intent().putExtra("result", json));
                finish();
            }
        });
    }

    @JavascriptInterface
    public void quit() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }
}

/*
 * Opens a web page that shows study tracking, loaded from a local asset page, with the base web
 * activity handling the page itself.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;

public class StudyTraceActivity extends BaseWebViewActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.text_study_track);
    }

    /**
     * Called by the base class to set the page to load and the base address handed to the page.
     */
    @Override
    public void initUrl() {
        url = "file:///android_asset/html/module/train/rank/index.html";
        html5Address = AppConfig.defaultConfigUrl;
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {

    }

    public static void launch(Context activity) {
        Intent intent = new Intent(activity, StudyTraceActivity.class);
        activity.startActivity(intent);
    }
}

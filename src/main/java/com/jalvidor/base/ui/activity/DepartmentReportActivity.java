package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.PrefsHelper;

/**
 * The learning report of the user's department, a page of the server opened with the user's
 * ticket (as MyReportWebActivity does for the user's own report).
 */
public class DepartmentReportActivity extends BaseWebViewActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, DepartmentReportActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.department_report);
        showProgress();
    }

    @Override
    public void initUrl() {
        super.initUrl();
        url = AppConfig.baseUrl + "report/department?ticket=" + PrefsHelper.getInstance().getGlobalString("ticket");
    }

    @Override
    public void onPageFinishedEvent(WebView view, String url) {
        dismissProgress();
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page history before it leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

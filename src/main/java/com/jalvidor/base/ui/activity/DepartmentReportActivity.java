package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.jalvidor.base.R;

/**
 * The learning report of the user's department, a page of the server opened with the user's
 * ticket (as MyReportWebActivity does for the user's own report).
 */
public class DepartmentReportActivity extends InfoCollectActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, DepartmentReportActivity.class));
    }

    @Override
    protected int titleId() {
        return R.string.department_report;
    }

    @Override
    protected String page() {
        return "report/department";
    }
}

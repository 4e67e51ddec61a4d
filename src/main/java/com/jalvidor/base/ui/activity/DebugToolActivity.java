package com.jalvidor.base.ui.activity;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;

/**
 * Tools for builds that are not released (debuggable): the push messages and the log export.
 */
public class DebugToolActivity extends TitlebarActivity implements View.OnClickListener {

    /**
     * True in a debuggable build; then the "me" tab offers this screen and received push messages
     * are logged for it.
     */
    public static boolean isDebugEnabled() {
        return (ElnApplication.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_tool);
        setTitle(R.string.debug_tool);
        findViewById(R.id.tv_push_message).setOnClickListener(this);
        findViewById(R.id.tv_log_export).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_push_message:
                JPushMessageActivity.start(this);
                break;
            case R.id.tv_log_export:
                LogExportActivity.start(this);
                break;
            default:
                break;
        }
    }
}

package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.util.PrefsHelper;

/**
 * Lets an external quiz app use the signed-in account: the app opens this screen (the discover tab
 * hands it the class name), and on "allow" gets the ticket and tenant back as its result. Without a
 * stored login the user signs in first; the login screen then opens this screen again.
 */
public class QuizAuthorizeActivity extends TitlebarActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, QuizAuthorizeActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!AppRuntime2.isLoggedIn()) {
            LoginActivity.start(this, false, true);
            finish();
            return;
        }
        setContentView(R.layout.activity_quiz_authorize);
        setTitle(R.string.quiz_authorize);
        // the account of the last login, which loads no user info when it leads here
        ((TextView) findViewById(R.id.tv_authorize_message)).setText(getString(R.string.quiz_authorize_message,
                getCallerLabel(), PrefsHelper.getInstance().getGlobalString("account")));
        findViewById(R.id.btn_authorize_allow).setOnClickListener(this);
        findViewById(R.id.btn_authorize_cancel).setOnClickListener(this);
    }

    /**
     * The name of the app that asked, when it asked for a result; else the generic word.
     */
    private CharSequence getCallerLabel() {
        String caller = getCallingPackage();
        if (caller != null) {
            PackageManager pm = getPackageManager();
            try {
                return pm.getApplicationLabel(pm.getApplicationInfo(caller, 0));
            } catch (PackageManager.NameNotFoundException e) {
                return caller;
            }
        }
        return getString(R.string.quiz_authorize_caller);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_authorize_allow) {
            Intent data = new Intent();
            data.putExtra("ticket", PrefsHelper.getInstance().getGlobalString("ticket"));
            data.putExtra("tenant", PrefsHelper.getInstance().getGlobalString("tenantCode"));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}

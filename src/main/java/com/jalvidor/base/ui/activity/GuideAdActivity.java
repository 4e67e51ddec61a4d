package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.manager.JPushMessageProtocol;

/**
 * The splash screen the app starts with. After a moment it opens the home screen when a login is
 * stored, and replays there a push notice opened meanwhile; otherwise it opens the login screen.
 */
public class GuideAdActivity extends BaseActivity {

    private static final long SPLASH_TIME = 1500;

    private final Handler handler = new Handler();
    private final Runnable openNext = new Runnable() {
        @Override
        public void run() {
            openNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_ad);
        handler.postDelayed(openNext, SPLASH_TIME);
    }

    private void openNext() {
        if (AppRuntime2.isLoggedIn()) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            ((JPushMessageProtocol) appRuntime.getManager(6)).flushPendingMessage(this);
        } else {
            LoginActivity.start(this, true, false);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(openNext);
        super.onDestroy();
    }
}

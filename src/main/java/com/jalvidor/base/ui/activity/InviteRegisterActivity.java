/*
 * Shows a share text given by start and, when the button is tapped, hands it to the system share
 * chooser with the app name as subject. onCreate reads both extras once into fields that onClick
 * reads later, so start is the expected way in. Launched without them, both fields are null.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * Shares an invitation (the settings' invite to register, or a course node) through the apps the
 * system offers for text.
 */
public class InviteRegisterActivity extends TitlebarActivity implements View.OnClickListener {

    private String appName;
    private String shareContent;

    /**
     * These extra keys must match the ones onCreate reads, or the screen gets null for both
     * values.
     */
    public static void start(Activity activity, String appName, String shareContent) {
        Intent intent = new Intent(activity, InviteRegisterActivity.class);
        intent.putExtra("appName", appName);
        intent.putExtra("shareContent", shareContent);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_register);
        setTitle(R.string.invite_register);
        appName = getIntent().getStringExtra("appName");
        shareContent = getIntent().getStringExtra("shareContent");
        ((TextView) findViewById(R.id.tv_share_content)).setText(shareContent);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, shareContent);
        // createChooser makes the system ask each time which app receives the text, and the invite
        // string is the chooser's title.
        startActivity(Intent.createChooser(send, getString(R.string.invite_register)));
    }
}

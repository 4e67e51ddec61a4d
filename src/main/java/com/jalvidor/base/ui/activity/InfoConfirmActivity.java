/*
 * Collects a prize winner's delivery details in three text fields and sends them to
 * AccountManager.recordLotteryComment, together with the activity id and key passed to start.
 * onClick checks the fields, disables the confirm button and sends the request. recordListener is
 * registered for the screen's lifetime; it closes the screen after a success and enables the
 * button again after a failure.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.lib.util.ToastUtil;

/**
 * The winner of a lottery prize gives the name, phone and address the prize goes to; they are
 * recorded with the prize's key.
 */
public class InfoConfirmActivity extends TitlebarActivity implements View.OnClickListener {

    private int activityId;
    private String key;

    public static void start(Context context, int activityId, String key) {
        Intent intent = new Intent(context, InfoConfirmActivity.class);
        intent.putExtra("activity_id", activityId);
        intent.putExtra("key", key);
        context.startActivity(intent);
    }

    private final ApiResponseObserver recordListener = new ApiResponseObserver() {
        @Override
        public void onCommentRecorded(boolean success) {
            if (success) {
                ToastUtil.showToast(InfoConfirmActivity.this, R.string.info_confirm_done);
                finish();
            } else {
                // Enabled again so the user can correct the details and send once more.
                findViewById(R.id.btn_confirm).setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_confirm);
        setTitle(R.string.info_confirm_title);
        // A missing activity_id extra reads as 0.
        activityId = getIntent().getIntExtra("activity_id", 0);
        key = getIntent().getStringExtra("key");
        findViewById(R.id.btn_confirm).setOnClickListener(this);
        appRuntime.addObserver(recordListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(recordListener);
    }

    @Override
    public void onClick(View v) {
        String name = ((EditText) findViewById(R.id.et_name)).getText().toString().trim();
        String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString().trim();
        String address = ((EditText) findViewById(R.id.et_address)).getText().toString().trim();
        // Each field is trimmed first, so a field that holds only spaces counts as empty and
        // nothing is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address)) {
            ToastUtil.showToast(this, R.string.info_confirm_empty);
            return;
        }
        // Disabled so a second tap cannot send the record again while the request is pending; the
        // three values are then sent as one string joined by single spaces, in the form "name
        // phone address".
        v.setEnabled(false);
        ((AccountManager) appRuntime.getManager(1)).recordLotteryComment(activityId, key, name + " " + phone + " " + address);
    }
}

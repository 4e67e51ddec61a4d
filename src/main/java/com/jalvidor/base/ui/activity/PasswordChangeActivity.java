/*
 * Screen that asks for the old password and a new one typed twice, checks them locally and, if
 * they pass, asks the account manager to change the password. Two observers are added to
 * appRuntime in onCreate and removed in onDestroy, and they carry the results back. A successful
 * change shows a notice and calls register on the login manager under a logging-out progress
 * dialog, and the logout result then calls BaseActivity.finishAll. Skipping, by the underlined
 * link or the back key, requests user info instead, and a successful reply opens HomeActivity in a
 * fresh task.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.AccountObserver;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;

public class PasswordChangeActivity extends TitlebarActivity {
    private EditText oldPasswordEt;        //旧密码输入框
    private EditText newPasswordEt;        //新密码输入框
    private EditText confirmPasswordEt;    //确定密码框
    private View submitButton;        //提交
    private TextView ignoreTextView;    //忽略

    /**
     * Starts the screen with a plain intent and no flags, so the caller's task is kept.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PasswordChangeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_layout);
        setTitle(R.string.change_origin_pwd);
        // With the left title button hidden, the screen is left only through a submit or a skip.
        leftButton.setVisibility(View.GONE);

        initViews();

        // Both observers stay registered for the activity's whole life and must be removed in
        // onDestroy, or appRuntime would keep calling into a destroyed screen.
        appRuntime.addObserver(resultCallback);
        appRuntime.addObserver(userInfoCallback);
    }

    /**
     * Receives the logout result that follows a successful password change, and ignores whether it
     * succeeded.
     */
    private AccountObserver resultCallback = new AccountObserver() {

        @Override
        public void onLogoutResult(boolean result) {
            dismissProgress();
            BaseActivity.finishAll();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(resultCallback);
        appRuntime.removeObserver(userInfoCallback);
    }

    /**
     * Handles the two replies this screen can trigger: the user info requested by a skip, and the
     * result of changePassword.
     */
    private ApiResponseObserver userInfoCallback = new ApiResponseObserver() {
        @Override
        public void onLoginInfo(boolean success, UserSession object) {
            dismissProgress();
            if (success) {
                Intent intent = new Intent(self, HomeActivity.class);
                // NEW_TASK together with CLEAR_TASK removes this screen and the rest of the
                // current task, so back from HomeActivity does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                self.startActivity(intent);
            } else {
                ToastUtil.showLongToast(self, R.string.get_user_info_fail);
            }
        }

        @Override
        public void onPasswordChanged(boolean success) {
            if (success) {
                ToastUtil.showToast(self, self.getString(R.string.password_modify_success_then_login));
                // The request dialog is dismissed before the logging-out dialog is shown, so only
                // one dialog is visible at a time.
                dismissProgress();
                showProgress(getString(R.string.logouting));
                LoginManager mLoginManager = (LoginManager) appRuntime.getManager(0);
                mLoginManager.register();
            } else {
                dismissProgress();
            }
        }
    };

    /**
     * 控件初始化
     */
    private void initViews() {
        oldPasswordEt = (EditText) findViewById(R.id.password_layout_old_ET);
        newPasswordEt = (EditText) findViewById(R.id.password_layout_newPW_ET);
        confirmPasswordEt = (EditText) findViewById(R.id.password_layout_confirmPW_ET);
        ignoreTextView = (TextView) findViewById(R.id.tvIgnore);
        ignoreTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        submitButton = findViewById(R.id.password_layout_btn);
        submitButton.setOnClickListener(clickListener);
        ignoreTextView.setOnClickListener(clickListener);
    }

    /**
     * Shared by the submit button and the ignore link, which are told apart by view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Hides the soft keyboard first, so a following toast or progress dialog is not
            // covered.
            closeInputMethod(PasswordChangeActivity.this);
            int id = v.getId();
            if (id == R.id.password_layout_btn) {

                String oldPassWord = oldPasswordEt.getText().toString().trim();
                String newPassWord = newPasswordEt.getText().toString().trim();
                String confirmPassWord = confirmPasswordEt.getText().toString().trim();

                // Only the first failing check shows a toast. For example, old "a", new "b" and an
                // empty confirm field give the repeat prompt, not the mismatch message.
                if (TextUtils.isEmpty(oldPassWord)) {
                    ToastUtil.showToast(self, self.getString(R.string.please_input_old_password));
                } else if (TextUtils.isEmpty(newPassWord)) {
                    ToastUtil.showToast(self, self.getString(R.string.input_new_pwd));
                } else if (TextUtils.isEmpty(confirmPassWord)) {
                    ToastUtil.showToast(self, self.getString(R.string.input_new_pwd_repeat));
                } else if (!newPassWord.equals(confirmPassWord)) {
                    ToastUtil.showToast(self, self.getString(R.string.password_twice_not_same));
                } else if (oldPassWord.equals(newPassWord)) {
                    ToastUtil.showToast(self, self.getString(R.string.password_same_with_old));
                } else {
                    showProgress(self.getString(R.string.requesting_data));
                    // The checks above use trimmed text, but the request sends the raw field text,
                    // including any surrounding spaces.
                    String oldPwd = oldPasswordEt.getText().toString();
                    String newPWd = newPasswordEt.getText().toString();

                    AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
                    mAccountManager.changePassword(oldPwd, newPWd);

                }

            } else if (id == R.id.tvIgnore) {
                skipPasswordChange();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // super is not called, so the back key skips the change the same way the ignore link does.
        skipPasswordChange();
    }

    /**
     * 跳过修改密码
     */
    public void skipPasswordChange() {
        // The progress dialog opens before the network check, and the userInfoCallback reply
        // dismisses it.
        showProgress(getString(R.string.xlistview_header_hint_loading));
        boolean isnetworconnect = NetworkUtil.isNetworkConnected(self);
        if (isnetworconnect) {
            AccountManager mAccountManager = (AccountManager) appRuntime.getManager(1);
            mAccountManager.requestUserInfo();
        } else {
            appRuntime.handleNoNetwork(PasswordChangeActivity.this);
        }
    }
}

/*
 * Runs password recovery in one container view and swaps fragments as the server answers.
 * BindPhoneNumberFragment calls submitPhone to request an SMS code of type CODE_TYPE_FIND_PASSWORD
 * and calls submitPhoneAndCode to verify it; both calls send the same tenantCode. accountCallback
 * is registered in onCreate and removed in onDestroy. A failed code request resets the fragment's
 * countdown, a successful check swaps in ChangePwdFragment, and a successful password change shows
 * a toast and closes the screen.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountObserver;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.ui.fragment.BindPhoneNumberFragment;
import com.jalvidor.base.ui.fragment.ChangePwdFragment;
import com.jalvidor.lib.util.ToastUtil;

/**
 * Finds a forgotten password in two steps: the bound phone number and the code sent to it
 * (BindPhoneNumberFragment, LoginManager.findPwdByMobile, which keeps a ticket for the change),
 * then the new password (ChangePwdFragment). Afterwards the user signs in again.
 */
public class ForgetPwdActivity extends TitlebarActivity implements BindPhoneNumberFragment.BindPhoneCallback {

    /**
     * The kind of SMS code asked for: 2 signs in, 3 finds the password.
     */
    private static final int CODE_TYPE_FIND_PASSWORD = 3;

    /**
     * Sent with both the code request and the verification, so the two steps name the same tenant.
     */
    private String tenantCode = "NWU";
    private BindPhoneNumberFragment phoneFragment;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ForgetPwdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.forget_password);
        appRuntime.addObserver(accountCallback);
        // Kept in a field so that a failed code request can reset this fragment's countdown.
        phoneFragment = new BindPhoneNumberFragment();
        fragmentManager.beginTransaction().replace(R.id.fl_fragment_host, phoneFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(accountCallback);
    }

    @Override
    public void submitPhone(String value) {
        ((LoginManager) appRuntime.getManager(0)).getDynamicCode(CODE_TYPE_FIND_PASSWORD, tenantCode, value);
    }

    @Override
    public void submitPhoneAndCode(String value, String code) {
        ((LoginManager) appRuntime.getManager(0)).findPwdByMobile(tenantCode, value, code);
    }

    private AccountObserver accountCallback = new AccountObserver() {
        @Override
        public void onDynamicCodeResult(boolean result) {
            if (result) {
                ToastUtil.showToast(self, R.string.dynamic_send);
            } else if (phoneFragment.isAdded()) {
                phoneFragment.resetCountdown();
            }
        }

        @Override
        public void onFindPwdResult(boolean result) {
            // isFinishing skips the swap once the screen is closing; commitAllowingStateLoss lets
            // the swap go through even when the result arrives after the state was saved.
            if (result && !isFinishing()) {
                fragmentManager.beginTransaction().replace(R.id.fl_fragment_host, new ChangePwdFragment())
                        .commitAllowingStateLoss();
            }
        }

        @Override
        public void onChangePasswordResult(boolean result) {
            if (result) {
                ToastUtil.showToast(self, R.string.password_modify_success_then_login);
                finish();
            }
        }
    };
}

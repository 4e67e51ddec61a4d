/*
 * Signs a user in with a phone number and a six-digit SMS code. The send-code button asks the
 * LoginManager for a code and then counts down on the UI handler, staying disabled until the
 * countdown task resets it. The submit button validates the inputs and starts a login of type 2.
 * The result comes back in onBindResult, which opens the host's conflict dialog on success and
 * always re-enables submit. While the tenantCode field is non-empty, the tenant row is hidden and
 * that field supplies the tenant; back returns to the account login, and detaching stops any
 * running countdown.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.ui.activity.LoginActivity;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.RegexValidateUtil;
import com.jalvidor.lib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class LoginByBindPhoneCodeFragment extends BaseFragment implements View.OnClickListener {

    private InputMethodManager imm;
    private String tenantCode = "NWU";
    private LinearLayout tenantLayout = null;
    private EditText tenantEdit = null;
    private EditText phoneEdit = null;
    private EditText codeEdit = null;
    private Button sendCodeButton = null;
    private Button submitButton = null;
    /**
     * Seconds left on the send-code button; resetCountdown sets it back to 59.
     */
    private int countdown = 59;
    /**
     * Each tick shows the current value and then decrements it. Starting from 59, the button shows
     * 59s one second after the click, then 58s and so on. The tick that shows 1s leaves countdown
     * at 0 and calls resetCountdown, so that label is replaced at once and the button is
     * re-enabled 59 seconds after the click.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            sendCodeButton.setText(countdown + "s");
            countdown--;
            if (countdown == 0) {
                resetCountdown();
            } else {
                ThreadPool.getUIHandler().postDelayed(this, 1000);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_login_by_bind_phone, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initViews(View contentView) {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        submitButton = (Button) contentView.findViewById(R.id.sign_btn);
        sendCodeButton = (Button) contentView.findViewById(R.id.send_dynamic_code_btn);
        tenantEdit = (EditText) contentView.findViewById(R.id.tenant_edittext);
        phoneEdit = (EditText) contentView.findViewById(R.id.phone_num_edittext);
        codeEdit = (EditText) contentView.findViewById(R.id.dynamic_code_edittext);
        tenantLayout = (LinearLayout) contentView.findViewById(R.id.ll_tenant);

        submitButton.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);

        // With a non-empty tenantCode field the tenant row is hidden, and every request below uses
        // the field instead of the text box.
        if (!TextUtils.isEmpty(tenantCode)) {
            // 隐藏租户编号这一行
            tenantLayout.setVisibility(View.GONE);
        }

        UserSession userSession = UserSession.getInstance(getActivity());
        if (userSession != null) {
            // This local tenantCode shadows the field; the saved "SHARE_Tenant" value only
            // pre-fills the tenant text box.
            String tenantCode = PrefsHelper.getInstance().getGlobalString("SHARE_Tenant");
            if (!TextUtils.isEmpty(tenantCode)) {
                tenantEdit.setText(tenantCode);
                tenantEdit.setSelection(tenantCode.length());
            }
        }

    }

    @Override
    public void onClick(View view) {
        if (view == sendCodeButton) {
            String tenantCodeNumber = tenantEdit.getText().toString();
            // The field overrides the tenant box whenever it is non-empty, as in the submit branch
            // below.
            if (!TextUtils.isEmpty(tenantCode)) {
                tenantCodeNumber = tenantCode;
            }
            String phoneNumber = phoneEdit.getText().toString();
            if (checkPhoneInput(tenantCodeNumber, phoneNumber)) {
                ((LoginManager) appRuntime.getManager(0)).getDynamicCode(
                        2, tenantCodeNumber, phoneNumber);
                // Disabling the button blocks repeat requests. The first tick is posted one second
                // later, and resetCountdown re-enables the button.
                sendCodeButton.setEnabled(false);
                ThreadPool.getUIHandler().postDelayed(countdownTask, 1000);
            }
        } else if (view == submitButton) {
            String tenantCodeNumber = "";
            if (!TextUtils.isEmpty(tenantCode)) {
                tenantCodeNumber = tenantCode;
            } else {
                tenantCodeNumber = tenantEdit.getText().toString();
            }
            String phoneNumber = phoneEdit.getText().toString();
            String phoneCode = codeEdit.getText().toString();
            if (checkSubmitInput(tenantCodeNumber, phoneNumber, phoneCode)) {
                MobclickAgent.onEvent(getActivity(), "10001"); // 登录
                // Hidden only after validation passes, so on an input error the keyboard stays up
                // while focus moves to the bad field.
                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                // Stays disabled until onBindResult re-enables it.
                submitButton.setEnabled(false);
                ((LoginActivity) mActivity).setProgressVisible(true);
                LoginManager loginManager = (LoginManager) appRuntime.getManager(0);
                // Type 2 matches the type used for getDynamicCode and for showConflictDialog in
                // onBindResult. The SMS code goes in the password position, and an empty captcha
                // code is sent.
                loginManager.login(2, tenantCodeNumber.trim(), phoneNumber, phoneCode,
                        false, "");
            }
        }
    }

    /**
     * Removing pending callbacks first stops any queued tick, so a reset in mid-countdown leaves
     * no tick running to keep decrementing the value.
     */
    public void resetCountdown() {
        ThreadPool.getUIHandler().removeCallbacks(countdownTask);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setText(getString(R.string.send_dynamic_code));
        countdown = 59;
    }

    /**
     * Checks the tenant, then a non-empty phone number, then RegexValidateUtil's mobile-number
     * format; the first failure shows a toast and moves focus to that field.
     */
    private boolean checkPhoneInput(String tenantCodeNumber, String phoneNumber) {
        if (TextUtils.isEmpty(tenantCodeNumber)) {
            ToastUtil.showToast(mActivity, R.string.please_input_tenant_id);
            tenantEdit.requestFocus();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(getActivity(), R.string.input_phone_number_info);
            phoneEdit.requestFocus();
        } else if (!RegexValidateUtil.checkMobileNumber(phoneNumber)) {
            ToastUtil.showToast(getActivity(), R.string.phone_number_error_retry);
            phoneEdit.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    private boolean checkSubmitInput(String tenantCodeNumber, String phoneNumber, String phoneCode) {
        if (TextUtils.isEmpty(tenantCodeNumber)) {
            ToastUtil.showToast(getActivity(), R.string.please_input_tenant_id);
            tenantEdit.requestFocus();
        } else if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.showToast(getActivity(), R.string.input_phone_number_info);
            phoneEdit.requestFocus();
        } else if (!RegexValidateUtil.checkMobileNumber(phoneNumber)) {
            ToastUtil.showToast(getActivity(), R.string.phone_number_error_retry);
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(phoneCode)) {
            ToastUtil.showToast(getActivity(), R.string.input_dynamic_code);
            codeEdit.requestFocus();
        } else if (!phoneCode.matches("[0-9]{6}")) {
            ToastUtil.showToast(getActivity(), R.string.dynamic_error_retry);
            codeEdit.requestFocus();
        } else {
            return true;
        }
        return false;
    }

    public void onBindResult(boolean success) {
        if (success) {
            String tenantCodeNumber = "";
            if (!TextUtils.isEmpty(tenantCode)) {
                tenantCodeNumber = tenantCode;
            } else {
                tenantCodeNumber = tenantEdit.getText().toString();
            }
            String phoneNumber = phoneEdit.getText().toString();
            String loginCode = codeEdit.getText().toString();
            ((LoginActivity) mActivity).showConflictDialog(2, phoneNumber, loginCode,
                    tenantCodeNumber, "");
        }
        // Re-enabled whether or not the login succeeded.
        submitButton.setEnabled(true);
    }

    /**
     * Back switches LoginActivity to the account login type and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        ((LoginActivity) mActivity).switchLoginType(LoginActivity.LoginType.LOGIN);
        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops the countdown when the fragment detaches, so no tick runs against its views
        // afterwards.
        resetCountdown();
    }
}

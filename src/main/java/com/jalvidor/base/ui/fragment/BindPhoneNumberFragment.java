/*
 * Collects a phone number and a verification code, checks them locally, and passes them to the
 * delegate. A click on the send button checks the number, calls submitPhone, disables the button
 * and starts a countdown that shows the remaining seconds on it. resetCountdown stops that
 * countdown and restores the button. A click on the bind button checks both fields, calls
 * submitPhoneAndCode and hides the soft keyboard. onCreate creates the handler and onCreateView
 * binds the views, and every click path and every reset depends on both having run.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.lib.util.RegexValidateUtil;
import com.jalvidor.lib.util.ToastUtil;

public class BindPhoneNumberFragment extends BaseFragment<BindPhoneNumberFragment.BindPhoneCallback> implements View.OnClickListener {
    private EditText phoneEdit = null;
    private EditText codeEdit = null;
    private Button sendCodeBtn = null;
    private Button bindBtn = null;

    public interface BindPhoneCallback {
        /**
         * 提交手机号
         *
         * @param value 手机号码
         */
        public void submitPhone(String value);

        /**
         * 提交手机号和验证码
         *
         * @param value 手机号码
         * @param code  验证码
         */
        public void submitPhoneAndCode(String value, String code);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler() with no arguments binds to the Looper of the thread running onCreate, which is
        // the main thread, so the countdown task can touch the button directly.
        countdownHandler = new CountdownHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_bind_phone_number, container, false);
        bindViews(mainView);
        return mainView;
    }

    private void bindViews(View mainView) {
        phoneEdit = (EditText) mainView.findViewById(R.id.input_mobilenum_edittext);
        codeEdit = (EditText) mainView.findViewById(R.id.input_verificationcode_edittext);
        sendCodeBtn = (Button) mainView.findViewById(R.id.send_verificationcode_btn);
        sendCodeBtn.setOnClickListener(this);
        bindBtn = (Button) mainView.findViewById(R.id.bind_unbind_btn);
        bindBtn.setOnClickListener(this);
    }

    /**
     * Starts at 59. Each tick shows the current value and then decrements it. The tick that shows
     * "1s" brings the value to 0 and calls resetCountdown in the same run, so the send-code text
     * comes back about 59 seconds after the click.
     */
    private int countdownSeconds = 59;
    private CountdownHandler countdownHandler = null;
    /**
     * Reposts itself every 1000 ms through countdownHandler. Only reaching 0 or removeCallbacks in
     * resetCountdown stops the chain.
     */
    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            sendCodeBtn.setText(countdownSeconds + "s");
            countdownSeconds--;
            if (countdownSeconds == 0) {
                resetCountdown();
            } else {
                countdownHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Adds no message handling of its own; it exists only to post and cancel countdownTask.
     */
    private class CountdownHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    }

    /**
     * Cancels any pending tick, re-enables the button, restores its label and sets the counter
     * back to 59 so the next send starts a full countdown. It needs bound views and an attached
     * activity for the string lookup.
     */
    public void resetCountdown() {
        if (countdownHandler != null) {
            countdownHandler.removeCallbacks(countdownTask);
        }
        sendCodeBtn.setEnabled(true);
        sendCodeBtn.setText(getActivity().getResources().getString(R.string.send_identify_code));
        countdownSeconds = 59;
    }

    /**
     * Clears both fields; the views must already be bound.
     */
    public void clearInputs() {
        codeEdit.setText("");
        phoneEdit.setText("");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the pending countdown so no tick runs after the fragment leaves its activity.
        resetCountdown();
    }

    @Override
    public void onClick(View view) {
        // Matches the clicked view by reference against the two bound buttons.
        if (view == sendCodeBtn) {
            String phoneNum = phoneEdit.getText().toString();
            if (checkPhone(phoneNum)) {
                //发送手机号码
                mDelegate.submitPhone(phoneNum);
                // Disabling the button blocks a second request while the countdown runs. The first
                // tick is posted 1 s later.
                sendCodeBtn.setEnabled(false);
                countdownHandler.postDelayed(countdownTask, 1000L);
            }
        } else if (view == bindBtn) {
            String phoneNum = phoneEdit.getText().toString();
            String code = codeEdit.getText().toString();
            if (checkPhoneAndCode(phoneNum, code)) {
                mDelegate.submitPhoneAndCode(phoneNum,code);
                // peekDecorView returns null when no decor view exists yet, and in that case the
                // keyboard is left alone.
                View view1 = getActivity().getWindow().peekDecorView();
                if (view1 != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view1.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * An empty number gets the "please input" toast. Any other value that fails the mobile-number
     * pattern gets the "number error" toast. Both failures move focus back to the phone field and
     * return false.
     */
    private boolean checkPhone(String phoneNum) {
        boolean result = false;
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.please_input_phone));
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(phoneNum) || !RegexValidateUtil.checkMobileNumber(phoneNum)) {
            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.phone_number_error_retry));
            phoneEdit.requestFocus();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Checks fields in order and stops at the first failure, which shows a toast and focuses the
     * field at fault. The code must be exactly six ASCII digits, because matches tests the whole
     * string: "123456" passes, while "12345" and "1234567" fail.
     */
    private boolean checkPhoneAndCode(String phoneNum, String verificationCode) {
        boolean result = false;
        if (TextUtils.isEmpty(phoneNum)) {
            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.please_input_phone));
            phoneEdit.requestFocus();
        } else if (!RegexValidateUtil.checkMobileNumber(phoneNum)) {
            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.phone_number_error_retry));
            phoneEdit.requestFocus();
        } else if (TextUtils.isEmpty(verificationCode)) {
            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.please_input_dynamic_code));
            codeEdit.requestFocus();
        } else if (!verificationCode.matches("[0-9]{6}")) {
            ToastUtil.showToast(getActivity(), mActivity.getString(R.string.error_code));
            codeEdit.requestFocus();
        } else {
            result = true;
        }
        return result;
    }
}

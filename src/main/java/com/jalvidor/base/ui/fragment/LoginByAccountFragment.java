/*
 * Signs a user in with tenant, account and password, and offers phone-based login types through an
 * action sheet. While the tenantCode field is non-empty, the tenant row is hidden and that field,
 * not the tenant text box, supplies the tenant for login, captcha, registration and the
 * tenant-info request. Login goes through the LoginManager, and the outcome comes back in
 * onLoginResult with the server's failure count. Once that count reaches codeThreshold, a captcha
 * row is shown and its code is sent with later logins. onTenantConfigLoaded shows the register
 * link only when the tenant allows self-registration.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.BaseResponse;
import com.jalvidor.base.common.ActionSheet;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.TenantInfoEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.activity.ForgetPwdActivity;
import com.jalvidor.base.ui.activity.LoginActivity;
import com.jalvidor.base.ui.activity.RegisterActivity;
import com.jalvidor.lib.util.FrescoUtil;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class LoginByAccountFragment extends BaseFragment {

    private EditText accountEdit;
    private EditText passwordEdit;
    private InputMethodManager imm;
    private String tenantCode = "NWU";
    private LinearLayout codeLayout;
    private EditText tenantEdit;
    private TextView registerText;
    private EditText identifyCodeEdit;
    private SimpleDraweeView captchaImage;
    private Button loginButton;
    private TextView forgetPwdText = null;
    private TextView dynamicCodeText = null;
    private View dividerView;
    /**
     * Built lazily on the first click of the dynamic-code link and then reused; each click builds
     * and shows a fresh sheet from it.
     */
    private ActionSheet.Builder actionSheet = null;
    /**
     * Last failure count reported by onLoginResult; it is compared with codeThreshold to decide
     * whether the captcha code is shown and sent.
     */
    private int failCount;
    private final int codeThreshold = 5;
    /**
     * Tenant recorded by updateTenant and passed to RegisterActivity; it stays empty when
     * tenantCode is empty.
     */
    private String currentTenant = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login_by_account, container, false);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the keyboard reappears whenever the user returns to this
        // screen.
        showKeyboardDelayed(getActivity(), tenantEdit);
    }

    private void showKeyboardDelayed(final Context context, final View focusView) {
        // Focus is requested first so that showSoftInput targets a view that already holds focus.
        focusView.requestFocus();
        final Timer timer = new Timer();
        // The keyboard is shown from a Timer thread 300 ms after focus is requested. Each resume
        // creates a new Timer, which ends once it has run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(focusView, 0);
                timer.cancel();
            }
        }, 300);
    }

    private void initViews(View contentView) {
        // Kept so the keyboard can be hidden when the login button is pressed.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        accountEdit = (EditText) contentView.findViewById(R.id.account_edittext);
        passwordEdit = (EditText) contentView.findViewById(R.id.password_edittext);
        tenantEdit = (EditText) contentView.findViewById(R.id.tenant_edittext);
        loginButton = (Button) contentView.findViewById(R.id.sign_btn);
        loginButton.setOnClickListener(submitListener);
        codeLayout = (LinearLayout) contentView.findViewById(R.id.ll_login_code);
        dividerView = contentView.findViewById(R.id.view_divider);
        identifyCodeEdit = (EditText) contentView.findViewById(R.id.identify_code_edittext);
        captchaImage = (SimpleDraweeView) contentView.findViewById(R.id.iv_identify);
        captchaImage.setOnClickListener(submitListener);
        registerText = (TextView) contentView.findViewById(R.id.tv_register);
        registerText.setOnClickListener(submitListener);
        forgetPwdText = (TextView) contentView.findViewById(R.id.forget_pwd_text);
        dynamicCodeText = (TextView) contentView.findViewById(R.id.dynamic_code_text);
        forgetPwdText.setOnClickListener(forgetPwdListener);
        dynamicCodeText.setOnClickListener(dynamicCodeListener);

        if (!TextUtils.isEmpty(tenantCode)) {
            // 隐藏租户编号这一行
            contentView.findViewById(R.id.ll_tenant).setVisibility(View.GONE);
            // The "hm" tenant gets no forgot-password link, and the action sheet below likewise
            // limits it to phone-password login.
            if (tenantCode.equals("hm")) {
                forgetPwdText.setVisibility(View.GONE);
            }
        }

        UserSession userSession = UserSession.getInstance(getActivity());
        if (userSession != null) {
            // The account box is pre-filled from the session's account_code.
            String accountName = userSession.account_code;
            accountEdit.setText(accountName);
            // This local tenantCode shadows the field. The stored "SHARE_Tenant" value only fills
            // the tenant text box and doesn't change which tenant is used while the field is set.
            String tenantCode = PrefsHelper.getInstance().getGlobalString("SHARE_Tenant");
            if (!TextUtils.isEmpty(tenantCode)) {
                tenantEdit.setText(tenantCode);
                // Places the cursor after the pre-filled text.
                tenantEdit.setSelection(tenantCode.length());
            }
        }
        updateTenant();
    }

    private void updateTenant() {
        currentTenant = "";
        // Tenant info is requested only for a non-empty tenant; otherwise currentTenant stays
        // empty and no request is made.
        if (!TextUtils.isEmpty(tenantCode)) {
            currentTenant = tenantCode;
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.getTenantInfo(currentTenant);
        }
    }

    public void onTenantConfigLoaded(BaseResponse<TenantInfoEn> responseBody) {
        // A null response hides the register link, and so does a response whose
        // hasOpenSelfRegister flag is false.
        if (responseBody != null && responseBody.data.hasOpenSelfRegister) {
            registerText.setVisibility(View.VISIBLE);
        } else {
            registerText.setVisibility(View.GONE);
        }
    }

    private View.OnClickListener forgetPwdListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ForgetPwdActivity.launch(getActivity());
        }
    };

    private View.OnClickListener dynamicCodeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (actionSheet == null) {
                actionSheet = new ActionSheet.Builder(getActivity(), getActivity().getSupportFragmentManager());
                actionSheet.setCancelButtonTitle(R.string.close);
                // For "hm" only the phone-password option is offered, so index 0 is the only
                // other-button index that can come back; other tenants get phone-password at 0 and
                // phone-code at 1.
                if (tenantCode.equals("hm")) {
                    actionSheet.setOtherButtonTitles(new String[] { getString(R.string.login_by_phone_pwd) });
                } else {
                    actionSheet.setOtherButtonTitles(getString(R.string.login_by_phone_pwd), getString(R.string.login_by_phone_code));
                }
                actionSheet.setCancelableOnTouchOutside(false);

                actionSheet.setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Index 0 maps to phone-password login and any other index to phone-code
                        // login, and the chosen type is passed to the host LoginActivity's
                        // switchLoginType.
                        LoginActivity.LoginType loginType = index == 0 ? LoginActivity.LoginType.LoginByPhonePwd
                                : LoginActivity.LoginType.LoginByPhoneCode;
                        ((LoginActivity) mActivity).switchLoginType(loginType);
                    }
                });
            }
            actionSheet.build().show(getActivity().getSupportFragmentManager());
        }
    };

    private View.OnClickListener submitListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves the login button, the captcha image and the register link, told
            // apart by view id.
            switch (v.getId()) {
                case R.id.sign_btn:
                    MobclickAgent.onEvent(getActivity(), "10001"); // 登录
                    // The keyboard is hidden before validation, so it closes even when a toast
                    // reports missing input.
                    imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
                    // The account is trimmed here and the tenant is trimmed when passed to login,
                    // while the password is sent exactly as typed.
                    String accountName = accountEdit.getText().toString().trim();
                    String password = passwordEdit.getText().toString();
                    String tenant = "";
                    if (!TextUtils.isEmpty(tenantCode)) {
                        tenant = tenantCode;
                    } else {
                        tenant = tenantEdit.getText().toString();
                    }
                    if (checkLoginInput(tenant, accountName, password)) {
                        // The button stays disabled until onLoginResult re-enables it, which
                        // blocks a second submit while one is in flight.
                        loginButton.setEnabled(false);
                        String dynamicCode = "";
                        // The captcha code is sent only once failCount has reached 5; with
                        // failCount 4, an empty code goes out even if the box has text.
                        if (failCount >= codeThreshold) {
                            dynamicCode = identifyCodeEdit.getText().toString().trim();
                        }
                        ((LoginActivity) mActivity).setProgressVisible(true);
                        LoginManager loginManager = (LoginManager) appRuntime
                                .getManager(0);
                        // Login is requested with type 0, the same value passed to
                        // showConflictDialog after a successful result.
                        loginManager.login(0, tenant.trim(), accountName, password,
                                false, dynamicCode);
                    }
                    break;
                case R.id.iv_identify:
                    // Tapping the captcha image loads a new captcha.
                    refreshCaptcha();
                    break;
                case R.id.tv_register:
                    RegisterActivity.launch(getActivity(), currentTenant);
                    break;
                default:
                    break;
            }
        }
    };

    public void refreshCaptcha() {
        String tenant = "";
        if (!TextUtils.isEmpty(tenantCode)) {
            tenant = tenantCode;
        } else {
            tenant = tenantEdit.getText().toString();
        }
        String accountName = accountEdit.getText().toString().trim();
        // The captcha request carries tenant and account in its query string, so each tenant and
        // account pair has its own URL.
        String url = AppConfig.baseUrl + "certification/center/checkCode?tenant_code=" + tenant + "&user_code="
                + accountName;
        // The URL is the same on every refresh for a given tenant and account, so its cached image
        // is evicted first to make setImageURI fetch a new one.
        FrescoUtil.evict(url);
        captchaImage.setImageURI(Uri.parse(url));
    }

    private boolean checkLoginInput(String tenantCode, String accountName, String password) {
        // Checks run in the order tenant, account, password; only the first missing field gets a
        // toast, and any of them returns false.
        if (TextUtils.isEmpty(tenantCode)) {
            ToastUtil.showToast(getActivity(), R.string.please_input_tenant_id);
        } else if (TextUtils.isEmpty(accountName)) {
            ToastUtil.showToast(getActivity(), R.string.please_input_account);
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getActivity(), R.string.please_input_password);
        } else {
            return true;
        }
        return false;
    }

    public void onLoginResult(boolean success, int failCount) {
        // Stored first so later logins use the server's count when deciding whether to send the
        // captcha code.
        this.failCount = failCount;
        if (success) {
            String tenant = "";
            if (!TextUtils.isEmpty(tenantCode)) {
                tenant = tenantCode;
            } else {
                tenant = tenantEdit.getText().toString();
            }
            String phoneNumber = accountEdit.getText().toString();
            String thirdPwd = passwordEdit.getText().toString();
            String dynamicCode = "";
            // codeLayout's visibility still reflects the previous result here, because
            // updateCodeVisibility only runs after this block.
            if (codeLayout.getVisibility() == View.VISIBLE) {
                dynamicCode = identifyCodeEdit.getText().toString().trim();
            }
            ((LoginActivity) mActivity).showConflictDialog(0, phoneNumber, thirdPwd,
                    tenant, dynamicCode);
        }
        // Re-enabled on success and failure alike, undoing the disable from the login click.
        loginButton.setEnabled(true);
        updateCodeVisibility(failCount, success);
    }

    public void updateCodeVisibility(int failCount, boolean success) {
        // For example, failCount 5 after a failed attempt shows the captcha row and divider and
        // loads a fresh captcha. FailCount 5 with success shows the row without reloading, and
        // failCount 4 hides the row.
        if (failCount >= codeThreshold) {
            codeLayout.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            if (!success) {
                refreshCaptcha();
            }
        } else {
            codeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the whole host activity and reports the press as handled.
        getActivity().finish();
        return true;
    }

}

/*
 * Collects a tenant, phone number and password, checks them in a fixed order, and passes a valid
 * set to the login manager while disabling the sign button and turning on the activity's progress
 * indicator. The tenant is the fixedTenant constant whenever that is non-empty; then the tenant
 * row is hidden and its field is ignored. Otherwise the tenant is read from that field. The host
 * must be a LoginActivity, which is cast for progress, the conflict dialog and back navigation,
 * and which must call onLoginFinished after each attempt so the button is enabled again.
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
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.ui.activity.LoginActivity;
import com.jalvidor.lib.util.RegexValidateUtil;
import com.jalvidor.lib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class LoginByBindPhonePwdFragment extends BaseFragment implements View.OnClickListener {


    private LinearLayout tenantLayout = null;
    private EditText tenantEdit = null;
    private EditText phoneEdit = null;
    private EditText passwordEdit = null;
    private Button signButton = null;
    private TextView statusMessageView;
    private InputMethodManager imm;
    /**
     * A non-empty value hides the tenant row in initViews and replaces any typed tenant in onClick
     * and onLoginFinished.
     */
    private String fixedTenant = "NWU";    //企业标识

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_login_by_bind_phone_pwd, container, false);
        initViews(contentView);
        return contentView;
    }

    private void initViews(View contentView) {
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        tenantEdit = (EditText) contentView.findViewById(R.id.tenant_edittext);
        phoneEdit = (EditText) contentView.findViewById(R.id.phone_num_edittext);
        passwordEdit = (EditText) contentView.findViewById(R.id.password_edittext);
        signButton = (Button) contentView.findViewById(R.id.sign_btn);
        phoneEdit.setHint(R.string.input_phone_number);
        tenantLayout = (LinearLayout) contentView.findViewById(R.id.ll_tenant);

        signButton.setOnClickListener(this);

        statusMessageView = (TextView) contentView.findViewById(R.id.login_status_message);
        if (!TextUtils.isEmpty(fixedTenant)) {
            tenantLayout.setVisibility(View.GONE);
        }

        // Prefills the tenant field from the globally stored tenant only when a session object
        // exists; the field is visible only while fixedTenant is empty.
        if (UserSession.getInstance(getActivity()) != null) {
            String tenantStr = PrefsHelper.getInstance().getGlobalString("SHARE_Tenant");
            if (!TextUtils.isEmpty(tenantStr)) {
                tenantEdit.setText(tenantStr);
                tenantEdit.setSelection(tenantStr.length());
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == signButton) {
            String tenantStr = "";
            if (!TextUtils.isEmpty(fixedTenant)) {
                tenantStr = fixedTenant;
            } else {
                tenantStr = tenantEdit.getText().toString();
            }
            String phone = phoneEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            // On failure validateInput has already shown a toast and focused the offending field,
            // so nothing else happens here.
            if (validateInput(tenantStr, phone, password)) {

                MobclickAgent.onEvent(getActivity(), "10001");

                imm.hideSoftInputFromWindow(phoneEdit.getWindowToken(), 0);
                // Stays disabled until onLoginFinished re-enables it, which blocks a second submit
                // while this attempt is pending.
                signButton.setEnabled(false);
                ((LoginActivity) mActivity).setProgressVisible(true);

                LoginManager loginManager = (LoginManager) appRuntime.getManager(0);
                // Only the tenant is trimmed; phone and password are passed exactly as typed.
                loginManager.login(1, tenantStr.trim(), phone, password, false, "");
            }
        }
    }

    /**
     * Checks run in the order tenant, phone present, phone format, password, and stop at the first
     * failure, so a click shows at most one toast; e.g. an empty phone and an empty password
     * together report only the phone.
     */
    private boolean validateInput(String tenant, String phone, String password) {
        boolean result = true;
        if (tenant == null || tenant.equals("")) {
            result = false;
            ToastUtil.showToast(getActivity(), R.string.please_input_tenant_id);
            tenantEdit.requestFocus();
        } else if (TextUtils.isEmpty(phone)) {
            result = false;
            ToastUtil.showToast(getActivity(), R.string.input_phone_number_info);
            phoneEdit.requestFocus();
        } else if (!RegexValidateUtil.checkMobileNumber(phone)) {
            result = false;
            ToastUtil.showToast(getActivity(), R.string.phone_number_error_retry);
            phoneEdit.requestFocus();
        } else if (password == null || password.equals("")) {
            result = false;
            ToastUtil.showToast(getActivity(), R.string.please_input_password);
            passwordEdit.requestFocus();
        }
        return result;
    }

    /**
     * On failure the current field values are handed to the activity's conflict dialog, with the
     * fixed tenant taking priority as in onClick; in both cases the sign button is enabled again.
     */
    public void onLoginFinished(boolean failed) {
        if (failed) {
            String tenantStr = "";
            if (!TextUtils.isEmpty(fixedTenant)) {
                tenantStr = fixedTenant;
            } else {
                tenantStr = tenantEdit.getText().toString();
            }
            String phone = phoneEdit.getText().toString();
            String password = passwordEdit.getText().toString();

            ((LoginActivity) mActivity).showConflictDialog(1, phone, password, tenantStr, "");
        }
        signButton.setEnabled(true);
    }

    /**
     * Switches the activity to its LOGIN type and returns true to mark the back press as handled
     * here.
     */
    @Override
    public boolean onBackPressed() {
        ((LoginActivity) mActivity).switchLoginType(LoginActivity.LoginType.LOGIN);
        return true;
    }
}

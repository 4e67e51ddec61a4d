/*
 * Runs tenant self-registration as a two-step flow inside one fragment container.
 * BindPhoneNumberFragment calls submitPhone to have a register code sent, then submitPhoneAndCode,
 * whose phone and code are kept in fields while IdentifyFragment replaces it. onNameSubmitted
 * sends tenant code, phone, code and name in one request. Two observers carry the answers back: a
 * failed code send restarts the phone step's countdown, and a registration that got through closes
 * the screen.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.TenantRegisterEn;
import com.jalvidor.base.manager.AccountObserver;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.fragment.BindPhoneNumberFragment;
import com.jalvidor.base.ui.fragment.IdentifyFragment;
import com.jalvidor.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Self-registration with a tenant that allows it, in two steps: the phone number and the code sent
 * to it (BindPhoneNumberFragment), then the user's real name (IdentifyFragment). The three go to
 * the server together; afterwards the user signs in.
 */
public class RegisterActivity extends TitlebarActivity implements BindPhoneNumberFragment.BindPhoneCallback,
        IdentifyFragment.NameSubmitListener {

    /**
     * The kind of SMS code asked for: 1 registers, 2 signs in.
     */
    private static final int CODE_TYPE_REGISTER = 1;

    private String tenantCode;
    /**
     * phone and code are set only by submitPhoneAndCode and read by onNameSubmitted, which always
     * follows it because IdentifyFragment is shown nowhere else.
     */
    private String phone;
    private String code;
    private BindPhoneNumberFragment phoneFragment;

    public static void launch(Context context, String tenantCode) {
        Intent intent = new Intent(context, RegisterActivity.class);
        intent.putExtra("tenant_code", tenantCode);
        context.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        tenantCode = intent.getStringExtra("tenant_code");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_host);
        setTitle(R.string.register);
        // Both observers are registered here and removed in onDestroy, so answers reach this
        // screen only while it exists.
        appRuntime.addObserver(codeCallback);
        appRuntime.addObserver(registerCallback);
        phoneFragment = new BindPhoneNumberFragment();
        fragmentManager.beginTransaction().replace(R.id.fl_fragment_host, phoneFragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(codeCallback);
        appRuntime.removeObserver(registerCallback);
    }

    @Override
    public void submitPhone(String value) {
        ((LoginManager) appRuntime.getManager(0)).getDynamicCode(CODE_TYPE_REGISTER, tenantCode, value);
    }

    @Override
    public void submitPhoneAndCode(String value, String code) {
        this.phone = value;
        this.code = code;
        fragmentManager.beginTransaction().replace(R.id.fl_fragment_host, new IdentifyFragment()).commit();
    }

    @Override
    public void onNameSubmitted(String name) {
        Map<String, String> fields = new HashMap<>();
        fields.put("tenant_code", tenantCode);
        fields.put("mobile_phone", phone);
        fields.put("valid_code", code);
        fields.put("name", name);
        // The progress shown here is dismissed by registerCallback whether or not the request got
        // through.
        showProgress();
        ((QaManager) appRuntime.getManager(3)).registerTenantUser(fields);
    }

    private AccountObserver codeCallback = new AccountObserver() {
        @Override
        public void onDynamicCodeResult(boolean result) {
            if (result) {
                ToastUtil.showToast(self, R.string.dynamic_send);
            } else if (phoneFragment.isAdded()) {
                phoneFragment.resetCountdown();
            }
        }
    };

    private ResponseDispatcher registerCallback = new ResponseDispatcher() {
        @Override
        public void onTenantRegistered(boolean hasInternet, ApiResponse<TenantRegisterEn> data) {
            dismissProgress();
            // Without a connection only the progress goes; the name step stays on screen so the
            // user can submit again.
            if (hasInternet) {
                ToastUtil.showToast(self, R.string.register_success);
                finish();
            }
        }
    };
}

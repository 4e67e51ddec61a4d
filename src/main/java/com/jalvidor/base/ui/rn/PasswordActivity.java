/*
 * React Native screen for changing the password. It has the base activity load the
 * "modify_password" module and, while it is alive, listens on appRuntime for the result. On
 * success it shows a toast and calls register on the LoginManager taken from appRuntime.
 */
package com.jalvidor.base.ui.rn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.lib.util.ToastUtil;

public class PasswordActivity extends ElnReactBaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is added after super.onCreate and removed in onDestroy before super, so it
        // is registered only for the life of this activity.
        appRuntime.addObserver(modifyListener);
    }

    @Override
    protected String getModuleType() {
        return "modify_password";
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(modifyListener);
        super.onDestroy();
    }

    private ApiResponseObserver modifyListener = new ApiResponseObserver() {
        @Override
        public void onPasswordChanged(boolean isSuccess) {
            // A failed change shows nothing here. Only success shows a toast and calls register.
            if (isSuccess) {
                ToastUtil.showToast(self, self.getString(R.string.password_modify_success_then_login));
                ((LoginManager) appRuntime.getManager(0)).register();
            }
        }
    };
}

/*
 * Dispatches account results to typed callbacks, picking one by comparing the action string with
 * the endpoint paths declared in AccountApi. Every callback is empty by default, so a subclass
 * overrides only those it needs; deliveryByManager returns {0} unless a subclass has set
 * deliveryTypes first.
 */
package com.jalvidor.base.manager;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.LoginInfo;
import com.jalvidor.base.ui.entity.DataNumEn;
import com.jalvidor.lib.core.BusinessObserver;

public abstract class AccountObserver implements BusinessObserver {
    /**
     * Null until first read; a subclass that assigns its own array before deliveryByManager runs
     * keeps it, otherwise it becomes {0}.
     */
    protected int[] deliveryTypes;

    @Override
    public int[] deliveryByManager() {
        if (deliveryTypes == null) {
            deliveryTypes = new int[]{0};
        }
        return deliveryTypes;
    }

    @Override
    public void onResponse(boolean success, final String action, Object object) {
        // Actions matching none of these paths fall through with no callback; the four boolean
        // callbacks get only the success flag and drop the payload.
        if("getDynamicCode".equals(action)) {
            onDynamicCodeResult(success);
        } else if("certification/center/login".equals(action)) {
            // On success the payload is read as ApiResponse<LoginInfo>, and on failure as
            // ApiResponse<DataNumEn>. The sender must post the matching type in each case.
            if (success) {
                final ApiResponse<LoginInfo> result = (ApiResponse<LoginInfo>) object;
                onLoginSuccess(result);
            } else {
                final ApiResponse<DataNumEn> result = (ApiResponse<DataNumEn>) object;
                onLoginFailure(result);
            }
        } else if("findPwdByMobile".equals(action)) {
            onFindPwdResult(success);
        } else if("account/changePassByBindedPhone".equals(action)) {
            onChangePasswordResult(success);
        } else if("certification/center/logout".equals(action)) {
            onLogoutResult(success);
        }
    }

    public void onDynamicCodeResult(boolean result) {
    }

    public void onLoginSuccess(ApiResponse<LoginInfo> result) {
    }

    public void onLoginFailure(ApiResponse<DataNumEn> result) {
    }

    public void onFindPwdResult(boolean result) {
    }

    public void onChangePasswordResult(boolean result) {
    }

    public void onLogoutResult(boolean result) {
    }
}

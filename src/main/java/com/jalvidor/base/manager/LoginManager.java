/*
 * Drives the account session against the login API. Each public method builds a request, enqueues
 * it through an ApiCallback and reports the outcome to this manager's observers under a fixed
 * action string. A successful login writes the ticket, tenant id and related keys to global
 * preferences, where HeaderInterceptor picks them up for later requests. logout and clearSession
 * undo that and tear down downloads, notifications, the badge count and the runtime. register
 * attaches logoutObserver to the manager at index 1, and ApiCallback's 403 handling also enters
 * logout through the manager at index 0.
 */
package com.jalvidor.base.manager;

import android.text.TextUtils;

import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.db.model.SessionLength;
import com.jalvidor.base.common.entity.LoginInfo;
import com.jalvidor.base.common.util.AppUsageTracker;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.UpdateUploadData;
import com.jalvidor.base.http.ApiCallback;
import com.jalvidor.base.http.RequestFactory;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.ui.activity.LoginActivity;
import com.jalvidor.base.ui.entity.DataNumEn;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.core.AppRuntime;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.EnvironmentUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class LoginManager extends BusinessManager {

    /**
     * Used by clearSession and logoutObserver; logout's runtime parameter is a separate reference,
     * used only for onDestroy.
     */
    private AppRuntime2 runtime;
    /**
     * Kept so that login's onError can convert the error body with the same converter chain.
     */
    private Retrofit retrofit;
    private AccountApi loginApi;

    public LoginManager(AppRuntime2 runtime) {
        this.runtime = runtime;
        retrofit = RequestFactory.createRetrofit(AppConfig.baseUrl);
        loginApi = retrofit.create(AccountApi.class);
    }

    /**
     * 获取动态验证码
     *
     * @param flag        类型
     * @param tenant_code 公司代号
     * @param phoneNum    手机号
     */
    public void getDynamicCode(int flag, final String tenant_code, String phoneNum) {
        // The flag goes out as a decimal string under type, and observers of getDynamicCode get
        // NULL_2 whatever the outcome.
        Map<String, String> params = new HashMap<>();
        params.put("mobile_phone", phoneNum);
        params.put("type", Integer.toString(flag));
        params.put("tenant_code", tenant_code);

        Call<Void> call = loginApi.requestDynamicCode(params);
        call.enqueue(new ApiCallback<Void>() {

            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int httpCode) {
                notifyObserver(true, "getDynamicCode", NULL_2);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int httpCode) {
                notifyObserver(false, "getDynamicCode", NULL_2);
            }
        });
    }

    public void login(final int flag, final String tenant_code, final String account, final String password, boolean override, String alias) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", Integer.toString(flag));
        params.put("user_name", account);
        params.put("password", password);
        params.put("tenant_code", tenant_code);
        // override is sent as the text true or false.
        params.put("skip_duplicate_entries", Boolean.toString(override));
        //设备唯一标识
        params.put("device_code", EnvironmentUtils.getDeviceId());
        // code is sent only for a non-empty alias; null and empty both leave it out.
        if (!TextUtils.isEmpty(alias)) {
            params.put("code", alias);
        }

        FLog.d("LoginProtocol", "start login:type=" + flag + "tenant=" + tenant_code + " user=" + account + " force=" + override);

        // Created before the call and captured by the callback; its flag carries the requested
        // login type into failure notifications.
        final ApiResponse errorResponse = new ApiResponse<>();
        errorResponse.flag = flag;
        final ApiResponse<LoginInfo> observerResponse = new ApiResponse<LoginInfo>();
        Call<LoginInfo> call = loginApi.login(params);
        call.enqueue(new ApiCallback<LoginInfo>() {
            @Override
            public void onSuccess(Call<LoginInfo> call, Response<LoginInfo> response, int httpCode) {
                LoginInfo loginInfo = response.body();

                // Preferences are committed before observers run, so a request made from an
                // observer already carries the new ticket and tenantId headers.
                PrefsHelper.getInstance()
                        .putGlobalString("ticket", loginInfo.ticket)
                        .putGlobalString("tenantId", loginInfo.tenantId)
                        .putGlobalString("alias", loginInfo.alias)
                        .putGlobalString("tenantCode", tenant_code)
                        .putGlobalBoolean("key_isOnline", true)
                        .putGlobalString("SHARE_Tenant", tenant_code)
                        .putGlobalString("nameAndtenant", account + tenant_code)
                        .putGlobalString("account", account)
                        .commit();

                FLog.d("LoginProtocol", "login success");

                // Success observers read flag: 1 when the server asks for a password change,
                // otherwise 0, with data left unset.
                if (loginInfo.needToChangePwd) {
                    observerResponse.flag = 1L;
                } else {
                    observerResponse.flag = 0L;
                }
                notifyObserver(true, "certification/center/login", observerResponse);

                FLog.requestLogConfig();
            }

            @Override
            public void onError(Call<LoginInfo> call, Throwable t, Response<LoginInfo> response, int httpCode) {
                DataNumEn dataNumEn = null;
                try {
                    // A transport failure gives a null response and leaves data null. An HTTP
                    // error body is still readable here because handleHttpError logged a clone of
                    // its buffer. An IOException during conversion is printed, and the failure is
                    // still notified.
                    dataNumEn = response == null ? null : (DataNumEn) retrofit.responseBodyConverter(DataNumEn.class, DataNumEn.class.getAnnotations()).convert(response.errorBody());
                    errorResponse.data = dataNumEn;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                notifyObserver(false, "certification/center/login", errorResponse);
            }
        });
    }

    // 找回密码
    public void findPwdByMobile(String tenantCode, String phoneNumber, String code) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("tenant_code", tenantCode);
        params.put("mobile_phone", phoneNumber);
        params.put("valid_code", code);

        Call<Map<String, String>> call = loginApi.findPasswordByMobile(tenantCode, phoneNumber, code);
        call.enqueue(new ApiCallback<Map<String, String>>() {
            @Override
            public void onSuccess(Call<Map<String, String>> call, Response<Map<String, String>> response, int httpCode) {
                Map<String, String> map = response.body();
                // tenantId and ticket are taken from the returned map and stored like a login's,
                // but the online flag is not set.
                String tenantId = map.get("tenantId");
                String ticket = map.get("ticket");

                // 记录 ticket和 tenantId
                PrefsHelper.getInstance().putGlobalString("ticket", ticket)
                        .putGlobalString("tenantId", tenantId)
                        .putGlobalString("tenantCode", tenantCode)
                        .commit();

                notifyObserver(true, "findPwdByMobile", NULL_2);
            }

            @Override
            public void onError(Call<Map<String, String>> call, Throwable t, Response<Map<String, String>> response, int httpCode) {
                notifyObserver(false, "findPwdByMobile", NULL_2);
            }
        });
    }

    public void changePassByBindedPhone(final String newPwd) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("new_pass", newPwd);

        Call<Void> call = loginApi.changePasswordByPhone(params);
        // Only success is reported: on failure no observer is notified, and the only feedback is
        // ApiCallback's default toast.
        call.enqueue(new ApiCallback<Void>() {
            @Override
            public void onSuccess(Call<Void> call, Response<Void> response, int httpCode) {
                notifyObserver(true, "account/changePassByBindedPhone", NULL_2);
            }

            @Override
            public void onError(Call<Void> call, Throwable t, Response<Void> response, int httpCode) {

            }
        });
    }

    /**
     * Attaches logoutObserver so that the next upload-data update triggers a logout. Without an
     * open usage interval (a first login knows no user yet) an empty upload brings that update.
     */
    public void register() {
        ((AccountManager) runtime.getManager(1)).addObserver(logoutObserver);
        if (AppUsageTracker.isTracking()) {
            AppUsageTracker.sendNotInUse(false);
        } else {
            ((AccountManager) runtime.getManager(1)).uploadUsageData(new ArrayList<SessionLength>(), null);
        }
    }

    /**
     * Acts on the first upload-data result, whether it succeeded or not, and then detaches itself,
     * so it logs out at most once per register call.
     */
    private ApiResponseObserver logoutObserver = new ApiResponseObserver() {
        @Override
        public void onLoginStatistics(boolean success, UpdateUploadData taskStatus) {
            if (runtime != null) {
                ((LoginManager) runtime.getManager(0)).logout(runtime, false);
                ((AccountManager) runtime.getManager(1)).removeObserver(logoutObserver);
            }
        }
    };

    public void logout(final AppRuntime runtime, final boolean needToLogin) {
        // Does nothing when no session is active, and in that case no observer is notified.
        if (AppRuntime2.isLoggedIn()) {
            // Toasts are off for this call. Both outcomes clear the session, notify and destroy
            // the runtime in the same order, so a failed server logout still ends the local
            // session.
            loginApi.logout().enqueue(new ApiCallback<Void>(false) {
                @Override
                public void onSuccess(Call<Void> call, Response<Void> response, int httpCode) {
                    clearSession(needToLogin);
                    notifyObserver(true, "certification/center/logout", NULL_2);
                    runtime.onDestroy();
                }

                @Override
                public void onError(Call<Void> call, Throwable t, Response<Void> response, int httpCode) {
                    clearSession(needToLogin);
                    notifyObserver(false, "certification/center/logout", NULL_2);
                    runtime.onDestroy();
                }
            });
        }
    }

    private void clearSession(boolean needToLogin) {
        // Removes tenantId and is_alias_bind and blanks the ticket; the alias, account and tenant
        // code written at login stay in place.
        PrefsHelper.getInstance().putGlobalBoolean("key_isOnline", false)
                .removeGlobal("tenantId")
                .putGlobalString("ticket", "")
                .removeGlobal("is_alias_bind")
                .commit();
        // 暂停所有下载
        DownloadController.getInstance().pauseActiveTasks(false);
        // Active tasks are paused before the controller is released.
        DownloadController.getInstance().release();
        // needToLogin goes to the login screen; ApiCallback's 403 path and logoutObserver both
        // pass false.
        LoginActivity.start(BaseApplication.getInstance(), needToLogin, false);
        ((JPushMessageProtocol) runtime.getManager(6)).clearNotifications();
        ((BadgeManager) runtime.getManager(8)).updateCount(0);

        //注销后 记录一次不使用
        AppUsageTracker.sendNotInUse(false);
        //重置登陆时间...
        runtime.setLoginTime(0);
    }
}

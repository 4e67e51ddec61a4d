/*
 * Adds a fixed set of headers to every request going through the OkHttp chain, reading the login
 * ticket and tenant id from global preferences on each call.
 */
package com.jalvidor.base.http;

import android.text.TextUtils;

import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.device.DeviceUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器
 */
public class HeaderInterceptor implements Interceptor {

    /**
     * Read once when the class loads; later locale changes reach requests only if this field is
     * reassigned.
     */
    public static String locale = EnvironmentUtils.getDisplayLocale();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder()
                .header("Charset", "UTF-8")
                .header("Content-Type", "application/json");
        // Read per request, so the values stored at login apply to the next call.
        builder.header("ticket", PrefsHelper.getInstance().getGlobalString("ticket"));
        builder.header("tenantId", PrefsHelper.getInstance().getGlobalString("tenantId"));
        builder.header("version", "2.7");
        builder.header("tenant_code", "DEMO");
        builder.header("os", "android");
        builder.header("app_version", DeviceUtil.VERSION);
        builder.header("is_saas", TextUtils.isEmpty("DEMO") ? "1" : "0");
        builder.header("locale", locale);
        return chain.proceed(builder.build());
    }

}

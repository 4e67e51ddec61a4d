/*
 * Turns Retrofit's two callbacks into onSuccess and onError. An HTTP 200 goes straight to
 * onSuccess. Any other status first passes through handleHttpError, which buffers and logs the
 * error body, parses it as an ApiError and reacts (logout on 403, toasts otherwise), and then
 * reaches onError. Transport failures toast a network error and call onError with no response and
 * code -1. The showToast flag gates every toast, and the static post helpers forward a payload to
 * a BusinessManager's observers.
 */
package com.jalvidor.base.http;

import android.text.TextUtils;
import android.util.Pair;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.entity.ApiError;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.GsonUtil;
import com.jalvidor.lib.util.StringUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class ApiCallback<T> implements Callback<T> {

    /**
     * Gates every toast in this class; the no-argument constructor turns it on.
     */
    protected boolean showToast = false;
    /**
     * Set to true whenever this class shows a toast; nothing here resets it.
     */
    protected boolean toastShown = false;

    public ApiCallback() {
        this.showToast = true;
    }

    /**
     * @param showToast 是否弹出Toast
     */
    public ApiCallback(boolean showToast) {
        this.showToast = showToast;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int code = response.code();
        FLog.d("DXCallback", "onResponse() url[" + getUrlTag(call) + "]" + code);
        // Only exactly 200 counts as success: a 201 or 204 takes the error path, so
        // handleHttpError runs and then onError gets the response with that code.
        if (code == 200) {
            onSuccess(call, response, code);
        } else {
            handleHttpError(code, response != null ? response.errorBody() : null);
            onError(call, null, response, code);
        }
    }

    /**
     * 处理错误码
     */
    protected void handleHttpError(int httpCode, ResponseBody response) {
        String content = "";
        if (response != null) {
            BufferedSource source = response.source();
            try {
                // Buffers the whole body; a read error is only printed, and whatever bytes arrived
                // are still used.
                source.request(Long.MAX_VALUE); // Buffer the entire body.
            } catch (IOException e) {
                e.printStackTrace();
            }
            Buffer buffer = source.buffer();

            try {
                // Reads from a clone so the buffered bytes stay in the source, and onError
                // implementations can still convert errorBody(), as LoginManager's login does.
                content = buffer.clone().readString(Charset.forName("UTF-8"));
                // The regex turns escaped backslash-n backslash-t pairs in the JSON text into a
                // real newline and tab for the log.
                FLog.d("DXCallback", "noHttpOK() " + content.replaceAll("[\\\\]+n[\\\\]+t", "\n\t"));
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        ApiError error = null;
        try {
            // A body that is not valid JSON leaves error null, so only the 403 and 502 branches
            // can still act.
            error = GsonUtil.fromJson(content, ApiError.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }

        // Status checks come before the parsed body: a 403 logs out through the manager at index 0
        // with needToLogin false, whatever the body says.
        if (httpCode == 403) {// 403错误则直接登出
            AppRuntime2 runtime2 = (AppRuntime2) BaseApplication.getInstance().getAppRuntime();
            ((LoginManager) runtime2.getManager(0)).logout(runtime2, false);
        } else if (httpCode == 502) {
            //针对502的提示
            if (showToast) {
                ToastUtil.showLongToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.error_network) + "(502)");
                toastShown = true;
            }
        } else if (error != null) {
            String msg = error.message;
            // Clears showToast on the instance itself, so the message toast below and any later
            // toast from this callback are skipped.
            if (httpCode == 402 && error.errorCode == 10000) {// 该错误不弹Toast
                showToast = false;
            }
            if (!TextUtils.isEmpty(msg) && showToast) {
                ToastUtil.showToast(BaseApplication.getInstance(), msg);
                toastShown = true;
            }
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // A call with a null throwable skips the toast and the log but still reaches onError with
        // a null response and code -1.
        if (t != null) {
            if (showToast) {
                ToastUtil.showLongToast(BaseApplication.getInstance(), BaseApplication.getInstance().getString(R.string.error_network));
                toastShown = true;
            }
            FLog.d("DXCallback", "onFailure() url[" + getUrlTag(call) + "]" + t.getMessage());
        }

        onError(call, t, null, -1);
    }

    protected String urlTag;

    public final String getUrlTag(Call<T> call) {
        String url;
        // The tag is computed once per instance and cached; after that the call argument is
        // ignored.
        if (urlTag != null) {
            url = urlTag;
        } else {
            String realUrl = call.request().url().toString();
            Pair<String, String> split = AppConfig.splitUrl(realUrl);
            // Joins the two parts returned by AppConfig.splitUrl, with the second shortened by
            // StringUtils.getUrlBodyTag.
            urlTag = split.first + "/" + StringUtils.getUrlBodyTag(split.second); // 优化 减少toString操作
            url = urlTag;
        }
        return url;
    }

    public abstract void onSuccess(Call<T> call, Response<T> response, int code);

    public abstract void onError(Call<T> call, Throwable t, Response<T> response, int code);

    /**
     * Builds what the observers of one action get from an answer's body (null on failure).
     */
    public interface Payload<T> {
        Object from(T body);
    }

    /**
     * Sends a request and has manager post the payload under action, on success and on failure.
     */
    public static <T> void post(Call<T> call, BusinessManager manager, String action, Payload<T> payload) {
        post(call, manager, action, true, payload);
    }

    /**
     * As above; with showToast false a failure shows no toast.
     */
    public static <T> void post(Call<T> call, final BusinessManager manager, final String action, boolean showToast, final Payload<T> payload) {
        // showToast is passed through, so post with false gives a callback that shows no toast.
        call.enqueue(new ApiCallback<T>(showToast) {
            @Override
            public void onSuccess(Call<T> call, Response<T> response, int code) {
                manager.notifyObserver(true, action, payload.from(response.body()));
            }

            @Override
            public void onError(Call<T> call, Throwable t, Response<T> response, int code) {
                // Payload.from gets null on every HTTP error and transport failure, so
                // implementations must accept it.
                manager.notifyObserver(false, action, payload.from(null));
            }
        });
    }
}

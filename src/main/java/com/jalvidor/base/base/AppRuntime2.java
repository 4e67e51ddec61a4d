package com.jalvidor.base.base;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.http.RequestFactory;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.BadgeManager;
import com.jalvidor.base.manager.DownloadManager;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.JPushMessageProtocol;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.HomeActivity;
import com.jalvidor.lib.core.AppRuntime;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.core.BusinessObserver;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's runtime. It owns the managers (0 LoginManager, 1 AccountManager, 2 FocusManager,
 * 3 QaManager, 4 EventManager, 6 JPushMessageProtocol, 7 DownloadManager, 8 BadgeManager), hands
 * them out by id and registers each observer with the managers it names. It also knows the login
 * state, the current activity and whether the app works offline.
 */
public class AppRuntime2 extends AppRuntime {

    /**
     * Set once an activity of the app has resumed; cleared when the app exits.
     */
    private static boolean started = false;
    /**
     * Set when the app goes on without network on the stored login (enterOffline).
     */
    private static boolean offline = false;
    private static String firstUid;

    private final BusinessManager[] managers = new BusinessManager[9];
    private WeakReference<Activity> currentActivity;

    public AppRuntime2() {
        managers[0] = new LoginManager(this);
        managers[1] = new AccountManager(this);
        managers[2] = new FocusManager(this);
        managers[3] = new QaManager(this);
        managers[4] = new EventManager(this);
        managers[6] = new JPushMessageProtocol(this);
        managers[7] = new DownloadManager(this);
        managers[8] = new BadgeManager(this);
    }

    @Override
    public BusinessManager getManager(int id) {
        return managers[id];
    }

    /**
     * Registers the observer with every manager its deliveryByManager() names.
     */
    public void addObserver(BusinessObserver observer) {
        for (int id : observer.deliveryByManager()) {
            getManager(id).addObserver(observer);
        }
    }

    public void removeObserver(BusinessObserver observer) {
        for (int id : observer.deliveryByManager()) {
            getManager(id).removeObserver(observer);
        }
    }

    /**
     * A login is stored: the last login succeeded (global "key_isOnline") and its ticket is kept.
     */
    public static boolean isLoggedIn() {
        PrefsHelper prefs = PrefsHelper.getInstance();
        return prefs.getGlobalBoolean("key_isOnline", false) && !TextUtils.isEmpty(prefs.getGlobalString("ticket"));
    }

    public static boolean isStarted() {
        return started;
    }

    public static boolean isInForeground() {
        Activity activity = ((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).getCurrentActivity();
        return activity instanceof BaseActivity && ((BaseActivity) activity).isResume();
    }

    public static boolean isOffline() {
        return offline;
    }

    public static boolean isNetworkUnavailable() {
        return !NetworkUtil.isNetworkConnected(ElnApplication.getInstance());
    }

    /**
     * The first user this run has seen.
     */
    public static String getFirstUid() {
        if (TextUtils.isEmpty(firstUid)) {
            firstUid = UserSession.getInstance(ElnApplication.getInstance()).user_id;
        }
        return firstUid;
    }

    /**
     * The user this run works for, as log exports name it.
     */
    public static String getRuntimeLabel() {
        return UserSession.getInstance(ElnApplication.getInstance()).user_id;
    }

    /**
     * Nothing here reads the login time or the usage clock (AppUsageTracker keeps the usage), so
     * these two only mark the moments for their callers.
     */
    public void setLoginTime(long loginTime) {
    }

    public void stopUsageTracking() {
    }

    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
        started = true;
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    /**
     * Without network the app goes on offline on the stored login.
     */
    public void handleNoNetwork(Activity activity) {
        ToastUtil.showToast(activity, R.string.error_network);
        enterOffline(activity);
    }

    /**
     * Opens the home screen in offline mode (downloaded courses only) in place of the activity.
     */
    public void enterOffline(Activity activity) {
        offline = true;
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    public void exitApp() {
        BaseActivity.finishAll();
        currentActivity = null;
        started = false;
    }

    /**
     * Requests url for a web page with the user's ticket (the stored one, which the client's
     * HeaderInterceptor sends) and answers the page through
     * EventManager.fireWebCommonResponse under tag. The answer is kept under prefKey, so that
     * without network the page gets the last one.
     */
    public void sendToWeb(final String tag, String url, final String prefKey, String userId, String ticket) {
        final EventManager events = (EventManager) getManager(4);
        Request request = new Request.Builder().url(url).header("userId", userId).build();
        RequestFactory.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                if (response.isSuccessful()) {
                    PrefsHelper.getInstance().putString(prefKey, body).commit();
                    events.fireWebCommonResponse(true, tag, body);
                } else {
                    events.fireWebCommonResponse(false, tag, PrefsHelper.getInstance().getString(prefKey));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                events.fireWebCommonResponse(false, tag, PrefsHelper.getInstance().getString(prefKey));
            }
        });
    }

    /**
     * After a logout: the managers drop what they hold for the user, the offline mode ends.
     */
    @Override
    public void onDestroy() {
        for (BusinessManager manager : managers) {
            if (manager != null) {
                manager.onDestroy();
            }
        }
        offline = false;
    }
}

/*
 * Keeps the application icon badge count in step with the home-screen launcher. updateCount clamps
 * and stores the value and, only when it changed, posts this object as a Runnable to the protocol
 * handler. run resolves the default home package and picks a delivery path by its name: a
 * broadcast through updateBadge for the two com.sec launcher packages, a content-provider call
 * through updateHuaweiBadge for the other listed package, and nothing for any other launcher.
 * Static fields cache the provider probe result and the launcher activity class name across
 * instances.
 */
package com.jalvidor.base.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.lib.core.BusinessManager;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class BadgeManager extends BusinessManager implements Runnable {
    /**
     * Starts at -1 so that the first updateCount call differs from it and schedules a run, because
     * that call's value is clamped to at least 0; this holds unless setCount ran first.
     */
    private int count = -1;
    /**
     * Filled lazily by getHomePackage; it stays null while no home activity resolves, so the
     * lookup is repeated on the next call.
     */
    private String homePackage;
    /**
     * Tri-state cache for the badge provider probe: null means not yet probed, then true or false
     * for the life of the process.
     */
    private static Boolean samsungBadgeSupported = null;

    /**
     * Any non-empty value here is returned by getLauncherClassName without querying the package
     * manager; a successful lookup also stores its result here.
     */
    public static String launcherClassName = "";

    public BadgeManager(AppRuntime2 runtime) {
    }

    /**
     * A negative input is clamped, so -5 becomes 0. An equal value is dropped without posting. run
     * reads the field when it executes, so if the count changes again before then, the run sees
     * the latest value.
     */
    public void updateCount(int count) {
        if (count < 0) {
            count = 0;
        }
        if (this.count != count) {
            this.count = count;
            ThreadPool.getProtocolHandler().post(this);
        }
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Stores the value without scheduling run, so no badge update happens, and a later updateCount
     * with the same value is ignored.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The first call queries the badge provider. A null cursor caches false and returns, and every
     * later call then skips both branches. The cursor serves only as a probe and is closed in
     * finally.
     */
    public static void updateBadge(Context context, int count) {
        Cursor cursor = null;
        try {
            if (samsungBadgeSupported == null) {
                Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");
                cursor = context.getContentResolver().query(CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    samsungBadgeSupported = true;
                } else {
                    samsungBadgeSupported = false;
                    return;
                }
            }
            if (samsungBadgeSupported) {
                String launcherClassName = getLauncherClassName(context);
                if (launcherClassName == null) {
                    return;
                }

                // For 99+
                if (count > 99) {
                    // A count of 150 is sent as 99. Values of 99 or less pass unchanged, including
                    // negatives passed directly to this static method.
                    count = 99;
                }

                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", count);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcherClassName);
                context.sendBroadcast(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Scans activities that answer the main/launcher intent and takes the first one whose package
     * matches this app's package, ignoring case. Returns null when none matches or the query
     * throws; a null result is not cached, so the next call queries again.
     */
    public static String getLauncherClassName(Context context) {
        String className;
        if (!TextUtils.isEmpty(launcherClassName)) {
            className = launcherClassName;
        } else {
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> list = null;
            try {
                list = pm.queryIntentActivities(intent, 0);
                for (ResolveInfo ri : list) {
                    if (ri.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
                        className = ri.activityInfo.name;
                        launcherClassName = className;
                        FLog.d("BadgeMgr", "launch class name=" + className);
                        return className;
                    }
                }
            } catch (Exception e) {
                return null;
            }
            className = null;
        }
        return className;
    }

    /**
     * Asks which activity would handle the home intent with MATCH_DEFAULT_ONLY and keeps its
     * package name; returns null while nothing resolves.
     */
    public String getHomePackage() {
        if (homePackage == null) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            android.content.pm.ResolveInfo info = ElnApplication.getInstance().getPackageManager().resolveActivity(intent, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                homePackage = info.activityInfo.packageName;
            }
        }
        return homePackage;
    }

    @Override
    public void run() {
        homePackage = getHomePackage();
        FLog.d("Badge", "post run,home.pkg=" + homePackage + " count=" + count);
        // Only these package names lead to a badge update; for any other home package, including
        // null, run only logs.
        if ("com.sec.android.app.launcher".equals(homePackage) || "com.sec.android.app.twlauncher".equals(homePackage)) {
            updateBadge(ElnApplication.getInstance(), count);
        } else if ("com.huawei.android.launcher".equals(homePackage)) {
            updateHuaweiBadge(count);
        }
    }

    /**
     * The class name comes from this app's launch intent. When there is no launch intent, the
     * resulting exception is caught and printed, as is any failure of the provider call.
     */
    public static void updateHuaweiBadge(int count) {

        try {
            Context context = ElnApplication.getInstance();
            String launcherClassName = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName();
            Bundle localBundle = new Bundle();
            localBundle.putString("package", context.getPackageName());
            localBundle.putString("class", launcherClassName);
            localBundle.putInt("badgenumber", count);
            Uri huaweiUri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");

            context.getContentResolver().call(huaweiUri, "change_badge", null, localBundle);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels all of this app's notifications before setting the count on the given object; it
     * does not post the notification. Reflection failures are printed and leave the count unset.
     */
    public static void setNotificationBadge(Notification notification, int count){
        try {
            NotificationManager manager = (NotificationManager) ElnApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancelAll();
            setExtraMessageCount(notification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Sets the message count through the notification's hidden extraNotification field
    private static void setExtraMessageCount(Notification notification, int count) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
        // The field is looked up on the runtime class of the notification; when it is absent,
        // NoSuchFieldException reaches the catch in setNotificationBadge.
        Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
        Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
        method.invoke(extraNotification, count);
    }

    /**
     * Compares the home package against six fixed names; a null home package gives false.
     */
    public boolean isMiuiLauncher() {
        String home = getHomePackage();
        return "com.miui.miuilite".equals(home) || "com.miui.home".equals(home)
                || "com.miui.miuihome".equals(home) || "com.miui.miuihome2".equals(home)
                || "com.miui.mihome".equals(home) || "com.miui.mihome2".equals(home);
    }
}

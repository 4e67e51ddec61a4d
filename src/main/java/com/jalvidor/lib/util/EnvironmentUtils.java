/*
 * Keeps one Context set by init and reads the locale, device id, display metrics, status bar
 * height and cache path from it. Every other method uses that context, so init must run before any
 * of them.
 */
package com.jalvidor.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import java.io.File;
import java.util.Locale;

/**
 * Facts about the device and its screen, read once the application calls {@link #init(Context)}.
 */
public final class EnvironmentUtils {

    private static Context context;

    private EnvironmentUtils() {
    }

    public static void init(Context ctx) {
        // The application context is preferred so a passed Activity is not held in the static
        // field; ctx itself is kept when it has none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static String getDisplayLocale() {
        Locale locale = getResources().getConfiguration().locale;
        // Joins language and country with an underscore, e.g. "en_US".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int dip2px(float dip) {
        // Rounds to the nearest pixel, e.g. 10 dip at density 2.75 gives 27.5 + 0.5, which
        // truncates to 28.
        return (int) (dip * getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenMin() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks up the platform's status bar height resource by name, and returns 0 when it is not
        // found.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public static String getExternalCachePath() {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, in which case the
        // internal cache directory is used.
        return (dir != null ? dir : context.getCacheDir()).getAbsolutePath();
    }
}

/*
 * Reports facts about the phone's maker and system from Build fields and from a system property
 * read by reflection. It also reads the app's version name once, when the class is initialized,
 * through BaseApplication's package manager.
 */
package com.jalvidor.lib.util.device;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.jalvidor.lib.base.BaseApplication;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Facts about the device maker and the installed app.
 */
public final class DeviceUtil {

    /**
     * The app's version name, read when this class is first used ("" before the application
     * exists).
     */
    public static final String VERSION = readVersionName();

    private DeviceUtil() {
    }

    public static boolean isMeizu() {
        // Both strings are lower-cased with Locale.US, so the match ignores case in any device
        // locale.
        return maker().contains("meizu") || Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
    }

    public static boolean isMIUI() {
        // A failed lookup returns null, and TextUtils.isEmpty counts null as empty, so such a
        // device reads as not MIUI.
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isOppoOrVivo() {
        String maker = maker();
        return maker.contains("oppo") || maker.contains("vivo");
    }

    private static String maker() {
        // Joining manufacturer and brand lets a match in either one count; for example, "OPPO" and
        // "realme" become "oppo realme".
        return (Build.MANUFACTURER + " " + Build.BRAND).toLowerCase(Locale.US);
    }

    private static String getSystemProperty(String key) {
        try {
            // Reflection is used because SystemProperties is not public SDK. Any failure here
            // yields null.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            Method get = properties.getMethod("get", String.class);
            return (String) get.invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }

    private static String readVersionName() {
        BaseApplication app = BaseApplication.getInstance();
        // VERSION is computed only once, so if this class is first used before the application
        // exists, it stays "".
        if (app == null) {
            return "";
        }
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}

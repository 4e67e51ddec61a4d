package com.jalvidor.lib.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.device.DeviceUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Switches the status bar icons and text between dark and light, on systems that allow it.
 */
public final class StatusbarColorUtils {

    /** Flyme (Meizu) window flag. */
    private static final int TYPE_FLYME = 3000;
    /** MIUI window flag. */
    private static final int TYPE_MIUI = 2000;

    private static final String TAG = "StatusbarColorUtils";

    private StatusbarColorUtils() {
    }

    /**
     * Whether the status bar text can be made dark, so a light title bar may sit under it.
     */
    public static boolean isFixWhiteTextColor() {
        return DeviceUtil.isMeizu() || DeviceUtil.isMIUI() || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Makes the status bar text dark (dark true) or light: the vendor's way for type 3000 (Flyme)
     * or 2000 (MIUI), and with the light status bar flag on Android 6.0+.
     */
    public static void fix(int type, Activity activity, boolean dark) {
        Window window = activity.getWindow();
        try {
            if (type == TYPE_FLYME) {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                meizuFlags.setInt(lp, dark ? value | bit : value & ~bit);
                window.setAttributes(lp);
            } else if (type == TYPE_MIUI) {
                Class<?> params = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                int bit = params.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(params);
                Method setExtraFlags = window.getClass().getMethod("setExtraFlags", int.class, int.class);
                setExtraFlags.invoke(window, dark ? bit : 0, bit);
            }
        } catch (Exception e) {
            FLog.e(TAG, e, "status bar type " + type + " not supported");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(dark ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
}

package com.jalvidor.base.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;

import com.jalvidor.base.R;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.common.Configuration;
import com.jalvidor.lib.util.device.DeviceUtil;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;

/**
 * Server addresses, request headers and local folders. The server address comes from the
 * setting {@code R.string.server_url}; the system property "eln.server" overrides it (the start
 * command and the tests point it at the stand-in server). {@link #init(Context)} runs when the
 * application starts.
 */
public class AppConfig {

    /**
     * Base URL of the REST services; ends in "/".
     */
    public static String baseUrl;
    /**
     * Host of the web pages and of their app_call actions.
     */
    public static String hostAddress;
    public static String PRACTICE_HOST_URL;
    public static String FLAVOR_HTML5_ADDRESS;
    public static String defaultConfigUrl;

    public static void init(Context context) {
        String url = System.getProperty("eln.server", context.getString(R.string.server_url));
        baseUrl = url.endsWith("/") ? url : url + "/";
        hostAddress = baseUrl;
        PRACTICE_HOST_URL = baseUrl;
        FLAVOR_HTML5_ADDRESS = baseUrl;
        defaultConfigUrl = baseUrl;
        LogPaths.init();
    }

    /**
     * Splits a URL into its scheme and host part and the rest, e.g. "http://h:80/a/b?c" gives
     * ("http://h:80", "a/b?c").
     */
    public static Pair<String, String> splitUrl(String url) {
        int hostStart = url.indexOf("://");
        int pathStart = url.indexOf('/', hostStart < 0 ? 0 : hostStart + 3);
        if (pathStart < 0) {
            return new Pair<>(url, "");
        }
        return new Pair<>(url.substring(0, pathStart), url.substring(pathStart + 1));
    }

    public static String getFirstHeaderName() {
        return "Referer";
    }

    public static String getFirstHeaderValue() {
        return hostAddress;
    }

    public static String getSecondHeaderName() {
        return "User-Agent";
    }

    public static String getSecondHeaderValue() {
        return "ELearning/" + DeviceUtil.VERSION + " (Android)";
    }

    /**
     * The distribution channel, from the manifest meta-data UMENG_CHANNEL.
     */
    public static String getChannel() {
        Context context = BaseApplication.getInstance();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.getString("UMENG_CHANNEL") != null) {
                return metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "default";
    }

    public static String getAppLabel() {
        Context context = BaseApplication.getInstance();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString().replace(" ", "");
    }

    /**
     * Local folders under the external storage; every folder path ends in "/".
     */
    public static class LogPaths {
        public static String ROOT_DIR;
        public static String logDir;
        public static String downloadDir;
        /**
         * Folders (absolute paths without the trailing "/") that clearing the cache keeps.
         */
        public static Collection<String> KEPT_DIRS;

        static void init() {
            ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Configuration.baseCacheDir;
            logDir = ROOT_DIR + "log/";
            downloadDir = ROOT_DIR + "download/";
            KEPT_DIRS = Arrays.asList(new File(logDir).getAbsolutePath(), new File(downloadDir).getAbsolutePath());
        }
    }
}

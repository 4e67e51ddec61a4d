/*
 * Base Android application that records itself as a global singleton on creation and sets the
 * shared cache directory from a name each subclass supplies, before environment setup runs.
 */
package com.jalvidor.lib.base;

import android.app.Application;

import com.jalvidor.lib.common.Configuration;
import com.jalvidor.lib.core.AppRuntime;
import com.jalvidor.lib.util.EnvironmentUtils;

public abstract class BaseApplication extends Application {

    private static BaseApplication mInstance = null;

    protected AppRuntime appRuntime;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The subclass name gets a trailing slash, so "App" becomes "App/"; it is set before
        // EnvironmentUtils.init runs.
        Configuration.baseCacheDir = getBaseCacheDirName() + "/";
        EnvironmentUtils.init(this);
    }

    /**
     * Returns null until onCreate has run.
     */
    public static BaseApplication getInstance() {
        return mInstance;
    }


    public AppRuntime getAppRuntime() {
        return appRuntime;
    }

    public abstract String getBaseCacheDirName();
}

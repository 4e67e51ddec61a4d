package com.jalvidor.base.base;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;

import com.facebook.react.ReactInstanceManager;
import com.jalvidor.base.ui.rn.module.ElnReactPackage;

/**
 * React Native for the app's React screens: one ReactInstanceManager for the whole app, running the
 * bundled JavaScript app with the app's native modules and view managers (ElnReactPackage).
 * Developer support is on in debuggable builds only.
 */
public class AppInitializer {
    private static AppInitializer instance;

    private final ReactInstanceManager reactInstanceManager;
    private final boolean useDeveloperSupport;
    private long lastReloadKeyTime;

    private AppInitializer(Application application) {
        useDeveloperSupport = (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(application)
                .setBundleAssetName("index.android.bundle")
                .setJSMainModuleName("index.android")
                .addPackage(new ElnReactPackage())
                .setUseDeveloperSupport(useDeveloperSupport)
                .build();
    }

    /**
     * Makes the React instance on the first call; later calls keep it.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new AppInitializer(ElnApplication.getInstance());
        }
    }

    public static AppInitializer getInstance() {
        init();
        return instance;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    /**
     * With developer support, R pressed twice within 200 ms reloads the JavaScript app, unless a
     * text field has the focus. Returns whether the key was taken.
     */
    public boolean handleKeyUp(int keyCode, Activity activity) {
        if (useDeveloperSupport && keyCode == KeyEvent.KEYCODE_R && !(activity.getCurrentFocus() instanceof EditText)) {
            long now = SystemClock.uptimeMillis();
            if (lastReloadKeyTime != 0 && now - lastReloadKeyTime < 200) {
                lastReloadKeyTime = 0;
                reactInstanceManager.recreateReactContextInBackground();
                return true;
            }
            lastReloadKeyTime = now;
        }
        return false;
    }
}

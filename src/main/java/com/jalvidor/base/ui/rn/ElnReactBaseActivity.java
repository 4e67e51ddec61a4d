/*
 * Hosts a React Native screen inside a native activity. onCreate stacks a status-bar background
 * view above a full-size ReactRootView, then starts the "ELearning" application on the shared
 * ReactInstanceManager from AppInitializer. Subclasses pick the screen by overriding
 * getModuleType, whose value goes into the launch bundle under "type", and can add launch values
 * through getInitialBundle. Lifecycle, back-press and activity-result callbacks are passed on to
 * the manager, which calls back into invokeDefaultOnBackPressed when JavaScript does not use a
 * back press.
 */
package com.jalvidor.base.ui.rn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppInitializer;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

public class ElnReactBaseActivity extends BaseActivity implements DefaultHardwareBackBtnHandler {
    /**
     * One key serves the intent extra, the saved state and the launch property passed to
     * JavaScript.
     */
    private static final String TYPE = "type";

    private String moduleType;

    private ReactInstanceManager reactManager;
    private ReactRootView reactRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The container is vertical so the status-bar background sits above the React view, which
        // fills the rest of the space.
        LinearLayout lnContent = new LinearLayout(this);
        lnContent.setOrientation(LinearLayout.VERTICAL);

        statusBarBackground = LayoutInflater.from(this)
                .inflate(R.layout.transparent_status_bar_bg_view, lnContent, false);
        lnContent.addView(statusBarBackground);

        reactRootView = new ReactRootView(this);
        lnContent.addView(reactRootView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        reactManager = AppInitializer.getInstance().getReactInstanceManager();
        // Subclasses may return null here, so an empty bundle is created to carry the type.
        Bundle bundle = getInitialBundle();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Replaces whatever moduleType held with the subclass value. A null or empty result leaves
        // "type" out of the bundle.
        moduleType = getModuleType();
        if (!TextUtils.isEmpty(moduleType)) {
            bundle.putString(TYPE, moduleType);
        }
        // "ELearning" must match the component name registered on the JavaScript side, or React
        // Native has nothing to mount.
        reactRootView.startReactApplication(reactManager, "ELearning", bundle);
        setContentView(lnContent);
    }

    protected String getModuleType() {
        return null;
    }

    protected Bundle getInitialBundle() {
        return null;
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        super.onResolveIntent(intent);
        moduleType = intent.getStringExtra(TYPE);
    }

    @Override
    protected void onRestoreData(Bundle data) {
        super.onRestoreData(data);
        moduleType = data.getString(TYPE, "");
    }

    @Override
    protected void onSaveData(Bundle data) {
        super.onSaveData(data);
        data.putString(TYPE, moduleType);
    }

    /**
     * React Native calls this when JavaScript leaves a back press unhandled. It goes straight to
     * the superclass, because calling onBackPressed here would hand the press back to the manager
     * again.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (reactManager != null) {
            reactManager.onHostPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (reactManager != null) {
            reactManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onDestroy() {
        // The root view is unmounted before the manager is told the host is gone, and the
        // reference is then nulled.
        super.onDestroy();
        if (reactRootView != null) {
            reactRootView.unmountReactApplication();
            reactRootView = null;
        }
        if (reactManager != null) {
            reactManager.onHostDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (reactManager != null) {
            reactManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (reactManager != null) {
            reactManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens the React developer options
        if (keyCode == KeyEvent.KEYCODE_MENU && reactManager != null) {
            reactManager.showDevOptionsDialog();
        } else if (!AppInitializer.getInstance().handleKeyUp(keyCode, this)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }
}

// Stand-in for the React Native engine: one React instance. It runs no JavaScript. When the first
// root view starts, it makes the React context with the native modules and view managers of its
// packages (plus the UIManager module) and initializes the modules. It passes the host activity's
// lifecycle and activity results on to the context; Back, which no JavaScript takes, goes straight
// to the host's default handling.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final List<ReactPackage> packages;
    private final List<ReactRootView> rootViews = new ArrayList<>();
    private ReactApplicationContext reactContext;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler backBtnHandler;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        this.application = application;
        this.packages = new ArrayList<>(packages);
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    /** The React context, or null before the first root view has started. */
    public ReactApplicationContext getCurrentReactContext() {
        return reactContext;
    }

    public List<ReactRootView> getAttachedRootViews() {
        return new ArrayList<>(rootViews);
    }

    void attachRootView(ReactRootView rootView) {
        rootViews.add(rootView);
        if (reactContext == null) {
            createReactContext();
        }
    }

    void detachRootView(ReactRootView rootView) {
        rootViews.remove(rootView);
    }

    private void createReactContext() {
        ReactApplicationContext context = new ReactApplicationContext(application);
        List<NativeModule> modules = new ArrayList<>();
        List<ViewManager> viewManagers = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
            modules.addAll(reactPackage.createNativeModules(context));
            viewManagers.addAll(reactPackage.createViewManagers(context));
        }
        modules.add(new UIManagerModule(context, viewManagers));
        for (NativeModule module : modules) {
            context.addNativeModule(module);
        }
        if (currentActivity != null) {
            context.onHostResume(currentActivity);
        }
        reactContext = context;
        for (NativeModule module : modules) {
            module.initialize();
        }
    }

    /** Reloads: once a context exists, a new one with new modules takes its place. */
    public void recreateReactContextInBackground() {
        if (reactContext != null) {
            reactContext.onHostDestroy();
            createReactContext();
        }
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        currentActivity = activity;
        backBtnHandler = defaultBackButtonImpl;
        if (reactContext != null) {
            reactContext.onHostResume(activity);
        }
    }

    public void onHostPause(Activity activity) {
    }

    public void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            currentActivity = null;
            backBtnHandler = null;
            if (reactContext != null) {
                reactContext.onHostDestroy();
            }
        }
    }

    public void onBackPressed() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (reactContext != null) {
            reactContext.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** The developer menu needs developer support, which the stand-in does not have. */
    public void showDevOptionsDialog() {
    }
}

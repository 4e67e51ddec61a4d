/*
 * Supplies the React Native host with native modules and one view manager. Every call builds new
 * instances; the modules all get the application context passed in, and the view manager is built
 * without it.
 */
package com.jalvidor.base.ui.rn.module;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's own React modules: "Intent", "NetworkProtocolModule", "ResourceModule" and the view
 * manager "DynImageLayout".
 */
public class ElnReactPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so callers can replace entries but cannot add or
        // remove modules.
        return Arrays.<NativeModule>asList(new IntentModule(reactContext),
                new NetworkProtocolModule(reactContext),
                new ResourceModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // singletonList is immutable and holds exactly one view manager.
        return Collections.<ViewManager>singletonList(new DynImageLayoutManager());
    }
}

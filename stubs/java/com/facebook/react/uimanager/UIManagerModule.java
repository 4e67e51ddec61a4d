// Stand-in for the React Native engine: the native module that owns the view managers and the
// dispatcher that sends view events to JavaScript.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final List<ViewManager> viewManagers;
    private final EventDispatcher eventDispatcher;

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        this.viewManagers = new ArrayList<>(viewManagers);
        eventDispatcher = new EventDispatcher(reactContext);
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public EventDispatcher getEventDispatcher() {
        return eventDispatcher;
    }

    public ViewManager getViewManager(String name) {
        for (ViewManager manager : viewManagers) {
            if (manager.getName().equals(name)) {
                return manager;
            }
        }
        return null;
    }
}

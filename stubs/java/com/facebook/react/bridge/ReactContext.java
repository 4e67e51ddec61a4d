// Stand-in for the React Native engine: the context native modules and views run in. It keeps the
// native modules, the host activity and the activity listeners. There is no JavaScript: a
// JavaScript module is a recorder, and each call made on one is kept in getJSCalls().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    /** The state a context shares with the contexts made from it. */
    private static class Shared {
        final Map<Class<?>, NativeModule> modules = new LinkedHashMap<>();
        final List<ActivityEventListener> activityListeners = new ArrayList<>();
        final List<JSCall> jsCalls = new ArrayList<>();
        Activity currentActivity;
    }

    /** One call native code made on a JavaScript module. */
    public static final class JSCall {
        public final String module;
        public final String method;
        public final Object[] args;

        JSCall(String module, String method, Object[] args) {
            this.module = module;
            this.method = method;
            this.args = args;
        }
    }

    private final Shared shared;

    public ReactContext(Context base) {
        super(base);
        shared = new Shared();
    }

    /** A context on another base context that shares the modules and host of owner. */
    protected ReactContext(Context base, ReactContext owner) {
        super(base);
        shared = owner.shared;
    }

    public synchronized void addNativeModule(NativeModule module) {
        shared.modules.put(module.getClass(), module);
    }

    public synchronized <T extends NativeModule> T getNativeModule(Class<T> type) {
        for (NativeModule module : shared.modules.values()) {
            if (type.isInstance(module)) {
                return type.cast(module);
            }
        }
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(final Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    return method.invoke(this, args);
                }
                synchronized (ReactContext.this) {
                    shared.jsCalls.add(new JSCall(type.getSimpleName(), method.getName(),
                            args == null ? new Object[0] : args));
                }
                return null;
            }
        }));
    }

    public synchronized List<JSCall> getJSCalls() {
        return new ArrayList<>(shared.jsCalls);
    }

    public synchronized void addActivityEventListener(ActivityEventListener listener) {
        shared.activityListeners.add(listener);
    }

    public synchronized Activity getCurrentActivity() {
        return shared.currentActivity;
    }

    public synchronized void onHostResume(Activity activity) {
        shared.currentActivity = activity;
    }

    public synchronized void onHostDestroy() {
        shared.currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        List<ActivityEventListener> listeners;
        synchronized (this) {
            listeners = new ArrayList<>(shared.activityListeners);
        }
        for (ActivityEventListener listener : listeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}

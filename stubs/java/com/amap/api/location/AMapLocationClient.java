// Stand-in for the AMap location SDK: the location client. There is no location hardware behind
// it: each startLocation answers the registered listeners, on the main thread, with the fix that
// setDeviceLocation gave for this app, or else with a failure (ERROR_CODE_FAILURE_NOWIFIANDAP) at
// 0/0. stopLocation and onDestroy drop an answer not yet delivered.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class AMapLocationClient {
    private static final Map<Context, AMapLocation> deviceLocations = new WeakHashMap<>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sets the fix this app's clients answer with; null brings back the failure. */
    public static synchronized void setDeviceLocation(Context context, AMapLocation location) {
        deviceLocations.put(context.getApplicationContext(), location);
    }

    private static synchronized AMapLocation deviceLocation(Context context) {
        AMapLocation location = deviceLocations.get(context);
        if (location == null) {
            location = new AMapLocation("lbs");
            location.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_NOWIFIANDAP);
        }
        return location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AMapLocation location = deviceLocation(context);
                for (AMapLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public void stopLocation() {
        handler.removeCallbacksAndMessages(null);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }
}

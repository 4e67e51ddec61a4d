/*
 * Adapts AMap location callbacks to a success or failure pair. onLocationChanged copies a
 * successful AMapLocation into a LocationInfo and passes it to onLocationSuccess; otherwise it
 * passes a numeric code to onLocationFailed. The name is written into every log line so that
 * output from different listeners can be told apart.
 */
package com.jalvidor.base.common.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.jalvidor.lib.log.FLog;

public abstract class NamedLocationListener implements AMapLocationListener {
    public static final String TAG = NamedLocationListener.class.getSimpleName();
    private String name;

    /**
     * The field is set first, then an empty or null name is rejected with NullPointerException.
     */
    public NamedLocationListener(String name) {
        this.name = name;
        if(TextUtils.isEmpty(name)){
            throw new NullPointerException("name must not be null");
        }
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        FLog.d(TAG, "onLocationChanged, name=" + name);
        // A non-zero error code from the library is passed on unchanged, and a null location is
        // reported as code 13, so subclasses handle every failure in onLocationFailed.
        if (amapLocation != null) {
            int amapErrorCode = amapLocation.getErrorCode();
            //可在其中解析amapLocation，对返回的定位结果作加工处理

            if (amapErrorCode == 0) {
                FLog.d(TAG, "Location Success, name=" + name);

                LocationInfo info = new LocationInfo();
                info.setLatitude(amapLocation.getLatitude());
                info.setLongitude(amapLocation.getLongitude());
                info.setProvince(amapLocation.getProvince());
                info.setCity(amapLocation.getCity());
                info.setDistrict(amapLocation.getDistrict());
                // Street is filled from the location's road value.
                info.setStreet(amapLocation.getRoad());
                info.setAddress(amapLocation.getAddress());
                info.setCountry(amapLocation.getCountry());
                info.setCityCode(amapLocation.getCityCode());

                FLog.d(TAG, info.toString());

                onLocationSuccess(info);
            } else {
                FLog.d(TAG, "Location Fail But AMapLocation Not Null, error code=" + amapErrorCode + " name=" + name);
                onLocationFailed(amapErrorCode);
            }
        } else {
            // 当前位置为空，意味着定位失败
            FLog.d(TAG, "Location Fail, name=" + name);
            onLocationFailed(13);
        }
    }


    public abstract void onLocationSuccess(LocationInfo location);

    public abstract void onLocationFailed(final int errorCode);


}

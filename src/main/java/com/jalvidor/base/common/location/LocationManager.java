/*
 * Runs one-shot device location through the AMap location client and turns each fix into a list of
 * nearby places. requestLocation lazily builds one shared client and one option set, swaps in the
 * caller's listener, and starts locating. searchNearby wraps a callback in a
 * NamedLocationListener; once a fix arrives it either reverse-geocodes the point for surrounding
 * POIs or runs a keyword POI search in the fix's city, mapping AMap POI items into LocationItem
 * lists for LocationCallback. stopLocation detaches the listener and halts the client, and destroy
 * releases the client so the next request builds a fresh one with the kept option set.
 */
package com.jalvidor.base.common.location;

import android.text.TextUtils;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A single lazily created instance holds the client, the option set and the listener currently
 * registered on the client.
 */
public class LocationManager {
    public final static String TAG = LocationManager.class.getSimpleName();

    private static LocationManager instance;
    private AMapLocationClient client = null;
    private AMapLocationClientOption option = null;
    /**
     * The listener last passed to requestLocation, kept so the next request or stopLocation can
     * unregister it; this leaves at most one listener on the client.
     */
    private AMapLocationListener listener;

    private LocationManager() {
    }

    public static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    /**
     * A null listener is ignored and nothing starts. The client is built with the application
     * instance, and the option set is built once and reused by every later call.
     */
    public void requestLocation(final NamedLocationListener listener) {
        if (listener == null) {
            return;
        }
        if (client == null) {
            FLog.d(TAG, "LocationClient is null,will init");
            client = new AMapLocationClient(ElnApplication.getInstance());
        }
        // With single-location mode on, each startLocation yields one result, so every call here
        // starts the client again for one fix.
        if (option == null) {
            FLog.d(TAG, "LocationOption is null,will init");
            option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);   //设置定位模式为AMapLocationMode.Battery_Saving，低功耗模式。
            option.setNeedAddress(true);                    //设置是否返回地址信息（又叫逆地理编码）。
            option.setOnceLocation(true);                   //设置是否单次定位。
            option.setWifiActiveScan(true);                 //设置是否强制刷新WIFI。
            option.setHttpTimeOut(30000);                   //设置网络请求超时时间。
            option.setKillProcess(false);                   //设置是否杀死自身进程释放资源。
            option.setMockEnable(false);                    //设置是否允许模拟位置。
        }
        // The previous listener is unregistered before the new one is registered, so an earlier
        // caller whose fix has not arrived yet never receives it; only the latest listener is
        // notified.
        if (this.listener != null) {
            client.unRegisterLocationListener(this.listener);
            FLog.d(TAG, "LocationClient unRegisterLocationListener");
        }
        this.listener = listener;
        client.setLocationListener(listener);
        // The option set is applied on every call, so a client created after destroy gets the same
        // settings.
        client.setLocationOption(option);
        client.startLocation();
    }

    /**
     * An empty or null keyword selects the reverse-geocode path, which lists POIs around the fix;
     * any other keyword selects a keyword POI search within the fix's city code. Results and
     * failures go to callback, which may be null; the failure toast is still shown then.
     */
    public void searchNearby(final String keyword, final LocationCallback callback) {
        requestLocation(new NamedLocationListener("SearchNearByListener") {
            @Override
            public void onLocationSuccess(final LocationInfo location) {
                if (TextUtils.isEmpty(keyword)) {
                    LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                    // Reverse-geocode query around the fixed point with a radius of 3000 metres.
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 3000, "autonavi");
                    GeocodeSearch geocoderSearch = new GeocodeSearch(ElnApplication.getInstance());
                    geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                        @Override
                        public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                            RegeocodeAddress address = regeocodeResult == null ? null : regeocodeResult.getRegeocodeAddress();
                            if (callback != null) {
                                // Status 0 with an address counts as success; each POI becomes a
                                // LocationItem whose city is copied from the device fix rather
                                // than from the POI.
                                if (i == 0 && address != null) {
                                    List<PoiItem> items = address.getPois();
                                    List<LocationItem> list = new ArrayList<>();
                                    for (PoiItem poiItem : items) {
                                        LocationItem item = new LocationItem();
                                        item.setCity(location.getCity());
                                        LatLonPoint point = poiItem.getLatLonPoint();
                                        // A POI without coordinates still yields an item, leaving
                                        // latitude and longitude at LocationItem's defaults.
                                        if (point != null) {
                                            item.setLatitude(point.getLatitude());
                                            item.setLongitude(point.getLongitude());
                                        }
                                        item.setTitle(poiItem.getTitle());
                                        item.setSubTitle(poiItem.getSnippet());
                                        list.add(item);
                                    }
                                    callback.onSuccess(location, list);
                                } else {
                                    callback.onFailure();
                                }
                            }
                        }

                        // Forward geocoding is never requested here, so this callback has nothing
                        // to do.
                        @Override
                        public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                        }
                    });
                    geocoderSearch.getFromLocationAsyn(query);
                } else {
                    // The second argument is empty, so only the keyword and the city code narrow
                    // the search. Page 0 with size 20 returns at most the first 20 matches; later
                    // pages are never requested.
                    PoiSearch.Query query = new PoiSearch.Query(keyword, "", location.getCityCode());
                    query.setPageSize(20);
                    query.setPageNum(0);
                    PoiSearch search = new PoiSearch(ElnApplication.getInstance(), query);
                    search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                        @Override
                        public void onPoiSearched(PoiResult poiResult, int i) {
                            if (callback != null) {
                                if (i == 0) {
                                    List<PoiItem> poiItems = poiResult.getPois();
                                    List<LocationItem> list = new ArrayList<>();
                                    for (PoiItem poiItem : poiItems) {
                                        LocationItem item = new LocationItem();
                                        // Here the city is taken from each POI, not from the
                                        // device fix as on the reverse-geocode path.
                                        item.setCity(poiItem.getCityName());
                                        LatLonPoint point = poiItem.getLatLonPoint();
                                        if (point != null) {
                                            item.setLatitude(point.getLatitude());
                                            item.setLongitude(point.getLongitude());
                                        }
                                        item.setTitle(poiItem.getTitle());
                                        item.setSubTitle(poiItem.getSnippet());
                                        list.add(item);
                                    }
                                    callback.onSuccess(location, list);
                                } else {
                                    callback.onFailure();
                                }
                            }
                        }

                        @Override
                        public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int i) {

                        }
                    });
                    search.searchPOIAsyn();
                }

            }

            @Override
            public void onLocationFailed(int errorCode) {
                // Error code 12 gets the authority-failure message and every other code the wait
                // message; both append the code in parentheses, e.g. "(13)" for the null-location
                // case reported by NamedLocationListener.
                if (errorCode == 12) {
                    ToastUtil.showToast(ElnApplication.getInstance(), ElnApplication.getInstance().getString(R.string.location_fail_authority) + "(" + errorCode + ")");
                } else {
                    ToastUtil.showToast(ElnApplication.getInstance(), ElnApplication.getInstance().getString(R.string.location_fail_wait) + "(" + errorCode + ")");
                }
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    /**
     * Same as searchNearby with an empty keyword, so it always lists POIs around the current fix.
     */
    public void searchNearby(final LocationCallback callback) {
        searchNearby("", callback);
    }

    /**
     * Clearing listener keeps the next requestLocation from unregistering a listener that is
     * already gone. The client and option set stay, so a later request restarts them without
     * rebuilding.
     */
    public void stopLocation() {
        if (client != null) {
            FLog.d(TAG, "stopLocation");
            if (listener != null) {
                client.unRegisterLocationListener(listener);
                listener = null;
            }
            client.stopLocation();
        }
    }

    /**
     * Only the client is released; the option and listener fields keep their values, so the next
     * requestLocation builds a new client and reuses the old option set.
     */
    public void destroy() {
        if (client != null) {
            FLog.d(TAG, "onDestroy");
            client.onDestroy();
        }
        client = null;
    }

}

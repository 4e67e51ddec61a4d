// Stand-in for the AMap search SDK: reverse geocoding. There is no search server behind it: a
// request is answered, on the main thread with result code 0, with the places that setPois gave
// for this app (none unless set) that lie within the query's radius; a place without a point is
// always listed.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class GeocodeSearch {
    private static final Map<Context, List<PoiItem>> placesByApp = new WeakHashMap<>();

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Sets the places this app's reverse-geocode requests answer from. */
    public static synchronized void setPois(Context context, List<PoiItem> pois) {
        placesByApp.put(context.getApplicationContext(), new ArrayList<>(pois));
    }

    private static synchronized List<PoiItem> places(Context context) {
        List<PoiItem> pois = placesByApp.get(context);
        return pois != null ? pois : Collections.<PoiItem>emptyList();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> found = new ArrayList<>();
                LatLonPoint center = query.getPoint();
                float[] distance = new float[1];
                for (PoiItem poi : places(context)) {
                    LatLonPoint point = poi.getLatLonPoint();
                    if (point != null && center != null) {
                        Location.distanceBetween(center.getLatitude(), center.getLongitude(),
                                point.getLatitude(), point.getLongitude(), distance);
                        if (distance[0] > query.getRadius()) {
                            continue;
                        }
                    }
                    found.add(poi);
                }
                if (listener != null) {
                    listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(found)), 0);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}

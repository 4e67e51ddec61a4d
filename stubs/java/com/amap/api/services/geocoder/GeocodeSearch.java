// Stand-in for the AMap search SDK: reverse geocoding. There is no search server behind it: a
// request is answered, on the main thread with result code 0, with the places that PoiSearch.setPois
// gave for this app (none unless set) that lie within the query's radius; a place without a point is
// always listed.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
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
                for (PoiItem poi : PoiSearch.places(context)) {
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

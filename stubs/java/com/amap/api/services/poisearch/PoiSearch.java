// Stand-in for the AMap search SDK: keyword search for places. There is no search server behind
// it: a search is answered, on the main thread with result code 0, with the requested page of the
// places that setPois gave for this app (none unless set) whose title or snippet holds the keyword.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class PoiSearch {
    private static final Map<Context, List<PoiItem>> placesByApp = new WeakHashMap<>();

    private final Context context;
    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context.getApplicationContext();
        this.query = query;
    }

    /** Sets the places this app's keyword searches and reverse-geocode requests answer from. */
    public static synchronized void setPois(Context context, List<PoiItem> pois) {
        placesByApp.put(context.getApplicationContext(), new ArrayList<>(pois));
    }

    public static synchronized List<PoiItem> places(Context context) {
        List<PoiItem> pois = placesByApp.get(context);
        return pois != null ? pois : Collections.<PoiItem>emptyList();
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<PoiItem> matches = new ArrayList<>();
                String keyword = query.getQueryString();
                for (PoiItem poi : places(context)) {
                    // The query's category and city are not used here, unlike AMap, whose search
                    // also narrows by them.
                    if (keyword == null || contains(poi.getTitle(), keyword) || contains(poi.getSnippet(), keyword)) {
                        matches.add(poi);
                    }
                }
                int from = Math.min(query.getPageNum() * query.getPageSize(), matches.size());
                int to = Math.min(from + query.getPageSize(), matches.size());
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(new ArrayList<>(matches.subList(from, to))), 0);
                }
            }
        });
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    public static class Query {
        private final String queryString;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String queryString, String category, String city) {
            this.queryString = queryString;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() {
            return queryString;
        }

        public String getCategory() {
            return category;
        }

        public String getCity() {
            return city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
    }
}

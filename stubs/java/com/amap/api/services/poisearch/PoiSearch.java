// Stand-in for AMap search SDK's PoiSearch (AMap's services are not served): only the members this app calls.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Searches the places of the class-path resource pois.csv (beside this class) instead of AMap's
 * servers: those matching the query's keyword, type and city, within the bound's circle when a
 * bound is set, nearest first, one page of them. The answer is delivered on the main thread with
 * code 1000 (success), or 1900 when the places cannot be read.
 */
public class PoiSearch {

    static final int CODE_SUCCESS = 1000;
    static final int CODE_FAILURE = 1900;

    private static List<Place> places;

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    /**
     * The context is ignored: places come from pois.csv on the class path, whereas AMap's
     * PoiSearch sends the query to its servers.
     */
    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    /**
     * AMap's searchPOIAsyn searches on a worker thread. Here the whole search, including the first
     * read of pois.csv, runs on the calling thread, and only the listener call is posted to the
     * main looper. So even a call from the main thread gets its answer after this method returns.
     */
    public void searchPOIAsyn() {
        final OnPoiSearchListener target = listener;
        PoiResult result;
        int code;
        try {
            result = new PoiResult(search());
            code = CODE_SUCCESS;
        } catch (IOException | RuntimeException e) {
            result = null;
            code = CODE_FAILURE;
        }
        final PoiResult answer = result;
        final int answerCode = code;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(answer, answerCode);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() throws IOException {
        List<Place> found = new ArrayList<>();
        for (Place place : loadPlaces()) {
            if (!query.matches(place)) {
                continue;
            }
            double metres = bound == null ? 0 : distance(bound.center, place.item.getLatLonPoint());
            if (bound != null && metres > bound.radiusInMeters) {
                continue;
            }
            found.add(place.at(metres));
        }
        if (bound != null) {
            Collections.sort(found, new Comparator<Place>() {
                @Override
                public int compare(Place a, Place b) {
                    return Double.compare(a.distance, b.distance);
                }
            });
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            page.add(found.get(i).item);
        }
        return page;
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Columns: title,snippet,latitude,longitude,adcode,city,citycode,type; '#' lines are comments. */
    private static synchronized List<Place> loadPlaces() throws IOException {
        if (places != null) {
            return places;
        }
        InputStream in = PoiSearch.class.getResourceAsStream("pois.csv");
        if (in == null) {
            throw new IOException("pois.csv is not on the class path");
        }
        List<Place> loaded = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            boolean header = true;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                if (header) {
                    header = false;
                    continue;
                }
                String[] c = line.split(",", -1);
                if (c.length != 8) {
                    throw new IOException("bad line in pois.csv: " + line);
                }
                LatLonPoint point = new LatLonPoint(Double.parseDouble(c[2]), Double.parseDouble(c[3]));
                loaded.add(new Place(new PoiItem(point, c[0], c[1], c[4]), c[5], c[6], c[7]));
            }
        }
        places = loaded;
        return places;
    }

    static final class Place {
        final PoiItem item;
        final String city;
        final String cityCode;
        final String type;
        double distance;

        Place(PoiItem item, String city, String cityCode, String type) {
            this.item = item;
            this.city = city;
            this.cityCode = cityCode;
            this.type = type;
        }

        /** This place, at the given distance from the search centre. */
        Place at(double metres) {
            Place place = new Place(item, city, cityCode, type);
            place.distance = metres;
            return place;
        }
    }

    /**
     * What to look for: a keyword in the name or address, a type ('|' between alternatives) and a
     * city (name, city code or adcode); empty means any. Pages start at 0.
     */
    public static class Query {

        private final String query;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String query, String ctgr, String city) {
            this.query = query;
            this.ctgr = ctgr;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        /**
         * AMap matches the keyword on its servers. Here it is a plain case-sensitive substring
         * test on the title or snippet.
         */
        boolean matches(Place place) {
            if (query != null && !query.isEmpty()
                    && !place.item.getTitle().contains(query) && !place.item.getSnippet().contains(query)) {
                return false;
            }
            if (ctgr != null && !ctgr.isEmpty()) {
                boolean typeMatches = false;
                for (String type : ctgr.split("\\|")) {
                    if (!type.isEmpty() && place.type.contains(type)) {
                        typeMatches = true;
                    }
                }
                if (!typeMatches) {
                    return false;
                }
            }
            return city == null || city.isEmpty() || city.equals(place.city) || city.equals(place.cityCode)
                    || city.equals(place.item.getAdCode());
        }
    }

    /** A circle: centre and radius in metres. */
    public static class SearchBound {

        final LatLonPoint center;
        final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    public interface OnPoiSearchListener {

        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}

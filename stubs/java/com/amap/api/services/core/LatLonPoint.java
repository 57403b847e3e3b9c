// Stand-in for AMap search SDK's LatLonPoint (AMap's services are not served): only the members this app calls.
package com.amap.api.services.core;

/** A point in degrees: latitude, longitude. */
public class LatLonPoint {

    private final double latitude;
    private final double longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

/*
 * Shows an AMap 2D map with the user's own location shown, at zoom 7. It places one fixed marker
 * whose info window toggles on tap, and it logs every location update. The location and marker
 * listeners are set in onCreate and removed in onDestroy.
 */
package com.norratra.fire.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.norratra.fire.R;
import com.norratra.fire.base.BaseMapActivity;

import java.util.ArrayList;

public class MapActivity extends BaseMapActivity implements AMap.OnMyLocationChangeListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AMap aMap = mapView.getMap();

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // Enabling my-location after setting the style and the location button makes the map use
        // that style when it starts locating; updates then reach onMyLocationChange through the
        // listener set below.
        aMap.setMyLocationEnabled(true);

        aMap.moveCamera(CameraUpdateFactory.zoomTo(7));
        aMap.setOnMyLocationChangeListener(this);

        addMarker(22.640771, 111.63101, "罗定","this is ShanXin,LuoDing,GuangDong");
    }

    /**
     * 在指定的经纬度添加一个Marker
     */
    private void addMarker(double latitude, double longitude, String title, String snippet) {
        LatLng latLng = new LatLng(latitude, longitude);//定义一个LatLng对象，用来保存经纬度

        ArrayList<BitmapDescriptor> markerIcons = new ArrayList<>();
        markerIcons.add(BitmapDescriptorFactory.fromAsset("AZURE2d.png"));
        markerIcons.add(BitmapDescriptorFactory.fromAsset("RED2d.png"));

        // Passing two icons with period(2) makes the marker cycle between the azure and red images
        // instead of showing one static icon.
        MarkerOptions options = new MarkerOptions().position(latLng).title(title).snippet(snippet).icons(markerIcons).period(2);

        mapView.getMap().addMarker(options);

        // This is set on the map, not on the marker, so each addMarker call replaces the previous
        // listener. Returning true consumes the tap, so only this show/hide toggle runs.
        mapView.getMap().setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (marker.isInfoWindowShown()) {
                    marker.hideInfoWindow();
                }
                else {
                    marker.showInfoWindow();
                }
                return true;
            }
        });
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_map;
    }

    @Override
    public void onMyLocationChange(Location location) {
        Log.d(">>>>",location.toString());
    }

    @Override
    public void onDestroy() {
        // Listeners are detached before super.onDestroy so the map keeps no references to this
        // activity's callbacks.
        mapView.getMap().setOnMyLocationChangeListener(null);
        mapView.getMap().setOnMarkerClickListener(null);

        super.onDestroy();
    }
}

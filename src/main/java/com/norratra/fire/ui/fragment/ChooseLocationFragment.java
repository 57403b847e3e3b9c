/*
 * Lets the user pick a place near the current location on an AMap 2D map and hands the chosen POI
 * to the host activity. initData turns on one-shot location. The first fix centers the map, drops
 * a flag marker and triggers a nearby POI search, and after that every finished camera move
 * searches around the new center. Results fill a list whose tapped row becomes the selection, and
 * the confirm button sends that row through the listener. Map scrolling is switched off while a
 * search is pending and back on when its callback runs.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.ui.adapter.PositionAdapter;

import unnamed.Logger;
import unnamed.RecyclerViewDividerUtils;
import unnamed.ToastUtil;

public class ChooseLocationFragment extends BaseFragment
        implements AMap.OnCameraChangeListener, AMap.OnMyLocationChangeListener, PoiSearch.OnPoiSearchListener, BaseQuickAdapter.OnItemClickListener {
    private SupportMapFragment mapFragment;
    private RecyclerView positionRcv;
    private Button confirm;

    private AMap map;

    private PositionAdapter adapter;

    private OnChooseLocationListener listener;


    public static ChooseLocationFragment newInstance() {
        ChooseLocationFragment choose = new ChooseLocationFragment();
        Bundle args = new Bundle();
        choose.setArguments(args);
        return choose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseLocationListener) {
            listener = (OnChooseLocationListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChooseLocationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_location;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.add_address);
        showTopLeftButton();

        mapFragment = (SupportMapFragment) (getChildFragmentManager().findFragmentById(R.id.mapFragment));
        positionRcv = rootView.findViewById(R.id.positionRcv);
        confirm = rootView.findViewById(R.id.confirm);

        positionRcv.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerViewDividerUtils.addDefaultDivider(getContext(), positionRcv, R.color.gray_C7C7C7);

        confirm.setOnClickListener(this);
    }

    @Override
    public void initData() {
        map = mapFragment.getMap();

        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // LOCATION_TYPE_LOCATE locates once and moves the view there; showMyLocation(false) hides
        // the default location dot, since the flag marker marks the spot.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
        myLocationStyle.showMyLocation(false);
        map.setMyLocationStyle(myLocationStyle);
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setScaleControlsEnabled(true);

        map.setOnMyLocationChangeListener(this);
    }

    @Override
    public void onMyLocationChange(Location location) {
        Logger.log(location.toString());

        LatLng curLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The camera listener is not registered yet, so this move starts no search of its own; the
        // explicit search follows below.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(curLatLng, 18f));

        // Anchor at bottom center so the tip of the flag image, not its middle, sits on the
        // location.
        MarkerOptions markerOptions = new MarkerOptions()
                .position(curLatLng)
                .anchor(0.5f, 1)
                .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_locate_flag));
        Marker marker = map.addMarker(markerOptions);

        Projection projection = map.getProjection();
        Point point = projection.toScreenLocation(curLatLng);
        // Pinning the marker to its screen pixel keeps it fixed on screen while the map pans
        // underneath, so it keeps marking the map center that onCameraChangeFinish searches
        // around.
        marker.setPositionByPixels(point.x, point.y);

        searchNearbyPois(location.getLatitude(), location.getLongitude());

        // Registered only after the first fix; from here each finished pan or zoom searches again.
        map.setOnCameraChangeListener(this);
    }

    private void searchNearbyPois(double latitude, double longitude) {
        // Scrolling is blocked until onPoiSearched re-enables it, on success or failure.
        map.getUiSettings().setScrollGesturesEnabled(false);

        // No keyword, category or city: the circular bound below alone limits the search, with up
        // to 20 results on page 0.
        PoiSearch.Query query = new PoiSearch.Query("", "", "");
        query.setPageSize(20);
        query.setPageNum(0);

        PoiSearch poiSearch = new PoiSearch(getContext(), query);
        poiSearch.setOnPoiSearchListener(this);

        // Radius of 2000 metres around the given point.
        PoiSearch.SearchBound searchBound = new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), 2000);
        poiSearch.setBound(searchBound);

        poiSearch.searchPOIAsyn();
    }

    @Override
    public void onPoiSearched(PoiResult poiResult, int rCode) {
        // 1000 is the AMap success code; the first success creates the adapter, and later ones
        // replace its data.
        if (rCode == 1000) {
            if (adapter == null) {
                adapter = new PositionAdapter(poiResult.getPois());
                adapter.setOnItemClickListener(this);
                positionRcv.setAdapter(adapter);
            } else {
                adapter.setNewData(poiResult.getPois());
            }
        } else {
            ToastUtil.show(App.getStringWithIds(getContext(), R.string.get_something_fail, R.string.nearby_location_info));
        }

        map.getUiSettings().setScrollGesturesEnabled(true);
    }

    @Override
    public void onPoiItemSearched(PoiItem poiItem, int i) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        searchNearbyPois(cameraPosition.target.latitude, cameraPosition.target.longitude);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if (v == confirm) {
            // Nothing happens before the first successful search or when it found nothing. Confirm
            // is disabled before the listener call; setConfirmEnabled lets the host turn it back
            // on.
            if (adapter != null && !adapter.getData().isEmpty()) {
                confirm.setEnabled(false);
                PoiItem item = (PoiItem) adapter.getData().get(adapter.getSelectedPosition());
                listener.onLocationChosen(item);
            }
        }
    }

    public void setConfirmEnabled(boolean enabled) {
        // Guarded by isAdded, so calls after the fragment is removed do nothing.
        if (isAdded()) {
            confirm.setEnabled(enabled);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // this.adapter is needed because the parameter of the same name shadows the field.
        this.adapter.setSelectedPosition(position);
    }

    public interface OnChooseLocationListener {
        void onLocationChosen(PoiItem item);
    }
}

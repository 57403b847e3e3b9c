/*
 * Shows the home map screen: a map with device markers, a pull-down drawer holding a two-column
 * grid of four device states, and four status cards for normal, offline, fault and alarm. initData
 * clears the saved page info and asks the AlarmPresenter, which is built with this fragment as its
 * view, for the first page of ten devices. showPage stores that page in the local Device box,
 * refreshes the counts and redraws the markers from the box. Local status broadcasts move a device
 * between alarm and normal. An alarm adds an animated signal marker over the device, moves the
 * camera to it and starts PlaySoundService; going back to normal removes that marker and stops the
 * sound once no signal markers remain.
 */
package com.norratra.fire.ui.fragment;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.CoordinateConverter;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseMapFragment;
import com.norratra.fire.component.service.PlaySoundService;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.DeviceState;
import com.norratra.fire.entity.PageDevices;
import com.norratra.fire.entity.PageInfo;
import com.norratra.fire.ui.activity.ManageDeviceActivity;
import com.norratra.fire.ui.adapter.DeviceStateAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AlarmPresenter;
import unnamed.DeviceFilterView;
import unnamed.DisplayUtil;
import io.objectbox.Box;
import unnamed.Logger;
import unnamed.UserSessionManager;

public class HomeFragment extends BaseMapFragment implements DeviceFilterView, View.OnTouchListener, BaseQuickAdapter.OnItemClickListener {
    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private LinearLayout drawerLayout;
    private LinearLayout sideBar;
    private RecyclerView deviceStateRcv;
    private ImageButton drawerSwitch;

    private CardView normalCard;
    private CardView offlineCard;
    private CardView faultCard;
    private CardView alarmCard;

    private TextView normalCountText;
    private TextView offlineCountText;
    private TextView faultCountText;
    private TextView alarmCountText;

    private ImageButton locationButton;
    private View zoomInButton;
    private View zoomOutButton;
    private View drawerSwitchCover;

    /**
     * Created lazily in addDeviceMarkers, so it is null until the first page is shown; the marker
     * methods check it for null before use.
     */
    private List<Marker> deviceMarkers;
    /**
     * Animated alarm markers, one added for each device that goes into alarm; when this list
     * becomes empty, markDeviceNormal stops the alarm sound.
     */
    private List<Marker> signalMarkers;

    /**
     * Set once a drag on the drawer switch has opened or closed the drawer, so the rest of that
     * gesture does nothing until the next ACTION_DOWN.
     */
    private boolean dragging;
    /**
     * Holds whether the last startService for PlaySoundService returned a component; the
     * stopService calls check it first.
     */
    private boolean alarmSoundPlaying;
    /**
     * Slots 0 and 1 hold the farthest x and y reached in the current gesture; slots 2 and 3 hold
     * the x and y of ACTION_DOWN.
     */
    private final float[] touchPoints = new float[4];
    /**
     * Four entries in card order: normal, offline, fault, alarm; a list index is also a counts
     * index and an adapter position.
     */
    private final List<DeviceState> deviceStates = new ArrayList<>(4);
    private OnInteractionListener listener;
    private DeviceStateAdapter stateAdapter;
    private final AlarmPresenter presenter = new AlarmPresenter(this);
    /**
     * The first onStart is skipped because initData already starts the first load.
     */
    private boolean firstResume = true;
    /**
     * Device counts per state, in the same order as deviceStates; -1 means unknown, and
     * updateCountLabels shows it as an empty label.
     */
    private final int[] counts = new int[]{-1, -1, -1, -1};
    /**
     * Becomes true once restoreAlarmState has checked a non-empty device list, so saved alarms are
     * requested at most once per fragment instance.
     */
    private boolean alarmsRestored = false;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * The hosting context must implement OnInteractionListener, otherwise attaching fails with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnInteractionListener) {
            listener = (OnInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void initView() {
        super.initView();
        drawerLayout = rootView.findViewById(R.id.drawer);
        sideBar = rootView.findViewById(R.id.sideBar);

        deviceStateRcv = rootView.findViewById(R.id.deviceStateRcv);
        drawerSwitch = rootView.findViewById(R.id.drawerSwitch);

        normalCard = rootView.findViewById(R.id.normal);
        offlineCard = rootView.findViewById(R.id.offline);
        faultCard = rootView.findViewById(R.id.fault);
        alarmCard = rootView.findViewById(R.id.alarm);

        normalCountText = rootView.findViewById(R.id.normalCount);
        offlineCountText = rootView.findViewById(R.id.offlineCount);
        faultCountText = rootView.findViewById(R.id.faultCount);
        alarmCountText = rootView.findViewById(R.id.alarmCount);
        locationButton = rootView.findViewById(R.id.location);
        zoomInButton = rootView.findViewById(R.id.zoomIn);
        zoomOutButton = rootView.findViewById(R.id.zoomOut);
        drawerSwitchCover = rootView.findViewById(R.id.drawerSwitchCover);

        setupMap();

        // Two columns, so the four state tiles form a 2 by 2 grid.
        deviceStateRcv.setLayoutManager(new GridLayoutManager(getContext(), 2));

        drawerSwitchCover.setOnClickListener(this);
        drawerSwitchCover.setOnTouchListener(this);
        locationButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        zoomOutButton.setOnClickListener(this);
        normalCard.setOnClickListener(this);
        offlineCard.setOnClickListener(this);
        faultCard.setOnClickListener(this);
        alarmCard.setOnClickListener(this);
        this.setLifecycleListener(presenter);

        // Paired with the unregister call in onDestroyView; without a context nothing is
        // registered.
        if (getContext() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.registerReceiver(statusReceiver, new IntentFilter("receiver_detector_status_change"));
        }
    }

    /**
     * Shows the user's location with an anchor near the bottom of the icon, and makes a tap on the
     * map close an open device info window.
     */
    private void setupMap() {
        MyLocationStyle myLocationStyle = new MyLocationStyle()
                .myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE)
                .anchor(0.5f, 0.946f);
        mapFragment.getMap().setMyLocationStyle(myLocationStyle);
        mapFragment.getMap().setMyLocationEnabled(true);
        mapFragment.getMap().getUiSettings().setZoomControlsEnabled(true);
        mapFragment.getMap().setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (deviceMarkers != null) {
                    for (Marker marker : deviceMarkers) {
                        if (marker.isInfoWindowShown()) {
                            marker.hideInfoWindow();
                            // Stops at the first device marker whose info window is open.
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Fills the four state tiles with placeholder count -1 and attaches the grid adapter. The
     * drawer set-up waits for the first layout pass, because only then is the grid's height known.
     */
    @Override
    public void initData() {
        if (getContext() != null) {
            deviceStates.clear();
            deviceStates.add(new DeviceState(App.getStringWithIds(getContext(), R.string.what_state_device, R.string.normal), -1, R.mipmap.ic_normal));
            deviceStates.add(new DeviceState(App.getStringWithIds(getContext(), R.string.what_state_device, R.string.offline), -1, R.mipmap.ic_offline));
            deviceStates.add(new DeviceState(App.getStringWithIds(getContext(), R.string.what_state_device, R.string.fault), -1, R.mipmap.ic_fault));
            deviceStates.add(new DeviceState(App.getStringWithIds(getContext(), R.string.what_state_device, R.string.alarm), -1, R.mipmap.ic_alarm));
        }

        stateAdapter = new DeviceStateAdapter(deviceStates);
        deviceStateRcv.setAdapter(stateAdapter);
        stateAdapter.setOnItemClickListener(this);
        deviceStateRcv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older devices use the
                // deprecated name. Removing the listener makes the set-up run only once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    deviceStateRcv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    deviceStateRcv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // With from and to both 0, the drawer stays at translation 0, while the side bar
                // ends shifted left by its full width and the switch ends at 0 degrees, which is
                // the drawer-open look.
                animateDrawer(0, 0);
            }
        });
        // Clears the page info left from an earlier load, so updateCounts cannot show an old total
        // before the new page arrives.
        UserSessionManager.savePageInfo(null);
        loadFirstPage();
    }

    /**
     * Asks the presenter for the unread count when a user is logged in, and does nothing
     * otherwise.
     */
    private void syncDeviceStatus() {
        if (UserSessionManager.isLoggedIn()) {
            String userId = UserSessionManager.getUserId();
            presenter.loadUnreadCount(userId);
        }
    }

    /**
     * On later starts, reloads the first page when the NEED_REFRESH_DEVICE_LIST flag is set (a
     * missing flag counts as true); otherwise only refreshes the labels from the stored page info.
     * showPage clears this flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (firstResume) {
            firstResume = false;
        } else {
            if (UserSessionManager.getPrefs().getBoolean(Constants.SharedPreference.NEED_REFRESH_DEVICE_LIST, true)) {
                loadFirstPage();
            } else {
                updateCounts();
            }
        }
    }

    /**
     * Requests page 0 with ten devices; does nothing while logged out.
     */
    public void loadFirstPage() {
        if (UserSessionManager.isLoggedIn()) {
            String userId = UserSessionManager.getUserId();
            presenter.loadAlarmPage(userId, 0, 10);
        }
    }

    /**
     * When logged in, only the normal count changes, taken from the stored page total, and the
     * other three counts keep their values. When logged out, all four become -1, so the labels go
     * blank, and the markers are removed.
     */
    private void updateCounts() {
        if (UserSessionManager.isLoggedIn()) {
            PageInfo pageInfo = UserSessionManager.getPageInfo();
            if (pageInfo != null)
                counts[0] = pageInfo.getTotalElements();
            updateCountLabels(counts);
        } else {
            counts[0] = counts[1] = counts[2] = counts[3] = -1;
            updateCountLabels(counts);
            clearMarkers();
        }
    }

    /**
     * Writes each count into its state tile and card label. A negative count still goes into the
     * tile, but its card label becomes empty. For example, {12, -1, -1, -1} shows the
     * how_many_device text with 12 on the normal card and leaves the other three cards blank.
     * Expects deviceStates to hold at least as many entries as counts.
     */
    private void updateCountLabels(int[] counts) {
        for (int i = 0; i < counts.length; i++) {
            deviceStates.get(i).setCount(counts[i]);
            switch (i) {
                case 0:
                    if (counts[i] < 0) {
                        normalCountText.setText("");
                    } else {
                        normalCountText.setText(getString(R.string.how_many_device, counts[i]));
                    }
                    break;
                case 1:
                    if (counts[i] < 0) {
                        offlineCountText.setText("");
                    } else {
                        offlineCountText.setText(getString(R.string.how_many_device, counts[i]));
                    }
                    break;
                case 2:
                    if (counts[i] < 0) {
                        faultCountText.setText("");
                    } else {
                        faultCountText.setText(getString(R.string.how_many_device, counts[i]));
                    }
                    break;
                case 3:
                    if (counts[i] < 0) {
                        alarmCountText.setText("");
                    } else {
                        alarmCountText.setText(getString(R.string.how_many_device, counts[i]));
                    }
                    break;
            }
        }
        // A full refresh, since any of the four tiles may have changed.
        stateAdapter.notifyDataSetChanged();
    }

    /**
     * Picks the action by which view was clicked. Drawer translation 0 means the drawer is shown,
     * so a tap on the switch cover slides it up by the grid's height; any other value slides it
     * back to 0. The card index passed to openManageDevice follows the deviceStates order.
     */
    @Override
    public void onOtherClick(View v) {
        if (v == drawerSwitchCover) {
            if (drawerLayout.getTranslationY() == 0) {
                animateDrawer(0, -deviceStateRcv.getHeight());
            } else {
                animateDrawer(drawerLayout.getTranslationY(), 0);
            }
        } else if (v == locationButton && mapFragment.getMap().getMyLocation() != null) {
            LatLng target = new LatLng(mapFragment.getMap().getMyLocation().getLatitude(),
                    mapFragment.getMap().getMyLocation().getLongitude());
            mapFragment.getMap().moveCamera(CameraUpdateFactory.changeLatLng(target));
        } else if (v == zoomInButton) {
            mapFragment.getMap().moveCamera(CameraUpdateFactory.zoomIn());
        } else if (v == zoomOutButton) {
            mapFragment.getMap().moveCamera(CameraUpdateFactory.zoomOut());
        } else if (v == normalCard) {
            openManageDevice(0);
        } else if (v == offlineCard) {
            openManageDevice(1);
        } else if (v == faultCard) {
            openManageDevice(2);
        } else if (v == alarmCard) {
            openManageDevice(3);
        }
    }

    /**
     * Moves the drawer's vertical translation from from to to over 300 ms, and in step slides the
     * side bar and rotates the switch. When from is less than or equal to to, the side bar goes
     * from 0 to minus its width and the switch from 90 to 0 degrees; otherwise the reverse
     * happens. Example: closing with from 0 and to -400, at fraction 0.5 the drawer is at -200,
     * the side bar at minus half its width, and the switch at 45 degrees.
     */
    private void animateDrawer(final float from, final float to) {
        drawerLayout.clearAnimation();
        long duration = 300;
        ValueAnimator animator = ValueAnimator.ofFloat(from, to).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                drawerLayout.setTranslationY((Float) animation.getAnimatedValue());
                float sideTranslationX;
                if (from <= to) {
                    sideTranslationX = -animation.getAnimatedFraction() * sideBar.getWidth();
                    drawerSwitch.setRotation(90 * (1f - animation.getAnimatedFraction()));
                } else {
                    sideTranslationX =
                            -(1 - animation.getAnimatedFraction()) * sideBar.getWidth();
                    drawerSwitch.setRotation(90 * animation.getAnimatedFraction());
                }
                sideBar.setTranslationX(sideTranslationX);
            }
        });
        animator.start();
    }

    /**
     * isFastClick drops rapid repeated taps; the grid position is the same as the state index.
     */
    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (App.isFastClick()) return;
        openManageDevice(position);
    }

    /**
     * Passes only the tile title, under the extra key "title". When logged out, it asks the host
     * to start a login instead.
     */
    private void openManageDevice(int position) {
        if (UserSessionManager.isLoggedIn()) {
            DeviceState deviceState = deviceStates.get(position);
            Intent intent = new Intent(getContext(), ManageDeviceActivity.class);
            intent.putExtra("title", deviceState.getTitle());
            startActivity(intent);
        } else {
            listener.onLoginRequired();
        }
    }

    /**
     * Updates only the alarm slot: its count, its card label and its single grid tile.
     */
    @Override
    public void showDeviceCount(int count) {
        counts[3] = count;
        alarmCountText.setText(getString(R.string.how_many_device, count));
        deviceStates.get(3).setCount(count);
        stateAdapter.notifyItemChanged(3);
    }

    /**
     * Replaces the stored devices with this page. All counts reset to 0 first, so offline, fault
     * and alarm show 0 here, and normal takes the page's total element count. The box is emptied
     * before the put so that devices from an earlier load do not remain; without a context the box
     * is left as it is. Then it saves the page info, requests the unread count, notifies the host,
     * clears the refresh flag and redraws the markers.
     */
    @Override
    public void showPage(PageDevices page) {
        counts[0] = counts[1] = counts[2] = counts[3] = 0;
        Box deviceBox = null;
        if (getContext() != null) {
            deviceBox = App.getApp(getContext()).getBox(Device.class);
            deviceBox.removeAll();
        }
        if (page != null) {
            if (page.getContent() != null && page.getContent().size() > 0 && deviceBox != null) {
                deviceBox.put(page.getContent());
            }
            UserSessionManager.savePageInfo(page.getPageResult());
            if (page.getPageResult() != null) {
                counts[0] = page.getPageResult().getTotalElements();
            }
        } else {
            UserSessionManager.savePageInfo(null);
        }
        updateCountLabels(counts);
        syncDeviceStatus();
        listener.onDevicesLoaded();
        // Clearing the flag makes the next onStart refresh only the labels instead of reloading.
        UserSessionManager.getPrefs().putBoolean(Constants.SharedPreference.NEED_REFRESH_DEVICE_LIST, false);
        addDeviceMarkers();
    }

    /**
     * Builds markers from every Device in the box, skipping devices with a missing or empty
     * gpsLocation. The status is Online only for the exact string ONLINE; anything else, including
     * null, gives Offline. clearMarkers also removes the signal markers, so alarm markers
     * disappear on each redraw.
     */
    private void addDeviceMarkers() {
        if (getContext() == null) return;
        List<Device> devices = App.getApp(getContext()).getBox(Device.class).getAll();
        if (deviceMarkers == null) {
            deviceMarkers = new ArrayList<>(devices.size() + 1);
        }
        clearMarkers();
        for (Device device : devices) {
            if (device.getGpsLocation() != null && !device.getGpsLocation().isEmpty()) {
                String status = "Offline";
                if (device.getStatus() != null) {
                    if ("ONLINE".equals(device.getStatus())) {
                        status = "Online";
                    }
                }
                addMarkerFromLocation(device.getGpsLocation(), status, device.getMac(), device.getDeviceTypeId(), device.getCustomName());
            }
        }
        if (!alarmsRestored) {
            restoreAlarmState(devices);
        }
    }

    /**
     * Reads the JSON map saved under ALARMING_LIST_BEFORE_QUIT, whose keys are device macs, and
     * asks the presenter for alarms of the stored devices whose mac is a key; the map values are
     * not read. A null or empty saved string gives a null map from Gson, so nothing is requested.
     * An empty device list returns before alarmsRestored is set, so a later load will try again.
     */
    private void restoreAlarmState(List<Device> devices) {
        Logger.log(">> in before");
        if (devices == null || devices.isEmpty()) return;
        String json = UserSessionManager.getPrefs().getString(Constants.SharedPreference.ALARMING_LIST_BEFORE_QUIT);
        Logger.log(">> json " + json);
        Gson gson = new Gson();
        HashMap<String, String> alarmingMap =
                gson.fromJson(json, new TypeToken<HashMap<String, String>>() {
                }.getType());
        if (alarmingMap != null && alarmingMap.size() > 0) {
            Logger.log(">> alamingMap " + alarmingMap.size());
            String id = UserSessionManager.getUserId();
            List<String> macs = new ArrayList<>(devices.size());
            for (Device device : devices) {
                if (alarmingMap.containsKey(device.getMac())) {
                    macs.add(device.getMac());
                }
            }
            if (macs.size() > 0) {
                Logger.log(">> macs " + macs.toString());
                presenter.loadQuitAlarms(id, macs);
            }
        }
        alarmsRestored = true;
    }

    /**
     * location is "longitude,latitude". For example, "116.39,39.90" gives lng 116.39 and lat
     * 39.90, then LatLng(39.90, 116.39). A string that does not split into exactly two parts is
     * skipped.
     */
    private void addMarkerFromLocation(String location, String status, String mac, String typeId, String nickname) {
        String[] lngLat = location.split(",");
        if (lngLat.length != 2) return;
        double lng = -1d, lat = -1d;
        try {
            lng = Double.parseDouble(lngLat[0]);
            lat = Double.parseDouble(lngLat[1]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // A parse failure leaves -1 in place as the marker for a bad value, so any coordinate
        // equal to -1 is not drawn.
        if (lng != -1d && lat != -1d) {
            addConvertedMarker(status, mac, new LatLng(lat, lng), typeId, nickname);
        }
    }

    /**
     * Converts the raw GPS coordinates into the coordinate system the AMap map draws in before the
     * marker is created.
     */
    private void addConvertedMarker(String status, String mac, LatLng original, String typeId, String nickname) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(original);
        com.amap.api.maps2d.model.LatLng converted = converter.convert();
        createMarker(status, mac, converted, typeId, nickname);
    }

    /**
     * Device statuses get zIndex 1 to 4, so Online is drawn lowest and Alarm highest, and all of
     * them use the type icon. "signal" and any other status get zIndex 0 and load the animation
     * frames, but those frames are applied only when the status is exactly "signal". A null or
     * empty mac adds nothing. Signal markers go into signalMarkers and all others into
     * deviceMarkers.
     */
    private void createMarker(String status, String mac, com.amap.api.maps2d.model.LatLng reallyLoc, String typeId, String nickname) {
        if (mac == null || mac.isEmpty()) return;
        MarkerOptions options = new MarkerOptions().position(reallyLoc);
        BitmapDescriptor icon = null;
        ArrayList<BitmapDescriptor> icons = new ArrayList<>(13);
        switch (status) {
            case "Online":
                options.zIndex(1f);
                icon = iconForType(typeId);
                break;
            case "Offline":
                options.zIndex(2f);
                icon = iconForType(typeId);
                break;
            case "Fault":
                options.zIndex(3f);
                icon = iconForType(typeId);
                break;
            case "Alarm":
                options.zIndex(4f);
                icon = iconForType(typeId);
                break;
            case "signal":
            default:
                options.zIndex(0f);
                if (getContext() == null) break;
                // Loads ten frames, pos_sign_1 to pos_sign_10, looked up by name from mipmap
                // resources.
                for (int i = 1; i < 11; i++) {
                    icons.add(BitmapDescriptorFactory.fromResource(getResources().getIdentifier("pos_sign_" + i, "mipmap", getContext().getPackageName())));
                }
                break;
        }

        if (status.equals("signal")) {
            // Centre anchor with the frames cycling at period 1; device icons instead use an
            // anchor near their bottom tip.
            options.anchor(0.5f, 0.5f).icons(icons).period(1);
        } else if (icon != null) {
            options.anchor(0.5f, 0.914f).title(nickname).icon(icon);
        }
        Marker marker = mapFragment.getMap().addMarker(options);
        // Each marker carries {mac, status} so it can be found again on status changes
        marker.setObject(new String[]{mac, status});
        if (status.equals("signal")) {
            if (signalMarkers == null) {
                signalMarkers = new ArrayList<>(4);
            }
            signalMarkers.add(marker);
        } else {
            deviceMarkers.add(marker);
        }
    }

    /**
     * Case-insensitive prefix match: BYG gives the smoke icon, BRQ the gas icon and YKDL the
     * electric icon; null or any other value gives the normal icon. For example, "byg01" gives the
     * smoke icon.
     */
    private BitmapDescriptor iconForType(String typeId) {
        int iconId = R.mipmap.ic_normal_pos;
        if (typeId != null) {
            if (typeId.toUpperCase().startsWith("BYG")) {
                iconId = R.mipmap.ic_smoke_pos;
            } else if (typeId.toUpperCase().startsWith("BRQ")) {
                iconId = R.mipmap.ic_gas_pos;
            } else if (typeId.toUpperCase().startsWith("YKDL")) {
                iconId = R.mipmap.ic_electric_pos;
            }
        }
        return BitmapDescriptorFactory.fromResource(iconId);
    }

    /**
     * Removes from the map the markers that carry a tag object, then empties both lists. When
     * deviceMarkers is still null it returns at once, leaving signal markers alone.
     */
    private void clearMarkers() {
        if (deviceMarkers == null) return;
        for (Marker marker : deviceMarkers) {
            if (marker.getObject() != null) {
                marker.remove();
            }
        }
        deviceMarkers.clear();

        if (signalMarkers == null) return;
        for (Marker marker : signalMarkers) {
            if (marker.getObject() != null) {
                marker.remove();
            }
        }
        signalMarkers.clear();
    }

    /**
     * Each name is treated as a device mac and marked as alarming.
     */
    @Override
    public void showNames(List<String> names) {
        Logger.log(">> onFindAlarmingDevice " + names.toString());
        for (String mac : names) {
            markDeviceAlarm(getContext(), mac);
        }
    }

    /**
     * A failed page load leaves the current counts and markers as they are.
     */
    @Override
    public void onPageLoadFailed() {

    }

    /**
     * A failed unread-count request changes nothing on screen.
     */
    @Override
    public void onUnreadCountFailed() {

    }

    /**
     * Receives the local broadcast receiver_detector_status_change. Every broadcast refreshes the
     * unread count; Alarm and Normal are then applied to the mac in the TARGET extra, and other
     * actions do nothing more.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra(Constants.ACTION);
            String target = intent.getStringExtra(Constants.TARGET);
            syncDeviceStatus();
            switch (status) {
                case "Alarm":
                    markDeviceAlarm(context, target);
                    break;
                case "Normal":
                    markDeviceNormal(context, target);
                    break;
            }
        }
    };

    /**
     * Sets the first device marker tagged {mac, Alarm} back to Online in its tag only; its icon
     * does not change, because both statuses use the type icon. It then removes the first signal
     * marker for that mac.
     */
    private void markDeviceNormal(Context context, String mac) {
        if (deviceMarkers == null) return;
        int alarm = -1;
        for (int i = 0; i < deviceMarkers.size(); i++) {
            Object tag = deviceMarkers.get(i).getObject();
            if (tag != null) {
                String[] mark = (String[]) tag;
                if (mark[0] != null && mark[0].equals(mac) && mark[1] != null && mark[1].equals("Alarm")) {
                    alarm = i;
                    break;
                }
            }
        }
        if (alarm > -1) {
            String[] mark = (String[]) deviceMarkers.get(alarm).getObject();
            mark[1] = "Online";
        }

        if (signalMarkers == null) return;
        int signal = -1;
        for (int i = 0; i < signalMarkers.size(); i++) {
            String[] mark = (String[]) signalMarkers.get(i).getObject();
            if (mark[0].equals(mac)) {
                signal = i;
                break;
            }
        }
        if (signal > -1) {
            signalMarkers.get(signal).remove();
            // The marker is removed from the map and from the list together, so the list keeps
            // matching what is drawn.
            signalMarkers.remove(signal);
        }

        // The sound stops only when the last signal marker is gone, so other devices still in
        // alarm keep it playing.
        if (alarmSoundPlaying && signalMarkers.isEmpty()) {
            context.stopService(new Intent(context, PlaySoundService.class));
            alarmSoundPlaying = false;
        }
    }

    /**
     * Finds the device marker for this mac. If any marker for the mac is already tagged Alarm, the
     * search ends with no match, so a repeated alarm does nothing; otherwise the last non-alarm
     * match is used.
     */
    private void markDeviceAlarm(Context context, String mac) {
        if (deviceMarkers == null) return;
        int normal = -1;
        for (int i = 0; i < deviceMarkers.size(); i++) {
            Object tag = deviceMarkers.get(i).getObject();
            if (tag != null) {
                String[] mark = (String[]) tag;
                if (mark[0] != null && mark[0].equals(mac) && mark[1] != null) {
                    if (mark[1].equals("Alarm")) {
                        normal = -1;
                        break;
                    } else {
                        normal = i;
                    }
                }
            }
        }
        if (normal > -1) {
            Marker foundMarker = deviceMarkers.get(normal);
            LatLng tempCenter = foundMarker.getPosition();
            // With signal markers present, the bounds grow from the visible region to include
            // every signal marker and the device. The padding is 0 when all were already visible,
            // otherwise 64 dp. With no signal markers, the camera centres on the device at zoom
            // 15.
            if (signalMarkers != null && !signalMarkers.isEmpty()) {
                LatLngBounds currentBounds = mapFragment.getMap().getProjection().getVisibleRegion().latLngBounds;
                boolean alreadyFitAll = true;

                for (Marker marker : signalMarkers) {
                    if (!currentBounds.contains(marker.getPosition())) {
                        alreadyFitAll = false;
                        currentBounds = currentBounds.including(marker.getPosition());
                    }
                }

                if (!currentBounds.contains(tempCenter)) {
                    currentBounds = currentBounds.including(foundMarker.getPosition());
                    alreadyFitAll = false;
                }

                mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(currentBounds, alreadyFitAll ? 0 : DisplayUtil.dp(64f)));
            } else {
                mapFragment.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(tempCenter, 15));
            }

            String[] mark = (String[]) foundMarker.getObject();
            mark[1] = "Alarm";

            // tempCenter is already in map coordinates, so no conversion is needed; the "signal"
            // status sends the new marker into signalMarkers.
            createMarker("signal", mac, tempCenter, null, null);

            // startService returns null when no service was started, and then alarmSoundPlaying
            // stays false.
            alarmSoundPlaying = context.startService(new Intent(context, PlaySoundService.class)) != null;
        }
    }

    /**
     * Unregisters the receiver before the view goes away, matching the register call in initView.
     */
    @Override
    public void onDestroyView() {
        if (getContext() != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            localBroadcastManager.unregisterReceiver(statusReceiver);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops the alarm sound so that it does not keep playing after the fragment is destroyed.
        stopAlarmSound();
        super.onDestroy();
    }

    /**
     * Public, so the host can also silence the alarm; it does nothing when there is no context or
     * no sound was started.
     */
    public void stopAlarmSound() {
        Context context = getContext();
        if (context != null && alarmSoundPlaying) {
            context.stopService(new Intent(context, PlaySoundService.class));
            alarmSoundPlaying = false;
        }
    }

    /**
     * Handles touches on the drawer switch cover and returns true, so the view takes every event;
     * because of that, a tap is raised by hand with performClick. Example: a press at y=100
     * followed by a move to y=170 travels 70 px, which is over 60 and downward, so the drawer
     * slides back to 0 if it was up.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPoints[0] = touchPoints[2] = event.getX();
                touchPoints[1] = touchPoints[3] = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    break;
                }
                float x = event.getX(), y = event.getY();
                // Keeps the farthest point reached, so a finger that wanders away and then comes
                // back near the start is still not treated as a tap.
                if (Math.abs(x - touchPoints[2]) > Math.abs(touchPoints[0] - touchPoints[2])) {
                    touchPoints[0] = x;
                }
                if (Math.abs(y - touchPoints[3]) > Math.abs(touchPoints[1] - touchPoints[3])) {
                    touchPoints[1] = y;
                }
                float voyage = Math.abs(touchPoints[1] - touchPoints[3]);
                if (voyage > 60) {
                    if (touchPoints[1] > touchPoints[3]) {
                        if (drawerLayout.getTranslationY() < 0) {
                            animateDrawer(drawerLayout.getTranslationY(), 0);
                        }
                        dragging = true;
                    } else {
                        if (drawerLayout.getTranslationY() == 0) {
                            animateDrawer(0, -deviceStateRcv.getHeight());
                        }
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the press on both axes counts as a tap, and
                // onOtherClick then toggles the drawer.
                if (Math.abs(touchPoints[0] - touchPoints[2]) <= 10 && Math.abs(touchPoints[1] - touchPoints[3]) <= 10) {
                    drawerSwitchCover.performClick();
                }
                break;
        }
        return true;
    }

    /**
     * The host gets onLoginRequired when a logged-out user taps a state, and onDevicesLoaded after
     * each page is shown.
     */
    public interface OnInteractionListener {
        void onLoginRequired();

        void onDevicesLoaded();
    }
}

/*
 * Lists the user's devices under a horizontal row of type tabs that filter by type id prefix. The
 * presenter loads all devices once. showDevices keeps them in a master list, and onItemClick
 * builds a filtered copy for the selected tab, so switching tabs never reloads. Taps on a device
 * go to the host activity.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.Device;
import com.norratra.fire.ui.adapter.AlarmDeviceAdapter;
import com.norratra.fire.ui.adapter.DeviceTypeInDeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceListPresenter;
import unnamed.DeviceListView;
import unnamed.RecyclerViewDividerUtils;
import unnamed.UserSessionManager;
import unnamed.ToastUtil;

/**
 * 报警记录设备列表界面
 */
public class AlarmRecordListFragment extends BaseFragment
        implements DeviceListView, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView deviceRecycler;
    private RecyclerView deviceTypeRecycler;
    private AlarmDeviceAdapter deviceAdapter;
    private DeviceTypeInDeviceListAdapter typeAdapter;
    /**
     * Master list of every loaded device. Filters copy from it and never change it.
     */
    private final List<Device> devices = new ArrayList<>();
    private final DeviceListPresenter presenter = new DeviceListPresenter(this);
    /**
     * Tab labels in fixed order. onItemClick maps positions 0 to 3 to all devices, BYG, BRQ and
     * YKDL.
     */
    private final List<String> typeNames = new ArrayList<>(4);
    private OnDeviceItemClickListener listener;

    public static AlarmRecordListFragment newInstance() {
        AlarmRecordListFragment fragment = new AlarmRecordListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_record_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Throws unless the host implements OnDeviceItemClickListener, which device taps call without
     * a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnDeviceItemClickListener) {
            listener = (OnDeviceItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnItemClickListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void initView() {
        setTopTitle(App.getStringWithIds(getContext(), R.string.what_state_device, R.string.alarm));
        showTopLeftButton();
        deviceRecycler = (RecyclerView) rootView.findViewById(R.id.deviceRcv);
        deviceTypeRecycler = (RecyclerView) rootView.findViewById(R.id.deviceTypeRcv);
        deviceRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceTypeRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        RecyclerViewDividerUtils.addDividerOfType(getContext(), deviceTypeRecycler, 1.0F, R.color.gray_CCCCCC, 4.0F, true);

        // 加入生命周期管理
        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {
        // 设置设备类型列表
        typeNames.clear();
        typeNames.add(getString(R.string.all_devices));
        typeNames.add(getString(R.string.nb_smoke_detector));
        typeNames.add(getString(R.string.nb_gas_detector));
        typeNames.add(getString(R.string.nb_power_detector));
        // Tab 0, all devices, starts selected.
        typeAdapter = new DeviceTypeInDeviceListAdapter(typeNames, 0);
        typeAdapter.setOnItemClickListener(this);
        deviceTypeRecycler.setAdapter(typeAdapter);

        // Without a context, the device list and loading are not set up; only the tabs exist.
        if (getContext() == null) {
            return;
        }
        deviceAdapter = new AlarmDeviceAdapter(devices, getContext());
        deviceAdapter.setEmptyView(R.layout.page_no_device, deviceRecycler);
        deviceAdapter.setOnItemClickListener(this);
        deviceRecycler.setAdapter(deviceAdapter);
        // 加载数据
        String userId = UserSessionManager.getUserId();
        presenter.loadDevices(userId);
    }

    @Override
    public void showDevices(List<Device> devices) {
        this.devices.clear();
        this.devices.addAll(devices);
        // A type chosen before the list arrived filters it again: the whole list is shown under
        // type 0 first, then the chosen type is selected as a tap would.
        int selected = typeAdapter.getSelectedPosition();
        typeAdapter.setSelectedPosition(0);
        deviceAdapter.setNewData(this.devices);
        onItemClick(typeAdapter, null, selected);
    }

    @Override
    public void onNoDevices() {
        ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.get_something_fail, R.string.device_list));
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (adapter == deviceAdapter) {
            listener.onDeviceClicked(deviceAdapter.getData().get(position));
        } else if (adapter == typeAdapter) {
            // setSelectedPosition reports whether the selection changed, and tapping the selected
            // tab again does nothing. That is why showDevices first resets to 0: with tab 2
            // selected, the reset lets onItemClick(2) register as a change and filter again.
            boolean changed = typeAdapter.setSelectedPosition(position);
            if (changed == false) {
                return;
            }
            if (position == 0) {
                deviceAdapter.setNewData(devices);
            } else {
                // Matching is case-insensitive on the type id: position 2 keeps "brq-01" and
                // "BRQ02" but drops "BYG03".
                List<Device> filteredDevice = new ArrayList<>();
                for (Device dev : devices) {
                    if (position == 1 && dev.getDeviceTypeId().toUpperCase().startsWith("BYG")) {
                        filteredDevice.add(dev);
                    } else if (position == 2 && dev.getDeviceTypeId().toUpperCase().startsWith("BRQ")) {
                        filteredDevice.add(dev);
                    } else if (position == 3 && dev.getDeviceTypeId().toUpperCase().startsWith("YKDL")) {
                        filteredDevice.add(dev);
                    }
                }
                deviceAdapter.setNewData(filteredDevice);
            }
        }
    }

    public interface OnDeviceItemClickListener {
        void onDeviceClicked(Device device);
    }
}

/*
 * Shows the current user's bound devices in a vertical list, filtered by a horizontal row of four
 * type tabs, and lets the user rename or delete a row. A presenter does the network work and calls
 * back into the view methods here. Page results are appended to one master list and cached in an
 * ObjectBox box, and the saved page info drives the next load-more request. Renames and deletes
 * share selectedPosition: a row click stores the position, the dialog sends the request, and the
 * success or failure callback reads that position and then resets it to -1, so only one operation
 * runs at a time.
 */
package com.norratra.fire.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.Device_;
import com.norratra.fire.entity.PageDevices;
import com.norratra.fire.entity.PageInfo;
import com.norratra.fire.ui.adapter.DeviceAdapter;
import com.norratra.fire.ui.adapter.DeviceTypeInDeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.BindListPresenter;
import unnamed.DevicePageView;
import unnamed.DialogUtils;
import io.objectbox.Box;
import unnamed.RecyclerViewDividerUtils;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

/**
 * 设备列表
 */

public class DeviceListFragment extends BaseFragment implements
        DevicePageView,
        BaseQuickAdapter.OnItemChildClickListener,
        BaseQuickAdapter.OnItemClickListener,
        BaseQuickAdapter.RequestLoadMoreListener{

    private RecyclerView recyclerDevice;
    private RecyclerView recyclerDeviceType;
    private DeviceAdapter deviceAdapter;
    private String title;
    private DeviceTypeInDeviceListAdapter deviceTypeAdapter;
    /**
     * Master list of every loaded device; the All tab shows it directly while the other tabs show
     * filtered copies built from it.
     */
    private final List<Device> devices = new ArrayList<>();
    /**
     * Built with this fragment as its view, so presenter results come back through the callback
     * methods below; initView also registers it as a lifecycle listener.
     */
    private final BindListPresenter presenter = new BindListPresenter(this);
    /**
     * Row of the rename or delete in progress, or -1 when none; the presenter callbacks read it to
     * find their row, so it must stay set until one of them resets it.
     */
    private int selectedPosition = -1;
    /**
     * Tab labels in a fixed order that onItemClick depends on: 0 all, 1 smoke, 2 gas, 3 power.
     */
    private final List<String> deviceTypeNames = new ArrayList<>(4);

    /**
     * Stores the title under the key "title", which onCreate reads back and initView shows as the
     * top title.
     */
    public static DeviceListFragment newInstance(String title){
        DeviceListFragment fragment = new DeviceListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            title = getArguments().getString("title");
        }
    }

    @Override
    public void initView() {
        setTopTitle(title);
        showTopLeftButton();
        recyclerDevice = rootView.findViewById(R.id.deviceRcv);
        recyclerDeviceType = rootView.findViewById(R.id.deviceTypeRcv);
        recyclerDevice.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerDeviceType.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        RecyclerViewDividerUtils.addDividerOfType(getContext(),
                recyclerDeviceType,1,R.color.gray_CCCCCC,4,true);
        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {
        deviceTypeNames.clear();
        deviceTypeNames.add(getString(R.string.all_devices));
        deviceTypeNames.add(getString(R.string.nb_smoke_detector));
        deviceTypeNames.add(getString(R.string.nb_gas_detector));
        deviceTypeNames.add(getString(R.string.nb_power_detector));
        deviceTypeAdapter = new DeviceTypeInDeviceListAdapter(deviceTypeNames,0);
        deviceTypeAdapter.setOnItemClickListener(this);
        recyclerDeviceType.setAdapter(deviceTypeAdapter);
        if (getContext() != null) {
            deviceAdapter = new DeviceAdapter(devices,getContext());
            deviceAdapter.setOnItemChildClickListener(this);
            deviceAdapter.setEmptyView(R.layout.page_no_device,recyclerDevice);
            deviceAdapter.setOnLoadMoreListener(this,recyclerDevice);
            recyclerDevice.setAdapter(deviceAdapter);
            // The initial load of bound devices starts only when the title equals the formatted
            // normal-state label; with any other title no load is started here.
            if (title.equals(App.getStringWithIds(getContext(),R.string.what_state_device,R.string.normal))) {
                presenter.loadBoundDevices();
            }
        }

    }

    /**
     * Requests one page for the logged-in user; only onLoadMoreRequested calls it, passing the
     * next page number and the stored page size.
     */
    private void loadDevices(int page,int size) {
        String userId = UserSessionManager.getUserId();
        presenter.loadBindPage(userId,page,size);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Fast repeated taps are dropped, and so is any tap while another rename or delete still
        // waits for its result.
        if (App.isFastClick()){
            return;
        }
        if (selectedPosition != -1){
            return;
        }
        if (view.getId() == R.id.edit){
            // The position is stored before the dialog opens because the presenter callbacks use
            // it later instead of receiving the row.
            selectedPosition = position;
            showRenameDialog(position);
        }else if (view.getId() == R.id.delete){
            selectedPosition = position;
            showDeleteDialog(position);
        }
    }

    /**
     * 显示修改名称对话框
     * @param position
     */
    private void showRenameDialog(final int position) {
        // Prefills the dialog with the row's current custom name.
        String customName = deviceAdapter.getData().get(position).getCustomName();
        DialogUtils.showInputDialog(getContext(), getString(R.string.modify_nickname), customName, getString(R.string.rename_device_name),
                12, null, null,new DialogUtils.InputDialogListener() {
                    @Override
                    public String validate(String content) {
                        // Non-empty input sends the rename at once and returns null to accept it;
                        // empty input shows a toast and returns a non-null string to reject it,
                        // leaving selectedPosition set.
                        if (content.length() > 0) {
                            presenter.modifyName(deviceAdapter.getData().get(position).getDeviceId(),
                                    content);
                            return null;
                        }else {
                            ToastUtil.showToast(App.getStringWithIds(getContext(),R.string.something_is_incorrect
                                    ,R.string.device_name));
                            return "fail";
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling clears the guard so another row can be renamed or deleted.
                        selectedPosition = -1;
                    }
                });
    }

    /**
     * 显示删除对话框
     * @param position
     */
    private void showDeleteDialog(final int position) {
        DialogUtils.showConfirmDialog(getContext(), getString(R.string.confirm_to_delete), null, null,
                new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public boolean onConfirm() {
                        String deviceTypeId = deviceAdapter.getData().get(position).getDeviceTypeId();
                        String mac = deviceAdapter.getData().get(position).getMac();
                        String userId = UserSessionManager.getUserId();
                        // Devices whose type id starts with YKDL, matched as stored without
                        // upper-casing, go through the unbind request; all others are removed
                        // through the bind-list delete with a one-element list holding the MAC.
                        if (deviceTypeId.startsWith("YKDL")) {//是YKDL类型设备,走解绑接口
                            presenter.unbindDevice(userId,mac,"1",null);
                        }else {
                            List<String> deviceList = new ArrayList<>();
                            deviceList.add(mac);
                            presenter.deleteBindList(userId,deviceList);
                        }
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        selectedPosition = -1;
                    }
                });
    }

    @Override
    public void showPage(PageDevices page) {
        // Page info is saved first so the next onLoadMoreRequested can compute the following page
        // number from it.
        UserSessionManager.savePageInfo(page.getPageResult());
        if (page.getContent() != null) {
            // New devices are appended to the master list and also written to the local Device
            // box.
            devices.addAll(page.getContent());
            deviceAdapter.notifyDataSetChanged();
            if (getContext() != null) {
                Box<Device> deviceEntityBox = App.getApp(getContext()).getBox(Device.class);
                deviceEntityBox.put(page.getContent());
            }
        }
        // Load-more is marked complete even when the page has no content.
        deviceAdapter.loadMoreComplete();
    }

    @Override
    public void onPageLoadFailed() {
        ToastUtil.showFailToast(App.getStringWithIds(getContext(),
                R.string.get_something_fail,R.string.device_list));
        // Ends the pending load-more in the failed state instead of leaving it loading.
        deviceAdapter.loadMoreFail();
    }

    @Override
    public void onDeviceRenamed(String newName) {
        // The rename succeeded and newName is the new name. Both the shown row and the cached entity
        // with the same deviceId are updated.
        final Device device = deviceAdapter.getData().get(selectedPosition);
        device.setCustomName(newName);
        deviceAdapter.notifyItemChanged(selectedPosition);
        if (getContext() != null) {
            Box<Device> deviceEntityBox = App.getApp(getContext()).getBox(Device.class);
            // Only the first cached entity with this deviceId is updated; if none is cached, only
            // the shown row changes.
            Device found = deviceEntityBox.query().equal(Device_.deviceId, device.getDeviceId()).build().findFirst();
            if (found != null) {
                found.setCustomName(newName);
                deviceEntityBox.put(found);
            }
        }
        // Clearing the guard last allows the next rename or delete.
        selectedPosition = -1;
    }

    @Override
    public void onRenameFailed() {
        // The row is left unchanged; only the guard is cleared.
        selectedPosition = -1;
    }

    @Override
    public void onDevicesUnbound() {
        if (getContext() != null) {
            Box<Device> deviceEntityBox = App.getApp(getContext()).getBox(Device.class);
            // The row is found through selectedPosition, which still holds the row picked for
            // deletion.
            final Device device = deviceAdapter.getData().get(selectedPosition);
            // Removes every cached entity with that deviceId, not just the first.
            deviceEntityBox.query().equal(Device_.deviceId, device.getDeviceId()).build().remove();
            // Sends a local status-change broadcast with action Normal and the device MAC as its
            // target.
            Intent intent = new Intent("receiver_detector_status_change");
            intent.putExtra(Constants.ACTION,"Normal");
            intent.putExtra(Constants.TARGET,device.getMac());
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            // Removing from the master list is enough on the All tab, where the adapter holds that
            // same list; other tabs show a separate filtered list, so the row is removed from it
            // by position too.
            devices.remove(device);
            if (deviceTypeAdapter.getSelectedPosition() != 0) {//不是ALL_DEVICES界面子集适配器删除
                deviceAdapter.getData().remove(selectedPosition);
            }
            deviceAdapter.notifyItemRemoved(selectedPosition);
            // Sets a shared preference flag marking the device list as needing a refresh.
            UserSessionManager.getPrefs().putBoolean(Constants.SharedPreference.NEED_REFRESH_DEVICE_LIST,true);//改变标记
        }
        // Cleared even when there is no context, so later clicks are not blocked.
        selectedPosition = -1;
    }

    @Override
    public void onUnbindFailed() {
        // A failed delete keeps the row; clearing the guard lets the user try again.
        selectedPosition = -1;
    }

    @Override
    public void showDevices(List<Device> fullList) {
        // Appends the full list without caching it in the Device box, unlike showPage.
        devices.addAll(fullList);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadMoreRequested() {
        PageInfo pageInfo = UserSessionManager.getPageInfo();
        // Page numbers are treated as zero-based: with totalPages 3, number 1 loads page 2 with
        // the same size, while number 2, or no saved page info, turns load-more off.
        if (pageInfo != null && pageInfo.getNumber() < pageInfo.getTotalPages()-1) {
            loadDevices(pageInfo.getNumber()+1,pageInfo.getSize());
        }else {
            if (deviceAdapter.isLoadMoreEnable()) {
                deviceAdapter.setEnableLoadMore(false);
            }
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Nothing happens when the tapped tab is already selected.
        boolean changed = deviceTypeAdapter.setSelectedPosition(position);
        if (!changed){
            return;
        }
        if (position == 0){
            // The adapter is given the devices list itself rather than a copy. onDevicesUnbound relies on
            // this when it deletes on this tab.
            deviceAdapter.setNewData(devices);
        }else {
            List<Device> selectedDevices = new ArrayList<>();
            for (Device device : devices) {
                // Tabs filter by upper-cased type id prefix: BYG for smoke, BRQ for gas, YKDL for
                // power; devices matching no prefix appear only on the All tab.
                if (position == 1 && device.getDeviceTypeId().toUpperCase().startsWith("BYG")){//烟感
                    selectedDevices.add(device);
                }else if (position == 2 && device.getDeviceTypeId().toUpperCase().startsWith("BRQ")){//气感
                    selectedDevices.add(device);
                }else if (position == 3 && device.getDeviceTypeId().toUpperCase().startsWith("YKDL")){//电感
                    selectedDevices.add(device);
                }
            }
            // Because this is a separate filtered list, a delete on this tab must remove the row
            // from both this list and the master list.
            deviceAdapter.setNewData(selectedDevices);
        }
    }

    @Override
    public int getLayoutId() {
        // Supplies the layout whose views initView looks up, so it must contain deviceRcv and
        // deviceTypeRcv.
        return R.layout.fragment_device_list;
    }
}

/*
 * Hosts device lists whose content depends on the "title" extra. A title equal to the alarm-state
 * string opens the alarm record list. Any other title opens the device list for that title.
 * Tapping a device in the alarm list pushes that device's alarm details on top, and back pops one
 * fragment at a time.
 */
package com.norratra.fire.ui.activity;

import android.os.Bundle;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.Device;
import com.norratra.fire.ui.fragment.AlarmInfoListFragment;
import com.norratra.fire.ui.fragment.AlarmRecordListFragment;
import com.norratra.fire.ui.fragment.DeviceListFragment;

public class ManageDeviceActivity extends BaseActivity implements AlarmRecordListFragment
        .OnDeviceItemClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_device;
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        // The comparison uses the same formatted string the caller must pass, built from the
        // what_state_device template with the alarm text.
        if (title.equals(App.getStringWithIds(this, R.string.what_state_device, R.string.alarm))) {
            showFragment(AlarmRecordListFragment.newInstance());
        } else {
            showFragment(DeviceListFragment.newInstance(title));
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDeviceClicked(Device device) {
        // The device's MAC selects whose alarm info is listed; addFragment stacks it so back
        // returns to the list.
        addFragment(AlarmInfoListFragment.newInstance(device.getMac()));
    }

    @Override
    public void onBackPressed() {
        popFragment();
    }
}

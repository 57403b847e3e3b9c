/*
 * Binds DeviceState rows showing a title, an icon and a device count. A count of -1 leaves the
 * count text empty.
 */
package com.norratra.fire.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;
import com.norratra.fire.entity.DeviceState;

import java.util.List;

public class DeviceStateAdapter extends BaseQuickAdapter<DeviceState, BaseViewHolder> {

    public DeviceStateAdapter(@Nullable List data) {
        super(R.layout.item_device_state, data);
    }

    @Override
    public void convert(BaseViewHolder helper, DeviceState item) {
        convertState(helper, item);
    }

    protected void convertState(BaseViewHolder helper, DeviceState item) {
        String deviceCount = "";
        // Any other value, 0 included, is formatted through how_many_device.
        if(item.getCount() != -1) {
            deviceCount = helper.itemView.getContext().getString(R.string.how_many_device, item.getCount());
        }
        // The icon is a drawable resource id taken from the item.
        helper.setText(R.id.stateTitle, item.getTitle())
                .setText(R.id.deviceStateCount, deviceCount)
                .setImageResource(R.id.stateIcon, item.getIcon());
    }

}

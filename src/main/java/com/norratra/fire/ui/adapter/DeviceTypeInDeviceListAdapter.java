/*
 * Shows a list of type names with one position highlighted. The adapter holds that position;
 * setSelectedPosition changes it and redraws every row. convertName compares each row's position
 * with it to choose blue-on-gray or gray-on-transparent.
 */
package com.norratra.fire.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;

import java.util.List;

public class DeviceTypeInDeviceListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectedPosition;

    /**
     * The default position is not range-checked; one outside the list highlights no row.
     */
    public DeviceTypeInDeviceListAdapter(@Nullable List<String> data, int defaultSelectedPosition) {
        super(R.layout.item_device_type_in_device_list, data);
        this.selectedPosition = defaultSelectedPosition;
    }

    @Override
    public void convert(BaseViewHolder helper, String item) {
        convertName(helper, item);
    }

    protected void convertName(BaseViewHolder helper, String item) {
        Context context = helper.itemView.getContext();
        // Both colors are set on every bind, so a recycled row that was selected loses its
        // highlight.
        helper.setText(R.id.deviceTypeName, item)
                .setTextColor(R.id.deviceTypeName, ContextCompat.getColor(context,
                        helper.getAdapterPosition() == selectedPosition ? R.color.blue_4D7FE9 : R.color.gray_666666))
                .setBackgroundColor(R.id.deviceTypeName, ContextCompat.getColor(context, helper.getAdapterPosition() == selectedPosition ? R.color.gray_E5E5E5 : R.color.transparent));
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean setSelectedPosition(int selectedPosition) {
        boolean changed = false;
        // Returns false and skips the refresh for an unchanged or negative position; no upper
        // bound is checked. Example: from 2, setting 2 or -1 returns false, while setting 5
        // returns true and redraws.
        if(selectedPosition != this.selectedPosition && selectedPosition > -1) {
            this.selectedPosition = selectedPosition;
            notifyDataSetChanged();
            changed = true;
        }
        return changed;
    }


}

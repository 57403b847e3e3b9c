/*
 * Binds each device to one of two row layouts, chosen per item. Type ids starting with YKDL use
 * the electric layout, a three-column grid of voltage, current and temperature. All other ids use
 * the normal layout with up to four labeled readings. Every row also gets the device name, edit
 * and delete click targets, and an image chosen through the App-wide device-type map.
 * convertDevice reads back the type set by the multi-type delegate via getItemViewType, so the two
 * must stay in step.
 */
package com.norratra.fire.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.DeviceType;

import java.util.List;
import java.util.Map;

import unnamed.DeviceImageLoader;

public class DeviceAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    /**
     * These are view-type keys for the two layouts. They can serve as case labels in convertDevice
     * because final int fields with constant initializers are constant expressions.
     */
    private final int normalType = 1;

    private final int electricType = 2;

    private final Map<String, DeviceType> deviceTypes;

    public DeviceAdapter(@Nullable List<Device> data, Context context) {
        super(data);
        deviceTypes = ((App) context.getApplicationContext()).getDeviceTypeMap();

        setMultiTypeDelegate(new MultiTypeDelegate<Device>() {
            @Override
            public int getItemType(Device entity) {
                return resolveItemType(entity);
            }

            // This prefix test is case-sensitive, while bindDeviceParams upper-cases the id. A
            // lowercase "ykdl" id therefore gets the normal layout and then its YKDL branch.
            protected int resolveItemType(Device entity) {
                int type = normalType;
                if (entity.getDeviceTypeId() != null && entity.getDeviceTypeId().startsWith("YKDL")) {
                    type = electricType;
                }
                return type;
            }
        });

        // Each type must be registered with its layout before any row is bound.
        getMultiTypeDelegate()
                .registerItemType(normalType, R.layout.item_device)
                .registerItemType(electricType, R.layout.item_device_electric);
    }

    @Override
    public void convert(BaseViewHolder helper, Device item) {
        convertDevice(helper, item);
    }

    protected void convertDevice(BaseViewHolder helper, Device item) {
        // Taps on edit and delete are reported through the adapter's item-child click listener.
        helper.setText(R.id.deviceName, item.getCustomName())
                .addOnClickListener(R.id.edit)
                .addOnClickListener(R.id.delete);

        ImageView deviceImg = (ImageView) helper.getView(R.id.deviceImg);
        if(item.getDeviceTypeId() != null && deviceTypes.containsKey(item.getDeviceTypeId())) {
            DeviceImageLoader.loadBase64Image(helper.itemView.getContext(), deviceImg, deviceTypes.get(item.getDeviceTypeId()).getDeviceImg(),item.getDeviceId(), R.mipmap.img_smoke_detection_device, 0);
        }else {
            deviceImg.setImageResource(R.mipmap.img_smoke_detection_device);
        }

        // A type other than the two registered ones binds no readings.
        switch (helper.getItemViewType()) {
            case normalType:
                bindDeviceParams(helper, item);
                break;
            case electricType:
                bindElectricParams(helper, item);
                break;
        }

    }

    /**
     * Each reading holds up to three comma-separated values, one per column. Example:
     * "220V,221V,NULLV" becomes "220,221," and splits to ["220","221"], because split drops
     * trailing empty strings. Columns without a value, or all three for a null reading, are blanked.
     */
    private void bindElectricParams(BaseViewHolder helper, Device item) {
        // The concentration goes, unsplit, into the single param4Val view of the electric layout.
        helper.setText(R.id.param4Val, item.getConcentration());

        // 电压
        String[] voltageVals = new String[0];
        Resources resources;
        if(item.getVoltage() != null) {
            // Upper-casing first lets the pattern also strip lowercase units and lowercase "null".
            voltageVals = item.getVoltage().toUpperCase().replaceAll("V|NULL", "").split(",");
        }
        for (int i = 0; i < 3; i++) {
            resources = helper.itemView.getResources();
            // The id is looked up by name, so i = 0 gives param1Col1Val. A result of 0 means the
            // layout has no such view, and that column is skipped.
            int id = resources.getIdentifier("param1Col" + (i + 1) + "Val", "id", helper.itemView.getContext().getPackageName());
            if(id != 0) {
                helper.setText(id, i < voltageVals.length ? voltageVals[i] : "");
            }
        }

        // 电流
        String[] currentVals = new String[0];
        if(item.getElectricity() != null) {
            currentVals = item.getElectricity().toUpperCase().replaceAll("A|NULL", "").split(",");
        }
        for (int i = 0; i < 3; i++) {
            resources = helper.itemView.getResources();
            int id = resources.getIdentifier("param2Col" + (i + 1) + "Val", "id", helper.itemView.getContext().getPackageName());
            if(id != 0) {
                helper.setText(id, i < currentVals.length ? currentVals[i] : "");
            }
        }

        // 温度
        String[] temperatureVals = new String[0];
        if(item.getTemperature() != null) {
            // Temperatures drop the ℃ sign in the same way voltages drop V.
            temperatureVals = item.getTemperature().toUpperCase().replaceAll("℃|NULL", "").split(",");
        }
        for (int i = 0; i < 3; i++) {
            resources = helper.itemView.getResources();
            int id = resources.getIdentifier("param3Col" + (i + 1) + "Val", "id", helper.itemView.getContext().getPackageName());
            if(id != 0) {
                helper.setText(id, i < temperatureVals.length ? temperatureVals[i] : "");
            }
        }

    }

    private void bindDeviceParams(BaseViewHolder helper, Device item) {
        // resolveItemType sends null ids to this layout too. They, and ids with other prefixes,
        // bind no parameters.
        if (item.getDeviceTypeId() == null) {
            return;
        }
        // BaseViewHolder.setGone(id, true) makes a view visible, and false sets it GONE. Each
        // branch sets param2 to param4 explicitly, so a row recycled from another device type
        // keeps none of its old views.
        if (item.getDeviceTypeId().toUpperCase().startsWith("BYG")) {
            // The raw power value is the format argument of how_many_percentage.
            String power = helper.itemView.getContext().getString(R.string.how_many_percentage, item.getPower());
            helper.setText(R.id.param1, R.string.smoke_concentration)
                    .setText(R.id.param1Val, item.getConcentration())
                    .setGone(R.id.param2, true)
                    .setText(R.id.param2, R.string.power_quantity)
                    .setGone(R.id.param2Val, true)
                    .setText(R.id.param2Val, power)
                    .setGone(R.id.param3, false)
                    .setGone(R.id.param3Val, false)
                    .setGone(R.id.param4, false)
                    .setGone(R.id.param4Val, false);
        } else if (item.getDeviceTypeId().toUpperCase().startsWith("BRQ")) {
            helper.setText(R.id.param1, R.string.combustible_gas_concentration)
                    .setText(R.id.param1Val, item.getConcentration())
                    .setGone(R.id.param2, false)
                    .setGone(R.id.param2Val, false)
                    .setGone(R.id.param3, false)
                    .setGone(R.id.param3Val, false)
                    .setGone(R.id.param4, false)
                    .setGone(R.id.param4Val, false);
        } else if (item.getDeviceTypeId().toUpperCase().startsWith("YKDL")) {
            helper.setText(R.id.param1, R.string.voltage)
                    .setText(R.id.param1Val, item.getVoltage())
                    .setGone(R.id.param2, true)
                    .setText(R.id.param2, R.string.electric_current)
                    .setGone(R.id.param2Val, true)
                    .setText(R.id.param2Val, item.getElectricity())
                    .setGone(R.id.param3, true)
                    .setText(R.id.param3, R.string.temperature)
                    .setGone(R.id.param3Val, true)
                    .setText(R.id.param3Val, item.getTemperature())
                    .setGone(R.id.param4, true)
                    .setText(R.id.param4, R.string.smoke_concentration)
                    .setGone(R.id.param4Val, true)
                    .setText(R.id.param4Val, item.getConcentration());
        }

    }

}

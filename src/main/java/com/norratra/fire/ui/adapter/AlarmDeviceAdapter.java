/*
 * Binds each Device to an alarm-record row: its custom name as title, a styled position line and
 * an image. The type-image map is fetched once from the App instance in the constructor. Each bind
 * then uses it to choose between the type's encoded image and a fixed fallback image.
 */
package com.norratra.fire.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.DeviceType;

import java.util.List;
import java.util.Map;

import unnamed.DeviceImageLoader;

public class AlarmDeviceAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    private final Map<String, DeviceType> deviceTypes;

    public AlarmDeviceAdapter(@Nullable List<Device> data, Context context) {
        super(R.layout.item_alarm_record, data);
        // The cast requires the application context to be an App instance.
        deviceTypes = ((App) context.getApplicationContext()).getDeviceTypeMap();
    }

    @Override
    public void convert(BaseViewHolder helper, Device item) {
        convertDevice(helper, item);

    }

    protected void convertDevice(BaseViewHolder helper, Device device){
        helper.setText(R.id.msgTitle, device.getCustomName());
        Context context = helper.itemView.getContext();
        TextView position = (TextView) helper.getView(R.id.position);
        // SpanUtils styles each appended piece with the setters that follow it, before the next
        // append. Here the label gets black and the community address gets gray. A null location
        // or address becomes empty text, so neither ever shows as "null".
        position.setText(new SpanUtils()
                .append(context.getText(R.string.device_position))
                .setForegroundColor(ContextCompat.getColor(context, R.color.black_333333))
                .append(device.getLocation() == null ? "" : device.getLocation())
                .append(device.getCommunityAddress() == null ? "" : device.getCommunityAddress())
                .setForegroundColor(ContextCompat.getColor(context, R.color.gray_666666))
                .create());
        ImageView deviceImg = (ImageView) helper.getView(R.id.deviceImg);

        // This needs both a non-null type id and an entry in the map. Otherwise the bundled
        // smoke-detector image is set directly. That same image is passed to the loader as its
        // fallback resource, along with the device id.
        if(device.getDeviceTypeId() != null && deviceTypes.containsKey(device.getDeviceTypeId())) {
            DeviceImageLoader.loadBase64Image(context, deviceImg, deviceTypes.get(device.getDeviceTypeId()).getDeviceImg(),device.getDeviceId(), R.mipmap.img_smoke_detection_device, 0);
        }else {
            deviceImg.setImageResource(R.mipmap.img_smoke_detection_device);
        }

    }
}

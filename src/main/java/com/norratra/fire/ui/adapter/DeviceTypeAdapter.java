/*
 * Lists device types with a name in the current language and an image loaded from each type's
 * encoded image.
 */
package com.norratra.fire.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.DeviceType;

import java.util.List;
import java.util.Locale;

import unnamed.DeviceImageLoader;

public class DeviceTypeAdapter extends BaseQuickAdapter<DeviceType, BaseViewHolder> {

    /**
     * This is fixed when the adapter is built, so a later locale change only affects adapters
     * created afterward.
     */
    private final boolean isChinese;

    public DeviceTypeAdapter(@Nullable List data) {
        super(R.layout.item_device_type, data);
        // Only the language part is compared, so any Chinese locale, whatever its region, uses
        // getDeviceDesc. Every other language uses getDeviceDescEn.
        isChinese = App.getLocale().getLanguage().equals(Locale.CHINA.getLanguage());
    }

    @Override
    public void convert(BaseViewHolder helper, DeviceType item) {
        convertType(helper, item);
    }

    protected void convertType(BaseViewHolder helper, DeviceType item) {
        helper.setText(R.id.deviceTypeName, isChinese ? item.getDeviceDesc() : item.getDeviceDescEn());
        ImageView deviceImg = (ImageView) helper.getView(R.id.deviceImg);
        // The type id is passed alongside the encoded image, with the smoke-detector image as
        // fallback.
        DeviceImageLoader.loadBase64Image(helper.itemView.getContext(), deviceImg, item.getDeviceImg(), item.getDeviceTypeId(), R.mipmap.img_smoke_detection_device, 0);
    }
}

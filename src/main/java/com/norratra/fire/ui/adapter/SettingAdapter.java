/*
 * Binds a settings list where each SettingItem's getType value picks both the row layout and how
 * the row is filled: text rows, an image row decoded from a Base64 icon, a switch row, and line
 * and divider rows with nothing to bind. The delegate maps an item to its type, the registrations
 * map the type to a layout, and bindItem switches on the same numbers, so a new type needs all
 * three.
 */
package com.norratra.fire.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.norratra.fire.R;
import com.norratra.fire.entity.SettingItem;

import java.util.List;

import unnamed.BitmapUtils;

public class SettingAdapter extends BaseQuickAdapter {

    public SettingAdapter( @Nullable List data) {
        super(data);
        setMultiTypeDelegate(new MultiTypeDelegate<SettingItem>() {
            @Override
            protected int getItemType(SettingItem s) {
                return resolveItemType(s);
            }

            protected int resolveItemType(SettingItem s) {
                return s.getType();
            }
        });
        getMultiTypeDelegate().registerItemType(0, R.layout.item_setting_text)
                .registerItemType(1, R.layout.item_setting_img)
                .registerItemType(2, R.layout.item_setting_switch)
                .registerItemType(4, R.layout.item_setting_line)
                .registerItemType(3, R.layout.item_setting_divider);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (SettingItem) item);
    }

    protected void bindItem(BaseViewHolder helper, SettingItem item) {
        switch (helper.getItemViewType()) {
            case 0: {
                helper.setText(R.id.menuTitle, item.getTitle())
                        .setText(R.id.menuContent, item.getContent())
                        .setGone(R.id.menuArrow, item.isShowArrow());
                break;
            }
            case 1: {
                helper.setText(R.id.menuTitle, item.getTitle())
                        .setGone(R.id.menuArrow, item.isShowArrow());
                // The icon string is Base64 without line breaks; when the bytes do not form a
                // bitmap, decodeByteArray returns null and the logout avatar resource is shown
                // instead.
                byte[] bitmapBytes=Base64.decode(item.getIcon(), Base64.NO_WRAP);
                Bitmap decoded =BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
                if(decoded!=null){
                    Bitmap processed=BitmapUtils.process(decoded);
                    helper.setImageBitmap(R.id.menuImg,processed);
                    decoded.recycle();
                }else {
                    helper.setImageResource(R.id.menuImg,R.mipmap.img_logout_avatar);
                }

                break;
            }
            case 2: {
                helper.setText(R.id.menuTitle, item.getTitle())
                        .setChecked(R.id.menuSwitch, item.isOnOff())
                        .addOnClickListener(R.id.menuSwitchLayer);
                break;
            }
            // Line and divider rows are fixed layouts with no data to bind.
            case 4: {
                break;
            }
            case 3: {
                break;
            }
        }
    }
}

/*
 * Binds MenuItem rows of icon, title, content and a badge.
 */
package com.norratra.fire.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;
import com.norratra.fire.entity.MenuItem;

import java.util.List;

public class MenuAdapter extends BaseQuickAdapter<MenuItem, BaseViewHolder> {

    public MenuAdapter(@Nullable List data) {
        super(R.layout.item_menu, data);
    }

    @Override
    public void convert(BaseViewHolder helper, MenuItem item) {
        convertMenu(helper, item);
    }

    protected void convertMenu(BaseViewHolder helper, MenuItem item) {
        // setVisible(false) makes the badge invisible rather than gone, so the row keeps the
        // badge's space whether or not it shows.
        helper.setImageResource(R.id.menuIcon, item.getIcon())
                .setText(R.id.menuTitle, item.getTitle())
                .setText(R.id.menuContent, item.getContent())
                .setVisible(R.id.badge, item.isShowBadge());
    }
}

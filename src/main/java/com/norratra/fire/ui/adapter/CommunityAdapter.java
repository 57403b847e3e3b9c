/*
 * Shows each CommunityInfo's name in an item_community row; convert forwards every bind to
 * convertCommunity.
 */
package com.norratra.fire.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;
import com.norratra.fire.entity.CommunityInfo;

import java.util.List;

public class CommunityAdapter extends BaseQuickAdapter<CommunityInfo, BaseViewHolder> {

    public CommunityAdapter(@Nullable List data) {
        super(R.layout.item_community, data);
    }

    @Override
    public void convert(BaseViewHolder helper, CommunityInfo item) {
        convertCommunity(helper, item);
    }

    protected void convertCommunity(BaseViewHolder helper, CommunityInfo item) {
        helper.setText(R.id.community, item.getCommunityName());
    }
}

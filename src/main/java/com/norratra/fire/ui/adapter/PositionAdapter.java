/*
 * Shows PoiItem search results, each row with its title, snippet and a marker that is visible only
 * on the row whose adapter position equals selectedPosition.
 */
package com.norratra.fire.ui.adapter;

import android.support.annotation.Nullable;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;

import java.util.List;

public class PositionAdapter extends BaseQuickAdapter {
    /**
     * Starts at 0, so the first row is marked until another position is set.
     */
    private int selectedPosition;

    public PositionAdapter(@Nullable List data) {
        super(R.layout.item_position, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (PoiItem) item);
    }

    protected void bindItem(BaseViewHolder helper, PoiItem item) {
        helper.setText(R.id.poiTitle, item.getTitle())
                .setText(R.id.poiDesc, item.getSnippet())
                .setVisible(R.id.selected, helper.getAdapterPosition() == selectedPosition);
    }

    public void setSelectedPosition(int position) {

        if (position == this.selectedPosition) {
            return;
        }
        this.selectedPosition = position;
        // Rebinds every row so both the old and the new marked rows update; setting the current
        // position again does nothing.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}

/*
 * Binds MsgState rows showing an icon, a title, a description, an unread marker and an optional
 * time.
 */
package com.norratra.fire.ui.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;
import com.norratra.fire.entity.MsgState;

import java.util.List;

import unnamed.TimeFormatter;

public class MsgStateAdapter extends BaseQuickAdapter<MsgState, BaseViewHolder> {

    public MsgStateAdapter(@Nullable List data) {
        super(R.layout.item_msg_state, data);
    }

    @Override
    public void convert(BaseViewHolder helper, MsgState item) {
        convertMsgState(helper, item);
    }

    protected void convertMsgState(BaseViewHolder helper, MsgState item) {
        // Only the marker's visibility depends on the unread count. A count of 0 or less makes it
        // invisible.
        helper.setImageResource(R.id.msgIcon, item.getIcon())
                .setText(R.id.msgTitle, item.getTitle())
                .setText(R.id.msgDesc, item.getDescription())
                .setVisible(R.id.unreadCount, item.getUnreadCout() > 0);

        // A time of exactly 0 hides the time view but keeps its space. Any other value is shown
        // through TimeFormatter.
        if(item.getTime() == 0L) {
            helper.setVisible(R.id.time, false);
        }else {
            helper.setVisible(R.id.time, true)
                    .setText(R.id.time, TimeFormatter.formatTime(item.getTime()));
        }
    }
}

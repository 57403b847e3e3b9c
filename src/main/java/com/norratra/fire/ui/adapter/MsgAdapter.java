/*
 * Binds messages to rows showing the creation time with a weekday, a title, the text and a read
 * marker, plus delete and confirm click targets. The read status sets the dot, the confirm
 * button's state and its text color.
 */
package com.norratra.fire.ui.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norratra.fire.R;
import com.norratra.fire.entity.Msg;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.WeekdayNames;

public class MsgAdapter extends BaseQuickAdapter<Msg, BaseViewHolder> {

    public MsgAdapter(@Nullable List data) {
        super(R.layout.item_msg, data);
    }

    @Override
    public void convert(BaseViewHolder helper, Msg item) {
        convertMsg(helper, item);
    }

    /**
     * msgTime is in epoch milliseconds. The result joins the date, the weekday name and the clock
     * time with spaces, in the default time zone, and new formatters are built on each call.
     */
    private String formatTime(Context context,long msgTime) {
        Date date = new Date(msgTime);

        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(msgTime);

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
        return dateFormat.format(date) + " " + WeekdayNames.getWeekdayName(context, calendar) + " " + timeFormat.format(date);
    }

    protected void convertMsg(BaseViewHolder helper, Msg item) {
        helper.setText(R.id.time, formatTime(helper.itemView.getContext(), item.getCreateAt()))
                .setText(R.id.msgTitle, item.getTitle())
                .setText(R.id.msgContent, item.getMessage())
                .setImageResource(R.id.dot, item.getReadStatus() > 0 ? R.mipmap.ic_gray_dot : R.mipmap.ic_red_dot)
                .addOnClickListener(R.id.delete)
                .addOnClickListener(R.id.confirm);

        // Example: status 0 gives a red dot and an enabled black confirm. Status 1 gives a gray
        // dot and a disabled gray confirm. A negative status gives a red dot with a disabled black
        // confirm.
        Button confirm = (Button) helper.getView(R.id.confirm);
        confirm.setEnabled(item.getReadStatus() == 0);
        confirm.setTextColor(ContextCompat.getColor(helper.itemView.getContext(), item.getReadStatus() > 0 ? R.color.gray_8D8D8D : R.color.black_333333));
    }

}

/*
 * Shows a three-row summary of message categories: alarm, fault and maintenance, each with an
 * icon, title, latest description, time and unread count. When the user is logged in, onStart asks
 * MsgTypePresenter for the newest alarm and fault messages unless the rows are still marked valid.
 * showMsgTypes fills rows 0 and 1 and tells the host activity whether anything is unread. The
 * dataValid flag ties this together: item clicks, invalidateData and a logged-in initData clear it
 * to force a reload, while refreshStates, markAllRead and showMsgTypes set it. A local broadcast
 * with action "Alarm" also triggers a reload.
 */
package com.norratra.fire.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.MsgState;
import com.norratra.fire.entity.MsgTypeInfo;
import com.norratra.fire.ui.activity.ManageMessageActivity;
import com.norratra.fire.ui.adapter.MsgStateAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.MsgTypePresenter;
import unnamed.MsgTypeView;
import unnamed.UserSessionManager;
import unnamed.RecyclerViewDividerUtils;

public class MessageFragment extends BaseFragment implements MsgTypeView, BaseQuickAdapter.OnItemClickListener {
    /**
     * Implemented by the host activity, which onAttach enforces. The count passed is 0 or 1, a
     * flag for any unread alarm or fault rather than a total.
     */
    public interface OnMsgReadCountListener {
        void onUnreadCountChanged(int count);
    }

    private RecyclerView recyclerView;
    private MsgStateAdapter adapter;

    /**
     * Fixed order: index 0 is alarm, 1 is fault and 2 is maintenance. showMsgTypes writes by index
     * and never touches row 2.
     */
    private final List<MsgState> msgStates = new ArrayList<>(3);
    /**
     * False means the rows may be stale, so the next onStart reloads them if the user is logged
     * in.
     */
    private boolean dataValid;

    private OnMsgReadCountListener listener;

    private final MsgTypePresenter presenter = new MsgTypePresenter(this);

    public static MessageFragment newInstance() {
        MessageFragment f = new MessageFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (!(context instanceof OnMsgReadCountListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnMsgReadCountListener");
        }

        this.listener = (OnMsgReadCountListener) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        if(UserSessionManager.isLoggedIn()) {
            if(!dataValid) {
                Logger.log("********* fetchLatestMsg *********");
                final String userId = UserSessionManager.getUserId();
                presenter.loadMsgTypes(userId);
            }
        }
        else {
            // When logged out, the rows are reset to the three empty placeholders so that messages
            // loaded earlier are not left on screen.
            refreshStates();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message;
    }

    @Override
    public void initView() {
        recyclerView = rootView.findViewById(R.id.msgRcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        if(getContext() != null) {
            RecyclerViewDividerUtils.addDefaultDivider(getContext(), recyclerView, R.color.gray_C7C7C7);
        }
        // Registered here and unregistered in onDestroyView, so the receiver lives only as long as
        // the view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(unreadReceiver, new IntentFilter("receiver_detector_status_change"));
        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {
        refreshStates();

        adapter = new MsgStateAdapter(msgStates);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);

        // refreshStates has just set dataValid to true. Clearing it again when logged in makes the
        // first onStart fetch real data instead of keeping the placeholders.
        if(UserSessionManager.isLoggedIn()) {
            dataValid = false;
        }
    }

    private void refreshStates() {
        String alarm = App.getStringWithIds(getContext(), R.string.what_type_msg, R.string.alarm);
        String noUnread = getString(R.string.no_unread_msg);
        String fault = App.getStringWithIds(getContext(), R.string.what_type_msg, R.string.fault);
        String maintain = App.getStringWithIds(getContext(), R.string.what_type_msg, R.string.maintain);


        // Clearing before adding keeps exactly three rows however often this runs.
        msgStates.clear();
        msgStates.add(new MsgState(R.mipmap.ic_alarm_msg, alarm, noUnread, 0, 0));
        msgStates.add(new MsgState(R.mipmap.ic_fault_msg, fault, noUnread, 0, 0));
        msgStates.add(new MsgState(R.mipmap.ic_maintain_msg, maintain, noUnread, 0, 0));
        dataValid = true;
    }

    private final BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getStringExtra(Constants.ACTION);
            intent.getStringExtra(Constants.TARGET);

            // Only "Alarm" triggers a reload, and only when logged in; "Normal" and any other
            // action leave the rows unchanged. A switch on a null String throws, so the ACTION
            // extra must be present.
            switch (action) {
                case "Alarm":
                    if(UserSessionManager.isLoggedIn()) {
                        final String userId = UserSessionManager.getUserId();
                        presenter.loadMsgTypes(userId);
                        return;
                    }
                    break;

                case "Normal":
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        if(getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(unreadReceiver);
        }
        super.onDestroyView();
    }

    public void markAllRead() {
        if(isAdded()) {
            for (MsgState s : msgStates) {
                // Only the counts are zeroed, and descriptions and times stay as they were.
                // Setting dataValid stops the next onStart from reloading over this change.
                s.setUnreadCout(0);
            }
            adapter.notifyDataSetChanged();
            dataValid = true;
        }
    }

    public void invalidateData() {
        if(isAdded()) {
            // This has effect only while the fragment is added. The reload itself waits for the
            // next onStart.
            dataValid = false;
        }
    }

    /************************************************************************
     * Interface Implementations
     ************************************************************************/

    @Override
    public void onMsgTypesLoadFailed() { }


    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        if(App.isFastClick()) {
            return;
        }
        final String title = msgStates.get(position).getTitle();
        Intent intent = new Intent(getContext(), ManageMessageActivity.class);
        // The row title is sent as the "title" extra. MessageListFragment chooses its message type
        // from a title beginning with the alarm or fault string.
        intent.putExtra("title", title);
        startActivity(intent);
        // Clearing validity here makes the summary reload when the user comes back, since messages
        // may have been read or deleted on the opened screen.
        dataValid = false;
    }


    @Override
    public void showMsgTypes(MsgTypeInfo<Object, Msg<String, MsgDeviceInfo>,
            Msg<String, MsgDeviceInfo>> msgTypeInfo) {
        // Validity is set even when msgTypeInfo is null, so an empty answer does not cause a
        // reload on every onStart.
        dataValid = true;
        if(msgTypeInfo != null) {
            final Msg<String, MsgDeviceInfo> alarm = msgTypeInfo.getAlarm();
            if(alarm != null) {
                // A readStatus above 0 means read and gives count 0, while 0 gives count 1. An
                // unread alarm gets a description naming the device and reason. A read alarm falls
                // back to the no-unread text with a time of 0.
                msgStates.get(0).setUnreadCout(alarm.getReadStatus() > 0? 0 : 1);
                msgStates.get(0).setTime(alarm.getCreateAt());
                if(alarm.getReadStatus() == 0) {
                    final MsgDeviceInfo alarmMsgInfo = alarm.getExtras();
                    // Upper-casing lets a type id such as "byg..." match the "BYG" prefix check in
                    // buildDescription.
                    String typeId = alarmMsgInfo.getDeviceTypeId().toUpperCase();
                    String description = buildDescription(typeId, alarm.getMsgTitle(), alarmMsgInfo);
                    msgStates.get(0).setDescription(description);
                }
                else {
                    msgStates.get(0).setDescription(getString(R.string.no_unread_msg));
                    msgStates.get(0).setTime(0);
                }
            }

            final Msg<String, MsgDeviceInfo> fault = msgTypeInfo.getDeviceMessage();
            if(fault != null) {
                msgStates.get(1).setUnreadCout(fault.getReadStatus() > 0? 0 : 1);
                msgStates.get(1).setTime(fault.getCreateAt());
                if(fault.getReadStatus() == 0) {
                    String typeId = fault.getExtras().getDeviceTypeId().toUpperCase();
                    String description = buildDescription(typeId, fault.getMsgTitle(), fault.getExtras());
                    msgStates.get(1).setDescription(description);
                }
                else {
                    msgStates.get(1).setDescription(getString(R.string.no_unread_msg));
                    msgStates.get(1).setTime(0);
                }
            }

            adapter.notifyDataSetChanged();

            // && binds tighter than ||, so this reads as (alarm unread) or (fault unread). For
            // example, a read alarm and an unread fault give 1, while both read or both missing
            // give 0.
            if(alarm != null && alarm.getReadStatus() == 0 ||
                    fault != null && fault.getReadStatus() == 0) {
                listener.onUnreadCountChanged(1);
            }
            else {
                listener.onUnreadCountChanged(0);
            }
        }
    }


    @NonNull
    private String buildDescription(String typeId, String alarmType, MsgDeviceInfo alarmMsgInfo) {
        String reason;
        // Smoke and gas device prefixes get fixed reasons. Every other device falls back to the
        // message title mapped by alarmTypeText, so "HV_Alarm" becomes the high-voltage text.
        if(typeId.startsWith("BYG")) {
            reason = App.getStringWithIds(getContext(), R.string.something_higher_concentration, R.string.smoke);
        }
        else if(typeId.startsWith("BRQ")) {
            reason = App.getStringWithIds(getContext(), R.string.something_exceed_standard, R.string.combustible_gas_concentration);
        }
        else {
            reason = alarmTypeText(alarmType);
        }

        // Without a custom name, the literal "<unknown>" is used as the device name.
        return getString(R.string.what_device_detect_something_exception_please_handle_in_time,
                alarmMsgInfo.getCustomName() != null?
                        alarmMsgInfo.getCustomName() : "<unknown>", reason);
    }


    @NonNull
    private String alarmTypeText(String alarmType) {
        // A null type is switched as "" because a switch on a null String throws
        // NullPointerException, and "" then falls to the unknown-alarm text.
        switch (alarmType== null? "" : alarmType) {
            case "A_Alarm":     return getString(R.string.electric_current_alarm);
            case "HV_Alarm":    return getString(R.string.high_voltage_alarm);
            case "LV_Alarm":    return getString(R.string.low_voltage_alarm);
            case "Leaky_Alarm": return getString(R.string.leak_electric_alarm);
            case "HT_Alarm":    return getString(R.string.high_temperature_alarm);
            case "Alarm":       return getString(R.string.fire_alarm);
            default:            return getString(R.string.unknown_alarm);
        }
    }
}

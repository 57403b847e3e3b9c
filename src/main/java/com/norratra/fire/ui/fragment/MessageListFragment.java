/*
 * Shows a growing, page-by-page list of messages of a single type, chosen from the title argument,
 * with per-row delete and mark-read actions. initData requests page 0 with size 10. Each
 * MessagePresenter answer arrives in showMessages, which rewrites every message's title and text
 * for display and appends them to msgs. onLoadMoreRequested asks for the next page until the last
 * one is reached. Delete and mark-read share pendingPosition, which records the row being changed,
 * and every success, failure or cancel callback resets it to -1.
 */
package com.norratra.fire.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.MsgInfo;
import com.norratra.fire.entity.PageInfo;
import com.norratra.fire.ui.adapter.MsgAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogUtils;
import unnamed.MessagePresenter;
import unnamed.MessageView;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

public class MessageListFragment extends BaseFragment implements
        MessageView, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.RequestLoadMoreListener {
    private RecyclerView recyclerView;

    /**
     * Grows with every loaded page. Positions in it match the adapter positions stored in
     * pendingPosition.
     */
    private final List<Msg> msgs = new ArrayList<>();
    private MsgAdapter adapter;
    private String title;

    /**
     * Holds the page details of the latest response only: the zero-based page number, page size
     * and total page count that onLoadMoreRequested reads.
     */
    private PageInfo pageInfo;

    private String msgType;

    private final MessagePresenter presenter = new MessagePresenter(this);
    /**
     * -1 means no change is in progress. While it holds a position, onItemChildClick ignores new
     * taps, so only one delete or mark-read runs at a time.
     */
    private int pendingPosition = -1;


    public static MessageListFragment newInstance(String title) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle b = new Bundle();
        b.putString("title", title);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            title = getArguments().getString("title");

            // The title is matched by its start against localized strings, so a title beginning
            // with the alarm text gives "Alarm". Any other title leaves msgType null, and loadPage
            // then requests nothing.
            if(title.startsWith(getString(R.string.alarm))) {
                msgType = "Alarm";
            }
            else if(title.startsWith(getString(R.string.fault))) {
                msgType = "DeviceMessage";
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_message_list;
    }

    @Override
    public void initView() {
        setTopTitle(title);
        showTopLeftButton();
        recyclerView = rootView.findViewById(R.id.msgRcv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {
        if(UserSessionManager.isLoggedIn()) {
            // Loading starts only for a logged-in user. Otherwise the list stays empty and shows
            // the no-message page.
            loadPage(0, 10);
        }

        adapter = new MsgAdapter(msgs);
        adapter.setEmptyView(R.layout.page_no_msg, recyclerView);
        adapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
    }

    /************************************************************************
     * Private Methods
     ************************************************************************/

    private void loadPage(int page, int size) {
        if(msgType != null) {
            final String userId = UserSessionManager.getUserId();
            presenter.loadMessages(userId, msgType,page, size);
        }
    }

    /************************************************************************
     * Interface Implementations
     ************************************************************************/

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if(App.isFastClick()) {
            return;
        }
        if(pendingPosition != -1) {
            return;
        }

        if(view.getId() == R.id.delete) {
            // The position is reserved before the dialog opens, so taps are ignored until onCancel
            // or a delete callback frees it.
            pendingPosition = position;
            confirmDelete(position);
            return;
        }

        if(view.getId() == R.id.confirm) {
            pendingPosition = position;
            presenter.markRead(msgs.get(position).getMessageId());
        }
    }


    private void confirmDelete(int position) {
        DialogUtils.showConfirmDialog(getContext(),
                getString(R.string.confirm_to_delete),
                null,
                null, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public boolean onConfirm() {
                        final List<String> ids = new ArrayList<>(1);
                        // A single id is sent, wrapped in a list because deleteMessages takes one.
                        ids.add(msgs.get(position).getMessageId());

                        presenter.deleteMessages(ids);
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        pendingPosition = -1;
                    }
                });
    }


    @Override
    public void showMessages(MsgInfo<List<Msg<String, MsgDeviceInfo>>> msgInfo) {
        if(msgInfo != null) {
            // Replaced with each response, so the next load-more request follows the page just
            // received.
            pageInfo = msgInfo.getPageResult();

            if(msgInfo.getContent() != null) {
                final List<Msg<String, MsgDeviceInfo>> infos = msgInfo.getContent();
                for(Msg<String, MsgDeviceInfo> m : infos) {
                    final MsgDeviceInfo deviceInfo = m.getExtras();
                    // Uses the same reason rule as MessageFragment's buildDescription: devices
                    // with "BYG" and "BRQ" prefixes get smoke and gas reasons, and others get a
                    // reason from the message title.
                    final String typeId = deviceInfo.getDeviceTypeId().toUpperCase();
                    String reason;
                    if(typeId.startsWith("BYG")) {
                        reason = App.getStringWithIds(getContext(), R.string.something_higher_concentration, R.string.smoke);
                    }
                    else if(typeId.startsWith("BRQ")) {
                        reason = App.getStringWithIds(getContext(), R.string.something_exceed_standard, R.string.combustible_gas_concentration);
                    }
                    else {
                        reason = alarmTypeText(m.getMsgTitle());
                    }

                    String deviceName = "<unknown>";
                    if(deviceInfo.getCustomName() != null) {
                        deviceName = deviceInfo.getCustomName();
                    }

                    // The title uses a short format and the message a longer one, both filled with
                    // the same device name and reason.
                    m.setTitle(getString(R.string.what_device_detected_what_situation, deviceName, reason));
                    m.setMessage(getString(R.string.what_device_detect_something_exception_please_handle_in_time, deviceName, reason));
                }

                // Appending rather than replacing is what lets load-more pages add up.
                msgs.addAll(msgInfo.getContent());
                adapter.notifyDataSetChanged();
            }
        }

        // Completes the load-more footer only when a load-more was in progress, not for the first
        // page.
        if(adapter.isLoading()) {
            adapter.loadMoreComplete();
        }
    }


    @NonNull
    private String alarmTypeText(String msgTitle) {
        // A null title is switched as "" because a switch on a null String throws. It then maps to
        // the unknown-alarm text.
        switch (msgTitle == null? "" : msgTitle) {
            case "A_Alarm":     return getString(R.string.electric_current_alarm);
            case "HV_Alarm":    return getString(R.string.high_voltage_alarm);
            case "LV_Alarm":    return getString(R.string.low_voltage_alarm);
            case "Leaky_Alarm": return getString(R.string.leak_electric_alarm);
            case "HT_Alarm":    return getString(R.string.high_temperature_alarm);
            case "Alarm":       return getString(R.string.fire_alarm);
            default:            return getString(R.string.unknown_alarm);
        }
    }


    @Override
    public void onMessagesLoadFailed() {
        ToastUtil.showLong(App.getStringWithIds(getContext(), R.string.get_something_fail, R.string.message));
        // A failed next page leaves the footer ready for another try. The first page can fail
        // (offline) before the adapter exists.
        if(adapter != null && adapter.isLoading()) {
            adapter.loadMoreFail();
        }
    }

    @Override
    public void onMarkedRead() {
        // Sets read status 1 locally instead of reloading the list, and redraws only that row.
        msgs.get(pendingPosition).setReadStatus(1);
        adapter.notifyItemChanged(pendingPosition);
        pendingPosition = -1;
    }

    @Override
    public void onMarkReadFailed() {
        pendingPosition = -1;
        ToastUtil.showLong(R.string.flag_msg_read_fail);
    }

    @Override
    public void onMessagesDeleted() {
        // Removing at the reserved position relies on msgs not changing between the tap and this
        // callback.
        msgs.remove(pendingPosition);
        adapter.notifyItemRemoved(pendingPosition);
        pendingPosition = -1;
    }

    @Override
    public void onDeleteFailed() {
        ToastUtil.showLong(R.string.delete_fail);
        pendingPosition = -1;
    }

    @Override
    public void onLoadMoreRequested() {
        // Page numbers start at 0. With 3 total pages, page 0 or 1 asks for the next page at the
        // same size, and page 2 turns load-more off. A null pageInfo, before any response, also
        // turns it off.
        if(pageInfo != null && pageInfo.getNumber() < pageInfo.getTotalPages() - 1) {
            loadPage(pageInfo.getNumber() + 1, pageInfo.getSize());
        }
        else {
            if(adapter.isLoadMoreEnable()) {
                adapter.setEnableLoadMore(false);
            }
        }
    }
}

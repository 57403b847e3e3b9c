/*
 * Shows alarm messages for the logged-in user, filtered by the query string passed in as the
 * "data" argument. The presenter is tied to this fragment's lifecycle; it loads the messages and
 * calls back showMessages or onMessagesLoadFailed. The adapter reads the same list those callbacks
 * refill.
 */
package com.norratra.fire.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.ui.adapter.AlarmInfoAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceMessagePresenter;
import unnamed.MsgListView;
import unnamed.UserSessionManager;
import unnamed.ToastUtil;

/**
 * 报警信息列表界面
 */
public class AlarmInfoListFragment extends BaseFragment implements MsgListView {

    private AlarmInfoAdapter adapter;
    private RecyclerView alarmRecycler;
    private View emptyLine;
    private String queryData;
    /**
     * The adapter is built over this list, so the list is refilled in place rather than replaced.
     */
    private final List<Msg<String, MsgDeviceInfo>> alarmInfos = new ArrayList<>();
    private final DeviceMessagePresenter presenter = new DeviceMessagePresenter(this);

    public static AlarmInfoListFragment newInstance(String data) {
        AlarmInfoListFragment fragment = new AlarmInfoListFragment();
        Bundle args = new Bundle();
        args.putString("data", data);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_alarm_info_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if(args != null) {
            queryData = args.getString("data");
        }
    }

    @Override
    public void initView() {
        setTopTitle(R.string.alarm_info_list);
        showTopLeftButton();
        alarmRecycler = (RecyclerView) rootView.findViewById(R.id.alarmInfoRcv);
        emptyLine = rootView.findViewById(R.id.vline);
        alarmRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

        // 加入生命周期管理
        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {
        adapter = new AlarmInfoAdapter(alarmInfos);
        // The adapter shows this empty page while alarmInfos has no items.
        adapter.setEmptyView(R.layout.page_no_msg, alarmRecycler);
        alarmRecycler.setAdapter(adapter);
        // 加载数据
        String userId = UserSessionManager.getUserId();
        // queryData stays null when the fragment was created without arguments.
        presenter.loadDeviceMessages(userId, queryData);
    }

    @Override
    public void showMessages(List<Msg<String, MsgDeviceInfo>> messages) {
        alarmInfos.clear();
        alarmInfos.addAll(messages);
        emptyLine.setVisibility(alarmInfos.isEmpty() ? View.INVISIBLE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMessagesLoadFailed() {
        ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.get_something_fail, R.string.alarm_info_list));
    }
}

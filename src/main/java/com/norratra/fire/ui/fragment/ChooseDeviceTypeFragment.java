/*
 * Shows device types in a two-column grid and reports the tapped one to the host activity.
 * initData starts the presenter load and shows the types cached in an ObjectBox box right away.
 * showDeviceTypes then reconciles the cache with the loaded list: it deletes stale entries, stores
 * the loaded ones and refreshes the grid only when something differs. deviceTypes is the list the
 * adapter displays and is kept in step with the box.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.DeviceType;
import com.norratra.fire.ui.adapter.DeviceTypeAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.DeviceTypeListView;
import unnamed.DeviceTypePresenter;
import io.objectbox.Box;
import unnamed.ToastUtil;

public class ChooseDeviceTypeFragment extends BaseFragment implements DeviceTypeListView, BaseQuickAdapter.OnItemClickListener {
    private RecyclerView deviceTypeList;

    private DeviceTypeAdapter adapter;
    private final List<DeviceType> deviceTypes = new ArrayList<>();

    private OnChooseDeviceTypeListener listener;

    private final DeviceTypePresenter presenter = new DeviceTypePresenter(this);

    public static ChooseDeviceTypeFragment newInstance() {
        ChooseDeviceTypeFragment choose = new ChooseDeviceTypeFragment();
        Bundle args = new Bundle();
        choose.setArguments(args);
        return choose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseDeviceTypeListener) {
            listener = (OnChooseDeviceTypeListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChooseDeviceTypeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_device_type;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.add_device);
        showTopLeftButton();

        deviceTypeList = rootView.findViewById(R.id.deviceTypeRcv);
        deviceTypeList.setLayoutManager(new GridLayoutManager(getContext(), 2));

        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {
        // The cached types added below give the grid content before the presenter answers.
        presenter.loadDeviceTypes();

        if (getContext() != null) {
            Box entityBox = App.getApp(getContext()).getBox(DeviceType.class);
            deviceTypes.addAll(entityBox.getAll());
        }

        adapter = new DeviceTypeAdapter(deviceTypes);
        deviceTypeList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // A null item, or one lacking an id or an image, is ignored, so the listener only receives
        // types that have both.
        DeviceType deviceType = ((DeviceType) adapter.getItem(position));
        if (deviceType == null
                || deviceType.getDeviceTypeId() == null
                || deviceType.getDeviceImg() == null) {
            return;
        }

        listener.onDeviceTypeChosen(deviceType);
    }

    @Override
    public void showDeviceTypes(List<DeviceType> deviceTypes) {
        // Null results or a detached fragment, which has no context to reach the box, end the call
        // with no change.
        if (deviceTypes == null || getContext() == null) {
            return;
        }

        // Cached types absent from the loaded list, compared by DeviceType equality, are removed
        // from both the box and the displayed list.
        List<DeviceType> notInList = new ArrayList<>(ChooseDeviceTypeFragment.this.deviceTypes);
        notInList.removeAll(deviceTypes);

        Box entityBox = App.getApp(getContext()).getBox(DeviceType.class);

        entityBox.remove(notInList);
        ChooseDeviceTypeFragment.this.deviceTypes.removeAll(notInList);

        boolean dsChanged = false;

        for (DeviceType deviceType : deviceTypes) {
            // Pairs are matched by deviceTypeId; the incoming object takes the stored object's
            // dtId before being put into the box.
            for (DeviceType each : ChooseDeviceTypeFragment.this.deviceTypes) {
                if (deviceType.getDeviceTypeId() != null && deviceType.getDeviceTypeId().equals(each.getDeviceTypeId())) {
                    deviceType.setDtId(each.getDtId());
                    // dsChanged becomes true at the first matched pair whose modification time or
                    // image differs. A value that appears where the stored one was null counts as
                    // a change, and images are compared by hashCode only. Once the flag is set,
                    // the test is skipped.
                    if (!dsChanged
                            && ((deviceType.getGmtModified() != null && each.getGmtModified() == null)
                            || (deviceType.getGmtModified() != null && each.getGmtModified() != null && !deviceType.getGmtModified().equals(each.getGmtModified()))
                            || (deviceType.getDeviceImg() != null && each.getDeviceImg() == null)
                            || (deviceType.getDeviceImg() != null && each.getDeviceImg() != null && deviceType.getDeviceImg().hashCode() != each.getDeviceImg().hashCode()))) {
                        dsChanged = true;
                    }
                    break;
                }
            }
        }

        // Every loaded type is stored, and matched ones carry their stored dtId.
        entityBox.put(deviceTypes);

        // The display is replaced on a detected change, a removed type, a fresh id with no stored
        // match (the lists then differ in size), or when nothing was left.
        if (dsChanged || !notInList.isEmpty() || deviceTypes.size() != ChooseDeviceTypeFragment.this.deviceTypes.size()
                || ChooseDeviceTypeFragment.this.deviceTypes.isEmpty()) {
            ChooseDeviceTypeFragment.this.deviceTypes.clear();
            ChooseDeviceTypeFragment.this.deviceTypes.addAll(deviceTypes);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoDeviceTypes() {
        // Only a toast is shown; the grid keeps whatever the cache supplied.
        ToastUtil.show(App.getStringWithIds(getContext(), R.string.get_something_fail, R.string.device_types));
    }

    public interface OnChooseDeviceTypeListener {
        void onDeviceTypeChosen(DeviceType type);
    }
}

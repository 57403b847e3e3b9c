/*
 * Collects the community and house number that a device is filed under, or lets the user skip, and
 * hands the result with the chosen map position to the host activity. The position arrives as the
 * "data" parcelable, its ad code drives the presenter's community load in initView, and the loaded
 * communities fill communityList through showCommunities. Text watchers on the two inputs filter
 * the picker list and keep two fill flags that decide whether the associate button is enabled.
 * Associate or skip disables the buttons, records the path in mode and calls the listener;
 * setButtonsEnabled later restores them according to that mode.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.CommunityInfo;
import com.norratra.fire.ui.adapter.CommunityAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.CommunityListView;
import unnamed.CommunityPresenter;
import unnamed.ToastUtil;

public class ChooseCommunityFragment extends BaseFragment implements BaseQuickAdapter.OnItemClickListener, CommunityListView {
    private EditText community;
    private EditText houseNumber;
    private ImageButton picker;
    private TextView location;
    private TextView relocate;
    private Button associate;
    private Button skip;
    private RecyclerView communityRcv;
    private FrameLayout pickBox;

    // 0: submitted with a community, 1: skipped
    private int mode;

    /**
     * Index into the adapter's current, possibly filtered data; validateInput sets it just before
     * onOtherClick reads it.
     */
    private int selectedPosition;
    private List<CommunityInfo> communityList = new ArrayList<>();
    private CommunityAdapter adapter;

    /**
     * True while the field has text; updateAssociateButton enables associate only when both flags
     * are true.
     */
    private boolean communityInputFilled;
    private boolean houseNumberInputFilled;

    private PoiItem position;

    private CommunityPresenter presenter = new CommunityPresenter(this);
    private OnSubmitDeviceInfoListener listener;

    /**
     * Packs the chosen POI as the "data" argument read back in onCreate; initView and initData use
     * it without a null check.
     */
    public static ChooseCommunityFragment newInstance(PoiItem position) {
        ChooseCommunityFragment choose = new ChooseCommunityFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", position);
        choose.setArguments(args);
        return choose;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getParcelable("data");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSubmitDeviceInfoListener) {
            listener = (OnSubmitDeviceInfoListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSubmitDeviceInfoListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_community;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.associated_community);
        showTopLeftButton();

        community = rootView.findViewById(R.id.community);
        houseNumber = rootView.findViewById(R.id.houseNumber);
        picker = rootView.findViewById(R.id.picker);
        location = rootView.findViewById(R.id.location);
        relocate = rootView.findViewById(R.id.relocation);
        associate = rootView.findViewById(R.id.associate);
        skip = rootView.findViewById(R.id.skip);
        communityRcv = rootView.findViewById(R.id.communityRcv);
        pickBox = rootView.findViewById(R.id.pickBox);

        communityRcv.setLayoutManager(new LinearLayoutManager(getContext()));

        picker.setOnClickListener(this);
        relocate.setOnClickListener(this);
        associate.setOnClickListener(this);
        skip.setOnClickListener(this);

        setLifecycleListener(presenter);
        // Loads the communities for the position's ad code; the results come back through
        // showCommunities or onNoCommunities.
        presenter.loadCommunities(position.getAdCode());
    }

    @Override
    public void initData() {
        location.setText(position.getTitle());

        adapter = new CommunityAdapter(communityList);
        adapter.setOnItemClickListener(this);
        communityRcv.setAdapter(adapter);

        community.addTextChangedListener(new TextWatcher() {
            // Holds the filter results. It is cleared and refilled on each change instead of being
            // reallocated; the adapter gets a copy, so a search without matches leaves it as it was.
            List<CommunityInfo> searchResults = new ArrayList<>(communityList.size());
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptied field: the whole list is shown again and the community flag is cleared.
                if (s.length() == 0) {
                    pickBox.setVisibility(View.GONE);
                    searchResults.clear();
                    searchResults.addAll(communityList);
                    adapter.setNewData(new ArrayList<>(searchResults));
                    communityInputFilled = false;
                    updateAssociateButton();
                } else {
                    if (pickBox.getVisibility() != View.VISIBLE) {
                        pickBox.setVisibility(View.VISIBLE);
                    }

                    searchResults.clear();
                    for (CommunityInfo communityInfo : communityList) {
                        // Case-sensitive substring match: with names "Park A" and "Lake B", typing
                        // "Park" keeps only "Park A".
                        if (communityInfo.getCommunityName().contains(s)) {
                            searchResults.add(communityInfo);
                        }
                    }

                    // With no match the toast shows and the box hides, but the adapter keeps the
                    // previous results.
                    if (searchResults.isEmpty()) {
                        ToastUtil.show(R.string.has_not_community);
                        pickBox.setVisibility(View.GONE);
                    } else {
                        adapter.setNewData(new ArrayList<>(searchResults));
                    }

                    // The button state is recomputed only on the empty to non-empty transition,
                    // not on every keystroke.
                    if (!communityInputFilled) {
                        communityInputFilled = true;
                        updateAssociateButton();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        houseNumber.addTextChangedListener(new TextWatcher() {
            // Whether the field held text after the last change, so the flag and button update
            // only on transitions.
            boolean hasInput = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "1" into an empty field (hasInput false, count 1) sets the flag; deleting
                // back to empty (hasInput true, length 0) takes the else branch and clears it; any
                // other edit changes nothing.
                if (!hasInput || s.length() != 0) {
                    if (!hasInput && count > 0) {
                        hasInput = true;
                        houseNumberInputFilled = true;
                        updateAssociateButton();
                    }
                } else {
                    hasInput = false;
                    houseNumberInputFilled = false;
                    updateAssociateButton();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onOtherClick(View v) {
        if (v == picker) {
            if (pickBox.getVisibility() != View.VISIBLE) {
                pickBox.setVisibility(View.VISIBLE);
            } else {
                pickBox.setVisibility(View.GONE);
            }
        } else if (v == relocate) {
            popFragment();
        } else if (v == associate) {
            if (!validateInput()) {
                return;
            }

            // Both buttons stay disabled until setButtonsEnabled is called, which blocks a second
            // submission; mode tells that method which path was taken.
            associate.setEnabled(false);
            skip.setEnabled(false);
            mode = 0;

            String[] texts = getInputTexts();
            // selectedPosition came from searching adapter.getData(), so it indexes the same list
            // here.
            long communityId = adapter.getData().get(selectedPosition).getCommunityCode();
            listener.submitDeviceInfo(String.valueOf(communityId), texts[1], position);
        } else if (v == skip) {
            associate.setEnabled(false);
            skip.setEnabled(false);
            mode = 1;

            // Skipping sends a null community and house number along with the position.
            listener.submitDeviceInfo(null, null, position);
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Setting the name fires the community watcher, which filters to that name and reopens the
        // box; hiding the box must come after, or it would stay open.
        CommunityInfo communityInfo = ((CommunityAdapter) adapter).getData().get(position);
        community.setText(communityInfo.getCommunityName());
        pickBox.setVisibility(View.GONE);
        houseNumber.requestFocus();
    }

    @Override
    public void showCommunities(List<CommunityInfo> communities) {
        // Fills communityList in place; the adapter shows it only while it still holds this list,
        // since each filter change hands it a copy through setNewData.
        communityList.clear();
        communityList.addAll(communities);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onNoCommunities() {
    }

    private String[] getInputTexts() {
        String[] texts = new String[2];
        texts[0] = community.getText().toString().trim();
        texts[1] = houseNumber.getText().toString().trim();
        return texts;
    }

    private boolean validateInput() {
        String[] texts = getInputTexts();

        // Three checks, each with its own toast: community non-empty, community name exactly equal
        // after trimming to an entry in the shown list, then house number non-empty. Typing "Park"
        // while the list shows "Park A" fails the second check.
        if (texts[0].isEmpty()) {
            ToastUtil.show(App.getStringWithIds(getContext(), R.string.something_can_not_be_empty, R.string.community));
            return false;
        } else {
            selectedPosition = indexOfCommunity(texts[0]);
            if (selectedPosition == -1) {
                ToastUtil.show(R.string.community_list_does_not_contains_the_community_fill_in_please_fix);
                return false;
            }
        }

        if (texts[1].isEmpty()) {
            ToastUtil.show(App.getStringWithIds(getContext(), R.string.something_can_not_be_empty, R.string.house_number));
            return false;
        }

        return true;
    }

    // Index of the community with the given name in the adapter's data, or -1
    private int indexOfCommunity(String communityName) {
        // Returns the first exact match, so with duplicate names the earlier index wins; -1 makes
        // validateInput reject the entry.
        int position = -1;
        List<CommunityInfo> communityList = adapter.getData();
        int size = communityList.size();
        for (int idx = 0; idx < size; idx++) {
            CommunityInfo communityInfo = communityList.get(idx);
            if (communityInfo.getCommunityName().equals(communityName)) {
                position = idx;
                break;
            }
        }
        return position;
    }

    private void updateAssociateButton() {
        if (communityInputFilled && houseNumberInputFilled) {
            associate.setEnabled(true);
        } else {
            associate.setEnabled(false);
        }
    }

    /**
     * After an associate attempt both buttons follow enabled; after a skip, associate is
     * recomputed from the input flags instead, since the skip path never validated the input.
     */
    public void setButtonsEnabled(boolean enabled) {
        if (mode == 0) {
            associate.setEnabled(enabled);
            skip.setEnabled(enabled);
        } else {
            skip.setEnabled(enabled);
            updateAssociateButton();
        }
    }

    public interface OnSubmitDeviceInfoListener {
        void submitDeviceInfo(String communityId, String houseNumber, PoiItem position);
    }
}

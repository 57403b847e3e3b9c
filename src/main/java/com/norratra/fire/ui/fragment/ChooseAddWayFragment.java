/*
 * Lets the user pick how to add a device, manually or by scanning, and reports the choice to the
 * host activity. onCreate reads the device code from the "data" argument, and initData uses it to
 * pick the guide image. Clicks on the two buttons, registered with this fragment as listener,
 * reach onOtherClick, which passes a mode number to the listener taken from the context in
 * onAttach.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseFragment;

public class ChooseAddWayFragment extends BaseFragment {
    private ImageView deviceImage;
    private TextView guidelineText;
    private Button manualButton;
    private Button scanButton;

    private String deviceCode;

    /**
     * Host activity used as callback; it is set in onAttach and nulled in onDetach, so it is only
     * usable while attached.
     */
    private OnChangeAddWayListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_choose_add_way;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument must carry a "data" string: initData calls toUpperCase on deviceCode
            // without a null check.
            deviceCode = getArguments().getString("data");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface fails at attach time rather than at the
        // first click.
        if (context instanceof OnChangeAddWayListener) {
            listener = (OnChangeAddWayListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChangeAddWayListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.add_device);
        showTopLeftButton();

        deviceImage = rootView.findViewById(R.id.deviceImg);
        guidelineText = rootView.findViewById(R.id.guideline);
        manualButton = rootView.findViewById(R.id.addByManual);
        scanButton = rootView.findViewById(R.id.addByScan);

        manualButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Gas devices have their own guide image
        if (deviceCode.toUpperCase().startsWith("BRQ")) {
            deviceImage.setImageResource(R.mipmap.img_guide_add_gas_device);
        } else {
            deviceImage.setImageResource(R.mipmap.img_guide_add_device);
        }

        guidelineText.setText(R.string.add_device_guideline);
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        // 0: add manually, 1: add by scanning
        if (v == manualButton) {
            listener.onWayChosen(0);
        } else if (v == scanButton) {
            listener.onWayChosen(1);
        }
    }

    public interface OnChangeAddWayListener {
        void onWayChosen(int mode);
    }
}

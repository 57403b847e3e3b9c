/*
 * Asks the user whether to tie the linked login to an existing account or to a new one. Each
 * button reports its choice to the host activity as a number, and the screen keeps no state beyond
 * its views and that host.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseFragment;

public class BindWechatFragment extends BaseFragment {
    private Button existingButton;
    private Button newAccountButton;
    /**
     * Host activity, required in onAttach and cleared in onDetach; the buttons call it without a
     * null check.
     */
    private OnChangeAssociateWayListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChangeAssociateWayListener) {
            listener = (OnChangeAssociateWayListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChangeAssociateWayListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bind_wechat;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.associate_wechat_account);
        showTopLeftButton();
        existingButton = (Button) rootView.findViewById(R.id.associateExist);
        newAccountButton = (Button) rootView.findViewById(R.id.associateNewAccount);
        existingButton.setOnClickListener(this);
        newAccountButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    /**
     * super.onOtherClick runs first for every click. Then the existing-account button sends 0 and
     * the new-account button sends 1.
     */
    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if (v == existingButton) {
            listener.onAssociateWaySelected(0);
        } else if (v == newAccountButton) {
            listener.onAssociateWaySelected(1);
        }
    }

    /**
     * Host callback; associateWay is 0 for an existing account and 1 for a new one.
     */
    public interface OnChangeAssociateWayListener {
        void onAssociateWaySelected(int associateWay);
    }
}

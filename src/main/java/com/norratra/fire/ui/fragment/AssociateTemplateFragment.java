/*
 * Hosts two child forms for associating an account, a verification-code form opened with action 3
 * and a password form, and shows the code form first. The account button swaps between the forms
 * and relabels itself with the other way. The top-left button reports the step as finished to the
 * host through onNextStep.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentUtils;

/**
 * 关联模板界面
 */
public class AssociateTemplateFragment extends BaseFragment {

    /**
     * Index 0 holds the code form and index 1 the password form; switchForm depends on that order.
     */
    private final List<Fragment> formFragments = new ArrayList<>(2);
    private Button associateButton;
    private Button accountButton;
    private OnAssociateListener listener;

    public static AssociateTemplateFragment newInstance() {
        AssociateTemplateFragment fragment = new AssociateTemplateFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host implements OnAssociateListener, which the top-left button calls
        // without a null check.
        if (context instanceof OnAssociateListener) {
            listener = (OnAssociateListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnLoginListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_associate_template;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.associate_account);
        showTopLeftButton();
        associateButton = (Button) rootView.findViewById(R.id.associate);
        accountButton = (Button) rootView.findViewById(R.id.account);
        associateButton.setOnClickListener(this);
        accountButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        AccountVerificationCodeFormFragment smsFormFragment = AccountVerificationCodeFormFragment.newInstanceForAction(3);
        AccountPasswordFormFragment passwordFormFragment = AccountPasswordFormFragment.newInstance();
        formFragments.add(smsFormFragment);
        formFragments.add(passwordFormFragment);
        showFragment(smsFormFragment);
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        // Only the account button acts here; clicks on the associate button change nothing in this
        // method.
        if (v != associateButton && v == accountButton) {
            switchForm();
        }
    }

    @Override
    public void onTopLeftClick() {
        listener.onNextStep();
    }

    /**
     * Example: with the password form visible, the code form is shown and the button offers the
     * password way. With the code form visible, or no visible form found, the password form is
     * shown and the button offers the message way.
     */
    private void switchForm() {
        Fragment currentForm = FragmentUtils.getVisibleFragment(getChildFragmentManager());
        if (currentForm != null && currentForm != formFragments.get(0)) {
            showFragment(formFragments.get(0));
            accountButton.setText(R.string.associate_by_password);
        } else {
            showFragment(formFragments.get(1));
            accountButton.setText(R.string.associate_by_message);
        }
    }

    public interface OnAssociateListener {
        void onNextStep();
    }
}

/*
 * Runs a two-step sign-up inside one activity. Step one is a verification-code form for the phone
 * number and step two is a password form, each held in a fragment and switched with showFragment.
 * The single next button drives both steps and is disabled while a step is in progress; the
 * fragment and RegisterPresenter callbacks enable it again. The phone number and code captured in
 * step one are kept in fields and sent with the password in step two, and a successful
 * registration finishes with RESULT_OK.
 */
package com.norratra.fire.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.ui.fragment.AccountVerificationCodeFormFragment;
import com.norratra.fire.ui.fragment.SetPasswordFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.FragmentUtils;
import unnamed.RegisterPresenter;
import unnamed.RegisterView;

public class RegisterActivity extends BaseActivity implements RegisterView,
        AccountVerificationCodeFormFragment.OnVerifyListener, SetPasswordFragment.OnModifyPasswordListener {

    /**
     * Index 0 is the code form and index 1 is the password form. onOtherClick tells the steps
     * apart by comparing the current fragment with index 0.
     */
    private final List<Fragment> fragments = new ArrayList<>(2);
    private final RegisterPresenter registerPresenter = new RegisterPresenter(this);

    private Button nextButton;
    private String phoneNumber;
    private String verificationCode;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.register);

        showTopLeftButton();

        nextButton = findViewById(R.id.next);

        AccountVerificationCodeFormFragment codeFormFragment = AccountVerificationCodeFormFragment.newInstanceForAction(1);
        SetPasswordFragment setPasswordFragment = SetPasswordFragment.newInstance();

        fragments.add(codeFormFragment);
        fragments.add(setPasswordFragment);

        showFragment(fragments.get(0));

        nextButton.setOnClickListener(this);

        setLifecycleListener(registerPresenter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);

        if (v == nextButton) {
            // Disabled first so repeated taps cannot submit twice. Every success or failure path
            // below enables it again.
            nextButton.setEnabled(false);

            Fragment fragment = FragmentUtils.getCurrentFragment(getSupportFragmentManager());
            if (fragment == fragments.get(0)) { // 验证手机号Fragment
                AccountVerificationCodeFormFragment codeFormFragment = (AccountVerificationCodeFormFragment) fragment;
                codeFormFragment.submit();
                // The credentials are stored right away so step two can send them. The verify
                // callbacks decide whether the password step is shown.
                String credentials[] = codeFormFragment.getCredentials();
                phoneNumber = credentials[0];
                verificationCode = credentials[1];
            } else {
                SetPasswordFragment passwordFragment = (SetPasswordFragment) fragment;
                String passwords[] = passwordFragment.getPasswords();
                // When the passwords do not validate, the button is enabled here because no
                // presenter callback will follow.
                if (passwordFragment.validatePasswords(passwords)) {
                    registerPresenter.register(phoneNumber, passwords[0], verificationCode);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        }
    }

    @Override
    public void onTopLeftClick() {
        onBackPressed();
    }

    /**
     * Back resets the button label to next and pops a fragment instead of simply leaving the
     * screen.
     */
    @Override
    public void onBackPressed() {
        nextButton.setText(R.string.next);
        popFragment();
    }

    @Override
    public void onPasswordChanged() {
    }

    @Override
    public void onPasswordInvalid() {
    }

    /**
     * Moves to the password step and relabels the button as register.
     */
    @Override
    public void onVerifySuccess() {
        nextButton.setEnabled(true);
        showFragment(fragments.get(1));
        nextButton.setText(R.string.register);
    }

    @Override
    public void onVerifyFailure() {
        nextButton.setEnabled(true);
    }

    @Override
    public void onRegisterSuccess() {
        nextButton.setEnabled(true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onRegisterFailed() {
        nextButton.setEnabled(true);
    }
}

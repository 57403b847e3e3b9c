/*
 * Runs a multi-step phone or password flow, chosen by the integer "action" extra. Action 0 changes
 * the mobile number: after verification it updates the profile directly. Action 1 is the
 * forgot-password flow: verify, then show SetPasswordFragment and submit the new password. Action
 * 2 binds a mobile number: verify, then set a password and call bindMobile, asking for
 * confirmation if the number already has an account. A single next button drives whichever
 * fragment is on top. Each branch disables the button before a request, and the presenter or
 * fragment callbacks re-enable it or finish the activity with RESULT_OK.
 */
package com.norratra.fire.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.fragment.AccountVerificationCodeFormFragment;
import com.norratra.fire.ui.fragment.SetPasswordFragment;

import unnamed.DialogUtils;
import unnamed.FragmentUtils;
import unnamed.ProfilePresenter;
import unnamed.ToastUtil;
import unnamed.UserProfileView;
import unnamed.UserSessionManager;

public class ModifyProfileActivity extends BaseActivity implements UserProfileView
        , AccountVerificationCodeFormFragment.OnVerifyListener
        , SetPasswordFragment.OnModifyPasswordListener {

    private Button nextButton;

    /**
     * 0 modify mobile, 1 forgot password, 2 bind mobile; any other value gets the "title" extra as
     * its title and no form.
     */
    private int action;

    /**
     * Starts as the "modify_telephone_number" extra, then is overwritten with the number read back
     * from the verification form, which later steps send to the presenter.
     */
    private String telephoneNumber;

    /**
     * Counts fragments pushed beyond the first form; raised when the password step appears and
     * lowered on each back.
     */
    private int step;

    private final ProfilePresenter bindPresenter = new ProfilePresenter(this);

    /**
     * Kept so onAccountError's confirmBindMobile can resend the same password the user entered.
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        action = intent.getIntExtra("action", 0);
        String title = intent.getStringExtra("title");

        telephoneNumber = intent.getStringExtra("modify_telephone_number");

        switch (action) {
            case 0: {
                setTopTitle(R.string.modify_mobile_phone_number);
                break;
            }
            case 2: {
                setTopTitle(R.string.bind_mobile_phone_number);
                break;
            }
            default: {
                setTopTitle(title);
            }
        }
        showTopLeftButton();
        nextButton = (Button) findViewById(R.id.next);
        nextButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_modify_profile;
    }

    @Override
    public void initData() {
        switch (action) {
            case 0: {
                nextButton.setText(R.string.modify);
                // The second argument is true for actions 0 and 2, and for action 1 only when no
                // number extra was given.
                showFragment(AccountVerificationCodeFormFragment.newInstance("", true, 4));
                break;
            }

            case 1: {
                nextButton.setText(R.string.next);
                showFragment(AccountVerificationCodeFormFragment.newInstance(telephoneNumber
                        , telephoneNumber == null, 2));
                break;
            }

            case 2: {
                nextButton.setText(R.string.next);
                showFragment(AccountVerificationCodeFormFragment.newInstance(telephoneNumber
                        , true, 6));
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        // Which step is active is decided by the fragment on top: the verification form means the
        // first step, anything else means the password step.
        if (v == nextButton) {
            switch (action) {
                case 0: {
                    // 此处只需要验证码
                    Fragment topFragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
                    nextButton.setEnabled(false);
                    AccountVerificationCodeFormFragment codeFormFragment =
                            (AccountVerificationCodeFormFragment) topFragment;
                    codeFormFragment.submit();
                    // Read right after submit; credentials[0] becomes the number used by
                    // updateProfile or the later password step.
                    telephoneNumber = codeFormFragment.getCredentials()[0];
                    break;
                }

                case 1: {
                    // 忘记密码：先获取手机号码与验证码，第二步设置新密码
                    nextButton.setEnabled(false);
                    Fragment accountVerificationCodeFormFragment = FragmentUtils
                            .findFragment(getSupportFragmentManager(), AccountVerificationCodeFormFragment.class);
                    Fragment topFragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
                    if (accountVerificationCodeFormFragment == topFragment) {
                        AccountVerificationCodeFormFragment codeFormFragment =
                                (AccountVerificationCodeFormFragment) topFragment;
                        codeFormFragment.submit();
                        telephoneNumber = codeFormFragment.getCredentials()[0];
                    } else {
                        SetPasswordFragment passwordFragment = (SetPasswordFragment) topFragment;
                        passwordFragment.submit(telephoneNumber);
                    }
                    break;
                }

                case 2: {
                    // 将手机号码绑定到账号中
                    // 此处需先验证码
                    nextButton.setEnabled(false);
                    Fragment accountVerificationCodeFormFragment = FragmentUtils
                            .findFragment(getSupportFragmentManager(), AccountVerificationCodeFormFragment.class);
                    Fragment topFragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
                    if (accountVerificationCodeFormFragment == topFragment) {
                        AccountVerificationCodeFormFragment codeFormFragment =
                                (AccountVerificationCodeFormFragment) topFragment;
                        codeFormFragment.submit();
                        telephoneNumber = codeFormFragment.getCredentials()[0];
                    } else {
                        SetPasswordFragment passwordFragment = (SetPasswordFragment) topFragment;
                        String[] newPasswords = passwordFragment.getPasswords();
                        // Invalid passwords re-enable the button at once, since no request was
                        // started.
                        if (passwordFragment.validatePasswords(newPasswords)) {
                            String userId = UserSessionManager.getUserId();
                            password = newPasswords[0];
                            bindPresenter.bindMobile(userId, telephoneNumber
                                    , "3", password);
                        } else {
                            nextButton.setEnabled(true);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The back arrow and the hardware back both pop one fragment and step back the counter.
     */
    @Override
    public void onTopLeftClick() {
        step--;
        popFragment();
    }

    @Override
    public void onBackPressed() {
        onTopLeftClick();
    }

    /**
     * Verification passed. For actions 1 and 2 the password step appears with a new button label.
     * For action 0 the button stays disabled while updateProfile runs, until onMobileUpdated
     * finishes the activity or onUpdateFailed re-enables it.
     */
    @Override
    public void onVerifySuccess() {
        nextButton.setEnabled(true);
        switch (action) {
            case 1: {
                nextButton.setText(R.string.modify);
                showFragment(SetPasswordFragment.newInstance());
                step++;
                break;
            }
            case 2: {
                nextButton.setText(R.string.bind);
                showFragment(SetPasswordFragment.newInstance());
                step++;
                break;
            }
            case 0: {
                nextButton.setEnabled(false);
                String userId = UserSessionManager.getUserId();
                bindPresenter.updateProfile(userId, telephoneNumber);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onVerifyFailure() {
        nextButton.setEnabled(true);
    }

    @Override
    public void onPasswordChanged() {
        nextButton.setEnabled(true);
        // Only the forgot-password flow finishes here; the bind flow finishes through
        // onMobileBound instead.
        if (action == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPasswordInvalid() {
        nextButton.setEnabled(true);
    }

    /**
     * Writes the new number into the cached user info, so later mobile-code checks, such as
     * MainActivity's WeChat bind check, see it before the activity returns RESULT_OK.
     */
    @Override
    public void onMobileUpdated(String mobile) {
        final UserInfo oldUserInfo = UserSessionManager.getUserInfo();
        oldUserInfo.setMobileCode(mobile);
        UserSessionManager.saveUserInfoData(oldUserInfo);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUpdateFailed() {
        nextButton.setEnabled(true);
    }

    /**
     * A non-null user id triggers a full user-info reload, and onUserInfoLoaded finishes; a null
     * id just stores telephoneNumber locally through onMobileUpdated.
     */
    @Override
    public void onMobileBound(String userId) {
        nextButton.setEnabled(true);
        ToastUtil.showToast(R.string.bind_success);
        if (userId != null) {
            bindPresenter.loadUserInfo(userId);
        } else {
            onMobileUpdated(telephoneNumber);
        }
    }

    @Override
    public void onNetworkError() {
        nextButton.setEnabled(true);
        ToastUtil.showErrorToast(R.string.bind_fail);
    }

    /**
     * The number is already registered: the button stays disabled while the dialog is open.
     * Confirming calls confirmBindMobile with the saved password; cancelling re-enables the
     * button.
     */
    @Override
    public void onAccountError() {
        nextButton.setEnabled(false);
        DialogUtils.showConfirmDialog(this, getString(
                R.string.the_account_you_want_to_bind_has_been_registered_keep_bind_will_use_the_mobile_phone_number_accounts_info_as_the_final_account_info_continue)
                , null, null, new DialogUtils.ConfirmDialogListener() {
                    @Override
                    public boolean onConfirm() {
                        String userId = UserSessionManager.getUserId();
                        bindPresenter.confirmBindMobile(userId, telephoneNumber,
                                "3", password);
                        return true;
                    }

                    @Override
                    public void onCancel() {
                        nextButton.setEnabled(true);
                    }
                });
    }

    /**
     * Reached after the reload from onMobileBound; the caller receives RESULT_OK.
     */
    @Override
    public void onUserInfoLoaded() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onUserInfoError() {
        nextButton.setEnabled(true);
        ToastUtil.showErrorToast(App.getStringWithIds(this, R.string.get_something_fail, R.string.user_information));
    }
}

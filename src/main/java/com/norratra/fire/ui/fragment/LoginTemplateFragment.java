/*
 * Builds the login screen from a bordered logo and two child login forms, one visible at a time:
 * phone number with password, and phone number with verification code. It also has links to
 * password recovery, registration, the agreement and WeChat login. submitLogin reads the visible
 * form, checks its input locally, disables the login button and hands the request to
 * LoginPresenter. onLoginSuccess and onLoginFailed end that request. Outcomes reach the host
 * activity through LoginListener, which onAttach requires and onDetach clears. A successful login
 * also records the phone number in a local ObjectBox store.
 */
package com.norratra.fire.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.LoginAccount;
import com.norratra.fire.entity.LoginAccount_;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.activity.ModifyProfileActivity;
import com.norratra.fire.ui.activity.ProtocolActivity;
import com.norratra.fire.ui.activity.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionView;
import unnamed.BitmapUtils;
import unnamed.DisplayUtil;
import io.objectbox.Box;
import unnamed.FragmentUtils;
import unnamed.InputValidator;
import unnamed.LoginPresenter;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

public class LoginTemplateFragment extends BaseFragment implements ActionView {
    /**
     * Implemented by the host activity, and onAttach throws if it is not. onLoginTypeSelected
     * receives 3 when the WeChat icon is tapped. onLoginSucceeded is also called after a
     * registration that returns RESULT_OK.
     */
    public interface LoginListener {
        void onLoginTypeSelected(int type);
        void onLoginSucceeded();
        void onLoginCancelled();
    }

    private Button loginButton;
    private TextView agreementView;
    private TextView forgetPasswordView;
    private TextView registerView;
    private ImageView wechatLoginView;
    private ImageView accountLoginView;

    /**
     * Index 0 holds the password form and index 1 the verification code form, and switchLoginMode
     * relies on this order.
     */
    private final List<Fragment> formFragments = new ArrayList<>(2);

    /**
     * Receives this fragment as its view. onLoginSuccess and onLoginFailed below are the view
     * callbacks that end a login request.
     */
    private final LoginPresenter presenter = new LoginPresenter(this);
    private LoginListener loginListener;

    public static LoginTemplateFragment newInstance() {
        LoginTemplateFragment f = new LoginTemplateFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking at attach time makes a host that lacks the interface fail at once with a clear
        // message, instead of at the first callback.
        if (!(context instanceof LoginListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnLoginListener");
        }

        loginListener = (LoginListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        loginListener = null;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_template;
    }

    @Override
    public void initView() {
        showTopLeftButton();

        loginButton = rootView.findViewById(R.id.login);
        agreementView = rootView.findViewById(R.id.agreement);
        forgetPasswordView = rootView.findViewById(R.id.forgetPassword);
        registerView = rootView.findViewById(R.id.register);
        wechatLoginView = rootView.findViewById(R.id.wechatLogin);
        accountLoginView = rootView.findViewById(R.id.accountLogin);

        ImageView icon = rootView.findViewById(R.id.logo);
        Bitmap source = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo);
        // The logo is drawn 64 dp in size with a 4 dp gray border, both converted to pixels for
        // the current screen density.
        Bitmap logo = BitmapUtils.addBorder(source, DisplayUtil.dpToPx(64), DisplayUtil.dpToPx(4), Color.parseColor("#C9C9C9"));
        icon.setImageBitmap(logo);
        // Recycling happens only after logo has been built from source and set on the view. This
        // relies on addBorder returning a bitmap separate from source.
        source.recycle();

        Fragment passwordForm = AccountPasswordFormFragment.newInstance();
        Fragment codeForm = AccountVerificationCodeFormFragment.newInstanceForAction(3);
        formFragments.add(passwordForm);
        formFragments.add(codeForm);

        // The password form is shown first, and switchLoginMode treats it as the starting mode.
        showFragment(passwordForm);

        loginButton.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        wechatLoginView.setOnClickListener(this);
        accountLoginView.setOnClickListener(this);
        agreementView.setOnClickListener(this);

        setLifecycleListener(presenter);
    }

    @Override
    public void initData() { }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if(v == loginButton) {
            submitLogin();
            return;
        }

        if(v == forgetPasswordView) {
            Intent intent = new Intent(getContext(), ModifyProfileActivity.class);
            intent.putExtra("action", 1);
            intent.putExtra("title", getString(R.string.modify_password));
            startActivity(intent);
            return;
        }

        if(v == registerView) {
            Intent intent = new Intent(getContext(), RegisterActivity.class);
            // Request code 100 is matched in onActivityResult, where a successful registration
            // counts as a login.
            startActivityForResult(intent, 100);
            return;
        }

        if(v == wechatLoginView) {
            loginListener.onLoginTypeSelected(3);
            return;
        }

        if(v == accountLoginView) {
            switchLoginMode();
            return;
        }

        if(v == agreementView) {
            startActivity(new Intent(getContext(), ProtocolActivity.class));
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a registration that returns RESULT_OK is treated as logged in. A cancelled
        // registration leaves this screen as it was.
        if(requestCode == 100
                && resultCode == Activity.RESULT_OK) {
            loginListener.onLoginSucceeded();
        }
    }


    /************************************************************************
     * Private Methods
     ************************************************************************/

    private void submitLogin() {
        // Both forms live in the child fragment manager, so the visible one decides which
        // credentials are read and which checks apply.
        Fragment visibleForm = FragmentUtils.getVisibleFragment(getChildFragmentManager());
        if(visibleForm.getClass() == AccountPasswordFormFragment.class) {
            AccountPasswordFormFragment formFragment = (AccountPasswordFormFragment) visibleForm;
            // credentials[0] is the phone number and credentials[1] the password. Both are checked
            // before any request is made.
            final String[] credentials = formFragment.getCredentials();
            if(!InputValidator.isMobileNumber(credentials[0])) {
                ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.mobile_phone_number));
                return;
            }
            // Passwords shorter than 6 characters are rejected locally. For example "12345" shows
            // the password error toast and sends nothing.
            if(credentials[1].length() < 6) {
                ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.password));
                return;
            }

            // The button stays disabled until onLoginFailed re-enables it, which blocks a second
            // submit while the request runs.
            loginButton.setEnabled(false);
            showLoadingDialog();
            presenter.login(credentials[0], credentials[1],
                    false);
            return;
        }

        if(visibleForm.getClass() == AccountVerificationCodeFormFragment.class) {
            AccountVerificationCodeFormFragment formFragment = (AccountVerificationCodeFormFragment) visibleForm;
            final String[] credentials = formFragment.getCredentials();
            if(!InputValidator.isMobileNumber(credentials[0])) {
                ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.mobile_phone_number));
                return;
            }
            // Verification codes need at least 4 characters, so "123" is rejected. "1234" is sent
            // with true as the third login argument, where the password path passes false.
            if(credentials[1].length() < 4) {
                ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.verification_code));
                return;
            }

            loginButton.setEnabled(false);
            presenter.login(credentials[0], credentials[1],
                    true);
        }
    }


    private void switchLoginMode() {
        Fragment visibleForm = FragmentUtils.getVisibleFragment(getChildFragmentManager());
        // A null visible form is treated like the password form, so the first switch lands on the
        // code form. While the code form is shown, the icon shows the password-login image,
        // offering the way back.
        if(visibleForm == null || visibleForm == formFragments.get(0)) {
            showFragment(formFragments.get(1));
            accountLoginView.setImageResource(R.mipmap.ic_pwd_login);
        }
        else {
            showFragment(formFragments.get(0));
            accountLoginView.setImageResource(R.mipmap.ic_msg_login);
        }
    }

    /************************************************************************
     * Interface Implementations
     ************************************************************************/

    @Override
    public void onLoginSuccess() {
        if(getContext() != null) {
            final UserInfo userInfo = UserSessionManager.getUserInfo();
            if (userInfo != null) {
                String mobile = userInfo.getMobileCode();
                // The store is queried by phone number and written to only when no record exists
                // yet. Repeated logins with the same number therefore keep a single entry.
                Box loginAccountEntityBox = App.getApp(getContext()).getBox(LoginAccount.class);
                LoginAccount loginAccount = (LoginAccount) loginAccountEntityBox.query()
                        .equal(LoginAccount_.mobilePhoneNumber, mobile).build().findFirst();
                if (loginAccount == null) {
                    loginAccount = new LoginAccount();
                    loginAccount.setMobilePhoneNumber(mobile);
                    loginAccountEntityBox.put(loginAccount);
                }
            }
        }
        // Without a context the fragment has left its host (onDetach dropped the listener), so
        // neither the local save nor the notice happens.
        hideLoadingDialog();
        if (loginListener != null) {
            loginListener.onLoginSucceeded();
        }
    }


    @Override
    public void onLoginFailed() {
        hideLoadingDialog();
        loginButton.setEnabled(true);
        // The stored session is cleared, the button was enabled again above for another attempt,
        // and the host hears onLoginCancelled.
        UserSessionManager.clearLogin();
        if (loginListener != null) {
            loginListener.onLoginCancelled();
        }
    }
}

/*
 * Form for choosing a new password, typed twice, with eye icons that show or hide each field. The
 * host calls submit with a user id. The two fields are then checked against each other and against
 * a pattern, and only a valid password is sent to PasswordPresenter. Results come back through
 * PasswordView and are passed to the host's OnModifyPasswordListener. A presenter failure is
 * reported to the host the same way as invalid input.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;

import unnamed.InputValidator;
import unnamed.PasswordPresenter;
import unnamed.PasswordView;
import unnamed.ToastUtil;

/**
 * <pre>
 *  修改密码逻辑
 * </pre>
 */
public class SetPasswordFragment extends BaseFragment implements PasswordView {

    // UI
    private EditText confirmPasswordEdit;
    private EditText passwordEdit;
    private ImageView confirmEyeIcon;
    private ImageView passwordEyeIcon;
    // Presenter 端
    private final PasswordPresenter presenter = new PasswordPresenter(this);
    // 标识
    private OnModifyPasswordListener interactionListener;

    public static SetPasswordFragment newInstance() {
        SetPasswordFragment fragment = new SetPasswordFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_password;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the listener fails at attach time. submit and the presenter callbacks all
        // need it.
        if (context instanceof OnModifyPasswordListener) {
            interactionListener = (OnModifyPasswordListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnModifyPasswordListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void initView() {
        confirmPasswordEdit = rootView.findViewById(R.id.confirmPassword);
        passwordEdit = rootView.findViewById(R.id.password);
        confirmEyeIcon = rootView.findViewById(R.id.lookConfirm);
        passwordEyeIcon = rootView.findViewById(R.id.look);

        // Both icons are routed to onOtherClick, which tells them apart by identity.
        confirmEyeIcon.setOnClickListener(this);
        passwordEyeIcon.setOnClickListener(this);

        setLifecycleListener(presenter);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if (v == passwordEyeIcon) {
            // 密码查看
            boolean visible = App.togglePasswordVisibility(passwordEdit);
            passwordEyeIcon.setImageResource(visible ?
                    R.mipmap.ic_open_eye : R.mipmap.ic_close_eye);
        } else if (v == confirmEyeIcon) {
            // 确认密码显示
            boolean visible = App.togglePasswordVisibility(confirmPasswordEdit);
            confirmEyeIcon.setImageResource(visible ?
                    R.mipmap.ic_open_eye : R.mipmap.ic_close_eye);
        }
    }

    /**
     * Index 0 holds the new password and index 1 the confirmation. validatePasswords and submit
     * rely on this order.
     */
    public String[] getPasswords() {
        return new String[]{
                passwordEdit.getText().toString(),
                confirmPasswordEdit.getText().toString()
        };
    }

    /**
     * Shows at most one toast and stops at the first failure. A mismatch is checked before format.
     */
    public boolean validatePasswords(String[] passwords) {
        boolean valid = false;
        if (!passwords[0].equals(passwords[1])) {
            ToastUtil.show(R.string.password_and_confirm_password_not_same);
        } else if (!InputValidator.matches("(?!\\d+$)(?![A-Za-z]+$)\\w{6,18}", passwords[0])) {
            ToastUtil.show(R.string.password_length_range_6_18);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * The user id goes to the presenter unchecked. Invalid new input reports through
     * onPasswordInvalid, and no request is made.
     */
    public void submit(String userId) {
        String[] passwords = getPasswords();
        // 密码满足要求，修改密码
        if (validatePasswords(passwords)) {
            // Only the first field is sent, since the two fields are already known to be equal.
            presenter.changePassword(userId, passwords[0]);
        } else {
            interactionListener.onPasswordInvalid();
        }
    }

    @Override
    public void onPasswordChanged() {
        interactionListener.onPasswordChanged();
    }

    @Override
    public void onPasswordChangeFailed() {
        // A rejected change reaches the host through the same callback as bad input.
        interactionListener.onPasswordInvalid();
    }

    public interface OnModifyPasswordListener {
        void onPasswordChanged();

        void onPasswordInvalid();
    }

}

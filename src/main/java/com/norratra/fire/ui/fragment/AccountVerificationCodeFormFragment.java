/*
 * Collects a phone number and a verification code for one numbered action, requests and checks the
 * code through VerifyCodePresenter, and reports the result to the host, which must implement
 * OnVerifyListener. Arguments set the starting number, whether it may be edited, and the action.
 * Requesting a code starts the shared VerificationCodeTimer countdown on the get-code button;
 * submit validates the inputs locally before asking the presenter to check them, and the
 * VerifyCodeView callbacks forward outcomes to the host. For actions 2 and 3, the account field
 * also autocompletes from saved accounts.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.LoginAccount;

import java.util.List;

import unnamed.InputValidator;
import unnamed.Logger;
import unnamed.ToastUtil;
import unnamed.VerificationCodeTimer;
import unnamed.VerifyCodePresenter;
import unnamed.VerifyCodeView;

public class AccountVerificationCodeFormFragment extends BaseFragment implements VerifyCodeView {
    private EditText accountInput;
    private EditText codeInput;
    private ImageView clearButton;
    private TextView getCodeButton;
    private String phoneNumber;
    private boolean canEditPhone;
    private int action;
    private OnVerifyListener listener;
    private List<LoginAccount> accounts;
    private final VerifyCodePresenter presenter = new VerifyCodePresenter(this);
    /**
     * True in normal use; the watcher sets it false just before its own setText so that change is
     * skipped, and then it is set back to true.
     */
    private boolean suppressTextWatcher=true;
    public AccountVerificationCodeFormFragment() {
    }

    public static AccountVerificationCodeFormFragment newInstanceForAction(int action) {
        // Gives a form that starts with an empty, editable number field.
        return newInstance(null, true, action);
    }
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param mobilePhoneNumber     Mobile phone number the code will be sent to.
     * @param canEditPhoneNumber    If mobile phone number can be edited or not.
     * @param action                The verification action, from 1 to 6.
     * @return A new instance of fragment AccountVerificationCodeFormFragment.
     */
    public static AccountVerificationCodeFormFragment newInstance(String mobilePhoneNumber, boolean canEditPhoneNumber, int action) {
        AccountVerificationCodeFormFragment fragment = new AccountVerificationCodeFormFragment();
        Bundle args = new Bundle();
        args.putString("mobilePhoneNumber", mobilePhoneNumber);
        args.putBoolean("canEditPhoneNumber",canEditPhoneNumber);
        args.putInt("action", action);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context is required; attaching to one that lacks OnVerifyListener fails at once
        // with a RuntimeException rather than at the first callback.
        if (context instanceof OnVerifyListener) {
            listener = (OnVerifyListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnVerifyListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached host.
        listener = null;
    }

    public interface OnVerifyListener {
        void onVerifySuccess();
        void onVerifyFailure();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, phoneNumber stays null, canEditPhone stays false and action stays 0.
        if (getArguments() != null) {
            phoneNumber = getArguments().getString("mobilePhoneNumber");
            canEditPhone = getArguments().getBoolean("canEditPhoneNumber");
            action=getArguments().getInt("action");
        }
    }

    @Override
    public void initView() {
        accountInput=rootView.findViewById(R.id.account);
        codeInput=rootView.findViewById(R.id.verificationCode);
        clearButton=rootView.findViewById(R.id.clear);
        getCodeButton=rootView.findViewById(R.id.getCode);
        accountInput.setText(phoneNumber);
        // When the number is fixed, the clear button is hidden but keeps its space, and the field
        // cannot take focus, so it cannot be typed into.
        clearButton.setVisibility(canEditPhone?View.VISIBLE:View.INVISIBLE);
        accountInput.setFocusable(canEditPhone);
        accountInput.setFocusableInTouchMode(canEditPhone);
        clearButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        // The countdown is static, so a form opened while an earlier request's countdown is still
        // running shows it on this button; at 0 or 60 nothing is started.
        if(VerificationCodeTimer.remainingSeconds >0&& VerificationCodeTimer.remainingSeconds <60) {
            VerificationCodeTimer.startCountdown(getCodeButton);
        }
        setLifecycleListener(presenter);
        // Autocomplete is attached only for actions 2 and 3, and the saved accounts are loaded
        // only in that case.
        if(action==3||action==2) {
            watchAccountInput();
        }
    }

    private void watchAccountInput() {
        Context context=getContext();
        if(context!=null){
            App application=App.getApp(context);
            accounts=application.getBox(LoginAccount.class).getAll();
        }
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if(!suppressTextWatcher){
                    suppressTextWatcher=true;
                    return;
                }
                Logger.log("change - text:%s  start:%d  count:%d  before:%d",text,start,count,before);
                String inputText=text.toString();
                // Deletions insert no characters, so count is 0 and nothing is completed; a
                // completion selects the added digits so the next keystroke replaces them.
                if(accounts==null||accounts.isEmpty()||count<=0||text.length()<=0){
                    return;
                }
                // autocomplete with the first saved account whose number starts with the input
                for (LoginAccount account:accounts){
                    if(account.getMobilePhoneNumber().startsWith(inputText)){
                        if(!account.getMobilePhoneNumber().equals(inputText)){
                            suppressTextWatcher=false;
                            accountInput.setText(account.getMobilePhoneNumber());
                            accountInput.setSelection(text.length(),account.getMobilePhoneNumber().length());
                        }else{
                            accountInput.setSelection(text.length());
                        }
                        break;
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if(v==clearButton){
            accountInput.setText("");
            accountInput.requestFocus();
        }else if(v==getCodeButton){
            String phone=accountInput.getText().toString();
            // An invalid number shows a toast and neither starts the countdown nor sends a
            // request.
            if(InputValidator.isValidPhone(phone)){
                VerificationCodeTimer.startCountdown(getCodeButton);
                // Actions 1 to 6 all send the same request with the action passed through; any
                // other value starts the countdown without sending.
                switch (action){
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        presenter.sendVerifyCode(phone, action);
                        break;
                }
            }else{
                ToastUtil.show(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.mobile_phone_number));
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_account_verification_code_form;
    }

    @Override
    public void initData() {

    }

    public String[] getCredentials() {
        return new String[]{accountInput.getText().toString(), codeInput.getText().toString()};
    }


    /**
     * Checks the number first and then the code, showing at most one toast; a code shorter than 4
     * characters, such as "123", is rejected, while "1234" passes.
     */
    public boolean validateInputs(String[] credentials) {
        boolean result = false;
        // credentials holds the number at index 0 and the code at index 1, in the order getCredentials
        // returns them.
        if (!InputValidator.isValidPhone(credentials[0])) {
            ToastUtil.show(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.mobile_phone_number));
        } else if (credentials[1].length() < 4) {
            ToastUtil.show(R.string.verification_code_incorrect);
        } else {
            result = true;
        }
        return result;
    }
    /**
     * A local validation failure reaches the host through onCodeFailed, the same path as the
     * VerifyCodeView failure callback.
     */
    public void submit() {
        String[] credentials = getCredentials();
        if (validateInputs(credentials)) {
            presenter.checkVerifyCode(credentials[0], credentials[1], action);
        } else {
            onCodeFailed();
        }
    }

    @Override
    public void onCodeSent() {
    }

    @Override
    public void onCodeError() {
        // Stops the shared countdown that started when the code was requested.
        VerificationCodeTimer.stopCountdown();
    }

    /**
     * Both results forward to the host set in onAttach.
     */
    @Override
    public void onCodeVerified() {
        listener.onVerifySuccess();
    }

    @Override
    public void onCodeFailed() {
        listener.onVerifyFailure();
    }
}

/*
 * Holds the account and password inputs of a login form and hands their text to the caller through
 * getCredentials. initData loads the saved LoginAccount records from the App's box, and a watcher
 * on the account field completes a typed prefix to the first saved number that starts with it. The
 * clear button empties the account field, and the eye button toggles password visibility and swaps
 * its icon to match.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.LoginAccount;

import java.util.List;

import unnamed.Logger;

public class AccountPasswordFormFragment extends BaseFragment {
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView clearButton;
    private ImageView eyeButton;
    private List<LoginAccount> accounts;
    /**
     * True in normal use; the watcher sets it false just before its own setText so that the change
     * this causes is skipped, after which it is set back to true.
     */
    private boolean suppressTextWatcher=true;

    public AccountPasswordFormFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AccountPasswordFormFragment.
     */
    public static AccountPasswordFormFragment newInstance() {
        AccountPasswordFormFragment fragment = new AccountPasswordFormFragment();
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
    public void initView() {
        accountInput=rootView.findViewById(R.id.account);
        passwordInput=rootView.findViewById(R.id.password);
        clearButton=rootView.findViewById(R.id.clear);
        eyeButton=rootView.findViewById(R.id.look);
        clearButton.setOnClickListener(this);
        eyeButton.setOnClickListener(this);
        watchAccountInput();
    }

    private void watchAccountInput() {
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Skips the change produced by the completion's own setText, which would otherwise
                // run the matching again.
                if(!suppressTextWatcher){
                    suppressTextWatcher=true;
                    return;
                }
                Logger.log("change - text:%s  start:%d  count:%d  before:%d",text,start,count,before);
                String inputText=text.toString();
                // count is the number of characters just inserted, so deletions and clears are
                // never completed, which lets backspace remove a selected suggestion.
                if(accounts==null||accounts.isEmpty()||count<=0||text.length()<=0){
                    return;
                }
                // autocomplete with the first saved account whose number starts with the input
                for (LoginAccount account:accounts){
                    if(account.getMobilePhoneNumber().startsWith(inputText)){
                        if(!account.getMobilePhoneNumber().equals(inputText)){
                            suppressTextWatcher=false;
                            accountInput.setText(account.getMobilePhoneNumber());
                            // Example: with 13800001111 saved and "138" typed, the field becomes
                            // 13800001111 with characters 3 to 11 selected, so the next keystroke
                            // replaces the suggestion.
                            accountInput.setSelection(text.length(),account.getMobilePhoneNumber().length());
                        }else{
                            // An exact match needs no change; only the cursor moves to the end.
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
    public int getLayoutId() {
        return R.layout.fragment_account_password_form;
    }

    @Override
    public void initData() {
        Context context=getContext();
        if(context!=null){
            App application=App.getApp(context);
            accounts=application.getBox(LoginAccount.class).getAll();
        }

    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if(v==clearButton){
            accountInput.setText("");
            accountInput.requestFocus();
        }else if(v==eyeButton){
            // The returned flag picks the open-eye icon when true and the closed-eye icon when
            // false.
            boolean opened=App.togglePasswordVisibility(passwordInput);
            eyeButton.setImageResource(opened?R.mipmap.ic_open_eye:R.mipmap.ic_close_eye);
        }
    }

    /**
     * Returns the account at index 0 and the password at index 1; it reads the views, so it must
     * be called after initView.
     */
    public String[] getCredentials() {
        return new String[]{accountInput.getText().toString(), passwordInput.getText().toString()};
    }
}

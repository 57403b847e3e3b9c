/*
 * Hosts the login flow as a fragment stack that starts with LoginTemplateFragment. It routes the
 * fragments' choices to linking an existing account, opening registration or starting WeChat
 * authorization. The WeChat result arrives as a local broadcast caught by wechatReceiver, whose
 * data goes to TokenLoginPresenter; the presenter answers through onTokenLoginSuccess or
 * onTokenLoginFailed. A successful login sets RESULT_OK and finishes, so the caller learns the
 * outcome from its activity result. The receiver is registered in initView and unregistered in
 * onDestroy.
 */
package com.norratra.fire.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.ui.fragment.AccountVerificationCodeFormFragment;
import com.norratra.fire.ui.fragment.AssociateTemplateFragment;
import com.norratra.fire.ui.fragment.BindWechatFragment;
import com.norratra.fire.ui.fragment.LoginTemplateFragment;
import com.norratra.fire.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import unnamed.FragmentUtils;
import unnamed.StatusBarUtils;
import unnamed.ToastUtil;
import unnamed.TokenLoginPresenter;
import unnamed.UserInfoView;

public class LoginActivity extends BaseActivity implements UserInfoView, AccountVerificationCodeFormFragment.OnVerifyListener,
																AssociateTemplateFragment.OnAssociateListener, BindWechatFragment.OnChangeAssociateWayListener, LoginTemplateFragment.LoginListener {
	/**
	 * Holds the value returned by applyDarkStatusBar. It is used to clear the mode when the
	 * associate screen opens and to restore it when back returns to BindWechatFragment.
	 */
	private int statusBarMode;

	private final TokenLoginPresenter presenter = new TokenLoginPresenter(this);

	@Override
	public int getLayoutId() {
		return R.layout.activity_login;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// nothing to do
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		statusBarMode = applyDarkStatusBar();
		showFragment(LoginTemplateFragment.newInstance());

		LocalBroadcastManager.getInstance(this).registerReceiver(wechatReceiver, new IntentFilter("com.norratra.fire.wxapi.broadcastWechat"));
		setLifecycleListener(presenter);
	}

	@Override
	public void onNextStep() {
		// The next step is reached by popping the current fragment through the back handling.
		onBackPressed();
	}

	@Override
	public void onLoginSucceeded() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void initData() {
		//nothing to do
	}

	@Override
	public void onLoginTypeSelected(int type) {
		onAssociateWaySelected(type);
	}

	@Override
	public void onAssociateWaySelected(int way) {
		// Value 2 has no case and falls to default.
		switch (way) {
			case 0:	//关联微信到已有账号
				addFragment(AssociateTemplateFragment.newInstance());
				StatusBarUtils.clearStatusBarMode(this, statusBarMode);
				break;
			case 1:	//注册新用户
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			case 3:
				// The authorization result comes back through the broadcast handled by
				// wechatReceiver, not through a return value here.
				WXEntryActivity.requestAuth(this);
				break;
			default:
				//nothing should happen
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// After the pop, the status bar mode is restored only if the fragment now on top is
		// exactly BindWechatFragment; subclasses don't match.
		popFragment();
		Fragment fragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
		if(fragment != null && fragment.getClass() == BindWechatFragment.class) {
			StatusBarUtils.setStatusBarMode(this, statusBarMode);
		}
	}

	@Override
	public void onLoginCancelled() {}

	@Override
	public void onTokenLoginSuccess(UserInfo userInfo) {
		onLoginSucceeded();
	}

	@Override
	public void onTokenLoginFailed() {
		ToastUtil.showShort(R.string.login_fail);
		onLoginCancelled();
	}

	@Override
	public void onVerifySuccess() {}

	@Override
	public void onVerifyFailure() {}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatReceiver);
	}

	private final BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction() == null) return;
			if(intent.getAction().equals("com.norratra.fire.wxapi.broadcastWechat")) {
				// A missing error_code counts as denied, so only an explicit ERR_OK goes on.
				int errorCode = intent.getIntExtra("error_code", BaseResp.ErrCode.ERR_AUTH_DENIED);
				if(errorCode == BaseResp.ErrCode.ERR_OK) {	//用户成功响应微信的请求
					String jsonData = intent.getStringExtra("data");
					// Null data means verification of the response failed; the toast reports this
					// and no login is attempted.
					if (jsonData == null) {	//客户端验证数据失败
						ToastUtil.showShort(R.string.wechat_response_data_verify_fail_may_been_modified);
					} else { presenter.loginWithToken(jsonData); }
				}
			}
		}
	};
}

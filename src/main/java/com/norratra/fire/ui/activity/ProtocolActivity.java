/*
 * Shows the fixed terms and privacy screen. The layout carries the content, initView sets the
 * title and back button, and initData has nothing to load.
 */
package com.norratra.fire.ui.activity;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;

/**
 * 使用条款和隐私政策
 */
public class ProtocolActivity extends BaseActivity {

	@Override
	public int getLayoutId() {
		return R.layout.activity_protocol;
	}

	@Override
	public void initView() {
		setTopTitle(R.string.terms_for_usage_and_privacy_policy);
		showTopLeftButton();
	}

	@Override
	public void initData() {
	}
}

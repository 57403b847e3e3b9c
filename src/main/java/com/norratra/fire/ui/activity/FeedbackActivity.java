/*
 * Collects feedback text and a contact phone number, checks both, and sends them with the user id
 * through BindMobilePresenter. The submit button is disabled while the request runs. Whichever of
 * onFeedbackSent or onFeedbackFailed answers re-enables it, and success also closes the screen.
 */
package com.norratra.fire.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.UserInfo;

import unnamed.BindMobilePresenter;
import unnamed.InputValidator;
import unnamed.RefreshView;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

/**
 * 意见反馈界面
 */
public class FeedbackActivity extends BaseActivity implements RefreshView {
	private EditText feedbackContent;
	private EditText contactInput;
	private Button submitButton;

	private final BindMobilePresenter presenter = new BindMobilePresenter(this);

	@Override
	public int getLayoutId() {
		return R.layout.activity_feedback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setTopTitle(getIntent().getStringExtra("title"));
		showTopLeftButton();

		feedbackContent = (EditText) findViewById(R.id.feedbackContent);
		contactInput = (EditText) findViewById(R.id.contact);
		submitButton = (Button) findViewById(R.id.submit);
		// Passing the activity as listener is what routes this button's clicks to onOtherClick.
		submitButton.setOnClickListener(this);

		setLifecycleListener(presenter);
	}

	@Override
	public void initData() {
		// Fills the contact field with the cached user's mobile number when a session user exists;
		// otherwise the field stays empty.
		UserInfo cachedUser = UserSessionManager.getUserInfo();
		if(cachedUser != null) {
			contactInput.setText(cachedUser.getMobileCode());
		}
	}

	@Override
	public void onOtherClick(View v) {
		super.onOtherClick(v);
		if(v == submitButton) {	//提交反馈信息
			// do check
			String content = feedbackContent.getText().toString().trim();
			String contact = contactInput.getText().toString().trim();
			if(content.isEmpty()) {
				ToastUtil.showLong(App.getStringWithIds(this, R.string.something_can_not_be_empty, R.string.feedback_content));
				return;
			}
			// The checks run in order and stop at the first failure, so only one toast appears.
			if(!InputValidator.isMobileNumber(contact)) {
				ToastUtil.showLong(App.getStringWithIds(this, R.string.something_is_incorrect, R.string.your_telephone));
				return;
			}

			// request to the server
			submitButton.setEnabled(false);
			String userId = UserSessionManager.getUserId();
			presenter.submitFeedback(userId, content, contact);
		}
	}

	@Override
	public void onFeedbackSent() {
		submitButton.setEnabled(true);
		ToastUtil.showShort(R.string.submit_success);
		finish();
	}

	@Override
	public void onFeedbackFailed() {
		submitButton.setEnabled(true);
		ToastUtil.showShort(R.string.submit_fail);
	}
}

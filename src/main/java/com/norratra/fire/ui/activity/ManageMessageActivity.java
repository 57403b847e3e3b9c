/*
 * Shows a single message list fragment, passing through the "title" extra it was started with; it
 * has no data loading of its own.
 */
package com.norratra.fire.ui.activity;

import android.os.Bundle;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.ui.fragment.MessageListFragment;

public class ManageMessageActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        String title = getIntent().getStringExtra("title");
        showFragment(MessageListFragment.newInstance(title));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_manage_message;
    }

    @Override
    public void initData() {

    }
}

/*
 * Shows a full-screen, swipeable sequence of four intro images in a ViewPager backed by the
 * fragments list; only the last page is created with the flag true. On destroy it clears the
 * SHOW_INTRO preference, so the intro is marked as seen however the user leaves.
 */
package com.norratra.fire.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.ui.fragment.IntroFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSessionManager;

/**
 * 引导：多张图片介绍
 */
public class IntroActivity extends BaseActivity {
	private ViewPager viewPager;

	/**
	 * Filled in initData before the adapter is attached; the adapter reads it for both the page
	 * count and the pages.
	 */
	private final List<Fragment> fragments = new ArrayList<>(4);

	@Override
	public int getLayoutId() {
		return R.layout.activity_intro;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setupWindow() {
		// Full-screen mode is applied after the base window setup, so it covers the status bar.
		super.setupWindow();
		// 设置全屏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	public void initView() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
	}

	@Override
	public void initData() {
		fragments.add(IntroFragment.newInstance(R.mipmap.img_intro1, false));
		fragments.add(IntroFragment.newInstance(R.mipmap.img_intro2, false));
		fragments.add(IntroFragment.newInstance(R.mipmap.img_intro3, false));
		fragments.add(IntroFragment.newInstance(R.mipmap.img_intro_setup, true));

		viewPager.setAdapter(new IntroPagerAdapter(getSupportFragmentManager()));
	}

	@Override
	public void onDestroy() {
		UserSessionManager.getPrefs().putBoolean(Constants.SharedPreference.SHOW_INTRO, false);
		super.onDestroy();
	}

	/**
	 * getItem returns prebuilt list entries by position instead of creating new fragments, so the
	 * count and the pages always come from the same list.
	 */
	class IntroPagerAdapter extends FragmentPagerAdapter {
		IntroPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}
}

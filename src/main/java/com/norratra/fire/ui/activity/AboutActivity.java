/*
 * Shows an about screen with the app logo in a grey border, the installed version name and a
 * three-row menu. initView finds the views and sets up the recycler's layout and divider. initData
 * then fills menuItems, wraps them in a MenuAdapter and registers this activity for clicks.
 * onItemClick finds the tapped row in menuItems by position. It compares the row's title with the
 * same string resources used to build it, and from that opens a browser, the dialer or the terms
 * screen.
 */
package com.norratra.fire.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.MenuItem;
import com.norratra.fire.ui.adapter.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

import unnamed.ApkInstaller;
import unnamed.BitmapUtils;
import unnamed.DisplayUtil;
import unnamed.RecyclerViewDividerUtils;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
	private TextView versionView;
	private RecyclerView menuRecycler;

	/**
	 * Filled once by addMenuItems; its positions match adapter positions, which onItemClick relies
	 * on.
	 */
	private final List<MenuItem> menuItems = new ArrayList<>(3);

	@Override
	public int getLayoutId() {
		return R.layout.activity_about;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setTopTitle(getIntent().getStringExtra("title"));
		showTopLeftButton();

		versionView = (TextView) findViewById(R.id.version);
		menuRecycler = (RecyclerView) findViewById(R.id.menuRcv);

		ImageView logoView = (ImageView) findViewById(R.id.logo);
		Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_logo);
		// Sizes are converted from dp with DisplayUtil.dp2px, so the 64dp logo and 4dp border
		// scale with screen density.
		Bitmap borderBitmap = BitmapUtils.addBorder(logoBitmap, DisplayUtil.dp2px(64f), DisplayUtil.dp2px(4f), Color.parseColor("#C9C9C9"));
		logoView.setImageBitmap(borderBitmap);
		logoBitmap.recycle();

		// set menu list
		menuRecycler.setLayoutManager(new LinearLayoutManager(this));
		RecyclerViewDividerUtils.addDefaultDivider(this, menuRecycler, R.color.gray_C7C7C7);
	}

	@Override
	public void initData() {
		versionView.setText(getString(R.string.what_version, ApkInstaller.getVersionName()));

		addMenuItems();
		MenuAdapter menuAdapter = new MenuAdapter(menuItems);
		menuRecycler.setAdapter(menuAdapter);
		menuAdapter.setOnItemClickListener(this);
	}

	private void addMenuItems() {
		// The order here sets the row order. The content value is what onItemClick appends after a
		// URI scheme. The third row has null content because it opens a local screen instead.
		menuItems.add(new MenuItem(R.mipmap.ic_website, getString(R.string.official_site), "www.vendor.example"));
		menuItems.add(new MenuItem(R.mipmap.ic_hotline, getString(R.string.service_hotline), "400-0000-000"));
		menuItems.add(new MenuItem(R.mipmap.ic_checklist, getString(R.string.terms_for_usage_and_privacy_policy), null));
	}

	@Override
	public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
		MenuItem item = menuItems.get(position);
		String title = item.getTitle();

		// Because rows are matched by title, reordering addMenuItems needs no change here. A row
		// matching none of the three titles does nothing.
		if(title.equals(getString(R.string.official_site))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://" + item.getContent()));
			this.startActivity(intent);
		} else if(title.equals(getString(R.string.service_hotline))) {
			Intent intent = new Intent(Intent.ACTION_DIAL);
			// With "tel:", ACTION_DIAL opens the dialer with the number filled in but does not
			// place the call.
			intent.setData(Uri.parse("tel:" + item.getContent()));
			this.startActivity(intent);
		} else if(title.equals(getString(R.string.terms_for_usage_and_privacy_policy))) {
			startActivity(new Intent(this, ProtocolActivity.class));
		}
	}
}

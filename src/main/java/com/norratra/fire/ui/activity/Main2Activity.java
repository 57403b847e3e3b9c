/*
 * Offers three buttons: open the sound screen, open the map screen, or wake the screen and open
 * ScreenPanelActivity five seconds later. A screen-state receiver is registered in onCreate and
 * unregistered in onDestroy. It logs screen on and off, and it removes the overlay view when the
 * user unlocks. The Handler posts the delayed launch, and onDestroy clears its pending callbacks
 * so no launch runs after the activity is gone.
 */
package com.norratra.fire.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseActivity;

public class Main2Activity extends BaseActivity implements View.OnClickListener {
	private Button soundButton;
	private Button mapButton;
	private Button lockPanelButton;
	private View overlayView;

	private final Handler handler = new Handler();
	/**
	 * Registered at runtime because the screen on and off broadcasts are delivered only to
	 * receivers registered in code.
	 */
	private final ScreenStateReceiver screenStateReceiver = new ScreenStateReceiver();

	@Override
	public int getLayoutId() {
		return R.layout.activity_main2;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_USER_PRESENT);
		registerReceiver(screenStateReceiver, filter);
	}

	private void removeOverlay() {
		WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Returns early when no overlay is held, so the second of two calls (from the button and
		// from an unlock) does nothing.
		if(windowManager == null || overlayView == null) return;
		windowManager.removeView(overlayView);
		overlayView = null;
	}

	@Override
	public void initView() {
		soundButton = (Button) findViewById(R.id.sound);
		mapButton = (Button) findViewById(R.id.map);
		lockPanelButton = (Button) findViewById(R.id.lockPanel);
	}

	@Override
	public void initData() {
		soundButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		lockPanelButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == soundButton) {
			startActivity(new Intent(this, SoundActivity.class));
		} else if(v == mapButton) {
			startActivity(new Intent(this, MapActivity.class));
		} else if(v == lockPanelButton) {
			// Stays disabled until the delayed task runs, so only one launch is pending at a time.
			lockPanelButton.setEnabled(false);
			lockScreenDelayed();
		} else if(v.getId() == R.id.dismiss) {
			removeOverlay();
		}
	}

	private void lockScreenDelayed() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				acquireWakeLock();
				startActivity(new Intent(Main2Activity.this, ScreenPanelActivity.class));
				lockPanelButton.setEnabled(true);
			}
		}, 5000);
	}

	// wakes the screen up for a short while
	private void acquireWakeLock() {
		PowerManager powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
		if(powerManager == null) return;
		// ACQUIRE_CAUSES_WAKEUP makes acquiring the lock turn the screen on, instead of only
		// keeping an already lit screen on.
		int level = PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP;
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(level, "TAG");
		// The timeout releases the lock after 6000 ms, so no explicit release is needed.
		wakeLock.acquire(6000);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenStateReceiver);
		// A null token removes every pending callback, including a scheduled panel launch.
		handler.removeCallbacksAndMessages(null);
	}

	class ScreenStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action == null) return;
			switch(action) {
				case Intent.ACTION_SCREEN_ON:
					//屏幕点亮
					Log.d(">>>>", "screen on");
					break;
				case Intent.ACTION_SCREEN_OFF:
					//屏幕锁屏
					Log.d(">>>>", "screen off");
					break;
				case Intent.ACTION_USER_PRESENT:
					//屏幕解锁
					Log.d(">>>>", "user present");
					removeOverlay();
					break;
				default:
					break;
			}
		}
	}
}

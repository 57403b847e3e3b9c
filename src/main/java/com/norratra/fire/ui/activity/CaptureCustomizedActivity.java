/*
 * Replaces the default ZXing capture screen with a full-screen layout that adds a back button and
 * a torch toggle. The base CaptureActivity calls initializeContent to get the barcode view it
 * drives.
 */
package com.norratra.fire.ui.activity;

import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.norratra.fire.R;
import com.norratra.fire.base.App;

/**
 * 自定义扫描界面
 */
public class CaptureCustomizedActivity extends CaptureActivity implements View.OnClickListener {
	private ImageView backButton;
	private ImageView lightSwitch;
	private TextView lightTips;
	private DecoratedBarcodeView barcodeView;

	/**
	 * Starts false, so the first tap turns the torch on.
	 */
	private boolean lightOn;

	@Override
	public DecoratedBarcodeView initializeContent() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);	// 设置全屏
		setContentView(R.layout.fragment_add_device_by_scan);

		backButton = (ImageView) findViewById(R.id.topLeft);
		lightSwitch = (ImageView) findViewById(R.id.lightSwitch);
		lightTips = (TextView) findViewById(R.id.lightTips);
		barcodeView = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
		backButton.setOnClickListener(this);
		lightSwitch.setOnClickListener(this);
		lightTips.setOnClickListener(this);

		return barcodeView;
	}

	@Override
	public void onClick(View v) {
		// Rapid repeat taps are dropped, so the torch state and its icon don't flip twice.
		if(App.isFastClick()) { return; }
		// The icon and its text label both toggle the torch. The icon, the text and the torch are
		// all updated from this one flag, so they stay in step.
		if (v == lightSwitch || v == lightTips) {
			lightOn = !lightOn;
			lightSwitch.setImageResource(lightOn ? R.mipmap.ic_light_on : R.mipmap.ic_light_off);
			lightTips.setText(lightOn ? R.string.tap_to_turn_off_light : R.string.tap_to_turn_on_light);

			if (lightOn) {
				barcodeView.setTorchOn();
			} else {
				barcodeView.setTorchOff();
			}
		} else if (v == backButton) {
			finish();
		}
	}
}

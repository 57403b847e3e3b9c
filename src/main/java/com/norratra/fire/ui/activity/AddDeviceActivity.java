/*
 * Runs a fragment wizard for adding a device: choose a type, enter or scan an IMEI, pick a map
 * location, then submit a customer name and address. Each fragment reports back through a listener
 * interface, and the activity pushes the next fragment. BindPresenter makes the server calls and
 * answers through the DeviceDetailView callbacks. deviceType and submittedImeis are set by early
 * steps and read by later ones, so those callbacks assume the earlier steps already ran. Types
 * whose id starts with "YKDL" skip the IMEI lookup and submit one device with a second value;
 * other types are first checked by getDeviceByName.
 */
package com.norratra.fire.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.amap.api.services.core.PoiItem;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseActivity;
import com.norratra.fire.entity.Constants;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.DeviceType;
import com.norratra.fire.ui.fragment.AddDeviceByManualFragment;
import com.norratra.fire.ui.fragment.ChooseAddWayFragment;
import com.norratra.fire.ui.fragment.ChooseCommunityFragment;
import com.norratra.fire.ui.fragment.ChooseDeviceTypeFragment;
import com.norratra.fire.ui.fragment.ChooseLocationFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BindPresenter;
import unnamed.DeviceDetailView;
import unnamed.FragmentUtils;
import unnamed.InputValidator;
import unnamed.PermissionNames;
import unnamed.PermissionUtils2;
import unnamed.StringListJoiner;
import unnamed.ToastUtil;
import unnamed.UserSessionManager;

/**
 * 添加设备
 */
public class AddDeviceActivity extends BaseActivity implements DeviceDetailView, PermissionUtils2.PermissionCallback, AddDeviceByManualFragment.OnScanInteractionListener,
		ChooseAddWayFragment.OnChangeAddWayListener, ChooseCommunityFragment.OnSubmitDeviceInfoListener, ChooseDeviceTypeFragment.OnChooseDeviceTypeListener, ChooseLocationFragment.OnChooseLocationListener {
	/**
	 * Set in onDeviceTypeChosen. Later steps dereference it, so they throw NullPointerException if
	 * reached before a type was chosen.
	 */
	private DeviceType deviceType;
	/**
	 * Comes from the manual-entry fragment. Index 0 is always read; index 1 is read only for
	 * "YKDL" types in submitDeviceInfo.
	 */
	private String[] submittedImeis;

	private final BindPresenter presenter = new BindPresenter(this);

	@Override
	public int getLayoutId() {
		return R.layout.activity_add_device;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		//no intent extras
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		//set a selector of device types to let users make a choice
		showFragment(ChooseDeviceTypeFragment.newInstance());
		setLifecycleListener(presenter);
	}

	@Override
	public void initData() {

	}

	@Override
	public void onDeviceTypeChosen(DeviceType deviceType) {
		this.deviceType = deviceType;
		addFragment(AddDeviceByManualFragment.newInstance(this.deviceType.getDeviceTypeId()));	//switch to template which can give IMEI
	}

	@Override
	public void onWayChosen(int way) {
		// 0 means manual entry and 1 means QR scan; any other value is ignored.
		if(way == 0) {
			addFragment(AddDeviceByManualFragment.newInstance(deviceType.getDeviceTypeId()));	//switch to template which can give IMEI manually
		} else if(way == 1) {
			//check the permissions
			String[] permissions = new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE"};
			// The scanner starts only from onGranted; onDenied instead lists the refused
			// permissions by readable name.
			PermissionUtils2.requestPermissions(this, permissions, this);
		}
	}

	/**
	 * return results from the scanner
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for request codes that don't belong to the scanner, and
		// those are passed to the superclass.
		IntentResult resultObject = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if(resultObject != null) {
			String imei = resultObject.getContents();
			// getContents is null when the scan was cancelled, and then nothing happens.
			if(imei != null) {
				// Accepts 12 or more word characters. For example, a 15-digit IMEI passes, while
				// an 11-character code shows the invalid-IMEI toast.
				if(!InputValidator.matches("\\w{12,}", imei)) {
					ToastUtil.showShort(getString(R.string.it_is_no_a_valid_something, "IMEI"));
				} else {
					// Expects the current fragment to be the manual-entry one that started the
					// scan, and writes the code into its field.
					AddDeviceByManualFragment fragment = (AddDeviceByManualFragment) FragmentUtils.getCurrentFragment(getSupportFragmentManager());
					fragment.fillImei(imei);
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onImeisSubmitted(final String[] imeis) {
		this.submittedImeis = imeis;

		// Non-"YKDL" types are first looked up by the first IMEI; the answer arrives in showDevice
		// or showToast.
		if(!deviceType.getDeviceTypeId().startsWith("YKDL")) {
			presenter.getDeviceByName(imeis[0]);
		} else {	//向用户索取位置信息
			showLocationFragment();
		}
	}

	@Override
	public void onBackPressed() {
		popFragment();
	}

	//将要申请的权限被允许
	@Override
	public void onGranted(List<String> permissions) {
		// Scans QR codes only, with an empty prompt, on the custom capture screen; the result
		// returns through onActivityResult.
		new IntentIntegrator(this).setPrompt("").setDesiredBarcodeFormats(new String[]{"QR_CODE"}).setCaptureActivity(CaptureCustomizedActivity.class).initiateScan();
	}

	//将要申请的权限被拒绝
	@Override
	public void onDenied(List<String> permissions, List<String> deniedList) {
		List<String> deniedNames = PermissionNames.toReadableNames(this, deniedList);
		ToastUtil.showLong(R.string.need_some_permission_to_continue, StringListJoiner.join(deniedNames));
	}

	@Override
	public void onDeviceAdded() {
		// Stores a preference flag that another screen can read to reload its device list.
		UserSessionManager.getPrefs().putBoolean(Constants.SharedPreference.NEED_REFRESH_DEVICE_LIST, true);
		// Unwinds to the manual-entry fragment and clears its input, so another device can be
		// added.
		FragmentUtils.popTo(getSupportFragmentManager(), AddDeviceByManualFragment.class, false);
		Fragment fragment = FragmentUtils.getLastFragment(getSupportFragmentManager());
		FragmentUtils.refreshFragment(fragment);
		if(fragment instanceof AddDeviceByManualFragment) {
			AddDeviceByManualFragment addDeviceByManualFragment = (AddDeviceByManualFragment) fragment;
			addDeviceByManualFragment.reset(); //清空输入框
		}
	}

	@Override
	public void onDeviceAddFailed() {
		// Re-enables the submit buttons; "YKDL" types also pop one fragment off the stack.
		Fragment fragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
		if(fragment instanceof ChooseCommunityFragment) {
			ChooseCommunityFragment chooseCommunityFragment = (ChooseCommunityFragment) fragment;
			chooseCommunityFragment.setButtonsEnabled(true);
		}
		if(deviceType.getDeviceTypeId().startsWith("YKDL")) {
			popFragment();
		}
	}

	private void setLocationConfirmEnabled(boolean enabled) {
		Fragment fragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
		if(fragment != null && fragment instanceof ChooseLocationFragment) {
			ChooseLocationFragment locationFragment = (ChooseLocationFragment) fragment;
			locationFragment.setConfirmEnabled(enabled);
		}
	}

	@Override
	public void showDevice(Device device) {
		// Only a device whose type matches the chosen type goes on to the location step; in both
		// branches the manual Next button is enabled again.
		if(device.getDeviceTypeId().equals(deviceType.getDeviceTypeId())) {
			setManualNextEnabled(true);
			showLocationFragment();
		} else {	//设备类型不匹配，直接提醒
			ToastUtil.showLong(
					R.string.the_device_with_this_imei_is_not_match_given_type,
					App.getLocale().getLanguage().equals(Locale.CHINA.getLanguage()) ?
						deviceType.getDeviceDesc() :
						deviceType.getDeviceDescEn()
			);
			setManualNextEnabled(true);
		}
	}

	@Override
	public void showToast(String msg) {
		// The server message text separates an unregistered device from other failures; every
		// other message is shown as a type mismatch.
		if(msg.contains("资源不存在")) {
			ToastUtil.showShort(R.string.the_device_has_not_registered);
		} else {
			ToastUtil.showLong(
					R.string.the_device_with_this_imei_is_not_match_given_type,
					App.getLocale().getLanguage().equals(Locale.CHINA.getLanguage()) ?
							deviceType.getDeviceDesc() :
							deviceType.getDeviceDescEn()
			);
		}
		setManualNextEnabled(true);
	}

	private void setManualNextEnabled(boolean enabled) {
		Fragment fragment = FragmentUtils.getTopFragment(getSupportFragmentManager());
		if(fragment != null && fragment instanceof AddDeviceByManualFragment) {
			AddDeviceByManualFragment manualFragment = (AddDeviceByManualFragment) fragment;
			manualFragment.setNextEnabled(enabled);
		}
	}

	@Override
	public void onScanRequested() {
		// Scanning from the manual screen follows the same permission path as choosing way 1.
		onWayChosen(1);
	}

	public void showLocationFragment() {
		addFragment(ChooseLocationFragment.newInstance());
	}

	@Override
	public void onLocationChosen(PoiItem poi) {
		ChooseCommunityFragment fragment = ChooseCommunityFragment.newInstance(poi);
		setLocationConfirmEnabled(true);
		addFragment(fragment);
	}

	@Override
	public void submitDeviceInfo(String customerName, String address, PoiItem poi) {
		String userId = UserSessionManager.getUserId();
		List<String> imeis = new ArrayList<>(1);
		imeis.add(submittedImeis[0]);
		// Longitude comes first, with six decimals and a fixed locale so the separator is a dot,
		// e.g. "116.397128,39.916527".
		String longitudeAndLatitude = String.format(Locale.CHINA, "%.6f,%.6f", poi.getLatLonPoint().getLongitude(), poi.getLatLonPoint().getLatitude());

		if(deviceType.getDeviceTypeId().startsWith("YKDL")) {
			// "YKDL" types send one IMEI plus the second submitted value; other types send a
			// one-element list.
			presenter.addDevice(userId, submittedImeis[0], longitudeAndLatitude, submittedImeis[1], customerName, address);
		} else {
			presenter.addDevices(userId, imeis, longitudeAndLatitude, customerName, address);
		}
	}
}

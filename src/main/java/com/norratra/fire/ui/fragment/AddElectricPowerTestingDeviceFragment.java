/*
 * Collects an electric power testing device's IMEIs, each at least 12 characters, together with
 * the phone's position from one AMap location request. Submit turns on only when the first IMEI is
 * long enough and a position has arrived, whichever of the text watcher or the location callback
 * comes last. On submit, the IMEIs, a "longitude,latitude" string and the address text go to the
 * host, which also handles scanning and address picking.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.model.LatLng;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;

import unnamed.Logger;
import unnamed.ToastUtil;

/**
 * 填写电测仪信息界面
 */
public class AddElectricPowerTestingDeviceFragment extends BaseFragment {

    private EditText imei1;
    private EditText imei2;
    private Button scan1;
    private Button scan2;
    private Button submit;
    private TextView addr;
    /**
     * Last scan button pressed: 0 for the first, 1 for the second.
     */
    private int scanIndex;
    /**
     * Null until a location fix succeeds. It gates submit and supplies the coordinates sent on
     * submit.
     */
    private LatLng latLng;
    private OnChooseLocationListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_electric_power_testing_device;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    /**
     * Throws unless the host implements OnChooseLocationListener, which every button here calls
     * without a null check.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnChooseLocationListener) {
            listener = (OnChooseLocationListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChooseLocationListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void initView() {
        setTopTitle(R.string.add_device);
        showTopLeftButton();
        imei1 = (EditText) rootView.findViewById(R.id.imei1);
        imei2 = (EditText) rootView.findViewById(R.id.imei2);
        scan1 = (Button) rootView.findViewById(R.id.scan1);
        scan2 = (Button) rootView.findViewById(R.id.scan2);
        submit = (Button) rootView.findViewById(R.id.submit);
        addr = (TextView) rootView.findViewById(R.id.addr);

        scan1.setOnClickListener(this);
        scan2.setOnClickListener(this);
        addr.setOnClickListener(this);
        submit.setOnClickListener(this);
        addr.setOnClickListener(this);
    }

    @Override
    public void initData() {
        imei1.addTextChangedListener(new TextWatcher() {
            boolean imeiAlreadyInput;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Twelve or more characters count as complete. The flag makes the submit state
                // change only when that boundary is crossed.
                if (!imeiAlreadyInput && s.length() >= 12) {
                    imeiAlreadyInput = true;
                    updateSubmitState(true);
                } else if (imeiAlreadyInput && s.length() < 12) {
                    imeiAlreadyInput = false;
                    updateSubmitState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        locate();
    }

    /**
     * Example: 13 characters but no fix yet gives false. When the fix arrives, the location
     * callback calls this again and gets true.
     */
    private void updateSubmitState(boolean imeiOk) {
        submit.setEnabled(imeiOk && latLng != null);
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        if (v == scan1) {
            scanIndex = 0;
            listener.onScanClicked();
        } else if (v == scan2) {
            scanIndex = 1;
            listener.onScanClicked();
        } else if (v == addr) {
            listener.onAddressClicked();
        } else if (v == submit) {
            String[] imeis = getImeis();
            if (validateImeis(imeis)) {
                submit.setEnabled(false);
                // Coordinates are sent longitude first: a fix at latitude 39.9, longitude 116.4
                // becomes "116.4,39.9". latLng is non-null here because submit is only enabled
                // after a fix.
                listener.onSubmit(imeis[0], imeis[1], latLng.longitude + "," + latLng.latitude,
                        addr.getText().toString().trim());
            }
        }
    }

    public String[] getImeis() {
        String imei1Str = imei1.getText().toString().trim();
        String imei2Str = imei2.getText().toString().trim();
        return new String[]{imei1Str, imei2Str};
    }

    /**
     * Checks in order: the first IMEI must be at least 12 characters, the two must differ, and a
     * non-empty second one must also be at least 12. Example: "123456789012" with "" passes; a
     * second value of "12345" fails.
     */
    public boolean validateImeis(String[] imeis) {
        boolean ok = false;
        if (imeis[0].length() < 12) {
            ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.electric_sensors_imei));
        } else if (imeis[0].equals(imeis[1])) {
            ToastUtil.showShort(R.string.electric_sensors_imei_cant_same_as_nb_smoke_detectors_imei);
        } else if (imeis[1].length() > 0 && imeis[1].length() < 12) {
            ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.nb_smoke_detectors_imei));
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Host callbacks: scan request, address picking, and the final submit with location as
     * "longitude,latitude".
     */
    public interface OnChooseLocationListener {
        void onScanClicked();

        void onSubmit(String imei1, String imei2, String location, String address);

        void onAddressClicked();
    }

    /**
     * Returns without requesting a position when there is no context, so latLng stays null and
     * submit stays off.
     */
    private void locate() {
        if (getContext() == null) {
            return;
        }
        final AMapLocationClient client = new AMapLocationClient(getContext().getApplicationContext());
        //设置定位监听
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    if (amapLocation.getErrorCode() == 0) {
                        // Stores the fix, fills in the address and rechecks submit against the
                        // current first IMEI, since the text watcher may have fired before the fix
                        // came.
                        latLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                        addr.setText(amapLocation.getAddress());
                        updateSubmitState(imei1.length() >= 12);
                        client.stopLocation();
                        client.unRegisterLocationListener(this);
                        client.onDestroy();
                    } else {
                        // On error the address shows only the failure text, while the toast and
                        // log add the error info. latLng stays null, so submit stays off.
                        String errorMessage = getString(R.string.locate_fail) + " " + amapLocation.getErrorInfo();
                        addr.setText(R.string.locate_fail);
                        ToastUtil.showShort(errorMessage);
                        Logger.log(new Object[]{"AmapError", "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo()});
                        // The one request has ended, so the client is released as after a fix.
                        client.stopLocation();
                        client.unRegisterLocationListener(this);
                        client.onDestroy();
                    }
                }
            }
        });
        //设置为高精度定位模式
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //不允许模拟位置
        mLocationOption.setMockEnable(false);
        //只定位一次
        mLocationOption.setOnceLocation(true);
        client.setLocationOption(mLocationOption);
        //启动定位
        client.startLocation();
    }
}

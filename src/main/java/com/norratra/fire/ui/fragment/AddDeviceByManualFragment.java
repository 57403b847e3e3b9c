/*
 * Lets the user type or scan one or two IMEIs for a device whose type code arrives as the "data"
 * argument, then hands them to the host activity. The upper-cased code prefix sets the screen
 * text: YKDL keeps the second field visible, while BRQ and every other code show one field. Device
 * pictures come from the ObjectBox DeviceType box. They are read on an io thread, then decoded and
 * shown on the main thread as fields gain focus or scan buttons are tapped. A scan button records
 * its target field and asks the host to scan, and the host returns the result through fillImei.
 */
package com.norratra.fire.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.Group;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.base.BaseFragment;
import com.norratra.fire.entity.DeviceType;

import java.util.List;

import io.objectbox.Box;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import unnamed.BitmapUtils;
import unnamed.ToastUtil;

/**
 * 手动添加设备界面
 */
public class AddDeviceByManualFragment extends BaseFragment implements View.OnFocusChangeListener {
    /**
     * Type code from the arguments. initView, the picture choice and validation all read it, so it
     * must be non-null before initView runs.
     */
    private String deviceTypeCode;

    private Button next;
    private EditText imei1;
    private Button scan1;
    private EditText imei2;
    private Button scan2;
    private TextView deviceTypeName;
    /**
     * Field that fillImei writes to: 0 for the first IMEI, 1 for the second. It starts at 0, so a
     * result arriving before any scan tap fills the first field.
     */
    private int activeImeiIndex;
    /**
     * Host activity, set in onAttach and cleared in onDetach. Click handlers call it without a
     * null check, so they rely on the fragment being attached.
     */
    private OnScanInteractionListener listener;

    /**
     * Handle on the background load of device types; onDestroyView disposes it.
     */
    private Disposable loadSubscription;
    private List<DeviceType> deviceTypes;
    /**
     * Set on the io thread after deviceTypes is assigned. As a volatile write, it makes that list
     * visible to any main-thread reader that sees true; until then loadDeviceImage does nothing.
     */
    private volatile boolean typesLoaded;
    private ImageView deviceImg;

    /**
     * Stores the type code under the "data" key that onCreate reads back.
     */
    public static AddDeviceByManualFragment newInstance(String deviceTypeCode) {
        AddDeviceByManualFragment fragment = new AddDeviceByManualFragment();
        Bundle args = new Bundle();
        args.putString("data", deviceTypeCode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnScanInteractionListener, since every scan and submit goes through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnScanInteractionListener) {
            listener = (OnScanInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnScanInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_device_by_manual;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            deviceTypeCode = getArguments().getString("data");
        }
    }

    @Override
    public void initView() {
        setTopTitle(R.string.add_device);
        showTopLeftButton();
        deviceImg = (ImageView) rootView.findViewById(R.id.deviceImg);
        TextView guideline = (TextView) rootView.findViewById(R.id.guideline);
        deviceTypeName = (TextView) rootView.findViewById(R.id.deviceTypeName);
        imei1 = (EditText) rootView.findViewById(R.id.imei1);
        imei2 = (EditText) rootView.findViewById(R.id.imei2);
        scan1 = (Button) rootView.findViewById(R.id.scan1);
        scan2 = (Button) rootView.findViewById(R.id.scan2);
        next = (Button) rootView.findViewById(R.id.next);
        Group device2Group = (Group) rootView.findViewById(R.id.device2Group);
        // Prefix checks use the upper-cased code, so "brq01" and "BRQ01" both match BRQ.
        String deviceTypeCodeProcessed = deviceTypeCode.toUpperCase();
        if (deviceTypeCodeProcessed.startsWith("BRQ")) {
            deviceTypeName.setText(R.string.nb_gas_detector);
            device2Group.setVisibility(View.INVISIBLE);
        } else {
            // YKDL is the only branch that leaves the second IMEI group visible and keeps the
            // layout's type name; it replaces the guideline text instead.
            if (deviceTypeCodeProcessed.startsWith("YKDL")) {
                guideline.setText(R.string.add_electric_power_testing_device_guideline);
            } else {
                deviceTypeName.setText(R.string.nb_smoke_detector);
                device2Group.setVisibility(View.INVISIBLE);
            }
        }

        scan1.setOnClickListener(this);
        scan2.setOnClickListener(this);
        imei1.setOnFocusChangeListener(this);
        imei2.setOnFocusChangeListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Reads every DeviceType on an io thread and delivers the list on the main thread. If the
        // context is gone, nothing is emitted and only completion follows, so no picture is
        // chosen.
        loadSubscription = Observable.create(new ObservableOnSubscribe<List<DeviceType>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DeviceType>> emitter) {
                if (getContext() != null) {
                    Box box = App.getApp(getContext()).getBox(DeviceType.class);
                    deviceTypes = box.getAll();
                    typesLoaded = true;
                    emitter.onNext(deviceTypes);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
            @Override
            public void accept(Object loadedTypes) {
                chooseDeviceImage((List<DeviceType>) loadedTypes);
            }

            // Picks the first picture from the raw, not upper-cased, type code: BYG, BRQ or YKDL.
            // Any other code leaves the image as the layout sets it.
            public void chooseDeviceImage(List<DeviceType> deviceTypes) {
                if (deviceTypeCode.startsWith("BYG")) {
                    loadDeviceImage("BYG");
                } else if (deviceTypeCode.startsWith("BRQ")) {
                    loadDeviceImage("BRQ");
                } else if (deviceTypeCode.startsWith("YKDL")) {
                    loadDeviceImage("YKDL");
                }
            }
        });

        imei1.addTextChangedListener(new TextWatcher() {
            // Remembers whether the length has reached 15, so next is toggled only when that
            // threshold is crossed.
            boolean imeiAlreadyInput;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing the 15th digit enables next; deleting one, back to 14, disables
                // it.
                if (!imeiAlreadyInput && s.length() == 15) {
                    imeiAlreadyInput = true;
                    next.setEnabled(true);
                } else if (imeiAlreadyInput && s.length() < 15) {
                    imeiAlreadyInput = false;
                    next.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Shows the picture of each type whose id starts with the prefix and has a Base64 image. When
     * several types match, the last one in the list wins.
     */
    private void loadDeviceImage(String deviceTypePrefix) {
        // Returns early until the background load has finished, so focus changes or clicks before
        // then leave the picture unchanged.
        if (typesLoaded != true) {
            return;
        }
        for (DeviceType deviceType : deviceTypes) {
            if (deviceType.getDeviceTypeId().startsWith(deviceTypePrefix)) {
                String binDeviceImg = deviceType.getBinDeviceImg();
                if (binDeviceImg != null) {
                    byte[] imgBytes = Base64.decode(binDeviceImg, Base64.NO_WRAP);
                    deviceImg.setImageBitmap(BitmapUtils.bytesToBitmap(imgBytes));
                }
            }
        }
    }

    /**
     * Returns both fields trimmed, with the first IMEI at index 0. An empty second field gives an
     * empty string, not null.
     */
    public String[] getImeis() {
        String imei1Str = imei1.getText().toString().trim();
        String imei2Str = imei2.getText().toString().trim();
        return new String[]{imei1Str, imei2Str};
    }

    /**
     * Checks in order and toasts only the first failure: the first IMEI must be exactly 15
     * characters, the two must differ, and a non-empty second one must also be 15. Example:
     * "123456789012345" with an empty second field passes; the same value in both fails on
     * equality.
     */
    public boolean validateImeis(String[] imeis) {
        boolean ok = false;
        if (imeis[0].length() != 15) {
            String deviceTypeCodeProcessed = deviceTypeCode.toUpperCase();
            int imeiStrRes;
            // Only YKDL codes name the field as the electric sensor's IMEI in the message; all
            // other codes use the plain IMEI label.
            if (deviceTypeCodeProcessed.startsWith("BRQ")) {
                imeiStrRes = R.string.imei;
            } else {
                if (deviceTypeCodeProcessed.startsWith("YKDL")) {
                    imeiStrRes = R.string.electric_sensors_imei;
                } else {
                    imeiStrRes = R.string.imei;
                }
            }
            ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, imeiStrRes));
        } else if (imeis[0].equals(imeis[1])) {
            ToastUtil.showShort(R.string.electric_sensors_imei_cant_same_as_nb_smoke_detectors_imei);
        } else if (imeis[1].length() > 0 && imeis[1].length() != 15) {
            ToastUtil.showShort(App.getStringWithIds(getContext(), R.string.something_is_incorrect, R.string.nb_smoke_detectors_imei));
        } else {
            ok = true;
        }
        return ok;
    }

    /**
     * Called by the host with a scan result. It writes to the field picked by the last scan
     * button.
     */
    public void fillImei(String imei) {
        if (activeImeiIndex == 0) {
            imei1.setText(imei);
        } else if (activeImeiIndex == 1) {
            imei2.setText(imei);
        }
    }

    @Override
    public void onOtherClick(View v) {
        super.onOtherClick(v);
        // The target is set before asking the host to scan, because fillImei reads it when the
        // result comes back.
        if (v == scan1) {
            activeImeiIndex = 0;
            if (deviceTypeCode.startsWith("YKDL")) {
                loadDeviceImage("YKDL");
            }
            listener.onScanRequested();
        } else if (v == scan2) {
            activeImeiIndex = 1;
            loadDeviceImage("BYG");
            listener.onScanRequested();
        } else if (v == next) {
            String[] imeis = getImeis();
            if (validateImeis(imeis)) {
                // For other types, next stays disabled after submitting until the host calls
                // setNextEnabled or reset.
                if (!deviceTypeCode.startsWith("YKDL")) {
                    // YKDL后续还需填写imei所在位置信息
                    v.setEnabled(false);
                }
                listener.onImeisSubmitted(imeis);
            }
        }
    }

    /**
     * Disables next and empties both fields, and does nothing while not added. If the first field
     * held 15 characters, its watcher also clears its flag.
     */
    public void reset() {
        if (isAdded()) {
            next.setEnabled(false);
            imei1.setText("");
            imei2.setText("");
        }
    }

    public void setNextEnabled(boolean enabled) {
        if (isAdded()) {
            next.setEnabled(enabled);
        }
    }

    /**
     * When the first field gains focus on a YKDL type, shows the YKDL picture; when the second
     * field gains focus, shows the BYG picture. Losing focus changes nothing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (v == imei1) {
                if (deviceTypeCode.startsWith("YKDL")) {
                    loadDeviceImage("YKDL");
                }
            } else if (v == imei2) {
                loadDeviceImage("BYG");
            }
        }
    }

    /**
     * Disposing stops a pending load from delivering into a view that no longer exists. It assumes
     * initData has already set loadSubscription.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        loadSubscription.dispose();
    }

    /**
     * Callbacks the host provides: a scan request, answered later through fillImei, and the
     * validated IMEI pair.
     */
    public interface OnScanInteractionListener {
        void onScanRequested();

        void onImeisSubmitted(String[] imeis);
    }
}

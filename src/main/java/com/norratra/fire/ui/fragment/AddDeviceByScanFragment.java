/*
 * Scans a device code with the camera and binds it to the current account. setupViews wires two
 * toggling views, requests camera and storage permissions and attaches the presenter. A grant
 * starts the scan in a customized capture activity, and the result comes back in onActivityResult.
 * A code of twelve or more word characters goes to the presenter as a one-item list, while a
 * cancel, an invalid code, a permission denial or either bind outcome ends in onReset.
 */
package com.norratra.fire.ui.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norratra.fire.R;
import com.norratra.fire.base.BaseScanFragment;
import com.norratra.fire.ui.activity.CaptureCustomizedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.BindDevicePresenter;
import unnamed.BindDeviceView;
import unnamed.PermissionHelper;
import unnamed.UserPreferences;
import unnamed.TextUtil;
import unnamed.ToastUtil;
import unnamed.ScanIntegrator;
import unnamed.ScanResult;
import unnamed.PermissionNames;

public class AddDeviceByScanFragment extends BaseScanFragment
        implements BindDeviceView, PermissionHelper.PermissionCallback {

    /**
     * Built with this fragment as its view, so bind outcomes come back through onBindSuccess and
     * onBindFailure; it is attached in setupViews.
     */
    private final BindDevicePresenter presenter = new BindDevicePresenter(this);

    private OnScanInteractionListener interactionListener;

    /**
     * Starts false and flips on each click of either view, choosing the icon and label text shown.
     */
    private boolean searchMode;
    private ImageView playButton;
    private TextView largeLabel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails at once with a
        // RuntimeException.
        if (context instanceof OnScanInteractionListener) {
            interactionListener = (OnScanInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnScanInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once the fragment is detached.
        interactionListener = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_add_device_by_scan;
    }

    @Override
    public void setupViews() {
        initScanViews();

        playButton = rootView.findViewById(R.id.iv_play);
        largeLabel = rootView.findViewById(R.id.largeLabel);
        playButton.setOnClickListener(this);
        largeLabel.setOnClickListener(this);
        // Camera and storage are needed before the scanner can start
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // The scan itself starts only from onPermissionsGranted, so nothing is scanned until the
        // request is granted.
        PermissionHelper.requestPermissions(getContext(), permissions, this);
        attachPresenter(presenter);

    }

    @Override
    public void onActivityResult(int req, int result, Intent data) {
        final ScanResult scanResult = ScanIntegrator.parseActivityResult(req, result, data);
        // A null parse result means the result did not come from the scanner, so it goes to super
        // below; a non-null result with null contents means the user cancelled.
        if (scanResult != null && scanResult.getContents() == null) {
            Toast.makeText(getContext(), "Cancelled", Toast.LENGTH_LONG).show();
            onReset();
        } else if (scanResult != null) {
            final String imei = scanResult.getContents();
            // The whole string must match, so "AB12cd34EF56" (twelve word characters) passes,
            // while "AB12-cd34EF56" fails on the hyphen and an eleven-character code fails on
            // length.
            final boolean match = Pattern.matches("\\w{12,}", imei);
            if (!match) {
                final String error = getString(R.string.input_device_imei_required, "IMEI");
                ToastUtil.show(error);
                onReset();
            } else {
                final String account = UserPreferences.getAccount();
                // bindDevices takes a list, so the single scanned code is wrapped in a one-element
                // list.
                List<String> imeis = new ArrayList<>(1);
                imeis.add(imei);
                presenter.bindDevices(account, imeis);
            }
        } else {
            super.onActivityResult(req, result, data);
        }
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        // Both views flip the same flag, so icon and label always change together.
        if (v == playButton || v == largeLabel) {
            searchMode = !searchMode;
            playButton.setImageResource(searchMode ? R.mipmap.ic_launcher_foreground
                    : R.mipmap.ic_launcher_round);
            largeLabel.setText(searchMode ? R.string.search_menu_title
                    : R.string.service_hotline);
        }
    }

    @Override
    public void onPermissionsGranted(List<String> perms) {
        ScanIntegrator.forFragment(this).setCaptureActivity(CaptureCustomizedActivity.class).initiateScan();
    }

    @Override
    public void onPermissionsDenied(List<String> allPerms, List<String> deniedPerms) {
        // Only the denied permissions are named in the message, joined into one string.
        final CharSequence msg = TextUtil.join(PermissionNames.getNames(getContext(), deniedPerms));
        ToastUtil.showFormatted(R.string.modify_password, msg);
        onReset();
    }

    @Override
    public void onBindSuccess() {
        // flag the device list for refresh
        UserPreferences.getInstance().put("need_refresh_device_list", true);
        onReset();
    }

    @Override
    public void onBindFailure() {
        // Failure resets the screen like success does, but leaves the refresh flag untouched.
        onReset();
    }

    @Override
    public void initData() {}

    /**
     * Has no methods; onAttach only checks that the host implements it.
     */
    public interface OnScanInteractionListener {

    }
}

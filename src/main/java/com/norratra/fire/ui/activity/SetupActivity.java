/*
 * Acts as the launch gate. It drops duplicate launcher instances, asks for the full runtime
 * permission set each time it starts, and only when all are granted runs AppStartup and moves on
 * to the intro or main screen. Any denial finishes the activity without opening another screen.
 * System permission results are passed to EasyPermissions, and the outcome reaches onGranted or
 * onDenied through the PermissionUtils2 callback.
 */
package com.norratra.fire.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import com.norratra.fire.entity.Constants;

import unnamed.AppStartup;
import unnamed.Logger;
import unnamed.PermissionUtils2;
import unnamed.UserSessionManager;

public class SetupActivity extends Activity implements PermissionUtils2.PermissionCallback {

    /**
     * Not final because requestPermissions replaces it with a copy that also contains
     * READ_EXTERNAL_STORAGE.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.WAKE_LOCK, Manifest.permission.DISABLE_KEYGUARD};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isTaskRoot()) { // Android launched another instance of the root activity into an existing task
            Intent intent = getIntent();
            if (intent != null) {
                final String action = intent.getAction();
                // Only a launcher MAIN intent is finished here. Other intents that reach a
                // non-root instance carry on as usual.
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                        Intent.ACTION_MAIN.equals(action)) {
                    finish();
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the request is made in onStart, it repeats whenever the activity becomes visible
        // again, for example after returning from the settings page.
        requestPermissions();
    }

    /**
     * Annotated with request code 999 so EasyPermissions can call this method again once those
     * permissions are granted.
     */
    @AfterPermissionGranted(999)
    private void requestPermissions() {
        List<String> requestedPermissions = new ArrayList<>(permissions.length + 1);
        requestedPermissions.addAll(Arrays.asList(permissions));

        // On API 16 and up, READ_EXTERNAL_STORAGE is appended. The contains check only inspects
        // the new copy of the list; the first start replaces the field, and later starts copy that
        // grown field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            requestedPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            String[] newPermissions = new String[requestedPermissions.size()];
            permissions = requestedPermissions.toArray(newPermissions);
        }

        PermissionUtils2.requestPermissions(this, permissions, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Back from the settings page (request 999), onStart has already asked again.
    }

    @SuppressLint("MissingPermission")
    private void openNextScreen() {
        AppStartup.run();

        Class<?> nextActivity;
        // SHOW_INTRO defaults to true when unset, so a fresh install opens the intro first.
        if (UserSessionManager.getPrefs().getBoolean(Constants.SharedPreference.SHOW_INTRO, true)) {
            nextActivity = IntroActivity.class;
        } else {
            nextActivity = MainActivity.class;
        }

        startActivity(new Intent(SetupActivity.this, nextActivity));
        // Finished so that back from the next screen does not return to this gate.
        finish();
    }

    @Override
    public void onGranted(List<String> perms) {
        if (perms != null) {
            Logger.log(new Object[]{"Granted " + perms.toString()});
        }

        openNextScreen();
    }

    @Override
    public void onDenied(List<String> foreverDenied, List<String> denied) {
        if (denied != null) {
            Logger.log(new Object[]{"Denied " + denied.toString()});
        }

        if (foreverDenied != null) {
            Logger.log(new Object[]{"Denied Forever " + foreverDenied.toString()});
        }

        // A denied permission never reaches openNextScreen, so the app closes here.
        finish();
    }
}

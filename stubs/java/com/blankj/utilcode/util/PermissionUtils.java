// Stand-in for blankj utilcode 1.x's PermissionUtils (not served for the support library): only the members this app calls.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks permissions with ContextCompat.checkSelfPermission and asks for the missing ones through
 * PermissionActivity, a transparent activity of its own (declare it in the manifest). When the
 * system says a rationale should be shown and a rationale listener is set, the listener is told
 * instead of asking, and the request ends there.
 */
public final class PermissionUtils {

    /** The request PermissionActivity is working on. */
    private static PermissionUtils pending;

    private final String[] permissions;
    private OnRationaleListener rationaleListener;
    private SimpleCallback callback;

    private PermissionUtils(String... permissions) {
        this.permissions = permissions;
    }

    public static boolean isGranted(String... permissions) {
        Context context = getApp();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(OnRationaleListener listener) {
        this.rationaleListener = listener;
        return this;
    }

    public PermissionUtils callback(SimpleCallback callback) {
        this.callback = callback;
        return this;
    }

    public void request() {
        if (isGranted(permissions)) {
            if (callback != null) {
                callback.onGranted();
            }
            return;
        }
        pending = this;
        Context context = getApp();
        context.startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private String[] getDenied() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (!isGranted(permission)) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /** The running application: no Context is passed in, as in the library. */
    private static Application getApp() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no current application", e);
        }
    }

    public interface OnRationaleListener {

        void rationale(ShouldRequest shouldRequest);

        /** The request the rationale is about (the app never continues it from the rationale). */
        interface ShouldRequest {
        }
    }

    public interface SimpleCallback {

        void onGranted();

        void onDenied();
    }

    /**
     * Asks the system for the pending request's missing permissions and reports the answer to its
     * callback. Declare it with a translucent theme, e.g.
     * android:theme="@android:style/Theme.Translucent.NoTitleBar".
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            final PermissionUtils request = pending;
            if (request == null) {
                finish();
                return;
            }
            if (savedInstanceState != null) {
                // Recreated while the system dialog is up: its answer comes to this instance.
                return;
            }
            String[] denied = request.getDenied();
            if (request.rationaleListener != null) {
                for (String permission : denied) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        pending = null;
                        finish();
                        // Neither onGranted nor onDenied is called after this. The ShouldRequest
                        // given has no methods, so the rationale cannot take the request further.
                        // In the library, ShouldRequest has again(boolean), which either asks the
                        // system or ends the request with the callback.
                        request.rationaleListener.rationale(new OnRationaleListener.ShouldRequest() {
                        });
                        return;
                    }
                }
            }
            ActivityCompat.requestPermissions(this, denied, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            PermissionUtils request = pending;
            pending = null;
            finish();
            if (request != null && request.callback != null) {
                if (isGranted(request.permissions)) {
                    request.callback.onGranted();
                } else {
                    request.callback.onDenied();
                }
            }
        }
    }
}

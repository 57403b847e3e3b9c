/*
 * Requests Android runtime permissions through AndPermission and routes the outcome to a
 * PermissionCallback. A rationale request shows a dialog whose buttons either continue or cancel
 * the request. A denial shows a second dialog only when hasAlwaysDeniedPermission reports true;
 * that dialog's OK button opens the permission settings screen. Granted lists go straight to
 * onGranted.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.norratra.fire.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public class PermissionUtils2 {

    /**
     * Outcome of a request. onDenied's lists may be null, and in this class its first argument is
     * always null.
     */
    public interface PermissionCallback {

        void onGranted(List<String> granted);

        void onDenied(List<String> granted, List<String> denied);
    }

    /**
     * Builds and starts the request in one chain. permissionCallback is used without null checks
     * on several paths, so it must not be null.
     */
    public static void requestPermissions(final Context context, String[] permissionArray, final PermissionCallback permissionCallback) {
        AndPermission
                .with(context)
                .runtime()
                .permission(permissionArray)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor execute) {
                        // AndPermission waits on the executor; the request continues only when the
                        // dialog calls execute or cancel.
                        showRationaleDialog(context, permissions, execute, permissionCallback);
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        // Passes on the granted list from AndPermission unchanged.
                        permissionCallback.onGranted(list);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissionList) {
                        // Denials are not reported here directly; showDeniedDialog decides whether
                        // the user sees a dialog first.
                        showDeniedDialog(context, permissionList, permissionCallback);
                    }
                })
                .start();
    }

    private static void showRationaleDialog(Context context, List<String> permissions, final RequestExecutor execute, final PermissionCallback permissionCallback) {
        // Permission ids become display names joined with commas for the message.
        String permissionName = StringListJoiner.join(PermissionNames.toDisplayNames(context, permissions));

        // Not cancelable, so the dialog closes only through one of its two buttons, and one of
        // them always settles the executor.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.need_some_permission_to_continue, permissionName))
                .setCancelable(false)
                .setNegativeButton(context.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the request; the callback receives null for both lists on this
                        // path.
                        execute.cancel();
                        permissionCallback.onDenied(null, null);
                    }
                })
                .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Continues the system request, whose result comes back through the
                        // onGranted or onDenied actions above.
                        execute.execute();
                    }
                })
                .show();
    }

    private static void showDeniedDialog(final Context context, final List<String> permissionList, final PermissionCallback permissionCallback) {
        // A dialog appears only for permissions that hasAlwaysDenied reports. Otherwise the
        // denial goes straight to the callback.
        if (AndPermission.hasAlwaysDeniedPermission(context, permissionList)) {
            String permissionName = StringListJoiner.join(PermissionNames.toDisplayNames(context, permissionList));

            new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.need_some_permission_to_continue, permissionName))
                    .setCancelable(false)
                    .setNegativeButton(context.getString(android.R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The user declined to go to settings, so the denied list is reported
                            // as is.
                            permissionCallback.onDenied(null, permissionList);
                        }
                    })
                    .setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The callback is not invoked on this path.
                            requestPermissionList(context, permissionList, permissionCallback);
                        }
                    })
                    .show();
        } else {
            permissionCallback.onDenied(null, permissionList);
        }
    }

    /**
     * 请求被拒绝的权限
     */
    private static void requestPermissionList(final Context context, final List<String> permissionList, final PermissionCallback permissionCallback) {
        // The settings screen opens for result 999. When the user returns from settings,
        // SetupActivity's onStart runs the whole request again, so the rationale and denial
        // dialogs can appear again.
        AndPermission
                .with(context)
                .runtime()
                .setting()
                .start(999);
    }
}

/*
 * Shows toasts through the application context. Resource ids are turned into text first and then
 * shown, and each alias forwards to one of the two base methods.
 */
package unnamed;

import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * showShort and showLong are the two toasts; the other show* names are short toasts.
 */
public class ToastUtil {

    public static void showShort(@StringRes int resId) {
        // An unknown id throws Resources.NotFoundException from getString before any toast is
        // made.
        showShort(AppBootstrap.getApp().getString(resId));
    }

    public static void showShort(CharSequence text) {
        // The application context lets this work without an activity, but Toast.makeText still
        // needs a thread with a Looper, normally the main thread.
        Toast.makeText(AppBootstrap.getApp(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(@StringRes int resId) {
        showLong(AppBootstrap.getApp().getString(resId));
    }

    public static void showLong(@StringRes int resId, Object... formatArgs) {
        // The arguments fill the format placeholders of the string resource; with no arguments,
        // overload resolution picks showLong(int) instead.
        showLong(AppBootstrap.getApp().getString(resId, formatArgs));
    }

    public static void showLong(CharSequence text) {
        Toast.makeText(AppBootstrap.getApp(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * The success and error variants below differ only in name and show the same short toast.
     */
    public static void show(@StringRes int resId) {
        showShort(resId);
    }

    public static void show(CharSequence text) {
        showShort(text);
    }

    public static void showToast(@StringRes int resId) {
        showShort(resId);
    }

    public static void showToast(CharSequence text) {
        showShort(text);
    }

    public static void showSuccess(@StringRes int resId) {
        showShort(resId);
    }

    public static void showError(@StringRes int resId) {
        showShort(resId);
    }

    public static void showErrorToast(@StringRes int resId) {
        showShort(resId);
    }

    public static void showErrorToast(CharSequence text) {
        showShort(text);
    }

    public static void showFailToast(CharSequence text) {
        showShort(text);
    }
}

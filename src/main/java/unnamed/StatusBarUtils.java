/*
 * Switches status bar icons to dark on phones that support it, trying vendor-specific reflection
 * first and the standard system UI flag last. setStatusBarDarkMode returns a code for the method
 * that worked. Callers pass that code to setStatusBarMode and clearStatusBarMode to apply or undo
 * the same method later.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 状态栏工具类
 */
public class StatusBarUtils {

    /**
     * Returns 1 (MIUI), 2 (Meizu), 3 (standard flag, API 23+) or 0 (none). The order matters,
     * because the first method that reports success wins.
     */
    public static int setStatusBarDarkMode(Activity activity) {
        // Below API 19 no method is tried and the result is 0.
        if (Build.VERSION.SDK_INT >= 19) {
            if (setMiuiDarkIcon(activity, true)) {
                return 1;
            }

            if (setMeizuDarkIcon(activity.getWindow(), true)) {
                return 2;
            }

            if (Build.VERSION.SDK_INT >= 23) {
                // LAYOUT_FULLSCREEN is set as well, so content draws under the status bar.
                activity.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                return 3;
            }
        }

        return 0;
    }

    /**
     * 设置手机状态栏模式
     */
    @SuppressLint("InlinedApi")
    public static void setStatusBarMode(Activity activity, int id) {
        // Any code other than 1 to 3, including 0, changes nothing.
        switch (id) {
            case 1:
                setMiuiDarkIcon(activity, true);
                break;
            case 2:
                setMeizuDarkIcon(activity.getWindow(), true);
                break;
            case 3: {
                if (Build.VERSION.SDK_INT >= 16) {
                    activity
                            .getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                break;
            }
        }
    }

    public static void clearStatusBarMode(Activity activity, int id) {
        switch (id) {
            case 1:
                setMiuiDarkIcon(activity, false);
                break;
            case 2:
                setMeizuDarkIcon(activity.getWindow(), false);
                break;
            // Keeps LAYOUT_FULLSCREEN and drops only LIGHT_STATUS_BAR, so the layout does not
            // shift when the icons turn light again.
            case 3: {
                if (Build.VERSION.SDK_INT >= 16) {
                    activity
                            .getWindow()
                            .getDecorView()
                            .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
                break;
            }
        }
    }

    /**
     * 设置魅族手机的状态栏文字颜色
     */
    private static boolean setMeizuDarkIcon(Window window, boolean darkmode) {
        if (window != null) {
            try {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                // These fields exist only on some builds; on others getDeclaredField throws, and
                // the catch below turns that into false.
                Field darkIconField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");

                Field meizuFlagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkIconField.setAccessible(true);
                meizuFlagsField.setAccessible(true);

                // The flag is a static field, so it is read with a null instance.
                int darkIconFlag = darkIconField.getInt(null);
                int meizuFlags = meizuFlagsField.getInt(layoutParams);

                // Sets or clears one bit and leaves the rest. For example, flags 0b0101 with flag
                // 0b0010 become 0b0111 for dark mode and 0b0101 otherwise.
                meizuFlagsField.setInt(layoutParams, darkmode ? meizuFlags | darkIconFlag : ~darkIconFlag & meizuFlags);
                // The change takes effect only once the modified attributes are set back on the
                // window.
                window.setAttributes(layoutParams);

                return true;
            } catch (Exception e) {

            }
        }

        return false;
    }

    /**
     * 设置小米手机的状态栏文字颜色
     */
    private static boolean setMiuiDarkIcon(Activity activity, boolean darkmode) {
        Window window = activity.getWindow();

        if (window != null) {
            Class clazz = window.getClass();

            try {
                // Loaded by name, because the class exists only on some builds; if it is absent
                // the method returns false before changing anything.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");

                // A static field, so the object passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);

                // 只需要状态栏文字变成黑色
                if (darkmode) {
                    // setExtraFlags takes a value and a mask: passing the flag as both turns that
                    // bit on.
                    setExtraFlags.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    // A value of 0 with the same mask turns only that bit off.
                    setExtraFlags.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                return false;
            }

            try {
                // On API 23+ the standard flags are set too; failures there are swallowed, so the
                // method still reports success.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (darkmode) {
                        activity
                                .getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    } else {
                        // SYSTEM_UI_FLAG_VISIBLE clears every system UI flag, including
                        // LAYOUT_FULLSCREEN, unlike clearStatusBarMode case 3.
                        activity
                                .getWindow()
                                .getDecorView()
                                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    }
                }
            } catch (Exception e) {
            }

            return true;
        }

        return false;
    }
}

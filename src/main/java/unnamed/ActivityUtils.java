/*
 * Adjusts activity windows: one method lays content under a tinted transparent status bar, the
 * other removes the title bar.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ActivityUtils {

    /**
     * Lays the content out behind a transparent status bar, which is tinted black at the given
     * alpha (0 clear, 255 opaque) so light status bar icons stay readable.
     */
    public static void applyWindowFlags(Activity activity, int statusBarAlpha) {
        // setStatusBarColor exists only from API 21, so older devices keep their default bar.
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status flag would override the color set below, and the bar background
        // flag is needed for that color to be drawn at all.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        View decorView = window.getDecorView();
        // OR-ing with the current flags keeps any already set. With LAYOUT_FULLSCREEN the content
        // starts at the top of the screen, so layouts need their own top padding.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // For example, alpha 51 gives a bar that is 20% black.
        window.setStatusBarColor(Color.argb(statusBarAlpha, 0, 0, 0));
    }

    /**
     * Runs before setContentView: the screens draw their own top bar, so the window has no title.
     */
    public static void applyWindowDefaults(AppCompatActivity activity) {
        activity.supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}

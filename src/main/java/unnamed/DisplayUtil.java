/*
 * Converts dp to whole pixels with the system display density; dp2px and dp are the same
 * conversion under other names.
 */
package unnamed;

import android.content.res.Resources;

public class DisplayUtil {

    /**
     * dp to whole pixels, rounded, with the screen density.
     */
    public static int dpToPx(float dpValue) {
        // Adding 0.5 before the cast rounds instead of truncating: 10 dp at density 2.75 is 27.5,
        // and 27.5 + 0.5 = 28.0 gives 28.
        return (int) (dpValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(float dpValue) {
        return dpToPx(dpValue);
    }

    public static int dp(float dpValue) {
        return dpToPx(dpValue);
    }
}

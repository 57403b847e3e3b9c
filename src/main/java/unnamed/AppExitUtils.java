/*
 * Closes the app's screens by finishing every activity AppBootstrap tracks.
 */
package unnamed;

import android.app.Activity;

import java.util.List;

public class AppExitUtils {

    /**
     * Finishes every open activity, newest first.
     */
    public static void exit() {
        // Works on a copy, so removals that happen as activities are destroyed do not disturb the
        // loop.
        List<Activity> activities = AppBootstrap.getActivities();
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.get(i).finish();
        }
    }
}

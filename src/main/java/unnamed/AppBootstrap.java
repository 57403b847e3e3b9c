/*
 * Keeps a static reference to the running application and a list of live activities, fed by
 * lifecycle callbacks registered on that application. init stores the application and installs the
 * callbacks; getApp refreshes the reference from the framework on every call before returning it.
 * Both methods are synchronized on the class, so init can run inside getApp and take the same lock
 * again without blocking.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.LinkedList;
import java.util.List;

/**
 * Gives the utilities the application and keeps the list of open activities. init runs from
 * InitializeService; getApp also looks the running application up itself.
 */
public class AppBootstrap {

    private static Application app;

    /**
     * Guarded by its own lock, separate from the class lock that init and getApp hold.
     */
    private static final List<Activity> ACTIVITIES = new LinkedList<>();

    public static synchronized void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        // Repeated calls with the same application return here, so getApp can call init every time
        // without registering the callbacks again.
        if (application == app) {
            return;
        }
        app = application;
        synchronized (ACTIVITIES) {
            // Activities tracked for an earlier application are dropped; the callbacks registered
            // on that earlier application are not removed.
            ACTIVITIES.clear();
        }
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                track(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Tracking on start and resume as well picks up activities created before init
                // ran. The contains check in track stops duplicates.
                track(activity);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                track(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                }
            }
        });
    }

    /**
     * The running application; a new one (as in each Robolectric test) replaces the one held.
     */
    public static synchronized Application getApp() {
        try {
            // ActivityThread.currentApplication is read by reflection and returns null when no
            // application is running yet.
            Object current = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (current != null) {
                init((Application) current);
            }
        } catch (ReflectiveOperationException e) {
            // Keeps the application that init was given.
        }
        // This throws only when neither the reflection nor an earlier init supplied an
        // application.
        if (app == null) {
            throw new IllegalStateException("AppBootstrap.init has not run");
        }
        return app;
    }

    /**
     * The open activities, oldest first.
     */
    static List<Activity> getActivities() {
        synchronized (ACTIVITIES) {
            // Returns a copy, so callers can iterate while activities are destroyed and removed.
            return new LinkedList<>(ACTIVITIES);
        }
    }

    private static void track(Activity activity) {
        synchronized (ACTIVITIES) {
            if (!ACTIVITIES.contains(activity)) {
                ACTIVITIES.add(activity);
            }
        }
    }
}

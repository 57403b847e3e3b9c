/*
 * Simulates the home screen and a user who grants every permission asked. launch resolves the
 * app's launch intent and starts it; follow keeps opening whatever activity the current one
 * starts, granting permission requests and tearing down finished activities, until nothing new
 * starts; RUNNING holds the controllers so finished ones can be destroyed. onScreen is called for
 * each activity as it opens.
 */
package com.norratra.fire;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plays Android's launcher and a user who grants what the app asks: starts the app from its
 * MAIN/LAUNCHER entry and follows each screen it opens.
 */
public final class Launcher {

    /**
     * Holds every activity started since the last launch, so ones that call finish can be paused,
     * stopped and destroyed.
     */
    private static final List<ActivityController<? extends Activity>> RUNNING = new ArrayList<>();

    /** Told of each screen as it opens. */
    public static Consumer<Activity> onScreen = activity -> { };

    private Launcher() {
    }

    /** Starts the launcher activity as the home screen would and returns the screen it ends on. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // A new launch forgets the activities of the one before.
        RUNNING.clear();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return follow(start(intent));
    }

    /** Opens each activity the current one starts, granting asked permissions, until none is started. */
    public static Activity follow(Activity current) {
        Application app = RuntimeEnvironment.getApplication();
        // At most 20 hops, so an app that keeps starting activities cannot loop forever.
        for (int i = 0; i < 20; i++) {
            // Permissions come first, since a screen often starts its next screen only after the
            // grant.
            grantAsked(current);
            destroyFinished();
            Intent next = null;
            // Each hop waits up to 3 s of wall-clock time, because the next activity may start
            // only after a background reply.
            long end = System.currentTimeMillis() + 3_000;
            while (next == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(app).getNextStartedActivity();
                if (next == null) {
                    sleep();
                }
            }
            if (next == null) {
                // Finished activities are taken down before returning, so the caller gets a stable
                // state.
                destroyFinished();
                return current;
            }
            if (next.getComponent() == null) {
                // Implicit intents name no component and cannot be built here; skipping them still
                // uses up one of the 20 hops.
                continue; // the system's own screens, e.g. its permission dialog (answered in grantAsked)
            }
            Activity opened = start(next);
            // An activity that finishes in its own start (for example one that only forwards) is
            // not kept as current, so the screen that remains stays the answer.
            if (!opened.isFinishing()) {
                current = opened;
            }
        }
        return current;
    }

    /** Creates, starts and resumes the activity the intent names, as the system would. */
    public static Activity start(Intent intent) {
        try {
            // Only intents with a component get here, so getComponent is not null; a class outside
            // the app fails the run with AssertionError.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes the activity through create, start, postCreate, resume and visible, as
            // the system does when showing a screen.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            RUNNING.add(controller);
            shadowOf(Looper.getMainLooper()).idle();
            // Called after the looper is idle, so the screen's posted work has run before its
            // texts are read.
            onScreen.accept(controller.get());
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The system takes down the activities that finished. */
    private static void destroyFinished() {
        shadowOf(Looper.getMainLooper()).idle();
        // The iterator's remove avoids ConcurrentModificationException while the list is walked.
        for (Iterator<ActivityController<? extends Activity>> it = RUNNING.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> controller = it.next();
            if (controller.get().isFinishing()) {
                // The steps follow the system's own order when taking down a finished activity.
                controller.pause().stop().destroy();
                it.remove();
            }
        }
    }

    private static void grantAsked(Activity activity) {
        // Only the latest request is answered; several requests made before this check are
        // answered as one.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked == null) {
            return;
        }
        // The shadow grant comes first, so permission checks inside the result callback see the
        // permission as held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        // Every asked permission is reported as granted, as a user tapping allow on each would
        // give.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}

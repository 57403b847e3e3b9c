/*
 * Tests the permission step of SetupActivity at app start. refuseAll installs a Launcher.onScreen
 * hook that answers every AndPermission BridgeActivity request with a refusal, recording each
 * asked permission in asked and setting the rationale flag to askAgain. A permanent refusal shows
 * a dialog naming the missing groups, and its negative button ends the start. A refusal that could
 * be asked again ends it at once. Granting the permissions on the settings page and coming back
 * opens the intro exactly once.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.ui.activity.IntroActivity;
import com.norratra.fire.ui.activity.SetupActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(AppTestRunner.class)
public class SetupActivityTest {

    /**
     * Used for resources and for the shadows of the package manager and the started-activity
     * queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the system's permission dialog (AndPermission's BridgeActivity) asked; the user refuses it all. */
    private final Set<String> asked = new HashSet<>();

    /** The user refuses without "don't ask again": Android would ask again. */
    private boolean askAgain;

    @Before
    public void refuseAll() {
        // Runs for each screen Launcher brings up; only permission bridge screens are answered,
        // all others pass through untouched.
        Launcher.onScreen = screen -> {
            if (screen instanceof BridgeActivity) {
                ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
                asked.addAll(Arrays.asList(request.requestedPermissions));
                for (String permission : request.requestedPermissions) {
                    // The rationale flag is set before the answer so the app can tell a permanent
                    // refusal from one that may be asked again.
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgain);
                }
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                // The answer reuses the request's own code and denies every permission in it.
                screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            }
        };
    }

    @After
    public void stopRefusing() {
        // Resets the hook to a no-op so refusals do not reach other test classes.
        Launcher.onScreen = activity -> { };
    }

    @Test
    public void refusingThePermissionsItListsEndsTheStart() {
        Activity setup = Launcher.launch();

        assertTrue(setup instanceof SetupActivity);
        // Eleven permissions are requested. The dialog names only three groups, in the order
        // Phone, Storage, Location.
        assertEquals(new HashSet<>(Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.WAKE_LOCK, Manifest.permission.DISABLE_KEYGUARD, Manifest.permission.READ_EXTERNAL_STORAGE)), asked);
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(setup.getString(R.string.need_some_permission_to_continue, "Phone,Storage,Location"),
                shadowOf(refused).getMessage().toString());
        // The negative button finishes the setup screen without opening any other.
        refused.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(setup.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusingThemOnceEndsTheStartToo() {
        // With askAgain, the refusal is not permanent: setup finishes directly, and no next screen
        // is started.
        askAgain = true;
        Activity setup = Launcher.launch();

        assertTrue(setup.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void grantingThemInTheSettingsPageAfterARefusalGoesOnOnce() {
        // Built from the launch intent so that the controller is kept and the test can restart the
        // screen itself.
        ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        Launcher.follow(setup.get());
        // The positive button opens this app's details page for a result. The extra
        // getNextStartedActivity takes that same intent off the application queue, so the loop
        // below sees only screens started afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult settings = shadowOf(setup.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        shadowOf(app).getNextStartedActivity();

        // The user grants them there and comes back: Android restarts the screen, then hands it the result.
        shadowOf(app).grantPermissions(asked.toArray(new String[0]));
        // Android restarts the screen before delivering the result. A screen that reacted to both
        // could move on twice; the loop checks that it moves on once.
        setup.pause().stop().restart();
        shadowOf(setup.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        setup.resume();

        // For three seconds the loop keeps idling and collects every started screen; the expected
        // list holds exactly one IntroActivity.
        List<String> opened = new ArrayList<>();
        long end = System.currentTimeMillis() + 3_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                opened.add(next.getComponent().getClassName());
            }
        }
        assertEquals(Arrays.asList(IntroActivity.class.getName()), opened);
        // the start screen leaves the back stack to the screen it opened
        assertTrue(setup.get().isFinishing());
    }
}

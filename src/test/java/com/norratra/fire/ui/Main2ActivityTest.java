/*
 * Drives the second main panel through its three features in one test: the sound screen's playback
 * service, the map screen's zoom, location and blinking marker, and the delayed lock panel. open
 * taps a button, checks which activity the tap asked to start and then starts it through Launcher,
 * so each screen is reached the way a user reaches it. Robolectric shadows stand in for the
 * platform: ShadowMediaPlayer for playback, the shadow application for service binding and started
 * intents, and ShadowPowerManager for the wake lock. The main looper is advanced by hand wherever
 * the code waits on a timer.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.component.service.PlaySoundService;
import com.norratra.fire.ui.activity.Main2Activity;
import com.norratra.fire.ui.activity.MapActivity;
import com.norratra.fire.ui.activity.ScreenPanelActivity;
import com.norratra.fire.ui.activity.SoundActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(AppTestRunner.class)
public class Main2ActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the target class name is checked, and the activity returned is the newly started one,
     * not the one tapped.
     */
    private Activity open(Activity from, int button, Class<? extends Activity> expected) {
        AppTestRunner.tap(from.findViewById(button));
        // getNextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next one; if the tap starts nothing, it returns null and the next line fails.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Launcher.start(next);
    }

    @Test
    public void soundMapAndLockPanel() {
        Activity panel = Launcher.start(new Intent(app, Main2Activity.class));

        // Sound: the test button starts and binds the service (Android would run and connect it), stop toggles.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Every media source was just set to report 3000 ms with no preparation delay, so the
        // service's player can be prepared and started without real media.
        AtomicReference<MediaPlayer> player = new AtomicReference<>();
        // The create listener captures the player the service makes, which is the test's only
        // handle on it.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player.set(created));
        ServiceController<PlaySoundService> service = Robolectric.buildService(PlaySoundService.class).create();
        // Robolectric does not connect a bind on its own; registering the binder from this
        // service's onBind makes a bindService for the component return it, so the screen and the
        // controller share one service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaySoundService.class), service.get().onBind(null));
        Activity sound = open(panel, R.id.sound, SoundActivity.class);
        AppTestRunner.tap(sound.findViewById(R.id.test));
        assertTrue(shadowOf(app).getAllStartedServices().stream()
                .anyMatch(started -> PlaySoundService.class.getName().equals(started.getComponent().getClassName())));
        // startCommand runs onStartCommand on that same instance, as a device would after the
        // screen's startService, and playback is only awaited after it.
        service.startCommand(0, 1);
        AppTestRunner.await(() -> player.get() != null && player.get().isPlaying());
        AppTestRunner.tap(sound.findViewById(R.id.stop));
        // The first tap on stop pauses the player; the second tap below resumes it, so the button
        // toggles rather than ending playback.
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player.get()).getState());
        AppTestRunner.tap(sound.findViewById(R.id.stop));
        assertTrue(player.get().isPlaying());

        // Map: zoom 7, my location from a GPS fix, the blinking marker whose info window flips on tap.
        Activity map = open(panel, R.id.map, MapActivity.class);
        MapView mapView = map.findViewById(R.id.mapView);
        AMap aMap = mapView.getMap();
        // Zero tolerance: the map must open at exactly zoom level 7.
        assertEquals(7f, aMap.getCameraPosition().zoom, 0f);
        AppTestRunner.gpsFix(30.2741, 120.1502);
        AppTestRunner.await(() -> aMap.getMyLocation() != null);
        // The 0.01 tolerance accepts the fix's 30.2741 as 30.27.
        assertEquals(30.27, aMap.getMyLocation().getLatitude(), 0.01);

        LatLng luoding = new LatLng(22.640771, 111.63101);
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(luoding)); // the user pans to it
        // Idling runs the work posted by the camera move before the markers on screen are counted.
        shadowOf(Looper.getMainLooper()).idle();
        List<Marker> markers = aMap.getMapScreenMarkers();
        assertEquals(1, markers.size());
        Marker marker = markers.get(0);
        // The blinking uses two icons, and each must have a real bitmap loaded, not just a
        // descriptor.
        assertEquals(2, marker.getIcons().size());
        for (BitmapDescriptor icon : marker.getIcons()) {
            assertNotNull(icon.getBitmap()); // AZURE2d.png, RED2d.png from the assets
        }
        // The tap point is the marker position projected to the screen; the gesture lands 5 pixels
        // above it.
        Point at = aMap.getProjection().toScreenLocation(luoding);
        for (boolean shown : new boolean[]{true, false}) {
            long time = SystemClock.uptimeMillis();
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, at.x, at.y - 5, 0));
            mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, at.x, at.y - 5, 0));
            // The first pass expects the info window shown and the second hidden, so the same tap
            // toggles it; 400 ms of idling lets any delayed tap handling run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(shown, marker.isInfoWindowShown());
        }

        // Lock panel: after 5 s a wake lock and the panel, whose dismiss closes it.
        AppTestRunner.tap(panel.findViewById(R.id.lockPanel));
        // The lock panel button is disabled at the tap itself, before the delay has run.
        assertFalse(panel.findViewById(R.id.lockPanel).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        // At 4 s nothing has started yet; only after the fifth second is the wake lock held and
        // the panel intent queued, so the delay is 5 s and not shorter.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenPanelActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = Launcher.start(next);
        AppTestRunner.tap(screen.findViewById(R.id.dismiss));
        // isFinishing shows that dismiss finished the panel activity.
        assertTrue(screen.isFinishing());
    }
}

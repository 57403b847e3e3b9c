/*
 * Runs the whole app under AppTestRunner and checks what alarm pushes do end to end: signal
 * markers on Home's map, the looping sound of PlaySoundService, the message text, alarms restored
 * after quitting, and the push alias from login to logout. Each helper first changes StubServer's
 * device state, so server and push agree, then sends the push as a real broadcast to the
 * manifest's receiver. Markers are read through Home's map fragment and matched by their String[]
 * tag of IMEI and kind. Sound starts and stops are read from the shadow application's started and
 * stopped service queues, filtered to PlaySoundService.
 */
package com.norratra.fire.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.component.service.PlaySoundService;
import com.norratra.fire.ui.activity.MainActivity;
import com.norratra.fire.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class PushAlarmTest {

    /**
     * IMEIs the tests raise and clear alarms on; the first two share a device type, the third has
     * another.
     */
    private static final String LIVING_ROOM = "869820030000011"; // 客厅烟感, BYG01
    private static final String BEDROOM = "869820030000012"; // 卧室烟感, BYG01
    private static final String KITCHEN = "869820030000021"; // 厨房燃气, BRQ01

    private final Application app = RuntimeEnvironment.getApplication();

    /** A custom message as the push service hands it to the app: a broadcast the manifest's receiver takes. */
    private void push(String contentType, String extra) {
        // Category and package are both set to the app so the broadcast goes to the app's own
        // manifest receiver; await(() -> true) then lets the receiver's posted work run.
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        intent.putExtra("cn.jpush.android.CONTENT_TYPE", contentType);
        intent.putExtra("cn.jpush.android.MESSAGE", contentType);
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(intent);
        AppTestRunner.await(() -> true);
    }

    /** The server raises the device's alarm and pushes it to the bound user. */
    private void alarm(String imei, String name, String type) {
        // The server raises the alarm before the push goes out, so a later device reload agrees
        // with the push; the time uses the push's whole-second format.
        StubServer.raiseAlarm(imei, null, null);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        push("Alarm", "{\"deviceName\":\"" + imei + "\",\"customName\":\"" + name + "\",\"deviceTypeId\":\"" + type
                + "\",\"time\":\"" + now + "\",\"line\":null}");
    }

    /**
     * Mirrors alarm: the server clears the device first, then the Normal push names it under
     * extras.
     */
    private void normal(String imei) {
        StubServer.clearDevice(imei);
        push("Normal", "{\"extras\":\"" + imei + "\"}");
    }

    private static Activity start() {
        // Skipping the intro makes the launch land on MainActivity. The wait ends once Home shows
        // markers, or at once when nobody is logged in, because then there are no devices to mark.
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        Activity main = Launcher.launch();
        AppTestRunner.await(() -> !markers(main).isEmpty() || !UserSessionManager.isLoggedIn());
        return main;
    }

    /** The markers on Home's map, seen zoomed out over the user's devices. */
    private static List<Marker> markers(Activity main) {
        // The camera is moved to a fixed point at zoom 12 before reading, so getMapScreenMarkers
        // sees the markers of every device; with no HomeFragment attached the helper throws.
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                AMap map = ((SupportMapFragment) f.getChildFragmentManager().findFragmentById(R.id.smfm)).getMap();
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.276, 120.148), 12));
                return map.getMapScreenMarkers();
            }
        }
        throw new AssertionError("no Home");
    }

    /** The device's pulsing signal markers on Home. */
    private static int signals(Activity main, String imei) {
        int n = 0;
        for (Marker m : markers(main)) {
            String[] tag = (String[]) m.getObject();
            // A signal is a marker tagged with this IMEI and "signal" whose icon list holds 10
            // frames; untagged markers and the device's other markers are skipped.
            if (tag != null && tag[0].equals(imei) && tag[1].equals("signal") && m.getIcons().size() == 10) {
                n++;
            }
        }
        return n;
    }

    private Intent nextSound(boolean started) {
        Intent intent;
        do {
            // Drains the chosen queue until it yields a PlaySoundService intent or runs empty.
            // Other services' intents are consumed and dropped, and null means no such intent was
            // queued since the last drain.
            intent = started ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        } while (intent != null && !intent.getComponent().getClassName().equals(PlaySoundService.class.getName()));
        return intent;
    }

    @Test
    public void anAlarmPushSignalsItsDeviceWithSoundUntilItsNormalPush() {
        AppTestRunner.logIn("13800000001", "abc12345");
        Activity main = start();
        LinearLayout tabs = main.findViewById(R.id.foot);
        // The messages tab is opened and its three rows awaited first, so the list already exists
        // when the alarm adds its new first row.
        AppTestRunner.tap(tabs.getChildAt(1));
        RecyclerView rows = main.findViewById(R.id.msgRcv);
        AppTestRunner.await(() -> rows.getChildCount() == 3);
        AppTestRunner.tap(tabs.getChildAt(0));

        alarm(BEDROOM, "卧室烟感", "BYG01");

        assertEquals(1, signals(main, BEDROOM));
        // Robolectric only records the start intent, so the service is built from it by hand. The
        // create listener and a 3000 ms media info let the shadow player prepare and start
        // playing.
        Intent sound = nextSound(true);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Robolectric.buildService(PlaySoundService.class, sound).create().startCommand(0, 1);
        AppTestRunner.await(() -> !players.isEmpty() && players.get(0).isPlaying());
        assertTrue(players.get(0).isLooping());
        // The alarm's message must be the first row, built from the pushed custom name and the
        // smoke type's problem text.
        AppTestRunner.tap(tabs.getChildAt(1));
        AppTestRunner.await(() -> ((TextView) rows.getChildAt(0).findViewById(R.id.msgDesc)).getText().toString()
                .equals("卧室烟感 reports a problem (Smoke concentration too high). Please deal with it at once."));

        normal(BEDROOM);

        assertEquals(0, signals(main, BEDROOM));
        // The Normal push must stop PlaySoundService; a queued stop intent is the only sign
        // checked.
        assertTrue(nextSound(false) != null);
    }

    @Test
    public void alarmsStoredBeforeQuittingComeBackAndTheSoundStopsWithTheLast() throws InterruptedException {
        Thread.sleep(1000); // a push's time counts whole seconds; the server's devices are normal since its reset
        AppTestRunner.logIn("13800000001", "abc12345");
        Activity main = start();
        alarm(BEDROOM, "卧室烟感", "BYG01");
        alarm(BEDROOM, "卧室烟感", "BYG01");
        alarm(LIVING_ROOM, "客厅烟感", "BYG01");
        alarm(KITCHEN, "厨房燃气", "BRQ01");
        assertEquals(1, signals(main, BEDROOM)); // one signal however often its alarm comes
        assertEquals(1, signals(main, KITCHEN));
        // Quitting with alarms still raised must stop the sound, even though the alarms are kept
        // for the next launch.
        main.onBackPressed();
        main.onBackPressed(); // quits
        Launcher.follow(main);
        assertTrue(nextSound(false) != null);
        StubServer.clearDevice(KITCHEN); // normal again while the app was gone, its Normal push missed
        // Clears the started-service queue so that nextSound(true) below sees only starts from the
        // relaunch.
        shadowOf(app).clearStartedServices();

        Activity restarted = start();
        // Restored alarms appear some time after launch, so the test waits for one restored signal
        // before checking the rest.
        AppTestRunner.await(() -> signals(restarted, LIVING_ROOM) == 1);

        assertEquals(1, signals(restarted, BEDROOM));
        // KITCHEN was cleared on the server while the app was gone, so its stored alarm must not
        // come back.
        assertEquals(0, signals(restarted, KITCHEN));
        assertTrue(nextSound(true) != null);
        normal(BEDROOM);
        // While LIVING_ROOM still alarms, clearing BEDROOM must not stop the sound; only clearing
        // the last alarm does.
        assertNull(nextSound(false));
        normal(LIVING_ROOM);
        assertTrue(nextSound(false) != null);
    }

    @Test
    public void thePushAliasIsTheUserIdFromLoginToLogout() {
        // The alias is read from these prefs; the key is missing whenever no alias is set.
        SharedPreferences push = app.getSharedPreferences("jpush_stand_in", 0);
        Activity main = start();
        LinearLayout tabs = main.findViewById(R.id.foot);
        AppTestRunner.tap(tabs.getChildAt(2));
        AppTestRunner.tap(main.findViewById(R.id.userInfoBox));
        // The Mine tab's user box opens login for a result; the intent is kept so the result can
        // be delivered by hand below.
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(app).clearNextStartedActivities();
        assertFalse(push.contains("alias"));

        AppTestRunner.logIn("13800000001", "abc12345"); // the login screen logs in and answers OK
        // Once MainActivity gets the OK result, the alias must become the logged-in user's id.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        AppTestRunner.await(() -> true);
        assertEquals("U1001", push.getString("alias", null));

        AppTestRunner.tap(main.findViewById(R.id.userInfoBox));
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity profileScreen = Launcher.follow(main);
        // Logout is confirmed in the dialog, and after the profile screen's OK result reaches
        // MainActivity the alias must be gone.
        AppTestRunner.tap(profileScreen.findViewById(R.id.logout));
        AppTestRunner.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm));
        shadowOf(main).receiveResult(profile, Activity.RESULT_OK, null);
        AppTestRunner.await(() -> true);
        assertFalse(push.contains("alias"));
    }
}

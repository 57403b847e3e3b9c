/*
 * Tests Home: its state counts, how its cards navigate, the device markers on the map, the
 * location and zoom buttons, and the drawer that slides with taps and swipes. homeOf finds the
 * HomeFragment among the activity's fragments. map reaches the AMap through that fragment's child
 * map fragment. markers reads the fragment's private marker list by reflection. look reduces a
 * marker to a "state icon z-order" string by comparing its bitmap with known mipmap icons. Alarms
 * and bindings set up before DeviceScreens.home decide the counts and markers. swipe and settle
 * feed touch events and advance the main looper so the drawer's animation ends before its
 * translation is checked.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.norratra.fire.AppTestRunner;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.ui.activity.LoginActivity;
import com.norratra.fire.ui.activity.ManageDeviceActivity;
import com.norratra.fire.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;
import unnamed.ApiFactory;
import unnamed.IotRepository;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class HomeMapTest {

    private static HomeFragment homeOf(Activity main) {
        for (Fragment fragment : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        // Failing here means no HomeFragment is attached to the activity.
        throw new AssertionError("no Home");
    }

    private static AMap map(Activity main) {
        // The map fragment lives in Home's child fragment manager, not in the activity's.
        return ((SupportMapFragment) homeOf(main).getChildFragmentManager().findFragmentById(R.id.smfm)).getMap();
    }

    /** Home's device markers by IMEI (read from the fragment: the map draws nothing on a test screen). */
    @SuppressWarnings("unchecked")
    private static Map<String, Marker> markers(Activity main) throws ReflectiveOperationException {
        // Each marker's object is a String array: index 0 is the key used here and index 1 is the
        // state word used by look.
        Field field = HomeFragment.class.getDeclaredField("deviceMarkers");
        field.setAccessible(true);
        // A TreeMap sorts the markers by key; a later marker with the same key replaces an earlier
        // one.
        Map<String, Marker> markers = new TreeMap<>();
        for (Marker marker : (List<Marker>) field.get(homeOf(main))) {
            markers.put(((String[]) marker.getObject())[0], marker);
        }
        return markers;
    }

    /** "state icon z-order" of a marker, the icon named by the mipmap it shows. */
    private static String look(Activity main, Marker marker) {
        String icon = "?";
        // Every candidate icon is decoded and compared pixel by pixel; "?" remains if none match,
        // and if several match, the last name in the array wins.
        for (String name : new String[]{"smoke", "gas", "electric", "normal"}) {
            int id = main.getResources().getIdentifier("ic_" + name + "_pos", "mipmap", main.getPackageName());
            if (marker.getIcons().get(0).getBitmap().sameAs(BitmapFactory.decodeResource(main.getResources(), id))) {
                icon = name;
            }
        }
        // The z-index is cast to int, so 2.0f prints as "2", giving for example "Offline smoke 2".
        return ((String[]) marker.getObject())[1] + " " + icon + " " + (int) marker.getZIndex();
    }

    private static void assertAt(double lat, double lng, LatLng position) {
        // The tolerance is 1e-4 degrees on each axis.
        assertEquals(lat, position.latitude, 1e-4);
        assertEquals(lng, position.longitude, 1e-4);
    }

    private static void swipe(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // Down at (10, 100), a move by dy 50 ms later, then up at 100 ms; a negative dy is an
        // upward swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        settle();
    }

    /** Lets the drawer's 300 ms animation end. */
    private static void settle() {
        // Idling 400 ms leaves 100 ms beyond the 300 ms animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    @Test
    public void homeDrawsTheFirstPageCountsItAndACardOpensItsListOrAsksToLogIn() throws Exception {
        // Raised before Home loads, so the alarm count includes it.
        StubServer.raiseAlarm("869820030000011", null, null);
        Activity main = DeviceScreens.home();

        assertEquals("4 devices", DeviceScreens.text(main, R.id.normalCount));
        assertEquals("1 devices", DeviceScreens.text(main, R.id.alarmCount));
        // Four devices are expected in the local Device box once Home has loaded.
        assertEquals(4, App.getApp(main).getBox(Device.class).getAll().size());
        Marker living = markers(main).get("869820030000011");
        assertEquals("客厅烟感", living.getTitle());
        // its GPS position 120.145300,30.276500 in the map's coordinates
        assertAt(30.274193, 120.150021, living.getPosition());

        Activity list = DeviceScreens.open(main, R.id.normal);
        assertTrue(list instanceof ManageDeviceActivity);
        assertEquals("Normal devices", DeviceScreens.text(list, R.id.topTitle));

        // With the login cleared, tapping the fault card brings up a dialog instead of opening a
        // list, and confirming it starts the login screen; the started intent is read from
        // Robolectric's record of the application.
        UserSessionManager.clearLogin();
        AppTestRunner.tap(main.findViewById(R.id.fault));
        Dialog ask = ShadowDialog.getLatestDialog();
        AppTestRunner.tap(ask.findViewById(R.id.confirm));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void markersShowStateAndTypeAtTheDevicesPlace() throws Exception {
        // Binding needs the user id, so login comes first.
        AppTestRunner.logIn("13800000001", "abc12345");
        // Stays null until the binding callback stores the response code; the test waits on that
        // before opening Home.
        AtomicReference<Integer> bound = new AtomicReference<>();
        // an offline smoke detector, bound at a place chosen on the map
        IotRepository.getInstance().bindDevices(UserSessionManager.getUserId(), Arrays.asList("869820030000013"),
                "120.150000,30.270000", null, null, new ApiFactory.ResultCallback<ResponseData<List<String>>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<List<String>> data, Map<String, String> headers) {
                        bound.set(data.getCode());
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Any binding error fails the test.
                        throw new AssertionError(error);
                    }
                });
        AppTestRunner.await(() -> bound.get() != null);
        Activity main = DeviceScreens.home();

        Map<String, String> looks = new TreeMap<>();
        for (Map.Entry<String, Marker> marker : markers(main).entrySet()) {
            looks.put(marker.getKey(), look(main, marker.getValue()));
        }
        // The offline device is expected one z level above the others, and each type maps to its
        // own icon.
        Map<String, String> expected = new TreeMap<>();
        expected.put("869820030000011", "Online smoke 1");
        expected.put("869820030000012", "Online smoke 1");
        expected.put("869820030000013", "Offline smoke 2");
        expected.put("869820030000021", "Online gas 1");
        expected.put("869820030000031", "Online electric 1");
        assertEquals(expected, looks);
        // The place chosen on the map shows exactly as given, with no conversion, unlike the GPS
        // position in the first test.
        assertAt(30.27, 120.15, markers(main).get("869820030000013").getPosition());
    }

    @Test
    public void theMapButtonsMoveTheMapAndTheDrawerFollowsTapsAndSwipes() {
        Activity main = DeviceScreens.home();
        AMap map = map(main);
        AppTestRunner.tap(main.findViewById(R.id.location)); // no fix yet: the map stays where it is
        AppTestRunner.gpsFix(30.2741, 120.1502);
        // the location SDK's thread takes the fix as the clock moves on
        AppTestRunner.await(() -> {
            // Each poll advances the main looper by 50 ms, so the location work can deliver the
            // fix.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return map.getMyLocation() != null;
        });
        // Tapped again now that a fix exists, so the camera moves to it.
        AppTestRunner.tap(main.findViewById(R.id.location));
        // the fix in the map's coordinates
        assertAt(30.27178, 120.15491, map.getCameraPosition().target);
        // After one zoom in and two zoom outs, the zoom is the baseline plus 1 minus 2, so the
        // baseline minus 1 is expected exactly.
        float zoom = map.getCameraPosition().zoom;
        AppTestRunner.tap(main.findViewById(R.id.zoomIn));
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0f);
        AppTestRunner.tap(main.findViewById(R.id.zoomOut));
        AppTestRunner.tap(main.findViewById(R.id.zoomOut));
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0f);

        View drawer = main.findViewById(R.id.drawer);
        View cover = main.findViewById(R.id.drawerSwitchCover);
        // The drawer closes by sliding up by the full height of the device state list, so the
        // closed translation is that height, negated.
        float closed = -main.findViewById(R.id.deviceStateRcv).getHeight();
        View sideBar = main.findViewById(R.id.sideBar);
        assertTrue(closed < 0);
        assertEquals(0f, drawer.getTranslationY(), 0f);
        // the open drawer keeps the side bar wholly off screen
        assertTrue(sideBar.getRight() + sideBar.getTranslationX() <= 0);

        // The cover tap toggles the drawer; once closed, the side bar is back at translation 0 on
        // screen, and a second tap reopens the drawer.
        AppTestRunner.tap(cover);
        settle();
        assertEquals(closed, drawer.getTranslationY(), 0f);
        assertEquals(0f, sideBar.getTranslationX(), 0f);
        AppTestRunner.tap(cover);
        settle();
        assertEquals(0f, drawer.getTranslationY(), 0f);
        // An 80-pixel upward swipe closes the drawer, and an 80-pixel downward swipe opens it
        // again.
        swipe(cover, -80);
        assertEquals(closed, drawer.getTranslationY(), 0f);
        swipe(cover, 80);
        assertEquals(0f, drawer.getTranslationY(), 0f);
    }
}

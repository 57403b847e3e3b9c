/*
 * Drives AddDeviceActivity from MainActivity's add button through its fragment steps: choose a
 * type, enter or scan IMEIs, pick a place on the map, pick a community, then bind on StubServer.
 * Every view lookup goes through the top fragment of the activity's manager, so the helpers follow
 * whichever step is current. Binds are checked against the server's records for the test user, and
 * refusals are checked by toast text and by the flow staying on the manual-entry step. Camera
 * permission is driven through the package manager shadow and AndPermission's dialogs, and the
 * location fix is injected with AppTestRunner.gpsFix.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.DeviceType;
import com.norratra.fire.ui.activity.AddDeviceActivity;
import com.norratra.fire.ui.activity.CaptureCustomizedActivity;
import com.norratra.fire.ui.fragment.AddDeviceByManualFragment;
import com.norratra.fire.ui.fragment.ChooseCommunityFragment;
import com.norratra.fire.ui.fragment.ChooseLocationFragment;
import com.norratra.fire.ui.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import stubserver.StubServer;
import unnamed.FragmentUtils;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class AddDeviceTest {

    private static final String USER = "13800000001";

    /**
     * Set by open or by building the activity directly; every view helper reads the top fragment
     * of this screen.
     */
    private AddDeviceActivity screen;

    @Test
    public void addsASmokeDetectorWithItsPlaceAndCommunity() {
        open();
        chooseType("BYG01");
        ImageView image = (ImageView) view(R.id.deviceImg);
        // Waits until the type's image has loaded at 160 px width, then checks the colour of its
        // centre pixel.
        AppTestRunner.await(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
        assertEquals(Color.parseColor("#E53935"), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(80, 80));
        type(R.id.imei1, "869820030000013");
        AppTestRunner.tap(view(R.id.next));
        // A valid IMEI of the chosen type leads on to the map step.
        AppTestRunner.await(() -> top() instanceof ChooseLocationFragment);

        fixAt(30.2764, 120.1455); // WGS-84; the map shows it in GCJ-02 near 竹竿巷社区
        RecyclerView places = list(R.id.positionRcv);
        AppTestRunner.await(() -> places.getAdapter() != null);
        // For that fix the place search lists 竹竿巷社区 first.
        assertEquals("竹竿巷社区", place(places, 0).getTitle());
        AppTestRunner.tap(view(R.id.confirm));

        assertTrue(top() instanceof ChooseCommunityFragment);
        RecyclerView communities = list(R.id.communityRcv);
        // Three communities load for the chosen place before any filtering.
        AppTestRunner.await(() -> communities.getAdapter().getItemCount() == 3);
        type(R.id.community, "竹竿");
        assertEquals(1, communities.getAdapter().getItemCount());
        type(R.id.community, "竹竿x"); // no community: the list keeps what it showed
        assertEquals(1, communities.getAdapter().getItemCount());
        type(R.id.community, "竹竿");
        // Tapping the one filtered row fills the community field with its name.
        AppTestRunner.tap(item(communities, 0));
        assertEquals("竹竿巷社区", text(R.id.community));
        type(R.id.houseNumber, "5幢101");
        AppTestRunner.tap(view(R.id.associate));

        awaitToast(screen.getString(R.string.add_success));
        // A successful add sets need_refresh_device_list and returns to an empty manual-entry
        // step.
        assertTrue(UserSessionManager.getPrefs().getBoolean("need_refresh_device_list", false));
        assertTrue(top() instanceof AddDeviceByManualFragment);
        assertEquals("", text(R.id.imei1));
        Map<String, String> bind = bindOf("869820030000013");
        assertEquals("330106001", bind.get("communityCode"));
        assertEquals("5幢101", bind.get("bigStreet"));
        // The bind stores the community's code, the house number as bigStreet, and gdGps as
        // longitude,latitude near the chosen place, each with four more decimals.
        assertTrue(bind.get("gdGps").matches("120\\.15\\d{4},30\\.27\\d{4}"));
    }

    @Test
    public void scansAnImeiIntoTheFieldOfItsButton() {
        // A back camera with a torch; zxing opens it, but Robolectric gives its preview no surface.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        // The torch state is read from this Parameters object while the capture screen switches
        // it.
        Camera.Parameters flash = Camera.open(0).getParameters();
        shadowOf(flash).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        open();
        chooseType("YKDL01");
        Context app = RuntimeEnvironment.getApplication();
        // Permission starts denied; tapping scan2 must request and obtain it before the capture
        // screen opens.
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(Manifest.permission.CAMERA));

        AppTestRunner.tap(view(R.id.scan2));
        CaptureCustomizedActivity capture = (CaptureCustomizedActivity) Launcher.follow(screen);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.CAMERA));
        TextView tips = capture.findViewById(R.id.lightTips);
        // The light switch and the tips text both toggle the torch; the label changes at once,
        // while the flash mode follows later.
        AppTestRunner.tap(capture.findViewById(R.id.lightSwitch));
        assertEquals(capture.getString(R.string.tap_to_turn_off_light), tips.getText().toString());
        AppTestRunner.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flash.getFlashMode()));
        AppTestRunner.tap(tips);
        assertEquals(capture.getString(R.string.tap_to_turn_on_light), tips.getText().toString());
        AppTestRunner.await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(flash.getFlashMode()));

        // A scan from the second button fills only the second IMEI field.
        answer(capture, "869820030000031");
        assertEquals("", text(R.id.imei1));
        assertEquals("869820030000031", text(R.id.imei2));

        AppTestRunner.tap(view(R.id.scan1));
        // A code that is not an IMEI is refused with a toast, and imei1 stays empty.
        answer(Launcher.follow(screen), "https://example.com/d?id=1");
        assertEquals(screen.getString(R.string.it_is_no_a_valid_something, "IMEI"), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.imei1));
    }

    @Test
    public void scanWithoutTheCameraIsRefused() {
        Context app = RuntimeEnvironment.getApplication();
        // With the rationale flag on, an explanation dialog comes before the request; refusing it
        // gives the message with an empty permission name.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        open();
        chooseType("BYG01");
        AppTestRunner.tap(view(R.id.scan1));
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertToast(screen.getString(R.string.need_some_permission_to_continue, ""));

        AppTestRunner.tap(view(R.id.scan1));
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        // Accepting starts the activity that performs the request, taken from the app's started
        // activities and launched by hand.
        Activity system = Launcher.start(shadowOf((Application) app).getNextStartedActivity());
        ShadowActivity.PermissionsRequest asked = shadowOf(system).getLastRequestedPermission();
        assertEquals("[android.permission.CAMERA]", Arrays.toString(asked.requestedPermissions));
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // The request is denied while the rationale flag is now off; refusing the app's next
        // dialog gives the message naming Camera.
        system.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertToast(screen.getString(R.string.need_some_permission_to_continue, "Camera"));
        // No activity started in the whole test may be the capture screen.
        for (Intent started; (started = shadowOf((Application) app).getNextStartedActivity()) != null; ) {
            assertNotEquals(CaptureCustomizedActivity.class.getName(), started.getComponent() == null ? null : started.getComponent().getClassName());
        }
    }

    @Test
    public void storedTypesShowAtOnceThenFollowTheServer() {
        Box<DeviceType> box = App.getApp(RuntimeEnvironment.getApplication()).getBox(DeviceType.class);
        // Seeds the store with an outdated BYG01 and with a type the server does not list.
        box.removeAll();
        DeviceType stale = new Gson().fromJson("{\"deviceTypeId\":\"BYG01\",\"deviceImg\":\"x\"}", DeviceType.class);
        box.put(stale);
        box.put(new Gson().fromJson("{\"deviceTypeId\":\"OLD01\",\"deviceImg\":\"x\"}", DeviceType.class));

        screen = Robolectric.buildActivity(AddDeviceActivity.class).create().start().get();
        RecyclerView types = list(R.id.deviceTypeRcv);
        // The stored types show as soon as the activity is created, before the server answers.
        assertEquals("[BYG01, OLD01]", ids(((BaseQuickAdapter<?, ?>) types.getAdapter()).getData()));

        AppTestRunner.await(() -> types.getAdapter().getItemCount() == 3);
        // After the server answers, both the list and the store hold the server's three types and
        // OLD01 is gone; the stored BYG01 keeps its dtId, so it was updated in place.
        assertEquals("[BYG01, BRQ01, YKDL01]", ids(((BaseQuickAdapter<?, ?>) types.getAdapter()).getData()));
        assertEquals("[BYG01, BRQ01, YKDL01]", ids(box.getAll()));
        assertEquals(stale.getDtId(), box.getAll().get(0).getDtId());

        // a type the server has and this phone has not stored yet, with the others as stored
        box.remove(Collections.singletonList(box.getAll().get(2)));
        // A new activity must still end with three types when one of them is missing from the
        // store.
        screen = Robolectric.buildActivity(AddDeviceActivity.class).create().start().get();
        RecyclerView again = list(R.id.deviceTypeRcv);
        AppTestRunner.await(() -> again.getAdapter().getItemCount() == 3);
    }

    @Test
    public void imeiRulesRefuseBeforeAskingTheServer() {
        open();
        chooseType("YKDL01");
        View next = view(R.id.next);
        // Fourteen digits keep next disabled.
        type(R.id.imei1, "86982003000003");
        assertFalse(next.isEnabled());
        type(R.id.imei1, "869820030000032");
        ((EditText) view(R.id.imei1)).append("1");
        // Sixteen digits are refused locally on tap with the electric-sensor IMEI message.
        AppTestRunner.tap(next);
        assertToast(screen.getString(R.string.something_is_incorrect, screen.getString(R.string.electric_sensors_imei)));

        type(R.id.imei1, "869820030000032");
        // Two equal IMEIs are refused.
        type(R.id.imei2, "869820030000032");
        AppTestRunner.tap(next);
        assertToast(screen.getString(R.string.electric_sensors_imei_cant_same_as_nb_smoke_detectors_imei));

        // A short second IMEI gets the smoke-detector message, and the step never changes.
        type(R.id.imei2, "86982003000001");
        AppTestRunner.tap(next);
        assertToast(screen.getString(R.string.something_is_incorrect, screen.getString(R.string.nb_smoke_detectors_imei)));
        assertTrue(top() instanceof AddDeviceByManualFragment);
    }

    @Test
    public void unknownAndMismatchedDevicesAreRefused() {
        open();
        chooseType("YKDL01");
        type(R.id.imei1, "869820030000039");
        AppTestRunner.tap(view(R.id.next));
        // The flow reaches the community step, but skip's bind is refused with the server's
        // resource-missing error, the flow is back on the map step and no bind is recorded.
        confirmPlace();
        AppTestRunner.tap(view(R.id.skip));
        AppTestRunner.await(() -> top() instanceof ChooseLocationFragment);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("资源不存在"));
        assertEquals(null, bindOf("869820030000039"));

        // Two backs return to the type list.
        AppTestRunner.tap(view(R.id.topLeft));
        AppTestRunner.tap(view(R.id.topLeft));
        chooseType("BYG01");
        type(R.id.imei1, "869820030000099");
        AppTestRunner.tap(view(R.id.next));
        // An unregistered IMEI and then one of another type are both refused by the server, which
        // keeps the manual step and enables next again.
        awaitToast(screen.getString(R.string.the_device_has_not_registered));
        assertTrue(view(R.id.next).isEnabled());
        type(R.id.imei1, "869820030000021");
        AppTestRunner.tap(view(R.id.next));
        awaitToast(screen.getString(R.string.the_device_with_this_imei_is_not_match_given_type, "NB smoke detector"));
        assertTrue(top() instanceof AddDeviceByManualFragment);
        assertTrue(view(R.id.next).isEnabled());
    }

    @Test
    public void communityRulesRefuseThenSkipBindsWithoutOne() {
        open();
        chooseType("BYG01");
        type(R.id.imei1, "869820030000013");
        AppTestRunner.tap(view(R.id.next));
        confirmPlace();
        AppTestRunner.await(() -> list(R.id.communityRcv).getAdapter().getItemCount() == 3);

        // A community that is not in the loaded list is refused. With both fields blank the
        // community message shows, so the blank community is checked before the blank house
        // number.
        type(R.id.community, "竹竿巷");
        type(R.id.houseNumber, "5幢");
        AppTestRunner.tap(view(R.id.associate));
        assertToast(screen.getString(R.string.community_list_does_not_contains_the_community_fill_in_please_fix));
        type(R.id.community, "竹竿巷社区");
        type(R.id.houseNumber, " ");
        AppTestRunner.tap(view(R.id.associate));
        assertToast(screen.getString(R.string.something_can_not_be_empty, screen.getString(R.string.house_number)));
        type(R.id.community, " ");
        AppTestRunner.tap(view(R.id.associate));
        assertToast(screen.getString(R.string.something_can_not_be_empty, screen.getString(R.string.community)));

        // Skip binds without any community or house number.
        AppTestRunner.tap(view(R.id.skip));
        awaitToast(screen.getString(R.string.add_success));
        assertEquals(null, bindOf("869820030000013").get("communityCode"));
        assertEquals(null, bindOf("869820030000013").get("bigStreet"));
    }

    @Test
    public void electricDetectorBindsWithItsSmokeDetectorWhereTheMapWasMoved() {
        open();
        chooseType("YKDL01");
        type(R.id.imei1, "869820030000032");
        type(R.id.imei2, "869820030000013");
        AppTestRunner.tap(view(R.id.next));
        AppTestRunner.await(() -> top() instanceof ChooseLocationFragment);
        fixAt(30.2764, 120.1455);
        RecyclerView places = list(R.id.positionRcv);
        AppTestRunner.await(() -> places.getAdapter() != null);
        assertEquals("竹竿巷社区", place(places, 0).getTitle());

        SupportMapFragment map = (SupportMapFragment) top().getChildFragmentManager().findFragmentById(R.id.mapFragment);
        // Moving the camera far away reruns the place search, and the new place has two
        // communities.
        map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.8996, 116.3979)));
        AppTestRunner.await(() -> "正阳门".equals(place(places, 0).getTitle()));
        AppTestRunner.tap(view(R.id.confirm));
        AppTestRunner.await(() -> list(R.id.communityRcv).getAdapter().getItemCount() == 2);
        AppTestRunner.tap(view(R.id.skip));

        awaitToast(screen.getString(R.string.add_success));
        assertTrue(top() instanceof AddDeviceByManualFragment);
        // Both IMEIs are bound, each at the longitude of the moved camera.
        assertEquals("", text(R.id.imei2));
        assertTrue(bindOf("869820030000032").get("gdGps").startsWith("116.39"));
        assertTrue(bindOf("869820030000013").get("gdGps").startsWith("116.39"));
    }

    /** From MainActivity's add button, as a logged-in user past the intro and the Home guide. */
    private void open() {
        // Marks Home's guide as read so nothing covers the top-right add button.
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        UserSessionManager.getPrefs().putStringSet("read_guides", Collections.singleton(HomeFragment.class.getName()));
        AppTestRunner.logIn(USER, "abc12345");
        Activity main = Launcher.launch();
        AppTestRunner.tap(main.findViewById(R.id.topRight));
        screen = (AddDeviceActivity) Launcher.follow(main);
    }

    private void chooseType(String deviceTypeId) {
        RecyclerView types = list(R.id.deviceTypeRcv);
        // Waits for the three server types, then taps the matching row; an unknown id taps nothing
        // and the final assert fails.
        AppTestRunner.await(() -> types.getAdapter().getItemCount() == 3);
        List<?> data = ((BaseQuickAdapter<?, ?>) types.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (deviceTypeId.equals(((DeviceType) data.get(i)).getDeviceTypeId())) {
                AppTestRunner.tap(item(types, i));
            }
        }
        assertTrue(top() instanceof AddDeviceByManualFragment);
    }

    /** On the map screen: the GPS fix near 竹竿巷社区, then the nearest place confirmed. */
    private void confirmPlace() {
        AppTestRunner.await(() -> top() instanceof ChooseLocationFragment);
        fixAt(30.2764, 120.1455);
        AppTestRunner.await(() -> list(R.id.positionRcv).getAdapter() != null);
        AppTestRunner.tap(view(R.id.confirm));
        assertTrue(top() instanceof ChooseCommunityFragment);
    }

    /** What zxing's capture activity hands back for a scanned code, delivered to the add screen. */
    private void answer(Activity capture, String code) {
        // Takes the add screen's pending capture request so the result is answered with its own
        // intent.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureCustomizedActivity.class.getName(), asked.intent.getComponent().getClassName());
        // CaptureManager.resultIntent builds the extras that zxing's capture activity returns for
        // a scan.
        capture.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null));
        capture.finish();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        AppTestRunner.await(() -> true);
    }

    /** The GPS fix, while the location SDK still waits for one (the clock under 2.8 s). */
    private static void fixAt(double latitude, double longitude) {
        // The assert fails early if an earlier step has already let the clock pass that point.
        assertTrue(SystemClock.elapsedRealtime() <= 2800);
        AppTestRunner.gpsFix(latitude, longitude);
    }

    private static Map<String, String> bindOf(String imei) {
        // Returns null when the server has no bind for that IMEI.
        for (Map<String, String> bind : StubServer.binds(USER)) {
            if (imei.equals(bind.get("imei"))) {
                return bind;
            }
        }
        return null;
    }

    /** Answers the dialog the app shows (AndPermission checks the answers on another thread). */
    private static void answerDialog(int button) {
        // Waits for a dialog to show, clicks the button, then lets the answer from the other
        // thread arrive.
        AppTestRunner.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        AppTestRunner.await(() -> true);
    }

    private static void awaitToast(String text) {
        AppTestRunner.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static String ids(List<?> types) {
        List<String> ids = new ArrayList<>();
        for (Object type : types) {
            ids.add(((DeviceType) type).getDeviceTypeId());
        }
        return ids.toString();
    }

    private static PoiItem place(RecyclerView places, int position) {
        return (PoiItem) ((BaseQuickAdapter<?, ?>) places.getAdapter()).getData().get(position);
    }

    private static View item(RecyclerView list, int position) {
        // Lays the list out on a 1080x1920 screen so its view holders exist; a position beyond the
        // first screenful has no holder and this throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment top() {
        // The current step: the top fragment of the add screen's fragment manager.
        return FragmentUtils.getTopFragment(screen.getSupportFragmentManager());
    }

    private View view(int id) {
        return top().getView().findViewById(id);
    }

    private RecyclerView list(int id) {
        return (RecyclerView) view(id);
    }

    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }
}

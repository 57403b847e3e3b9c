package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.SupportMapFragment;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.chad.library.adapter.base.BaseQuickAdapter;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import io.objectbox.Box;
import stubserver.StubServer;
import unnamed.FragmentUtils;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class AddDeviceTest {

    private static final String USER = "13800000001";

    private AddDeviceActivity screen;

    @Test
    public void addsASmokeDetectorWithItsPlaceAndCommunity() {
        open();
        chooseType("BYG01");
        type(R.id.imei1, "869820030000013");
        AppTestRunner.tap(view(R.id.next));
        AppTestRunner.await(() -> top() instanceof ChooseLocationFragment);

        fixAt(30.2764, 120.1455); // WGS-84; the map shows it in GCJ-02 near 竹竿巷社区
        RecyclerView places = list(R.id.positionRcv);
        AppTestRunner.await(() -> places.getAdapter() != null);
        assertEquals("竹竿巷社区", place(places, 0).getTitle());
        AppTestRunner.tap(view(R.id.confirm));

        assertTrue(top() instanceof ChooseCommunityFragment);
        RecyclerView communities = list(R.id.communityRcv);
        AppTestRunner.await(() -> communities.getAdapter().getItemCount() == 3);
        type(R.id.community, "竹竿");
        assertEquals(1, communities.getAdapter().getItemCount());
        AppTestRunner.tap(item(communities, 0));
        assertEquals("竹竿巷社区", text(R.id.community));
        type(R.id.houseNumber, "5幢101");
        AppTestRunner.tap(view(R.id.associate));

        awaitToast(R.string.add_success);
        assertTrue(UserSessionManager.getPrefs().getBoolean("need_refresh_device_list", false));
        assertTrue(top() instanceof AddDeviceByManualFragment);
        assertEquals("", text(R.id.imei1));
        Map<String, String> bind = bindOf("869820030000013");
        assertEquals("330106001", bind.get("communityCode"));
        assertEquals("5幢101", bind.get("bigStreet"));
        assertTrue(bind.get("gdGps").matches("120\\.15\\d{4},30\\.27\\d{4}"));
    }

    @Test
    public void scansAnImeiIntoTheFieldOfItsButton() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        Camera.Parameters flash = Camera.open(0).getParameters();
        shadowOf(flash).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);
        open();
        chooseType("YKDL01");
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(PackageManager.PERMISSION_DENIED, app.checkSelfPermission(Manifest.permission.CAMERA));

        AppTestRunner.tap(view(R.id.scan2));
        CaptureCustomizedActivity capture = (CaptureCustomizedActivity) Launcher.follow(screen);
        assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(Manifest.permission.CAMERA));
        TextView tips = capture.findViewById(R.id.lightTips);
        AppTestRunner.tap(capture.findViewById(R.id.lightSwitch));
        assertEquals(capture.getString(R.string.tap_to_turn_off_light), tips.getText().toString());
        AppTestRunner.await(() -> Camera.Parameters.FLASH_MODE_TORCH.equals(flash.getFlashMode()));
        AppTestRunner.tap(tips);
        assertEquals(capture.getString(R.string.tap_to_turn_on_light), tips.getText().toString());
        AppTestRunner.await(() -> Camera.Parameters.FLASH_MODE_OFF.equals(flash.getFlashMode()));

        answer(capture, "869820030000031");
        assertEquals("", text(R.id.imei1));
        assertEquals("869820030000031", text(R.id.imei2));

        AppTestRunner.tap(view(R.id.scan1));
        answer((Activity) Launcher.follow(screen), "https://example.com/d?id=1");
        assertEquals(screen.getString(R.string.it_is_no_a_valid_something, "IMEI"), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(R.id.imei1));
    }

    private void open() {
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        AppTestRunner.logIn(USER, "abc12345");
        Activity main = Launcher.launch();
        AppTestRunner.tap(main.findViewById(R.id.topRight));
        screen = (AddDeviceActivity) Launcher.follow(main);
    }

    private void chooseType(String deviceTypeId) {
        RecyclerView types = list(R.id.deviceTypeRcv);
        AppTestRunner.await(() -> types.getAdapter().getItemCount() == 3);
        List<?> data = ((BaseQuickAdapter<?, ?>) types.getAdapter()).getData();
        for (int i = 0; i < data.size(); i++) {
            if (deviceTypeId.equals(((DeviceType) data.get(i)).getDeviceTypeId())) {
                AppTestRunner.tap(item(types, i));
            }
        }
        assertTrue(top() instanceof AddDeviceByManualFragment);
    }

    /** What zxing's capture activity hands back for a scanned code, delivered to the add screen. */
    private void answer(Activity capture, String code) {
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(CaptureCustomizedActivity.class.getName(), asked.intent.getComponent().getClassName());
        capture.setResult(Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null), null));
        capture.finish();
        shadowOf(screen).receiveResult(asked.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        AppTestRunner.await(() -> true);
    }

    /** A GPS device's fix (WGS-84), given once the map has asked for it. */
    private static void fixAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        AppTestRunner.await(() -> !shadowOf(manager).getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
    }

    private static Map<String, String> bindOf(String imei) {
        for (Map<String, String> bind : StubServer.binds(USER)) {
            if (imei.equals(bind.get("imei"))) {
                return bind;
            }
        }
        return null;
    }

    private void awaitToast(int text) {
        AppTestRunner.await(() -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    private static PoiItem place(RecyclerView places, int position) {
        return (PoiItem) ((BaseQuickAdapter<?, ?>) places.getAdapter()).getData().get(position);
    }

    private static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment top() {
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

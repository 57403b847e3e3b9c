/*
 * Tests the device list screen against the stub server: listing and rendering the user's four
 * devices, renaming with input checks, deleting, filtering by type tabs, binding rows of unusual
 * shape, and loading further pages. serverPage asks the repository for a page directly, so a test
 * can check the server's copy after an edit, while App.getBox gives the local store's copy, and
 * both must agree with the screen. Each screen is compared as the strings DeviceScreens.rows
 * returns, one per row with its texts separated by bars. normalList opens the Normal list from
 * Home and registers a local receiver that records each detector status broadcast in broadcasts.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.base.App;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.PageDevices;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.ui.activity.ManageDeviceActivity;
import com.norratra.fire.ui.adapter.DeviceAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

import unnamed.ApiFactory;
import unnamed.DisplayUtil;
import unnamed.IotRepository;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class ManageDevicesTest {

    /**
     * Filled by the receiver normalList registers, with one "action target" entry per broadcast,
     * so a test can assert exactly which detector changes were announced.
     */
    private final List<String> broadcasts = new ArrayList<>();

    /** Page {@code page} of the user's devices on the server, {@code size} a page. */
    private static PageDevices serverPage(int page, int size) {
        // The callback stores the page and await holds until it is set; onError throws an
        // AssertionError rather than leaving the reference empty.
        AtomicReference<PageDevices> answer = new AtomicReference<>();
        IotRepository.getInstance().getDevicePage(UserSessionManager.getUserId(), page, size,
                new ApiFactory.ResultCallback<ResponseData<PageDevices>, Throwable>() {
                    @Override
                    public void onSuccess(ResponseData<PageDevices> data, Map<String, String> headers) {
                        answer.set(data.getContent());
                    }

                    @Override
                    public void onError(Throwable error) {
                        throw new AssertionError(error);
                    }
                });
        AppTestRunner.await(() -> answer.get() != null);
        return answer.get();
    }

    private static Map<String, String> names(List<Device> devices) {
        // A TreeMap keyed by MAC: a device sharing a MAC replaces the earlier name, and a lookup
        // gives null once a device is gone.
        Map<String, String> names = new TreeMap<>();
        for (Device device : devices) {
            names.put(device.getMac(), device.getCustomName());
        }
        return names;
    }

    private Activity normalList() {
        // The receiver listens for the status-change action on the list screen's local broadcast
        // manager.
        Activity list = DeviceScreens.open(DeviceScreens.home(), R.id.normal);
        LocalBroadcastManager.getInstance(list).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("action") + " " + intent.getStringExtra("target"));
            }
        }, new IntentFilter("receiver_detector_status_change"));
        return list;
    }

    /** Taps a row's button and answers the dialog it opens with the text (null: a confirm dialog). */
    private static void edit(RecyclerView rows, int row, int button, String input) {
        DeviceScreens.rows(rows);
        // row is a child index among the laid-out views, which matches the data position only
        // while the list is scrolled to the top.
        AppTestRunner.tap(rows.getChildAt(row).findViewById(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A null input means a confirm-only dialog, so no text field is touched.
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.inputContent)).setText(input);
        }
        AppTestRunner.tap(dialog.findViewById(R.id.confirm));
    }

    @Test
    public void theNormalListShowsTheDevicesRenamesAndDeletes() {
        Activity list = normalList();
        RecyclerView rows = list.findViewById(R.id.deviceRcv);
        AppTestRunner.await(() -> DeviceScreens.rows(rows).size() == 4);

        assertEquals("Normal devices", DeviceScreens.text(list, R.id.topTitle));
        // Each expected row is the name, the two buttons, then labels with values; the electric
        // row lists columns A, B and C per parameter, with empty cells where a parameter has fewer
        // values.
        assertEquals(Arrays.asList(
                "客厅烟感|Rename|Delete|Smoke concentration|0.00dB/m|Battery|86%",
                "卧室烟感|Rename|Delete|Smoke concentration|0.01dB/m|Battery|100%",
                "厨房燃气|Rename|Delete|Combustible gas concentration|0%LEL",
                "配电箱|Rename|Delete| |A|B|C|Voltage|220|221|219|Current|5.2|3.1||Temperature|32|30||Smoke concentration|0.00dB/m"),
                DeviceScreens.rows(rows));

        // A name of only spaces is refused with a toast and the dialog stays open, so that same
        // dialog takes the new name next.
        edit(rows, 0, R.id.edit, "  ");
        assertEquals("Device name is incorrect", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputContent)).setText("书房烟感");
        AppTestRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        AppTestRunner.await(() -> DeviceScreens.rows(rows).get(0).startsWith("书房烟感|"));
        // The rename must reach both the server's first page and the local store, looked up by the
        // first row's MAC.
        assertEquals("书房烟感", names(serverPage(0, 10).getContent()).get("869820030000011"));
        assertEquals("书房烟感", names(App.getApp(list).getBox(Device.class).getAll()).get("869820030000011"));

        edit(rows, 1, R.id.delete, null);
        AppTestRunner.await(() -> DeviceScreens.rows(rows).size() == 3);
        assertFalse(String.join("\n", DeviceScreens.rows(rows)).contains("卧室烟感"));
        assertFalse(names(serverPage(0, 10).getContent()).containsKey("869820030000012"));
        assertFalse(names(App.getApp(list).getBox(Device.class).getAll()).containsKey("869820030000012"));
        // The delete sends one broadcast with action Normal and the deleted MAC, and the list
        // holds nothing from the earlier rename.
        assertEquals(Arrays.asList("Normal 869820030000012"), broadcasts);
    }

    @Test
    public void typeTabsFilterAndAPowerDetectorIsUnbound() {
        Activity list = normalList();
        RecyclerView rows = list.findViewById(R.id.deviceRcv);
        RecyclerView tabs = list.findViewById(R.id.deviceTypeRcv);
        AppTestRunner.await(() -> DeviceScreens.rows(rows).size() == 4);
        assertEquals(Arrays.asList("All", "Smoke detector", "Gas detector", "Electrical detector"), DeviceScreens.rows(tabs));
        // the 1 dp bar between two tabs has its gap on the right of the first
        assertEquals(DisplayUtil.dpToPx(1), tabs.getChildAt(1).getLeft() - tabs.getChildAt(0).getRight());

        String[] shown = new String[4];
        // The tabs are tapped in the order 1, 2, 3 and 0, so All is checked after a filter and
        // must bring back every row; shown is indexed by tab, not by tap order.
        for (int tab : new int[]{1, 2, 3, 0}) {
            AppTestRunner.tap(tabs.getChildAt(tab));
            StringBuilder names = new StringBuilder();
            for (String row : DeviceScreens.rows(rows)) {
                // A row's name is its text before the first bar.
                names.append(row.substring(0, row.indexOf('|'))).append(' ');
            }
            shown[tab] = names.toString().trim();
        }
        assertEquals(Arrays.asList("客厅烟感 卧室烟感 厨房燃气 配电箱", "客厅烟感 卧室烟感", "厨房燃气", "配电箱"),
                Arrays.asList(shown));

        AppTestRunner.tap(tabs.getChildAt(3));
        // Deleting the one electrical device leaves the filtered list with only its placeholder
        // row; switching to All then shows the three devices left.
        edit(rows, 0, R.id.delete, null);
        AppTestRunner.await(() -> DeviceScreens.rows(rows).get(0).equals("No devices"));
        assertFalse(names(serverPage(0, 10).getContent()).containsKey("869820030000031"));
        assertEquals(Arrays.asList("Normal 869820030000031"), broadcasts);
        AppTestRunner.tap(tabs.getChildAt(0));
        assertEquals(3, DeviceScreens.rows(rows).size());
    }

    @Test
    public void aRowBoundToAnotherDeviceShowsOnlyThatDevicesValues() {
        RecyclerView rows = normalList().findViewById(R.id.deviceRcv);
        AppTestRunner.await(() -> DeviceScreens.rows(rows).size() == 4);
        DeviceAdapter adapter = (DeviceAdapter) rows.getAdapter();
        // Two rows are appended to the adapter's data without notifying it, then bound by hand at
        // positions 4 and 5 into new holders.
        adapter.getData().add(new Gson().fromJson("{\"customName\":\"无类型\"}", Device.class));
        adapter.getData().add(new Gson().fromJson("{\"customName\":\"新电箱\",\"deviceTypeId\":\"YKDL01\",\"voltage\":\"230V\"}", Device.class));

        // A device with no type id still gets a view type and binds, showing its name.
        BaseViewHolder untyped = adapter.createViewHolder(rows, adapter.getItemViewType(4));
        adapter.bindViewHolder(untyped, 4);
        assertEquals("无类型", ((TextView) untyped.getView(R.id.deviceName)).getText().toString());

        BaseViewHolder electric = adapter.createViewHolder(rows, adapter.getItemViewType(3));
        adapter.bindViewHolder(electric, 3); // 配电箱, three values each
        // Binding position 5 into the holder that just showed position 3 checks that rebinding
        // clears the old values instead of keeping them.
        adapter.bindViewHolder(electric, 5); // one voltage only
        StringBuilder columns = new StringBuilder();
        for (int param = 1; param <= 3; param++) {
            for (int col = 1; col <= 3; col++) {
                // The cells are looked up by the name pattern param<p>Col<c>Val, so the 3 by 3
                // grid is read one parameter row at a time.
                int id = rows.getResources().getIdentifier("param" + param + "Col" + col + "Val", "id", rows.getContext().getPackageName());
                columns.append(((TextView) electric.getView(id)).getText()).append('|');
            }
        }
        // Only the first cell holds 230, with the V of 230V left off, and the other eight are
        // empty after the rebind.
        assertEquals("230|||||||||", columns.toString());
    }

    @Test
    public void loadMoreFetchesThePagesAfterTheStoredOneUntilTheLast() {
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        AppTestRunner.logIn("13800000001", "abc12345");
        // What Home leaves for the list, with pages of two: the first page stored, its page info saved.
        PageDevices first = serverPage(0, 2);
        // With pages of two, page 0 goes into the device store and its page info into the session,
        // as if Home had loaded it.
        App.getApp(RuntimeEnvironment.getApplication()).getBox(Device.class).put(first.getContent());
        UserSessionManager.savePageInfo(first.getPageResult());

        Activity list = Launcher.start(new Intent(RuntimeEnvironment.getApplication(), ManageDeviceActivity.class)
                .putExtra("title", "Normal devices"));
        RecyclerView rows = list.findViewById(R.id.deviceRcv);
        // Four rows and no Loading... row mean the list has fetched the pages after the stored one
        // up to the server's last.
        AppTestRunner.await(() -> DeviceScreens.rows(rows).size() == 4 && !DeviceScreens.rows(rows).contains("Loading..."));
        AppTestRunner.await(() -> true);

        List<String> shown = DeviceScreens.rows(rows);
        assertEquals(4, shown.size());
        assertTrue(shown.get(3).startsWith("配电箱|"));
        // The saved page number moved from 0 to 1: four devices in pages of two make page 1 the
        // last.
        assertEquals(1, UserSessionManager.getPageInfo().getNumber());
    }
}

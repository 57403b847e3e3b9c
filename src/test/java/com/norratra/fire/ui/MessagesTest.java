/*
 * Tests the Message tab and its message lists against the stub server: the three summary rows, the
 * unread badge on the foot bar, paging with a failed and retried load, marking read, deleting, the
 * titles built for each alarm type and code, and the toasts when the network is off.
 * openMessageTab launches the app, taps the second foot tab and waits for its rows; openList taps
 * a row, follows to the ManageMessageActivity it starts and waits for its first page. back
 * finishes that list and takes main through stop, restart and start, after which the tests wait
 * for the tab's rows to change. openMessageTab sets the main field that badge, openList and back
 * read, so it must run first.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norratra.fire.AppTestRunner;
import com.norratra.fire.Launcher;
import com.norratra.fire.R;
import com.norratra.fire.entity.Msg;
import com.norratra.fire.ui.activity.ManageMessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import stubserver.StubServer;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class MessagesTest {

    /**
     * Logged in, openMessageTab waits until row 1 shows something other than this text, which
     * marks the loaded data; logged out, it is the final text of every row.
     */
    private static final String NO_UNREAD = "No unread messages";

    private Activity main;

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private View badge() {
        // The badge sits in the Message tab's item, child 1 of the foot bar.
        return ((LinearLayout) main.findViewById(R.id.foot)).getChildAt(1).findViewById(R.id.badge);
    }

    /** Starts the app (logged in as U1001 or not) and opens the Message tab; its rows once loaded. */
    private RecyclerView openMessageTab(boolean loggedIn) {
        UserSessionManager.getPrefs().putBoolean("show_intro", false);
        if (loggedIn) {
            AppTestRunner.logIn("13800000001", "abc12345");
        }
        main = Launcher.launch();
        AppTestRunner.tap(((LinearLayout) main.findViewById(R.id.foot)).getChildAt(1));
        RecyclerView rows = main.findViewById(R.id.msgRcv);
        // Three children are the three summary rows, and logged out only that count is awaited.
        AppTestRunner.await(() -> rows.getChildCount() == 3 && (!loggedIn || !text(rows.getChildAt(1), R.id.msgDesc).equals(NO_UNREAD)));
        return rows;
    }

    /** Taps a row of the Message tab; the message list it opens, once its first page is in. */
    private RecyclerView openList(View row) {
        AppTestRunner.tap(row);
        // follow gives the activity started from main, and the type check fails on anything but
        // ManageMessageActivity.
        Activity list = Launcher.follow(main);
        assertTrue(list instanceof ManageMessageActivity);
        RecyclerView messages = list.findViewById(R.id.msgRcv);
        // The wait is on the adapter's data, not its child views, so the first page is in before
        // any row is read.
        AppTestRunner.await(() -> !data(messages).isEmpty());
        return messages;
    }

    /** Leaves the list: the tabs come into view again. */
    private void back(RecyclerView list) {
        Activity screen = (Activity) list.getContext();
        // Finishing the list alone does not return main to the foreground here, so its stop,
        // restart and start are called in the order a return to it would bring.
        screen.finish();
        Launcher.follow(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(main);
    }

    @SuppressWarnings("unchecked")
    private static List<Msg> data(RecyclerView list) {
        return ((BaseQuickAdapter<Msg, ?>) list.getAdapter()).getData();
    }

    private static int dot(View row) {
        // Read or unread is told by the dot's drawable resource: ic_red_dot for unread,
        // ic_gray_dot for read.
        return shadowOf(((ImageView) row.findViewById(R.id.dot)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theMessageTabOpensPagedListsWhereAMessageIsMarkedReadOrDeleted() {
        for (int i = 0; i < 10; i++) {
            StubServer.raiseAlarm("869820030000011", null, null); // 12 alarms with the seed's two
        }
        RecyclerView rows = openMessageTab(true);

        assertEquals("客厅烟感 reports a problem (Smoke concentration too high). Please deal with it at once.",
                text(rows.getChildAt(0), R.id.msgDesc));
        assertEquals("厨房燃气 reports a problem (Combustible gas concentration above the limit). Please deal with it at once.",
                text(rows.getChildAt(1), R.id.msgDesc));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.unreadCount).getVisibility());
        assertEquals(View.VISIBLE, badge().getVisibility());

        RecyclerView list = openList(rows.getChildAt(0));
        // The first page holds 10 of the 12 alarms, and the last two need a load-more.
        assertEquals(10, data(list).size());
        ConnectivityManager network = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the load-more request fails; the saved info is put back before
        // the retry tap.
        shadowOf(network).setActiveNetworkInfo(null);
        list.scrollToPosition(10); // the load-more row, offline: it offers another try
        AppTestRunner.await(() -> DeviceScreens.rows(list).contains("Load failed, tap to retry"));
        shadowOf(network).setActiveNetworkInfo(online);
        // Position 10 is the load-more row after the ten messages; tapping it in its failed state
        // retries and brings in the last two.
        AppTestRunner.tap(list.findViewHolderForAdapterPosition(10).itemView);
        AppTestRunner.await(() -> data(list).size() == 12);
        list.scrollToPosition(12);
        // With all 12 loaded the item count equals the data size, so no load-more row follows the
        // last page.
        AppTestRunner.await(() -> list.getAdapter().getItemCount() == 12); // the last page: no load-more row
        // Scrolling back to the top makes child 0 the first message again.
        list.scrollToPosition(0);
        AppTestRunner.await(() -> true);

        // Confirm marks the top message read: its button turns disabled and its dot gray.
        AppTestRunner.tap(list.getChildAt(0).findViewById(R.id.confirm));
        AppTestRunner.await(() -> !list.getChildAt(0).findViewById(R.id.confirm).isEnabled());
        assertEquals(R.mipmap.ic_gray_dot, dot(list.getChildAt(0)));

        AppTestRunner.tap(list.getChildAt(1).findViewById(R.id.delete));
        // Delete first asks in an alert dialog, and only confirming it removes the message, taking
        // 12 down to 11.
        AppTestRunner.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm));
        AppTestRunner.await(() -> data(list).size() == 11);
    }

    @Test
    public void withoutLoginTheTabShowsThePlaceholderRows() {
        RecyclerView rows = openMessageTab(false);

        for (int i = 0; i < 3; i++) {
            assertEquals(NO_UNREAD, text(rows.getChildAt(i), R.id.msgDesc));
            assertEquals(View.INVISIBLE, rows.getChildAt(i).findViewById(R.id.unreadCount).getVisibility());
        }
        assertEquals(Arrays.asList("Alarm messages", "Fault messages", "Maintenance messages"), Arrays.asList(
                text(rows.getChildAt(0), R.id.msgTitle), text(rows.getChildAt(1), R.id.msgTitle), text(rows.getChildAt(2), R.id.msgTitle)));
        assertEquals(View.INVISIBLE, badge().getVisibility());
    }

    @Test
    public void eachDeviceTypeAndAlarmCodeHasItsDescription() {
        for (String code : new String[]{"A_Alarm", "LV_Alarm", "Leaky_Alarm", "HT_Alarm", "Alarm", "Odd_Alarm"}) {
            StubServer.raiseAlarm("869820030000031", code, "1"); // electric: by alarm code (the seed adds HV_Alarm)
        }
        StubServer.raiseAlarm("869820030000021", null, null); // gas: by type (the seed adds a smoke alarm)
        AppTestRunner.logIn("13800000001", "abc12345");
        Context app = RuntimeEnvironment.getApplication();
        Activity screen = Launcher.start(new Intent(app, ManageMessageActivity.class).putExtra("title", "Alarm messages"));
        RecyclerView list = screen.findViewById(R.id.msgRcv);
        // Nine alarms: the six codes raised for the electric device, the gas one, and the seed's
        // electric HV_Alarm and smoke alarm.
        AppTestRunner.await(() -> data(list).size() == 9);

        // The titles go into a set, so message order does not matter, and two alarms sharing a
        // title would shrink it below the expected nine.
        Set<String> titles = new HashSet<>();
        for (Msg m : data(list)) {
            titles.add(m.getTitle());
        }
        assertEquals(new HashSet<>(Arrays.asList("配电箱: Overcurrent alarm", "配电箱: Overvoltage alarm",
                "配电箱: Undervoltage alarm", "配电箱: Leakage current alarm", "配电箱: Overtemperature alarm",
                "配电箱: Fire alarm", "配电箱: Unknown alarm", "厨房燃气: Combustible gas concentration above the limit",
                "客厅烟感: Smoke concentration too high")), titles);
        // The last of the nine is the smoke alarm, the only one not raised here; its message wraps
        // the name and description in a sentence.
        assertEquals("客厅烟感 reports a problem (Smoke concentration too high). Please deal with it at once.",
                data(list).get(8).getMessage());
    }

    @Test
    public void readMessagesLoseTheirMarksOnTheTabAndTheBadgeGoesWithTheLast() {
        RecyclerView rows = openMessageTab(true); // unread: the electric alarm (latest) and the gas fault

        RecyclerView alarms = openList(rows.getChildAt(0));
        assertEquals(R.mipmap.ic_red_dot, dot(alarms.getChildAt(0)));
        assertEquals(R.mipmap.ic_gray_dot, dot(alarms.getChildAt(1))); // read before
        assertFalse(alarms.getChildAt(1).findViewById(R.id.confirm).isEnabled());
        AppTestRunner.tap(alarms.getChildAt(0).findViewById(R.id.confirm));
        AppTestRunner.await(() -> data(alarms).get(0).getReadStatus() == 1);
        back(alarms);
        // Reading the one unread alarm returns the alarm row to the placeholder and hides its
        // count and time, but the badge stays for the unread gas fault.
        AppTestRunner.await(() -> text(rows.getChildAt(0), R.id.msgDesc).equals(NO_UNREAD));

        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.unreadCount).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById(R.id.time).getVisibility());
        assertEquals(View.VISIBLE, badge().getVisibility());

        RecyclerView faults = openList(rows.getChildAt(1));
        assertEquals("厨房燃气: Combustible gas concentration above the limit", data(faults).get(0).getTitle());
        AppTestRunner.tap(faults.getChildAt(0).findViewById(R.id.confirm));
        AppTestRunner.await(() -> data(faults).get(0).getReadStatus() == 1);
        back(faults);
        AppTestRunner.await(() -> text(rows.getChildAt(1), R.id.msgDesc).equals(NO_UNREAD));

        // With the fault read too nothing is unread, and the badge goes.
        assertEquals(View.INVISIBLE, badge().getVisibility());
    }

    @Test
    public void failuresGiveTheirToasts() {
        AppTestRunner.logIn("13800000001", "abc12345");
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        Intent alarms = new Intent(app, ManageMessageActivity.class).putExtra("title", "Alarm messages");

        shadowOf(network).setActiveNetworkInfo(null);
        Launcher.start(alarms);
        // Started offline, the list shows the load failure toast at once, with no wait.
        assertEquals("Messages could not be loaded", ShadowToast.getTextOfLatestToast());

        shadowOf(network).setActiveNetworkInfo(online);
        RecyclerView list = Launcher.start(alarms).findViewById(R.id.msgRcv);
        AppTestRunner.await(() -> data(list).size() == 2);
        // The list loads online, then the network is cut so that the mark and delete requests
        // below fail.
        shadowOf(network).setActiveNetworkInfo(null);

        AppTestRunner.tap(list.getChildAt(0).findViewById(R.id.confirm));
        assertEquals("Could not mark the message as read", ShadowToast.getTextOfLatestToast());
        // A failed mark leaves the dot red, just as a failed delete below leaves both messages in
        // the list.
        assertEquals(R.mipmap.ic_red_dot, dot(list.getChildAt(0)));

        AppTestRunner.tap(list.getChildAt(0).findViewById(R.id.delete));
        AppTestRunner.tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm));
        assertEquals("Delete failed", ShadowToast.getTextOfLatestToast());
        assertEquals(2, data(list).size());
    }
}

/*
 * Tests the alarm records screen opened from Home's alarm card: which devices it lists, how the
 * device-type tabs filter them, and what the message list for a device shows. The stub server
 * alarms raised before the screen opens, or before the list reloads, decide which devices appear
 * and what each message holds. messagesOf drives the taps and waits until messages are bound.
 * withoutTime checks and strips each message's timestamp, so rows compare against fixed strings.
 * DeviceScreens supplies the login, the navigation and the flattening of each row into "|"-joined
 * text.
 */
package com.norratra.fire.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norratra.fire.AppTestRunner;
import com.norratra.fire.R;
import com.norratra.fire.ui.fragment.AlarmRecordListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;
import unnamed.DeviceListPresenter;
import unnamed.FragmentUtils;
import unnamed.UserSessionManager;

@RunWith(AppTestRunner.class)
public class AlarmRecordsTest {

    /** Taps the type tab, then the device row, and returns the alarm messages shown for it. */
    private static List<String> messagesOf(Activity records, int tab, int row) {
        // The tab index is a child position in the laid-out type list, so it counts only tabs that
        // currently exist as child views.
        AppTestRunner.tap(((RecyclerView) records.findViewById(R.id.deviceTypeRcv)).getChildAt(tab));
        RecyclerView devices = records.findViewById(R.id.deviceRcv);
        // Called only for its side effect: measuring and laying out the list makes every device
        // row a child, so getChildAt(row) finds it.
        DeviceScreens.rows(devices);
        AppTestRunner.tap(devices.getChildAt(row));
        RecyclerView messages = records.findViewById(R.id.alarmInfoRcv);
        // A row holding two or more visible texts contains a "|" separator, so this waits until
        // the first message has actually been bound rather than merely created.
        AppTestRunner.await(() -> DeviceScreens.rows(messages).get(0).contains("|"));
        return DeviceScreens.rows(messages);
    }

    /** The row without its time ("yyyy-MM-dd Weekday HH:mm:ss"), checked to name the date's weekday. */
    private static String withoutTime(String row) {
        // Finds the timestamp field together with the separators around it, capturing the date and
        // the weekday word so the two can be checked against each other.
        Matcher time = Pattern.compile("\\|(\\d{4}-\\d{2}-\\d{2}) (\\w+) \\d{2}:\\d{2}:\\d{2}\\|").matcher(row);
        assertTrue(row, time.find());
        // The weekday is recomputed from the parsed date as the full English name; if the screen
        // shows a word that does not match, the assertion fails.
        assertEquals(LocalDate.parse(time.group(1)).getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.ENGLISH), time.group(2));
        // The whole matched "|date weekday time|" is replaced by a single "|", so the texts on
        // each side stay separated: "A|<time>|B" becomes "A|B".
        return row.replace(time.group(), "|");
    }

    @Test
    public void theAlarmCardListsDevicesWithAlarmsAndOpensTheirMessages() {
        Activity records = DeviceScreens.open(DeviceScreens.home(), R.id.alarm);
        RecyclerView devices = records.findViewById(R.id.deviceRcv);
        // Two devices with alarms are expected before the assertions run.
        AppTestRunner.await(() -> DeviceScreens.rows(devices).size() == 2);

        assertEquals("Alarm devices", DeviceScreens.text(records, R.id.topTitle));
        assertEquals(Arrays.asList("客厅烟感|Location: 杭州市西湖区竹竿巷12号竹竿巷社区 3幢201",
                "配电箱|Location: 杭州市拱墅区武林广场武林社区 2号楼"), DeviceScreens.rows(devices));

        // Tab 1 narrows the list to the one device of that type.
        AppTestRunner.tap(((RecyclerView) records.findViewById(R.id.deviceTypeRcv)).getChildAt(1));
        assertEquals(Arrays.asList("客厅烟感|Location: 杭州市西湖区竹竿巷12号竹竿巷社区 3幢201"), DeviceScreens.rows(devices));
        // a list that arrives while a type is chosen is shown under that type
        StubServer.raiseAlarm("869820030000012", null, null);
        // A new presenter on the top fragment reloads the list while tab 1 is still selected; both
        // devices now fall under that type, so two rows are expected.
        new DeviceListPresenter((AlarmRecordListFragment) FragmentUtils.getTopFragment(((FragmentActivity) records).getSupportFragmentManager()))
                .loadDevices(UserSessionManager.getUserId());
        AppTestRunner.await(() -> DeviceScreens.rows(devices).size() == 2);
        assertTrue(DeviceScreens.rows(devices).get(0).startsWith("客厅烟感|"));
        List<String> messages = messagesOf(records, 1, 0);
        // Searching inside the parent of the message list limits the lookup to that page, so it
        // reads the message page's title rather than another topTitle in the activity.
        View page = (View) records.findViewById(R.id.alarmInfoRcv).getParent();
        assertEquals("Alarm messages", ((TextView) page.findViewById(R.id.topTitle)).getText().toString());
        assertEquals(1, messages.size());
        assertEquals("客厅烟感|Smoke concentration|0.35dB/m|Battery|86%", withoutTime(messages.get(0)));
    }

    @Test
    public void eachTypeAndAlarmKindShowsItsValues() {
        // One device raises two alarm kinds with their own values, so it yields more than one
        // message, and three devices carry alarms.
        StubServer.raiseAlarm("869820030000021", null, null);
        StubServer.raiseAlarm("869820030000031", "Leaky_Alarm", "5");
        StubServer.raiseAlarm("869820030000031", "A_Alarm", "0");
        Activity records = DeviceScreens.open(DeviceScreens.home(), R.id.alarm);
        AppTestRunner.await(() -> DeviceScreens.rows(records.findViewById(R.id.deviceRcv)).size() == 3);

        // The set ignores the order in which messages arrive and merges identical rows, so only
        // the distinct contents are compared.
        Set<String> power = new TreeSet<>();
        for (String message : messagesOf(records, 3, 0)) {
            power.add(withoutTime(message));
        }
        assertEquals(new TreeSet<>(Arrays.asList("配电箱|Overcurrent alarm|32.5A,1.2A,0.8A|Circuit|No. 0",
                "配电箱|Leakage current alarm|320mA", "配电箱|Overvoltage alarm|265V,221V,219V|Circuit|No. 2")), power);

        // Goes back before choosing tab 2, because messagesOf starts by tapping the type tabs.
        records.onBackPressed();
        List<String> gas = messagesOf(records, 2, 0);
        assertEquals("厨房燃气|Combustible gas concentration|25%LEL", withoutTime(gas.get(0)));
    }
}

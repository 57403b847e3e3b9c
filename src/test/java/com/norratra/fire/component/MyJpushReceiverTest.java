/*
 * Drives MyJpushReceiver directly with hand-built push intents and checks two effects of each
 * push: the alarm list stored in UserSessionManager's prefs under ALARMING_LIST_BEFORE_QUIT, and a
 * local broadcast on receiver_detector_status_change. An Alarm push for a device must add its IMEI
 * to that list and broadcast action Alarm with the IMEI as target. A later Normal push for the
 * same IMEI must take it out of the list and broadcast again. The main looper is idled after each
 * onReceive so that posted work and broadcast delivery finish before the asserts.
 */
package com.norratra.fire.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.norratra.fire.component.receiver.MyJpushReceiver;
import com.norratra.fire.entity.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.UserSessionManager;

@RunWith(RobolectricTestRunner.class)
public class MyJpushReceiverTest {

    /**
     * Builds the intent shape the receiver reads: the content type names the push kind and EXTRA
     * carries the JSON payload. The intent is never broadcast, so callers pass it to onReceive
     * themselves.
     */
    private static Intent push(String contentType, String extra) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.CONTENT_TYPE", contentType);
        intent.putExtra("cn.jpush.android.MESSAGE", contentType);
        intent.putExtra("cn.jpush.android.EXTRA", extra);
        return intent;
    }

    @Test
    public void alarmThenNormalUpdatesTheAlarmListAndBroadcasts() {
        Context context = RuntimeEnvironment.getApplication();
        List<Intent> received = new ArrayList<>();
        // Local broadcasts are delivered through the main looper, so received only fills after the
        // idle calls below; the size checks count exactly one broadcast per push.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("receiver_detector_status_change"));
        MyJpushReceiver receiver = new MyJpushReceiver();
        String key = Constants.SharedPreference.ALARMING_LIST_BEFORE_QUIT;

        receiver.onReceive(context, push("Alarm",
                "{\"deviceName\":\"861234567890123\",\"time\":\"2026-12-15 10:00:00\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        // The quoted form makes sure the IMEI is stored as a whole JSON string value, not just as
        // part of a longer one.
        assertTrue(UserSessionManager.getPrefs().getString(key).contains("\"861234567890123\""));
        assertEquals(1, received.size());
        assertEquals("Alarm", received.get(0).getStringExtra(Constants.ACTION));
        assertEquals("861234567890123", received.get(0).getStringExtra(Constants.TARGET));

        // A Normal payload names the device under extras rather than deviceName, so this exercises
        // the receiver's separate reading of each kind.
        receiver.onReceive(context, push("Normal", "{\"extras\":\"861234567890123\"}"));
        shadowOf(Looper.getMainLooper()).idle();

        // The IMEI is unquoted here, so any remaining mention of it in the stored list fails the
        // test.
        assertFalse(UserSessionManager.getPrefs().getString(key).contains("861234567890123"));
        assertEquals(2, received.size());
        assertEquals("Normal", received.get(1).getStringExtra(Constants.ACTION));
        assertEquals("861234567890123", received.get(1).getStringExtra(Constants.TARGET));
    }
}

/*
 * Checks that a Device built from JSON is stored in ObjectBox and read back with its fields
 * unchanged.
 */
package com.norratra.fire.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.norratra.fire.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.objectbox.Box;

@RunWith(RobolectricTestRunner.class)
public class AppStoreTest {

    @Test
    public void storeTakesADeviceAndGivesItBack() {
        Box<Device> box = App.getApp(RuntimeEnvironment.getApplication()).getBox(Device.class);
        // The box may hold devices from an earlier run, so it is emptied first and getAll below
        // must return exactly one.
        box.removeAll();
        // Gson fills the fields straight from JSON, so the stored object has the same values the
        // server's JSON would give.
        Device device = new Gson().fromJson("{\"deviceTypeId\":\"BYG\",\"mac\":\"861234567890123\","
                + "\"power\":80,\"bindPlatform\":1}", Device.class);

        // ObjectBox assigns a new id on put when the id is 0, and assigned ids start at 1, hence
        // the id > 0 check.
        long id = box.put(device);

        assertTrue(id > 0);
        List<Device> stored = box.getAll();
        assertEquals(1, stored.size());
        assertEquals("861234567890123", stored.get(0).getMac());
        assertEquals("BYG", stored.get(0).getDeviceTypeId());
        assertEquals(80, stored.get(0).getPower());
        assertEquals(1, stored.get(0).getBindPlatform());
        // Emptied again so later tests on the same store start without this device.
        box.removeAll();
    }
}

/*
 * Holds the device fields sent with an alarm, all as text, so callers parse time, all and line
 * themselves.
 */
package com.norratra.fire.entity;

/**
 * The device part of an alarm message or an "Alarm" push. time has the form
 * "yyyy-MM-dd HH:mm:ss", all holds the device as a JSON string, and line is the circuit number as
 * text.
 */
public class MsgDeviceInfo {
    private String deviceName;
    private String customName;
    private String deviceTypeId;
    private String time;
    private String all;
    /**
     * A circuit number of 2 arrives as "2", so compare it as text or parse it first.
     */
    private String line;

    public String getDeviceName() {
        return deviceName;
    }

    public String getCustomName() {
        return customName;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getTime() {
        return time;
    }

    public String getAll() {
        return all;
    }

    public String getLine() {
        return line;
    }
}

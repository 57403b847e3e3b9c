/*
 * A generic container for three kinds of message; through @SerializedName, Gson maps the JSON keys
 * "ShareMessage", "Alarm" and "DeviceMessage" onto its fields.
 */
package com.norratra.fire.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Inside this class, Device names the third type parameter, not the Device entity class in this
 * package, so deviceMessage may hold any type.
 */
public class MsgTypeInfo<Share, Alarm, Device> {

    @SerializedName("ShareMessage")
    private Share shareMessage;

    @SerializedName("Alarm")
    private Alarm alarm;

    @SerializedName("DeviceMessage")
    private Device deviceMessage;

    public Share getShareMessage() {
        return shareMessage;
    }

    public void setShareMessage(Share shareMessage) {
        this.shareMessage = shareMessage;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

    public Device getDeviceMessage() {
        return deviceMessage;
    }

    public void setDeviceMessage(Device deviceMessage) {
        this.deviceMessage = deviceMessage;
    }
}

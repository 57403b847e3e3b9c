/*
 * Models one bound device both as a stored ObjectBox row and as the server's JSON item, so the
 * same object moves from a response into the local box without conversion. Apart from the key,
 * only customName and power can change after parsing; every other field keeps what the server
 * sent. Readings such as electricity, voltage, temperature and concentration arrive as text, so
 * callers must parse them before doing arithmetic.
 */
package com.norratra.fire.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A bound device, stored in ObjectBox and parsed from the server's JSON. The fields must match
 * the Device_ model: power and bindPlatform are ints, id is the long key, all others are Strings.
 */
@Entity
public class Device {
    /**
     * ObjectBox treats an id of 0 as a new object and assigns the next key on put; a nonzero id
     * makes put overwrite that row.
     */
    @Id
    private long id;
    private String deviceTypeId;
    private String customName;
    private String status;
    /**
     * power is an int in both the JSON and the model, so a missing value parses as 0.
     */
    private int power;
    private String mac;
    private String userId;
    private String deviceId;
    private String productKey;
    private String place;
    private String gmtCreate;
    private String gmtModified;
    private String deviceStatus;
    private String deviceStatusValue;
    private String deviceOpenTime;
    private String gpsLocation;
    private String location;
    private String concentration;
    private int bindPlatform;
    private String electricity;
    private String voltage;
    private String temperature;
    private String electricLeakage;
    private String communityCode;
    private String communityAddress;

    public long getId() {
        return id;
    }

    /**
     * Setting the id before put decides which stored row is replaced, for example by reusing the
     * id of the copy already in the box.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getCustomName() {
        return customName;
    }

    /**
     * Changing the name here alters only this object; the change reaches the box only when the
     * object is put again.
     */
    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public String getStatus() {
        return status;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getMac() {
        return mac;
    }

    public String getUserId() {
        return userId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getProductKey() {
        return productKey;
    }

    public String getPlace() {
        return place;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public String getDeviceStatusValue() {
        return deviceStatusValue;
    }

    public String getDeviceOpenTime() {
        return deviceOpenTime;
    }

    public String getGpsLocation() {
        return gpsLocation;
    }

    public String getLocation() {
        return location;
    }

    public String getConcentration() {
        return concentration;
    }

    public int getBindPlatform() {
        return bindPlatform;
    }

    public String getElectricity() {
        return electricity;
    }

    public String getVoltage() {
        return voltage;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getElectricLeakage() {
        return electricLeakage;
    }

    public String getCommunityCode() {
        return communityCode;
    }

    public String getCommunityAddress() {
        return communityAddress;
    }
}

/*
 * Models a device type both as an ObjectBox row and as a server JSON item, carrying its images,
 * descriptions in two languages and its communication type. Equality and hashing follow only
 * deviceTypeId, so lists and sets of types can be compared or de-duplicated against freshly
 * downloaded ones. All fields except dtId are read-only after parsing.
 */
package com.norratra.fire.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.util.Objects;

/**
 * A device type, stored in ObjectBox and parsed from the server's JSON. dtId is the ObjectBox key;
 * id is the server's own id, an ordinary String column. Two types are equal when their
 * deviceTypeId is equal, so a fresh server item matches its stored copy whatever its dtId.
 */
@Entity
public class DeviceType {
    /**
     * A dtId of 0 makes ObjectBox insert a new row on put; copy the stored dtId onto a fresh item
     * to overwrite the stored row instead.
     */
    @Id
    private long dtId;
    private String deviceTypeId;
    private String deviceImg;
    private String id;
    private String productTypeId;
    private String status;
    private String gmtCreate;
    private String gmtModified;
    private String deviceDesc;
    private String deviceDescEn;
    private String communicationType;
    private String binDeviceImg;
    private String addDeviceImg;

    public long getDtId() {
        return dtId;
    }

    public void setDtId(long dtId) {
        this.dtId = dtId;
    }

    public String getDeviceTypeId() {
        return deviceTypeId;
    }

    public String getDeviceImg() {
        return deviceImg;
    }

    public String getId() {
        return id;
    }

    public String getProductTypeId() {
        return productTypeId;
    }

    public String getStatus() {
        return status;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public String getGmtModified() {
        return gmtModified;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public String getDeviceDescEn() {
        return deviceDescEn;
    }

    public String getCommunicationType() {
        return communicationType;
    }

    public String getBinDeviceImg() {
        return binDeviceImg;
    }

    public String getAddDeviceImg() {
        return addDeviceImg;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Using getClass rather than instanceof keeps equals symmetric, so a subclass instance
        // never equals a plain DeviceType.
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(deviceTypeId, ((DeviceType) o).deviceTypeId);
    }

    @Override
    public int hashCode() {
        // Hashes the same single field that equals compares, so equal types share a bucket. Two
        // types whose deviceTypeId is null count as equal, and both hash to 0.
        return Objects.hashCode(deviceTypeId);
    }
}

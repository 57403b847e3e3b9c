/*
 * Holds the ObjectBox metadata for the Device entity: entity ID 2, the database and entity name
 * "Device", a cursor factory, an ID getter and 25 Property constants, one per stored field from id
 * through communityAddress. Once MyObjectBox registers __INSTANCE, the EntityInfo overrides hand
 * these constants to the store. Callers use the constants to name fields in queries. Each
 * constant's ordinal and property ID must stay in step with the Device block in MyObjectBox's
 * model, which declares IDs 1 to 25 in the same order.
 */
package com.norratra.fire.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "Device". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Device_ implements EntityInfo<Device> {



    public final static String __DB_NAME = "Device";

    /**
     * This matches the id(2, ...) given to "Device" in MyObjectBox; DeviceType takes 1 and
     * LoginAccount takes 3.
     */
    public final static int __ENTITY_ID = 2;

    public final static String __ENTITY_NAME = "Device";

    public final static Class<Device> __ENTITY_CLASS = Device.class;

    public final static CursorFactory<Device> __CURSOR_FACTORY = new DeviceCursor.Factory();

    static final DeviceIdGetter __ID_GETTER = new DeviceIdGetter();

    /**
     * This must be initialized before the Property constants below. Each of them is passed
     * __INSTANCE, and Java runs static field initializers from top to bottom.
     */
    public final static Device_ __INSTANCE = new Device_();

    /**
     * The long id is the key property, marked by the trailing true; it has ordinal 0 and property
     * ID 1.
     */
    public final static Property<Device> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static Property<Device> deviceTypeId = new Property<>(__INSTANCE, 1, 2, String.class, "deviceTypeId");

    public final static Property<Device> customName = new Property<>(__INSTANCE, 2, 3, String.class, "customName");

    public final static Property<Device> status = new Property<>(__INSTANCE, 3, 4, String.class, "status");

    /**
     * power and bindPlatform are the only int fields. Every other non-key field is a String, so
     * fields such as voltage, temperature and concentration are stored as strings.
     */
    public final static Property<Device> power = new Property<>(__INSTANCE, 4, 5, int.class, "power");

    public final static Property<Device> mac = new Property<>(__INSTANCE, 5, 6, String.class, "mac");

    public final static Property<Device> userId = new Property<>(__INSTANCE, 6, 7, String.class, "userId");

    public final static Property<Device> deviceId = new Property<>(__INSTANCE, 7, 8, String.class, "deviceId");

    public final static Property<Device> productKey = new Property<>(__INSTANCE, 8, 9, String.class, "productKey");

    public final static Property<Device> place = new Property<>(__INSTANCE, 9, 10, String.class, "place");

    public final static Property<Device> gmtCreate = new Property<>(__INSTANCE, 10, 11, String.class, "gmtCreate");

    public final static Property<Device> gmtModified = new Property<>(__INSTANCE, 11, 12, String.class, "gmtModified");

    public final static Property<Device> deviceStatus = new Property<>(__INSTANCE, 12, 13, String.class, "deviceStatus");

    public final static Property<Device> deviceStatusValue = new Property<>(__INSTANCE, 13, 14, String.class, "deviceStatusValue");

    public final static Property<Device> deviceOpenTime = new Property<>(__INSTANCE, 14, 15, String.class, "deviceOpenTime");

    public final static Property<Device> gpsLocation = new Property<>(__INSTANCE, 15, 16, String.class, "gpsLocation");

    public final static Property<Device> location = new Property<>(__INSTANCE, 16, 17, String.class, "location");

    public final static Property<Device> concentration = new Property<>(__INSTANCE, 17, 18, String.class, "concentration");

    public final static Property<Device> bindPlatform = new Property<>(__INSTANCE, 18, 19, int.class, "bindPlatform");

    public final static Property<Device> electricity = new Property<>(__INSTANCE, 19, 20, String.class, "electricity");

    public final static Property<Device> voltage = new Property<>(__INSTANCE, 20, 21, String.class, "voltage");

    public final static Property<Device> temperature = new Property<>(__INSTANCE, 21, 22, String.class, "temperature");

    public final static Property<Device> electricLeakage = new Property<>(__INSTANCE, 22, 23, String.class, "electricLeakage");

    public final static Property<Device> communityCode = new Property<>(__INSTANCE, 23, 24, String.class, "communityCode");

    public final static Property<Device> communityAddress = new Property<>(__INSTANCE, 24, 25, String.class, "communityAddress");

    /**
     * Ordinals run from 0 to 24 in this array's order, one less than each property ID; for
     * example, communityAddress is ordinal 24 with ID 25.
     */
    @SuppressWarnings("unchecked")
    public final static Property<Device>[] __ALL_PROPERTIES = new Property[]{
            id,
            deviceTypeId,
            customName,
            status,
            power,
            mac,
            userId,
            deviceId,
            productKey,
            place,
            gmtCreate,
            gmtModified,
            deviceStatus,
            deviceStatusValue,
            deviceOpenTime,
            gpsLocation,
            location,
            concentration,
            bindPlatform,
            electricity,
            voltage,
            temperature,
            electricLeakage,
            communityCode,
            communityAddress
    };

    public final static Property<Device> __ID_PROPERTY = id;

    @Override
    public Class<Device> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public String getEntityName() {
        return __ENTITY_NAME;
    }

    @Override
    public String getDbName() {
        return __DB_NAME;
    }

    @Override
    public Property<Device>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<Device> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Device> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Device> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns the object's getId() value, the same long field the id Property describes.
     */
    static final class DeviceIdGetter implements IdGetter<Device> {
        @Override
        public long getId(Device object) {
            return object.getId();
        }
    }

}

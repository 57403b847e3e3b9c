package com.norratra.fire.entity;

import unnamed.adc;
import unnamed.adh;
import unnamed.adm;
import unnamed.adn;

/**
 * Properties for entity "Device". Can be used for QueryBuilder and for referencing DB names.
 */
public final class Device_ implements adc<Device> {



    public final static String __DB_NAME = "Device";

    /**
     * Must equal the ID given to "Device" in MyObjectBox.getModel(), where it is also 2.
     */
    public final static int __ENTITY_ID = 2;

    public final static String __ENTITY_NAME = "Device";

    public final static Class<Device> __ENTITY_CLASS = Device.class;

    public final static adm<Device> __CURSOR_FACTORY = new DeviceCursor.Factory();

    static final DeviceIdGetter __ID_GETTER = new DeviceIdGetter();

    /**
     * This must be assigned before the property fields that receive it, or they would get null,
     * since static fields initialize in textual order.
     */
    public final static Device_ __INSTANCE = new Device_();

    /**
     * Indexes 0..24 and IDs 1..25 follow declaration order, and the IDs match the model in
     * MyObjectBox. Only this property is declared as the id column, and it is a long.
     */
    public final static adh<Device> id = new adh<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    public final static adh<Device> deviceTypeId = new adh<>(__INSTANCE, 1, 2, String.class, "deviceTypeId");

    public final static adh<Device> customName = new adh<>(__INSTANCE, 2, 3, String.class, "customName");

    public final static adh<Device> status = new adh<>(__INSTANCE, 3, 4, String.class, "status");

    /**
     * power and bindPlatform are the only int columns. Every other non-id column is a String,
     * including readings such as voltage and temperature.
     */
    public final static adh<Device> power = new adh<>(__INSTANCE, 4, 5, int.class, "power");

    public final static adh<Device> mac = new adh<>(__INSTANCE, 5, 6, String.class, "mac");

    public final static adh<Device> userId = new adh<>(__INSTANCE, 6, 7, String.class, "userId");

    public final static adh<Device> deviceId = new adh<>(__INSTANCE, 7, 8, String.class, "deviceId");

    public final static adh<Device> productKey = new adh<>(__INSTANCE, 8, 9, String.class, "productKey");

    public final static adh<Device> place = new adh<>(__INSTANCE, 9, 10, String.class, "place");

    public final static adh<Device> gmtCreate = new adh<>(__INSTANCE, 10, 11, String.class, "gmtCreate");

    public final static adh<Device> gmtModified = new adh<>(__INSTANCE, 11, 12, String.class, "gmtModified");

    public final static adh<Device> deviceStatus = new adh<>(__INSTANCE, 12, 13, String.class, "deviceStatus");

    public final static adh<Device> deviceStatusValue = new adh<>(__INSTANCE, 13, 14, String.class, "deviceStatusValue");

    public final static adh<Device> deviceOpenTime = new adh<>(__INSTANCE, 14, 15, String.class, "deviceOpenTime");

    public final static adh<Device> gpsLocation = new adh<>(__INSTANCE, 15, 16, String.class, "gpsLocation");

    public final static adh<Device> location = new adh<>(__INSTANCE, 16, 17, String.class, "location");

    public final static adh<Device> concentration = new adh<>(__INSTANCE, 17, 18, String.class, "concentration");

    public final static adh<Device> bindPlatform = new adh<>(__INSTANCE, 18, 19, int.class, "bindPlatform");

    public final static adh<Device> electricity = new adh<>(__INSTANCE, 19, 20, String.class, "electricity");

    public final static adh<Device> voltage = new adh<>(__INSTANCE, 20, 21, String.class, "voltage");

    public final static adh<Device> temperature = new adh<>(__INSTANCE, 21, 22, String.class, "temperature");

    public final static adh<Device> electricLeakage = new adh<>(__INSTANCE, 22, 23, String.class, "electricLeakage");

    public final static adh<Device> communityCode = new adh<>(__INSTANCE, 23, 24, String.class, "communityCode");

    public final static adh<Device> communityAddress = new adh<>(__INSTANCE, 24, 25, String.class, "communityAddress");

    /**
     * Entries must stay in index order 0..24. A new property also needs a matching line in
     * MyObjectBox.getModel().
     */
    @SuppressWarnings("unchecked")
    public final static adh<Device>[] __ALL_PROPERTIES = new adh[]{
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

    public final static adh<Device> __ID_PROPERTY = id;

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
    public adh<Device>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public adh<Device> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public adn<Device> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public adm<Device> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * Returns the long id column declared first above.
     */
    static final class DeviceIdGetter implements adn<Device> {
        @Override
        public long getId(Device object) {
            return object.getId();
        }
    }

}

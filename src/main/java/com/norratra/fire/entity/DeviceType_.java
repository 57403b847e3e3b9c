/*
 * Describes the DeviceType entity to ObjectBox. Static constants hold its names, entity ID 1, a
 * cursor factory, an ID getter and one Property per stored field, and the EntityInfo methods
 * simply return those constants. MyObjectBox registers __INSTANCE with the store builder, and
 * callers can use the property constants to name fields in queries. Each property's ID here has to
 * line up with the ID that the DeviceType block in MyObjectBox gives the same field.
 */
package com.norratra.fire.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "DeviceType". Can be used for QueryBuilder and for referencing DB names.
 */
public final class DeviceType_ implements EntityInfo<DeviceType> {



    public final static String __DB_NAME = "DeviceType";

    public final static int __ENTITY_ID = 1;

    public final static String __ENTITY_NAME = "DeviceType";

    public final static Class<DeviceType> __ENTITY_CLASS = DeviceType.class;

    public final static CursorFactory<DeviceType> __CURSOR_FACTORY = new DeviceTypeCursor.Factory();

    static final DeviceTypeIdGetter __ID_GETTER = new DeviceTypeIdGetter();

    /**
     * This has to stay above the Property constants. Java runs static initializers in textual
     * order, so a Property created above this line would receive a null entity reference.
     */
    public final static DeviceType_ __INSTANCE = new DeviceType_();

    /**
     * The key is dtId, not the String field named id. The extra true argument marks it as the ID
     * property, and both __ID_PROPERTY and the ID getter point at it. The two numbers are the
     * ordinal (0) and the property ID (1), and MyObjectBox gives dtId the same ID.
     */
    public final static Property<DeviceType> dtId = new Property<>(__INSTANCE, 0, 1, long.class, "dtId", true, "dtId");

    public final static Property<DeviceType> deviceTypeId = new Property<>(__INSTANCE, 1, 2, String.class, "deviceTypeId");

    public final static Property<DeviceType> deviceImg = new Property<>(__INSTANCE, 2, 3, String.class, "deviceImg");

    public final static Property<DeviceType> id = new Property<>(__INSTANCE, 3, 4, String.class, "id");

    public final static Property<DeviceType> productTypeId = new Property<>(__INSTANCE, 4, 5, String.class, "productTypeId");

    public final static Property<DeviceType> status = new Property<>(__INSTANCE, 5, 6, String.class, "status");

    public final static Property<DeviceType> gmtCreate = new Property<>(__INSTANCE, 6, 7, String.class, "gmtCreate");

    public final static Property<DeviceType> gmtModified = new Property<>(__INSTANCE, 7, 8, String.class, "gmtModified");

    public final static Property<DeviceType> deviceDesc = new Property<>(__INSTANCE, 8, 9, String.class, "deviceDesc");

    public final static Property<DeviceType> deviceDescEn = new Property<>(__INSTANCE, 9, 10, String.class, "deviceDescEn");

    public final static Property<DeviceType> communicationType = new Property<>(__INSTANCE, 10, 11, String.class, "communicationType");

    public final static Property<DeviceType> binDeviceImg = new Property<>(__INSTANCE, 11, 12, String.class, "binDeviceImg");

    public final static Property<DeviceType> addDeviceImg = new Property<>(__INSTANCE, 12, 13, String.class, "addDeviceImg");

    /**
     * The array order follows the ordinals 0 to 12 passed to each Property constructor.
     */
    @SuppressWarnings("unchecked")
    public final static Property<DeviceType>[] __ALL_PROPERTIES = new Property[]{
            dtId,
            deviceTypeId,
            deviceImg,
            id,
            productTypeId,
            status,
            gmtCreate,
            gmtModified,
            deviceDesc,
            deviceDescEn,
            communicationType,
            binDeviceImg,
            addDeviceImg
    };

    public final static Property<DeviceType> __ID_PROPERTY = dtId;

    @Override
    public Class<DeviceType> getEntityClass() {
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
    public Property<DeviceType>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<DeviceType> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<DeviceType> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<DeviceType> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    /**
     * This reads the long key through getDtId, so the String id field plays no part in identifying
     * a stored DeviceType.
     */
    static final class DeviceTypeIdGetter implements IdGetter<DeviceType> {
        @Override
        public long getId(DeviceType object) {
            return object.getDtId();
        }
    }

}

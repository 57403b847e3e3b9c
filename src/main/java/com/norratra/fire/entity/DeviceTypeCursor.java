/*
 * Writes DeviceType entities into an ObjectBox store. put sends the twelve string properties in
 * three batches of four, and each null one goes with property id 0 so it is skipped. The last
 * batch carries the entity's dtId and finishes the record, and the id the store returns goes back
 * into dtId. Factory lets the store create a cursor per transaction handle.
 */
package com.norratra.fire.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.internal.CursorFactory;

/**
 * CRUD for entity DeviceType.
 */
public final class DeviceTypeCursor extends Cursor<DeviceType> {
  /**
   * Supplies getId from the generated DeviceType_ metadata.
   */
  private final static DeviceType_.DeviceTypeIdGetter ID_GETTER = DeviceType_.__ID_GETTER;

  private final static int __ID_deviceTypeId = DeviceType_.deviceTypeId.id;
  private final static int __ID_deviceImg = DeviceType_.deviceImg.id;
  /**
   * The string id is stored as an ordinary property; the store's key for a DeviceType is dtId, as
   * put shows.
   */
  private final static int __ID_id = DeviceType_.id.id;
  private final static int __ID_productTypeId = DeviceType_.productTypeId.id;
  private final static int __ID_status = DeviceType_.status.id;
  private final static int __ID_gmtCreate = DeviceType_.gmtCreate.id;
  private final static int __ID_gmtModified = DeviceType_.gmtModified.id;
  private final static int __ID_deviceDesc = DeviceType_.deviceDesc.id;
  private final static int __ID_deviceDescEn = DeviceType_.deviceDescEn.id;
  private final static int __ID_communicationType = DeviceType_.communicationType.id;
  private final static int __ID_binDeviceImg = DeviceType_.binDeviceImg.id;
  private final static int __ID_addDeviceImg = DeviceType_.addDeviceImg.id;

  static final class Factory implements CursorFactory<DeviceType> {
    @Override
    public Cursor<DeviceType> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new DeviceTypeCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  public DeviceTypeCursor(Transaction tx, long cursor, BoxStore boxStore) {
    super(tx, cursor, DeviceType_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(DeviceType entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(DeviceType entity) {
    String deviceTypeId = entity.getDeviceTypeId();
    int __id1 = deviceTypeId != null ? __ID_deviceTypeId : 0;
    String deviceImg = entity.getDeviceImg();
    int __id2 = deviceImg != null ? __ID_deviceImg : 0;
    String id = entity.getId();
    int __id3 = id != null ? __ID_id : 0;
    String productTypeId = entity.getProductTypeId();
    int __id4 = productTypeId != null ? __ID_productTypeId : 0;
    // Flag 1 opens a new record, and key 0 leaves the id to the last batch.
    collect400000(cursor, 0, 1,
            __id1, deviceTypeId, __id2, deviceImg, __id3, id, __id4, productTypeId);

    String status = entity.getStatus();
    int __id5 = status != null ? __ID_status : 0;
    String gmtCreate = entity.getGmtCreate();
    int __id6 = gmtCreate != null ? __ID_gmtCreate : 0;
    String gmtModified = entity.getGmtModified();
    int __id7 = gmtModified != null ? __ID_gmtModified : 0;
    String deviceDesc = entity.getDeviceDesc();
    int __id8 = deviceDesc != null ? __ID_deviceDesc : 0;
    // A middle batch with flag 0 adds four more properties to the open record.
    collect400000(cursor, 0, 0,
            __id5, status, __id6, gmtCreate, __id7, gmtModified, __id8, deviceDesc);

    String deviceDescEn = entity.getDeviceDescEn();
    int __id9 = deviceDescEn != null ? __ID_deviceDescEn : 0;
    String communicationType = entity.getCommunicationType();
    int __id10 = communicationType != null ? __ID_communicationType : 0;
    String binDeviceImg = entity.getBinDeviceImg();
    int __id11 = binDeviceImg != null ? __ID_binDeviceImg : 0;
    String addDeviceImg = entity.getAddDeviceImg();
    int __id12 = addDeviceImg != null ? __ID_addDeviceImg : 0;
    // Flag 2 completes the record under dtId: 0 asks the store for a new id, and any other value
    // writes over that record.
    long __assignedId = collect400000(cursor, entity.getDtId(), 2,
            __id9, deviceDescEn, __id10, communicationType, __id11, binDeviceImg, __id12, addDeviceImg);
    // Storing the returned id in dtId makes a repeated put of the same object update its record
    // instead of adding another.
    entity.setDtId(__assignedId);
    return __assignedId;
  }
}

/*
 * Writes Device entities into an ObjectBox store and reads their ids. The store gets instances
 * through Factory, one per transaction cursor handle. put reads every property, pairs each
 * non-null string with its property id and passes them to the native collect calls in batches. The
 * last call adds the remaining strings, the power and bindPlatform values and the entity id, and
 * returns the id the store used, which put writes back to the entity. Property ids are read once
 * from the generated Device_ metadata when the class loads.
 */
package com.norratra.fire.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.internal.CursorFactory;

/**
 * CRUD for entity Device.
 */
public final class DeviceCursor extends Cursor<Device> {
  /**
   * Reads the entity's id for getId.
   */
  private final static Device_.DeviceIdGetter ID_GETTER = Device_.__ID_GETTER;

  /**
   * Each constant is the numeric id of one property in the Device_ model; put sends these ids so
   * the store knows which property each value belongs to.
   */
  private final static int __ID_deviceTypeId = Device_.deviceTypeId.id;
  private final static int __ID_customName = Device_.customName.id;
  private final static int __ID_status = Device_.status.id;
  private final static int __ID_mac = Device_.mac.id;
  private final static int __ID_userId = Device_.userId.id;
  private final static int __ID_deviceId = Device_.deviceId.id;
  private final static int __ID_productKey = Device_.productKey.id;
  private final static int __ID_place = Device_.place.id;
  private final static int __ID_gmtCreate = Device_.gmtCreate.id;
  private final static int __ID_gmtModified = Device_.gmtModified.id;
  private final static int __ID_deviceStatus = Device_.deviceStatus.id;
  private final static int __ID_deviceStatusValue = Device_.deviceStatusValue.id;
  private final static int __ID_deviceOpenTime = Device_.deviceOpenTime.id;
  private final static int __ID_gpsLocation = Device_.gpsLocation.id;
  private final static int __ID_location = Device_.location.id;
  private final static int __ID_concentration = Device_.concentration.id;
  private final static int __ID_bindPlatform = Device_.bindPlatform.id;
  private final static int __ID_electricity = Device_.electricity.id;
  private final static int __ID_voltage = Device_.voltage.id;
  private final static int __ID_temperature = Device_.temperature.id;
  private final static int __ID_electricLeakage = Device_.electricLeakage.id;
  private final static int __ID_communityCode = Device_.communityCode.id;
  private final static int __ID_communityAddress = Device_.communityAddress.id;
  private final static int __ID_power = Device_.power.id;

  /**
   * Lets the store create a DeviceCursor for a native cursor handle inside a transaction.
   */
  static final class Factory implements CursorFactory<Device> {
    @Override
    public Cursor<Device> createCursor(Transaction tx, long cursorHandle, BoxStore boxStoreForEntities) {
      return new DeviceCursor(tx, cursorHandle, boxStoreForEntities);
    }
  }

  public DeviceCursor(Transaction tx, long cursor, BoxStore boxStore) {
    // Binds the cursor to the Device_ entity info so the base class knows which entity type it
    // handles.
    super(tx, cursor, Device_.__INSTANCE, boxStore);
  }

  @Override
  public final long getId(Device entity) {
    return ID_GETTER.getId(entity);
  }

  @Override
  public final long put(Device entity) {
    String deviceTypeId = entity.getDeviceTypeId();
    // A null string is sent with property id 0, which tells the store to skip that property, so
    // null fields are not written.
    int __id1 = deviceTypeId != null ? __ID_deviceTypeId : 0;
    String customName = entity.getCustomName();
    int __id2 = customName != null ? __ID_customName : 0;
    String status = entity.getStatus();
    int __id3 = status != null ? __ID_status : 0;
    String mac = entity.getMac();
    int __id4 = mac != null ? __ID_mac : 0;
    // Flag 1 opens a new record, and key 0 leaves the id to the last call; each of these calls
    // carries four id and value pairs.
    collect400000(cursor, 0, 1,
            __id1, deviceTypeId, __id2, customName, __id3, status, __id4, mac);

    String userId = entity.getUserId();
    int __id5 = userId != null ? __ID_userId : 0;
    String deviceId = entity.getDeviceId();
    int __id6 = deviceId != null ? __ID_deviceId : 0;
    String productKey = entity.getProductKey();
    int __id7 = productKey != null ? __ID_productKey : 0;
    String place = entity.getPlace();
    int __id8 = place != null ? __ID_place : 0;
    // Flag 0 marks a middle batch that adds properties to the record opened above.
    collect400000(cursor, 0, 0,
            __id5, userId, __id6, deviceId, __id7, productKey, __id8, place);

    String gmtCreate = entity.getGmtCreate();
    int __id9 = gmtCreate != null ? __ID_gmtCreate : 0;
    String gmtModified = entity.getGmtModified();
    int __id10 = gmtModified != null ? __ID_gmtModified : 0;
    String deviceStatus = entity.getDeviceStatus();
    int __id11 = deviceStatus != null ? __ID_deviceStatus : 0;
    String deviceStatusValue = entity.getDeviceStatusValue();
    int __id12 = deviceStatusValue != null ? __ID_deviceStatusValue : 0;
    collect400000(cursor, 0, 0,
            __id9, gmtCreate, __id10, gmtModified, __id11, deviceStatus, __id12, deviceStatusValue);

    String deviceOpenTime = entity.getDeviceOpenTime();
    int __id13 = deviceOpenTime != null ? __ID_deviceOpenTime : 0;
    String gpsLocation = entity.getGpsLocation();
    int __id14 = gpsLocation != null ? __ID_gpsLocation : 0;
    String location = entity.getLocation();
    int __id15 = location != null ? __ID_location : 0;
    String concentration = entity.getConcentration();
    int __id16 = concentration != null ? __ID_concentration : 0;
    collect400000(cursor, 0, 0,
            __id13, deviceOpenTime, __id14, gpsLocation, __id15, location, __id16, concentration);

    String electricity = entity.getElectricity();
    int __id17 = electricity != null ? __ID_electricity : 0;
    String voltage = entity.getVoltage();
    int __id18 = voltage != null ? __ID_voltage : 0;
    String temperature = entity.getTemperature();
    int __id19 = temperature != null ? __ID_temperature : 0;
    String electricLeakage = entity.getElectricLeakage();
    int __id20 = electricLeakage != null ? __ID_electricLeakage : 0;
    collect400000(cursor, 0, 0,
            __id17, electricity, __id18, voltage, __id19, temperature, __id20, electricLeakage);

    String communityCode = entity.getCommunityCode();
    int __id21 = communityCode != null ? __ID_communityCode : 0;
    String communityAddress = entity.getCommunityAddress();
    int __id22 = communityAddress != null ? __ID_communityAddress : 0;
    // Flag 2 completes the record, and the entity's id decides the key: 0 asks the store to assign
    // a new id, and any other value writes over the record with that id. Power and bindPlatform
    // are always sent with their ids, with no null check. Slots with id 0 are unused.
    long __assignedId = collect313311(cursor, entity.getId(), 2,
            __id21, communityCode, __id22, communityAddress, 0, null, 0, null,
            __ID_power, entity.getPower(), __ID_bindPlatform, entity.getBindPlatform(), 0, 0L,
            0, 0, 0, 0, 0, 0,
            0, 0.0F, 0, 0.0);
    // Writing the id back means a new entity, put with id 0 and given id 5, is updated rather than
    // inserted when it is put again.
    entity.setId(__assignedId);
    return __assignedId;
  }
}

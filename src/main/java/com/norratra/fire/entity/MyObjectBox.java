package com.norratra.fire.entity;

import unnamed.adb;
import unnamed.adf;

public class MyObjectBox {

    /**
     * Registers the property class of each of the three entities described by the model bytes.
     */
    public static adb builder() {
        adb builder = new adb(getModel());
        builder.a(Device_.__INSTANCE);
        builder.a(DeviceType_.__INSTANCE);
        builder.a(LoginAccount_.__INSTANCE);
        return builder;
    }

    /**
     * Every ID here must agree with the generated classes. Entity IDs 2, 1 and 3 match __ENTITY_ID
     * in Device_, DeviceType_ and LoginAccount_. Each property ID matches the second index passed
     * for that property.
     */
    private static byte[] getModel() {
        adf modelBuilder = new adf();
        // Repeats the pair given to LoginAccount below, which has the highest entity ID in this
        // model.
        modelBuilder.a(3, 234577874843265584L);
        modelBuilder.b(0, 0L);
        modelBuilder.c(0, 0L);

        adf.a entityBuilder = modelBuilder.a("Device");
        // The b(...) pair repeats that of the last property, communityAddress with ID 25.
        entityBuilder.a(2, 1781076703920566030L).b(25, 720247681292116378L);
        entityBuilder.a(1);
        // Type code 6 is used for the long id columns, 9 for String and 5 for int, matching the
        // Java types in Device_.
        entityBuilder.a("id", 6).a(1, 5724223214554012604L).a(5);
        entityBuilder.a("deviceTypeId", 9).a(2, 1634922250496273577L);
        entityBuilder.a("customName", 9).a(3, 1066603596999661735L);
        entityBuilder.a("status", 9).a(4, 5267193364073476627L);
        entityBuilder.a("power", 5).a(5, 4180591677567306549L).a(4);
        entityBuilder.a("mac", 9).a(6, 3156446100688897166L);
        entityBuilder.a("userId", 9).a(7, 2242912243409231948L);
        entityBuilder.a("deviceId", 9).a(8, 5799594053738336152L);
        entityBuilder.a("productKey", 9).a(9, 949957473290384290L);
        entityBuilder.a("place", 9).a(10, 846805505356299430L);
        entityBuilder.a("gmtCreate", 9).a(11, 3327863483935730226L);
        entityBuilder.a("gmtModified", 9).a(12, 6391399418782837685L);
        entityBuilder.a("deviceStatus", 9).a(13, 755133255200271319L);
        entityBuilder.a("deviceStatusValue", 9).a(14, 6600362391783626466L);
        entityBuilder.a("deviceOpenTime", 9).a(15, 6207811423664020483L);
        entityBuilder.a("gpsLocation", 9).a(16, 4809773135309934944L);
        entityBuilder.a("location", 9).a(17, 5068438896112492695L);
        entityBuilder.a("concentration", 9).a(18, 2989475713936083339L);
        entityBuilder.a("bindPlatform", 5).a(19, 3109096694093702850L).a(4);
        entityBuilder.a("electricity", 9).a(20, 2017912106875460449L);
        entityBuilder.a("voltage", 9).a(21, 8620796962881659072L);
        entityBuilder.a("temperature", 9).a(22, 8719234539643771805L);
        entityBuilder.a("electricLeakage", 9).a(23, 7173866363229213410L);
        entityBuilder.a("communityCode", 9).a(24, 6983240140678274989L);
        entityBuilder.a("communityAddress", 9).a(25, 720247681292116378L);
        entityBuilder.b();

        entityBuilder = modelBuilder.a("DeviceType");
        // The b(...) pair again repeats the last property, addDeviceImg with ID 13.
        entityBuilder.a(1, 6323542452690569783L).b(13, 118198520146917861L);
        entityBuilder.a(1);
        entityBuilder.a("dtId", 6).a(1, 9046988039465999732L).a(5);
        entityBuilder.a("deviceTypeId", 9).a(2, 3553678374279240103L);
        entityBuilder.a("deviceImg", 9).a(3, 1700251880957012386L);
        entityBuilder.a("id", 9).a(4, 31164789272320144L);
        entityBuilder.a("productTypeId", 9).a(5, 1291606852844947103L);
        entityBuilder.a("status", 9).a(6, 281399628435581855L);
        entityBuilder.a("gmtCreate", 9).a(7, 3072130018498456889L);
        entityBuilder.a("gmtModified", 9).a(8, 1834463644788837705L);
        entityBuilder.a("deviceDesc", 9).a(9, 3907467980895952154L);
        entityBuilder.a("deviceDescEn", 9).a(10, 9222598807500740313L);
        entityBuilder.a("communicationType", 9).a(11, 983752633735230146L);
        entityBuilder.a("binDeviceImg", 9).a(12, 4839328692844501951L);
        entityBuilder.a("addDeviceImg", 9).a(13, 118198520146917861L);
        entityBuilder.b();

        entityBuilder = modelBuilder.a("LoginAccount");
        entityBuilder.a(3, 234577874843265584L).b(2, 8140393227613566657L);
        entityBuilder.a(1);
        entityBuilder.a("id", 6).a(1, 1940579648215347844L).a(5);
        entityBuilder.a("mobilePhoneNumber", 9).a(2, 8140393227613566657L);
        entityBuilder.b();

        return modelBuilder.a();
    }
}

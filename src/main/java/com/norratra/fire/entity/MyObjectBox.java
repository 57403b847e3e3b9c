/*
 * Builds the ObjectBox store configuration for three entities. builder() encodes a model through
 * getModel and then registers Device_, DeviceType_ and LoginAccount_ on the resulting
 * BoxStoreBuilder. getModel describes each entity as an ID and UID pair followed by its
 * properties, and these numbers must agree with the __ENTITY_ID values and Property IDs in the
 * matching underscore classes. Calls on the ModelBuilder run in a fixed order: first the last-ID
 * settings, then one block per entity ending in entityDone, and finally build.
 */
package com.norratra.fire.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

public class MyObjectBox {

    /**
     * Each call creates a new builder from a freshly built model.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(Device_.__INSTANCE);
        builder.entity(DeviceType_.__INSTANCE);
        builder.entity(LoginAccount_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The highest entity ID in use is 3, paired with LoginAccount's UID below. The index and
        // relation counters stay at 0, because no block below declares an index or a relation.
        modelBuilder.lastEntityId(3, 234577874843265584L);
        modelBuilder.lastIndexId(0, 0L);
        modelBuilder.lastRelationId(0, 0L);

        // Entity ID 2 and property IDs 1 to 25 here are the same numbers Device_ uses for
        // __ENTITY_ID and its Property constants, so keep both files in step when a field is added
        // or renumbered.
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("Device");
        // The lastPropertyId(...) pair repeats that of the last property, communityAddress with ID 25.
        entityBuilder.id(2, 1781076703920566030L).lastPropertyId(25, 720247681292116378L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 5724223214554012604L).flags(1);
        entityBuilder.property("deviceTypeId", 9).id(2, 1634922250496273577L);
        entityBuilder.property("customName", 9).id(3, 1066603596999661735L);
        entityBuilder.property("status", 9).id(4, 5267193364073476627L);
        entityBuilder.property("power", 5).id(5, 4180591677567306549L).flags(4);
        entityBuilder.property("mac", 9).id(6, 3156446100688897166L);
        entityBuilder.property("userId", 9).id(7, 2242912243409231948L);
        entityBuilder.property("deviceId", 9).id(8, 5799594053738336152L);
        entityBuilder.property("productKey", 9).id(9, 949957473290384290L);
        entityBuilder.property("place", 9).id(10, 846805505356299430L);
        entityBuilder.property("gmtCreate", 9).id(11, 3327863483935730226L);
        entityBuilder.property("gmtModified", 9).id(12, 6391399418782837685L);
        entityBuilder.property("deviceStatus", 9).id(13, 755133255200271319L);
        entityBuilder.property("deviceStatusValue", 9).id(14, 6600362391783626466L);
        entityBuilder.property("deviceOpenTime", 9).id(15, 6207811423664020483L);
        entityBuilder.property("gpsLocation", 9).id(16, 4809773135309934944L);
        entityBuilder.property("location", 9).id(17, 5068438896112492695L);
        entityBuilder.property("concentration", 9).id(18, 2989475713936083339L);
        entityBuilder.property("bindPlatform", 5).id(19, 3109096694093702850L).flags(4);
        entityBuilder.property("electricity", 9).id(20, 2017912106875460449L);
        entityBuilder.property("voltage", 9).id(21, 8620796962881659072L);
        entityBuilder.property("temperature", 9).id(22, 8719234539643771805L);
        entityBuilder.property("electricLeakage", 9).id(23, 7173866363229213410L);
        entityBuilder.property("communityCode", 9).id(24, 6983240140678274989L);
        entityBuilder.property("communityAddress", 9).id(25, 720247681292116378L);
        // entityDone closes the Device block, and the next modelBuilder.entity call starts the
        // DeviceType block.
        entityBuilder.entityDone();

        // DeviceType keeps entity ID 1 even though it is declared second, so the order of the
        // blocks here does not follow the IDs.
        entityBuilder = modelBuilder.entity("DeviceType");
        // The lastPropertyId(...) pair again repeats the last property, addDeviceImg with ID 13.
        entityBuilder.id(1, 6323542452690569783L).lastPropertyId(13, 118198520146917861L);
        entityBuilder.flags(1);
        entityBuilder.property("dtId", 6).id(1, 9046988039465999732L).flags(1);
        entityBuilder.property("deviceTypeId", 9).id(2, 3553678374279240103L);
        entityBuilder.property("deviceImg", 9).id(3, 1700251880957012386L);
        // This String property called id is ordinary data with property ID 4; the key of
        // DeviceType is dtId above.
        entityBuilder.property("id", 9).id(4, 31164789272320144L);
        entityBuilder.property("productTypeId", 9).id(5, 1291606852844947103L);
        entityBuilder.property("status", 9).id(6, 281399628435581855L);
        entityBuilder.property("gmtCreate", 9).id(7, 3072130018498456889L);
        entityBuilder.property("gmtModified", 9).id(8, 1834463644788837705L);
        entityBuilder.property("deviceDesc", 9).id(9, 3907467980895952154L);
        entityBuilder.property("deviceDescEn", 9).id(10, 9222598807500740313L);
        entityBuilder.property("communicationType", 9).id(11, 983752633735230146L);
        entityBuilder.property("binDeviceImg", 9).id(12, 4839328692844501951L);
        entityBuilder.property("addDeviceImg", 9).id(13, 118198520146917861L);
        entityBuilder.entityDone();

        entityBuilder = modelBuilder.entity("LoginAccount");
        // As in the other two blocks, lastPropertyId repeats the last property's pair, here
        // mobilePhoneNumber with ID 2.
        entityBuilder.id(3, 234577874843265584L).lastPropertyId(2, 8140393227613566657L);
        entityBuilder.flags(1);
        entityBuilder.property("id", 6).id(1, 1940579648215347844L).flags(1);
        entityBuilder.property("mobilePhoneNumber", 9).id(2, 8140393227613566657L);
        entityBuilder.entityDone();

        // The result is the byte array that builder() passes to the BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}

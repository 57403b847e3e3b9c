/*
 * Supplies ObjectBox with the description of the LoginAccount entity. It holds entity ID 3, the
 * names, a cursor factory, an ID getter and two Property constants: the long key id and the String
 * mobilePhoneNumber. MyObjectBox registers __INSTANCE. LoginAccountCursor reads both __ID_GETTER
 * and mobilePhoneNumber.id from this class when it stores objects.
 */
package com.norratra.fire.entity;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Properties for entity "LoginAccount". Can be used for QueryBuilder and for referencing DB names.
 */
public final class LoginAccount_ implements EntityInfo<LoginAccount> {



    public final static String __DB_NAME = "LoginAccount";

    public final static int __ENTITY_ID = 3;

    public final static String __ENTITY_NAME = "LoginAccount";

    public final static Class<LoginAccount> __ENTITY_CLASS = LoginAccount.class;

    public final static CursorFactory<LoginAccount> __CURSOR_FACTORY = new LoginAccountCursor.Factory();

    /**
     * This is package-private rather than private so that LoginAccountCursor can reuse this single
     * getter instance.
     */
    final static LoginAccountIdGetter __ID_GETTER = new LoginAccountIdGetter();

    /**
     * This stays above the two Property constants. Each of them receives __INSTANCE, and a later
     * position would hand them null during static initialization.
     */
    public final static LoginAccount_ __INSTANCE = new LoginAccount_();

    public final static Property<LoginAccount> id = new Property<>(__INSTANCE, 0, 1, long.class, "id", true, "id");

    /**
     * Its property ID 2 is the __ID_mobilePhoneNumber value that LoginAccountCursor passes when
     * the number is non-null.
     */
    public final static Property<LoginAccount> mobilePhoneNumber = new Property<>(__INSTANCE, 1, 2, String.class, "mobilePhoneNumber");

    @SuppressWarnings("unchecked")
    public final static Property<LoginAccount>[] __ALL_PROPERTIES = new Property[]{
        id,
        mobilePhoneNumber
    };

    public final static Property<LoginAccount> __ID_PROPERTY = id;

    @Override
    public Class<LoginAccount> getEntityClass() {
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
    public Property<LoginAccount>[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    public Property<LoginAccount> getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<LoginAccount> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<LoginAccount> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public int getEntityId() {
        return __ENTITY_ID;
    }

    static final class LoginAccountIdGetter implements IdGetter<LoginAccount> {
        @Override
        public long getId(LoginAccount object) {
            return object.getId();
        }
    }

}

/*
 * Writes LoginAccount objects into the ObjectBox store. put reads the object's ID and phone
 * number, passes both in one native collect call, and then stores the returned ID on the object.
 * Factory builds a cursor for each transaction-bound handle, and LoginAccount_.__CURSOR_FACTORY
 * hands it out.
 */
package com.norratra.fire.entity;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;

import io.objectbox.internal.CursorFactory;

/**
 * Cursor for accessing {@link LoginAccount}, used for the internals of {@link BoxStore}.
 */
public final class LoginAccountCursor extends Cursor<LoginAccount> {

    private final static int __ID_mobilePhoneNumber = LoginAccount_.mobilePhoneNumber.id;

    private final static LoginAccount_.LoginAccountIdGetter ID_GETTER = LoginAccount_.__ID_GETTER;

    public LoginAccountCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, LoginAccount_.__INSTANCE, boxStore);
    }

    @Override
    public final long getId(LoginAccount entity) {
        return ID_GETTER.getId(entity);
    }

    @Override
    public final long put(LoginAccount entity) {
        String mobilePhoneNumber = entity.getMobilePhoneNumber();
        // A null phone number is sent with property ID 0 instead of the mobilePhoneNumber ID; 0 is
        // the same ID that every unused slot in the call below carries.
        int __id2 = mobilePhoneNumber != null ? __ID_mobilePhoneNumber : 0;
        long id = entity.getId();

        long __assignedId = collect313311(cursor, id, 3,
                __id2, mobilePhoneNumber, 0, null,
                0, null, 0, null,
                0, 0L, 0, 0L,
                0, 0L, 0, 0,
                0, 0, 0, 0,
                0, 0.0F, 0, 0.0);
        // After put, the caller's object carries its stored ID; for example, an object put with ID
        // 0 comes back holding the ID the store chose.
        entity.setId(__assignedId);
        return __assignedId;
    }


    static final class Factory implements CursorFactory<LoginAccount> {
        @Override
        public Cursor<LoginAccount> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new LoginAccountCursor(tx, cursor, boxStore);
        }
    }
}

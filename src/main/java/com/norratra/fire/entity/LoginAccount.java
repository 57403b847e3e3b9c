/*
 * Stores one phone number per ObjectBox row. The id is the key, and nothing here prevents two rows
 * from holding the same number.
 */
package com.norratra.fire.entity;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

/**
 * A phone number that logged in on this device, offered for autocomplete.
 */
@Entity
public class LoginAccount {
    /**
     * 0 means the row is not yet stored; ObjectBox assigns the key on put.
     */
    @Id
    private long id;
    private String mobilePhoneNumber;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}

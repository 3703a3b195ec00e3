/*
 * Holds one display name and one phone number from the phone book; there are no setters.
 */
package com.privitec.police.contact;

/**
 * 联系人
 */
public class Contact {
    private String name;
    private String phone;

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}

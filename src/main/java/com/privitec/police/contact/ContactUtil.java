/*
 * Queries the contacts provider for every phone-number row and turns each row into a Contact, so a
 * person with two numbers appears twice.
 */
package com.privitec.police.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取通讯录
 */
public class ContactUtil {
    private Context context;

    public ContactUtil(Context context) {
        this.context = context;
    }

    /**
     * 通讯录中的每个电话号码及其联系人姓名
     */
    public List<Contact> getPhoneContacts() {
        List<Contact> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null, null);
        // A null cursor gives an empty list rather than an exception.
        if (cursor == null) {
            return list;
        }
        try {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order: display name, then number.
                list.add(new Contact(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}

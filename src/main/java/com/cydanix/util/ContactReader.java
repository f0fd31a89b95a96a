package com.cydanix.util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the display names of a contacts query, in the cursor's order, skipping rows without a
 * name. The cursor is closed here.
 */
public class ContactReader {

    public static List<String> readContacts(ContentResolver resolver, Cursor cursor) {
        List<String> names = new ArrayList<>();
        try {
            int col = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            if (col < 0) {
                return names;
            }
            while (cursor.moveToNext()) {
                String name = cursor.getString(col);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        } finally {
            cursor.close();
        }
        return names;
    }
}

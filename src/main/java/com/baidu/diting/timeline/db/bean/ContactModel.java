/*
 * Builds a contact summary from one cursor row. When that row reports zero calls, it fills the
 * call count and last call date from the system call log instead.
 */
package com.baidu.diting.timeline.db.bean;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import com.baidu.android.common.utils.DXbbLog;

public class ContactModel {
    
    private final static String TAG = "ContactModel";
    public long contactId;
    public boolean starred;
    public String number;
    public String name;
    public int phoneType;
    public long callCount;
    public long lastCallDate;
    private long lastUpdate = 0;
    
    /**
     * Reads columns by position, so the caller's query must return them in this order: contact id,
     * name, number, starred flag, call count, last call date, phone type.
     */
    public static ContactModel fromCursor(Cursor cursor, Context context) {
        ContactModel contact = new ContactModel();
        contact.phoneType = cursor.getInt(6);
        contact.contactId = cursor.getLong(0);
        contact.name = cursor.getString(1);
        contact.number = cursor.getString(2);
        contact.starred = cursor.getInt(3) != 0;
        contact.callCount = cursor.getLong(4);
        contact.lastCallDate = cursor.getLong(5);
        if (contact.callCount == 0) {
            ContentResolver resolver = context.getContentResolver();
            Cursor callCursor = null;
            try {
                // Matches the number exactly and sorts newest first, so the row count becomes
                // callCount and the first row's date becomes lastCallDate. With no matches the
                // count stays 0 and lastCallDate keeps the cursor value. On failure a warning is
                // logged and the cursor values are kept.
                callCursor = resolver.query(CallLog.Calls.CONTENT_URI,
                        new String[] {
                            CallLog.Calls.DATE
                        }, CallLog.Calls.NUMBER + "=?",
                        new String[] {
                            contact.number
                        }, CallLog.Calls.DATE + " desc");
                contact.callCount = callCursor.getCount();
                if (callCursor.moveToNext()) {
                    contact.lastCallDate = callCursor.getLong(callCursor
                            .getColumnIndex(CallLog.Calls.DATE));
                }
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, "query call log fail");
            } finally {
                if (callCursor != null) {
                    callCursor.close();
                }
            }
        }
        return contact;
    }
}

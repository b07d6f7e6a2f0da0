/*
 * Wraps content resolver queries in a fixed pattern. A CursorProvider opens the cursor, a
 * DbCallable reads it, and query closes it in every case. Failures surface as null, which each
 * lookup turns into its own empty value (-1, 0, an empty list or map, or false). The contact
 * lookups read the system contacts and call log. The stranger-call helpers write rows to
 * StrangerNumberProvider's call table through execute, and no state is shared between calls.
 */
package com.daldato.dxbb.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.stranger.StrangerNumberProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs database work with its cursor handling in one place: a query's cursor is always closed and
 * an SQLException ends the work with a null result instead of reaching the caller. Also the
 * contact lookups shared by many screens.
 */
public class DbUtils {

    private static final String TAG = "DbUtils";

    /**
     * Opens the cursor a query reads; may return null.
     */
    public interface CursorProvider {
        /**
         * Returning null is allowed, so every DbCallable must check for a null cursor before
         * reading.
         */
        Cursor getCursor() throws SQLException;
    }

    /**
     * Reads the cursor of a query into a result.
     */
    public interface DbCallable<T> {
        /**
         * Must not close the cursor itself if it relies on query to do so, and must not keep the
         * cursor past the call.
         */
        T call(Cursor cursor) throws SQLException;
    }

    /**
     * Database work without a cursor (insert, update, delete).
     */
    public interface DbRunnable {
        void run() throws SQLException;
    }

    /**
     * Opens the provider's cursor, hands it to callable and closes it afterwards. Returns the
     * callable's result, or null when the query or the reading fails.
     */
    public static <T> T query(DbCallable<T> callable, CursorProvider provider) {
        // SQLException is the only exception caught; any other exception reaches the caller, but
        // the finally block still closes the cursor.
        Cursor cursor = null;
        try {
            cursor = provider.getCursor();
            return callable.call(cursor);
        } catch (SQLException e) {
            DXbbLog.logException(e);
            // A null from a failure cannot be told apart from a callable that itself returns null,
            // so callables here return non-null defaults when they want that difference.
            return null;
        } finally {
            // The isClosed check lets a callable close the cursor early without a second close
            // here.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Runs the work; a failure is logged and the work is dropped.
     */
    public static void execute(DbRunnable runnable) {
        try {
            // Runs on the calling thread, so the work blocks until the provider answers.
            runnable.run();
        } catch (SQLException e) {
            DXbbLog.logException(e);
        }
    }

    /**
     * The id of the contact that holds this number, or -1 when no contact does.
     */
    public static long getContactIdByNumber(final Context context, final String number) {
        // An empty number would build a lookup URI with an empty path segment, so it is answered
        // directly.
        if (number == null || number.length() == 0) {
            return -1;
        }
        Long id = query(new DbCallable<Long>() {
            @Override
            public Long call(Cursor cursor) throws SQLException {
                // Only the first matching contact is used when several share the number.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
                return -1L;
            }
        }, new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                // The number is URI-encoded so characters such as '+' and '#' stay part of the
                // path segment.
                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(number));
                return context.getContentResolver().query(uri,
                        new String[] {ContactsContract.PhoneLookup._ID}, null, null, null);
            }
        });
        // Both "no match" (-1 from the callable) and a failed query (null) end as -1.
        return id == null ? -1 : id;
    }

    /**
     * The contact with this id, with its display name and all its numbers, or null when there is
     * no such contact.
     */
    public static ContactModel getContact(final Context context, final long contactId) {
        // The name is looked up first; a contact without a display name, or one that does not
        // exist, stops here with null and the number query is never run.
        final String name = query(new DbCallable<String>() {
            @Override
            public String call(Cursor cursor) throws SQLException {
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
                return null;
            }
        }, new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[] {ContactsContract.Contacts.DISPLAY_NAME},
                        ContactsContract.Contacts._ID + " = ?",
                        new String[] {String.valueOf(contactId)}, null);
            }
        });
        if (name == null) {
            return null;
        }
        ArrayList<String> numbers = query(new DbCallable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call(Cursor cursor) throws SQLException {
                ArrayList<String> list = new ArrayList<String>();
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        list.add(cursor.getString(0));
                    }
                }
                return list;
            }
        }, new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                return context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] {ContactsContract.CommonDataKinds.Phone.NUMBER},
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[] {String.valueOf(contactId)}, null);
            }
        });
        // A failed number query still yields a contact, with an empty number list.
        if (numbers == null) {
            numbers = new ArrayList<String>();
        }
        return new ContactModel(contactId, name, numbers);
    }

    /**
     * Ids of up to count contacts with a phone number, the most contacted first; null when the
     * query fails.
     */
    public static ArrayList<Long> getContactIds(final Context context, final int count) {
        return query(new DbCallable<ArrayList<Long>>() {
            @Override
            public ArrayList<Long> call(Cursor cursor) throws SQLException {
                ArrayList<Long> ids = new ArrayList<Long>();
                if (cursor != null) {
                    // The size check comes before moveToNext, so a count of 0 or less returns an
                    // empty list without reading any row.
                    while (ids.size() < count && cursor.moveToNext()) {
                        ids.add(cursor.getLong(0));
                    }
                }
                return ids;
            }
        }, new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                // HAS_PHONE_NUMBER is matched as the string "1", and TIMES_CONTACTED DESC puts the
                // most contacted first.
                return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[] {ContactsContract.Contacts._ID},
                        ContactsContract.Contacts.HAS_PHONE_NUMBER + " = ?", new String[] {"1"},
                        ContactsContract.Contacts.TIMES_CONTACTED + " DESC");
            }
        });
    }

    /**
     * Number of contacts on the phone; 0 when the query fails.
     */
    public static int getContactCount(final Context context) {
        Integer count = query(new DbCallable<Integer>() {
            @Override
            public Integer call(Cursor cursor) throws SQLException {
                // Counts every row the provider returns; the projection only keeps the rows small.
                return cursor != null ? cursor.getCount() : 0;
            }
        }, new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                return context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                        new String[] {ContactsContract.Contacts._ID}, null, null, null);
            }
        });
        return count == null ? 0 : count;
    }
    /**
     * The numbers in the phone's call log that no contact has, each with the id of its latest
     * call-log row.
     */
    public static Map<String, Long> getStrangerNumberIds(final Context context) {
        Map<String, Long> ids = query(new DbCallable<Map<String, Long>>() {
            @Override
            public Map<String, Long> call(Cursor cursor) throws SQLException {
                Map<String, Long> result = new HashMap<String, Long>();
                // A null cursor simply leaves the map empty.
                while (cursor != null && cursor.moveToNext()) {
                    // Column 1 is the number and column 0 the row id, matching the projection
                    // order below; a number seen again overwrites its earlier id.
                    result.put(cursor.getString(1), cursor.getLong(0));
                }
                return result;
            }
        }, new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                return context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[] {CallLog.Calls._ID, CallLog.Calls.NUMBER},
                        CallLog.Calls.CACHED_NAME + " IS NULL OR " + CallLog.Calls.CACHED_NAME + " = ''",
                        null, CallLog.Calls.DATE + " ASC");
            }
        });
        return ids != null ? ids : new HashMap<String, Long>();
    }

    /**
     * Whether the phone's call log holds a call with the number that started within a minute of
     * the date.
     */
    public static boolean hasCallRecord(final Context context, final String number, final long date) {
        Boolean found = query(new DbCallable<Boolean>() {
            @Override
            public Boolean call(Cursor cursor) throws SQLException {
                // Any matching row is enough; the rows themselves are not read.
                return cursor != null && cursor.getCount() > 0;
            }
        }, new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                return context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                        new String[] {CallLog.Calls._ID},
                        CallLog.Calls.NUMBER + " = ? AND " + CallLog.Calls.DATE + " BETWEEN ? AND ?",
                        new String[] {number, String.valueOf(date - 60000L), String.valueOf(date + 60000L)},
                        null);
            }
        });
        // A failed query counts as no record.
        return found != null && found;
    }

    /** Keeps a ring-once call from a stranger: an incoming row of the stranger call table. */
    public static void addRingOnceRecord(Context context, String number, long callLogId) {
        addStrangerCall(context, number, callLogId, StrangerNumberProvider.CallLogTable.TYPE_INCOMING);
    }

    /** Keeps a call to a stranger for its report: an outgoing row of the stranger call table. */
    public static void addReportRecord(Context context, String number, long callLogId) {
        addStrangerCall(context, number, callLogId, StrangerNumberProvider.CallLogTable.TYPE_OUTGOING);
    }

    private static void addStrangerCall(final Context context, String number, long callLogId, int type) {
        // The values, including the insert time, are fixed before the insert runs; the time is
        // when this method is called, not when the call happened.
        final ContentValues values = new ContentValues();
        values.put(StrangerNumberProvider.CallLogTable.COLUMN_NUMBER, number);
        values.put(StrangerNumberProvider.CallLogTable.COLUMN_CALL_ID, callLogId);
        values.put(StrangerNumberProvider.CallLogTable.COLUMN_TYPE, type);
        values.put(StrangerNumberProvider.CallLogTable.COLUMN_TIME, System.currentTimeMillis());
        execute(new DbRunnable() {
            @Override
            public void run() throws SQLException {
                // A failed insert is only logged; callers get no signal that the row is missing.
                context.getContentResolver().insert(StrangerNumberProvider.CallLogTable.CONTENT_URI, values);
            }
        });
    }
}

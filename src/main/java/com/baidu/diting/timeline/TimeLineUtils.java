/*
 * Each of the four public queries passes a selection on the Phone data table to queryContacts,
 * which runs one ContentResolver query and turns every returned row into a ContactModel through
 * ContactModel.fromCursor. A contact with several numbers therefore yields several models. All
 * queries share PROJECTION, whose column order fromCursor depends on, and ContactComparator sorts
 * any of the resulting lists.
 */
package com.baidu.diting.timeline;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.timeline.db.bean.ContactModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the phone's contacts as recommendation candidates (one ContactModel per phone number) and
 * orders them.
 */
public class TimeLineUtils {

    private static final String TAG = "TimeLineUtils";

    /**
     * Contacted within this many milliseconds counts as recent (30 days).
     */
    private static final long RECENT_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /**
     * Column order as ContactModel.fromCursor reads it.
     */
    private static final String[] PROJECTION = new String[] {
            Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.STARRED,
            Phone.TIMES_CONTACTED, Phone.LAST_TIME_CONTACTED, Phone.TYPE
    };

    /**
     * Every phone number of every contact.
     */
    public static List<ContactModel> getContacts(Context context) {
        return queryContacts(context, null, null);
    }

    /**
     * The numbers of contacts that have been called or have called.
     */
    public static List<ContactModel> getCallContacts(Context context) {
        return queryContacts(context, Phone.TIMES_CONTACTED + " > 0", null);
    }

    /**
     * The numbers of contacts contacted within the last 30 days.
     */
    public static List<ContactModel> getRecentContacts(Context context) {
        // The cutoff is fixed at call time and bound as the ? argument, so only rows whose
        // LAST_TIME_CONTACTED is later than now minus 30 days are returned.
        long since = System.currentTimeMillis() - RECENT_MILLIS;
        return queryContacts(context, Phone.LAST_TIME_CONTACTED + " > ?",
                new String[] {String.valueOf(since)});
    }

    /**
     * The numbers of starred contacts.
     */
    public static List<ContactModel> getStarredContacts(Context context) {
        return queryContacts(context, Phone.STARRED + " = 1", null);
    }

    private static List<ContactModel> queryContacts(Context context, String selection,
            String[] selectionArgs) {
        List<ContactModel> list = new ArrayList<ContactModel>();
        Cursor cursor = null;
        // Any failure, including one thrown inside fromCursor, is logged and swallowed, so callers
        // get the rows read so far, possibly none, and never null; the finally block closes the
        // cursor on every path.
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, PROJECTION, selection,
                    selectionArgs, null);
            // The resolver may return null, which simply yields an empty list.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(ContactModel.fromCursor(cursor, context));
                }
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, "query contacts fail");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Starred contacts first, then the most called, then the most recently called.
     */
    public static class ContactComparator implements Comparator<ContactModel> {

        @Override
        public int compare(ContactModel lhs, ContactModel rhs) {
            // A negative result puts lhs first, so every key sorts descending: a starred contact
            // with 2 calls comes before an unstarred one with 50, and between two unstarred ones
            // with 5 calls each the later lastCallDate wins.
            if (lhs.starred != rhs.starred) {
                return lhs.starred ? -1 : 1;
            }
            if (lhs.callCount != rhs.callCount) {
                return lhs.callCount > rhs.callCount ? -1 : 1;
            }
            if (lhs.lastCallDate != rhs.lastCallDate) {
                return lhs.lastCallDate > rhs.lastCallDate ? -1 : 1;
            }
            // Equal on all three keys; a stable sort then keeps the query's order.
            return 0;
        }
    }
}

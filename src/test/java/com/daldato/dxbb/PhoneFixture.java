/*
 * Registers two in-memory SQLite content providers under the contacts and call log authorities.
 * Rows are written through the ContentResolver, so observers are notified as they would be on a
 * device. Process-wide call and timeline state is cleared by reflection. Call tests run
 * setUpCalls, startService and tearDownCalls in that order. TableProvider holds the shared create,
 * query and change-notifying writes; its two subclasses supply only the table and columns, and the
 * contacts one adds phone lookup by number.
 */
package com.daldato.dxbb;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.baidu.diting.timeline.TimeLineManager;
import com.daldato.dxbb.common.callstate.CallStateManager;
import com.daldato.dxbb.common.callstate.CallStateObserver;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;

/**
 * The phone around the app in the call tests: its contacts and call log providers, filled as the
 * phone fills them, and a reset of the call-state listeners that a JVM keeps from earlier tests.
 */
public final class PhoneFixture {

    private PhoneFixture() {
    }

    public static void installProviders() {
        // Each registration creates a new provider, whose onCreate makes a new empty database, so
        // calling this again drops any rows from before.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    public static void addContact(ContentResolver resolver, long id, String name, String number) {
        addContact(resolver, id, name, number, false);
    }

    public static void addContact(ContentResolver resolver, long id, String name, String number,
            boolean starred) {
        ContentValues values = new ContentValues();
        values.put(Phone.CONTACT_ID, id);
        values.put(Phone.DISPLAY_NAME, name);
        values.put(Phone.NUMBER, number);
        // STARRED is stored as the integer 1 or 0.
        values.put(Phone.STARRED, starred ? 1 : 0);
        // Goes through the resolver, so the provider's insert notifies observers of the phone URI.
        resolver.insert(Phone.CONTENT_URI, values);
    }

    /** The row the phone writes when a call ends. */
    public static void writeCall(ContentResolver resolver, String number, int type, long date,
            long durationSeconds) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        // Only a missed call is written as new; every other type is marked as already seen.
        values.put(CallLog.Calls.NEW, type == CallLog.Calls.MISSED_TYPE ? 1 : 0);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** Before a call test: the phone's providers, and no call state left from earlier tests. */
    public static void setUpCalls() throws Exception {
        // Listeners left by earlier tests are cleared before the providers are installed.
        resetCallState();
        installProviders();
    }

    /** Starts DXbbService as DXbbActivity starts it; from then on it listens to the call state. */
    public static ServiceController<DXbbService> startService(Application app) {
        ServiceController<DXbbService> service = Robolectric.buildService(DXbbService.class,
                new Intent(app, DXbbService.class)).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return service;
    }

    /** After a call test: ends its DXbbService, if it started one, and the call state it left. */
    public static void tearDownCalls(ServiceController<DXbbService> service) throws Exception {
        if (service != null) {
            // destroy runs onDestroy; a null controller means the test never started the service.
            service.destroy();
        }
        // The reset runs after destroy, so whatever onDestroy leaves behind is cleared as well.
        resetCallState();
    }

    /**
     * The call-state observer and its listener list are process-wide; in one JVM they still hold
     * the applications and services of earlier tests. Forget them, as a new process would.
     */
    public static void resetCallState() throws Exception {
        // Both fields are static, so null is the receiver; the listener field must hold a non-null
        // List, or the cast or the clear fails.
        Field instance = CallStateObserver.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field listeners = CallStateManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
    }

    /**
     * The timeline manager is process-wide: a load that an earlier test's start left pending on its
     * main looper, which that test's end dropped, would keep the home list's next load from
     * starting. Forget such loads, as a new process would.
     */
    public static void resetTimelineLoads() throws Exception {
        for (String pending : new String[] {"isGettingContacts", "isGettingCallLogs", "isGettingMissed"}) {
            Field flag = TimeLineManager.class.getDeclaredField(pending);
            flag.setAccessible(true);
            // Each name must be a boolean field of the INSTANCE object; setting it to false marks
            // that kind of load as not running.
            flag.set(TimeLineManager.INSTANCE, false);
        }
    }

    /** A provider that keeps one table in memory and tells observers of each change. */
    public abstract static class TableProvider extends ContentProvider {
        /**
         * Created in onCreate; every query and write of the provider goes through it.
         */
        SQLiteDatabase db;

        protected abstract String table();

        protected abstract String columns();

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so its rows live only as long as this
            // provider.
            db = SQLiteDatabase.create(null);
            // Every table gets an _id INTEGER PRIMARY KEY, so SQLite assigns each row's id and
            // columns() lists only the others.
            db.execSQL("CREATE TABLE " + table() + " (_id INTEGER PRIMARY KEY, " + columns() + ")");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // The URI is not examined: every URI of this provider reads the one table, with no
            // grouping or having clause.
            return db.query(table(), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // db.insert returns the new row id, or -1 when the insert fails, and that id is
            // appended to the caller's URI.
            Uri row = ContentUris.withAppendedId(uri, db.insert(table(), null, values));
            // Notifies on the URI that was written to, not on the row's URI, and excludes no
            // observer.
            getContext().getContentResolver().notifyChange(uri, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int count = db.update(table(), values, selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int count = db.delete(table(), selection, args);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The phone numbers of the contacts provider, and the phone lookup by number. */
    public static class ContactsProvider extends TableProvider {
        @Override
        protected String table() {
            return "phones";
        }

        @Override
        protected String columns() {
            // Only the columns the tests use. Unset ones default to 0 counters, not starred, and
            // type mobile.
            return Phone.CONTACT_ID + " INTEGER, " + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER
                    + " TEXT, " + Phone.STARRED + " INTEGER DEFAULT 0, " + Phone.TIMES_CONTACTED
                    + " INTEGER DEFAULT 0, " + Phone.LAST_TIME_CONTACTED + " INTEGER DEFAULT 0, "
                    + Phone.TYPE + " INTEGER DEFAULT " + Phone.TYPE_MOBILE;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                String sortOrder) {
            // Prefix match on the filter URI, so any number may follow it. For example, a filter
            // ending in 139-1234-5678 is cut to 13912345678, and the stored 139-1234-5678 loses
            // its dashes, so the two match. Only spaces and dashes are stripped from stored
            // numbers. Projection, selection and sort order are ignored, and the columns are
            // renamed to PhoneLookup's, with the contact id returned as _id.
            if (uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString())) {
                // the number's digits, as the phone's lookup compares them
                return db.rawQuery("SELECT " + Phone.CONTACT_ID + " AS " + PhoneLookup._ID + ", "
                        + Phone.DISPLAY_NAME + " AS " + PhoneLookup.DISPLAY_NAME + ", "
                        + Phone.NUMBER + " AS " + PhoneLookup.NUMBER + " FROM phones WHERE "
                        + "replace(replace(" + Phone.NUMBER + ", ' ', ''), '-', '') = ?",
                        new String[] { uri.getLastPathSegment().replaceAll("[^0-9+]", "") });
            }
            // Every other contacts URI reads the phones table as it is.
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    /** The call log provider. */
    public static class CallLogProvider extends TableProvider {
        @Override
        protected String table() {
            return "calls";
        }

        @Override
        protected String columns() {
            // CACHED_NAME is never set by writeCall, so it stays null unless a test writes it.
            return CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.TYPE + " INTEGER, "
                    + CallLog.Calls.DATE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER, "
                    + CallLog.Calls.CACHED_NAME + " TEXT, " + CallLog.Calls.NEW + " INTEGER";
        }
    }
}

/*
 * Keeps an in-memory copy of the system call log, groups it into one entry per number for display,
 * and deletes call-log rows by category. The single instance loads every row when it is built:
 * reload queries CallLog.Calls through DbUtils and hands the cursor to loadFromCursor. Readers
 * copy that list under its lock, keep the rows matchesFilter accepts, and fold them into
 * MergedCallLogModel entries with mergeByNumber. Filtering and ring-once deletion both read the
 * stranger call table through StrangerCallDataStore and StrangerNumberProvider, so that table
 * shapes what is shown as well as what is removed.
 */
package com.daldato.dxbb.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.stranger.StrangerNumberProvider;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.DbUtils.CursorProvider;
import com.daldato.dxbb.utils.DbUtils.DbCallable;
import com.daldato.dxbb.utils.DbUtils.DbRunnable;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallLogDataStore {
    static final String TAG = "dxbb.CallLogDataStore";

    /**
     * Cached rows in the provider's default sort order. The list object is also the lock held
     * whenever it is cleared, refilled or copied.
     */
    private List<CallLogModel> callLogs;

    /**
     * Always an application context, both here and in setContext, so keeping it in the static
     * instance does not hold on to an activity.
     */
    private Context context;
    private static CallLogDataStore instance;

    private CallLogDataStore(Context context) {
        callLogs = new ArrayList<CallLogModel>();
        this.context = context.getApplicationContext();

        // Because the constructor reloads, the first getInstance call runs a full call-log query
        // before it returns.
        reload();
    }

    /**
     * Only the first call's context is used to build the instance; later calls ignore their
     * argument, and setContext is the way to replace it.
     */
    public static CallLogDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new CallLogDataStore(context);
        }

        return instance;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * Rebuilds the cache. cp produces the cursor and dc consumes it, and both are handed to
     * DbUtils.query.
     */
    public void reload() {
        final ContentResolver resolver = context.getContentResolver();

        CursorProvider cp = new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                final Uri uri = CallLog.Calls.CONTENT_URI;
                String[] projection = CallLogModel.FromCursorFactory.getProjection();
                String selection = "type <> 10";
                // Newest-first order matters downstream: mergeByNumber makes the first row seen
                // for a number its group's cover, and the MergedCallLogModel counts read only the
                // leading run of calls.
                String orderBy = CallLog.Calls.DEFAULT_SORT_ORDER;
                return resolver.query(uri, projection, selection, null, orderBy);
            }
        };

        DbCallable<Void> dc = new DbCallable<Void>() {

            @Override
            public Void call(Cursor cursor) throws SQLException {
                loadFromCursor(cursor);
                return null;
            }
        };

        DbUtils.query(dc, cp);
    }

    /**
     * The cache is cleared before the cursor is checked, so a null or empty cursor leaves it empty
     * rather than stale. Each row goes through CallLogModel.create, which may query the stranger
     * table for missed-type rows. The cursor is closed here once read.
     */
    public void loadFromCursor(Cursor cursor) {
        synchronized (callLogs) {
            callLogs.clear();

            if (cursor == null) {
                Log.w(TAG, "empty cursor");
                return;
            }

            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }

            do {
                callLogs.add(CallLogModel.create(this.context, cursor));
            } while (cursor.moveToNext());

            cursor.close();
        }
    }

    /**
     * Groups logs by number after normalizing with the configured IP dial prefix, and keeps groups
     * in order of first appearance. The cover changes only when a later log is strictly newer: for
     * dates 300, 200, 500, the first log makes the cover at 300, 200 is appended without touching
     * it, and 500 replaces the cover.
     */
    private List<MergedCallLogModel> mergeByNumber(List<CallLogModel> callLogs) {
        List<MergedCallLogModel> merged = new ArrayList<MergedCallLogModel>();
        Map<String, MergedCallLogModel> numberMap = new HashMap<String, MergedCallLogModel>();

        for (CallLogModel log : callLogs) {
            String phoneNumber = PhoneNumberUtils.normalizeNumber(log.getNumber(), Preferences.getIpDialPrefix());

            if (!numberMap.containsKey(phoneNumber)) {
                MergedCallLogModel mergedCallLog = new MergedCallLogModel(log);
                numberMap.put(phoneNumber, mergedCallLog);

                merged.add(mergedCallLog);
            } else {
                MergedCallLogModel mergedCallLog = numberMap.get(phoneNumber);
                mergedCallLog.add(log, mergedCallLog.getDate() < log.getDate());
            }
        }

        return merged;
    }

    public List<MergedCallLogModel> getMergedCallLogs(boolean filtered) {
        List<CallLogModel> filteredLogs;
        synchronized (callLogs) {
            // The copy is made under the lock so that filtering and merging, which query other
            // providers per log, run without holding it.
            filteredLogs = new ArrayList<CallLogModel>(instance.callLogs);
        }

        filteredLogs = filterLogs(filteredLogs, filtered);
        return mergeByNumber(filteredLogs);
    }

    private List<CallLogModel> filterLogs(List<CallLogModel> logs, boolean filtered) {
        List<CallLogModel> filteredLogs = new ArrayList<CallLogModel>();
        for (CallLogModel log : logs) {
            if (matchesFilter(log, filtered)) {
                filteredLogs.add(log);
            }
        }

        return filteredLogs;
    }

    /**
     * A log qualifies when it is either an incoming call with nonzero duration or a number found
     * among type 2 rows of the stranger table. It must also have no cached name, a number longer
     * than five characters, and no location from FNManager. For example, an answered incoming call
     * from an unnamed eleven-digit number with no known location passes, while the same call with
     * duration 0 passes only if the stranger table lists that number as type 2.
     */
    private boolean matchesFilter(CallLogModel log, boolean filtered) {
        boolean result = false;
        if ((log.getDuration() != 0 && CallLogModel.CallType.INCOMING == log.getType())
                || StrangerCallDataStore.hasOutgoingNumber(this.context, log.getNumber())) {
            result = TextUtils.isEmpty(log.getName())
                    && log.getNumber().length() > 5
                    && TextUtils.isEmpty(FNManager.getInstance(this.context).getNumberLocation(
                            log.getNumber()));
        }

        // Uses the same normalization as mergeByNumber before checking the marked-number store.
        if (filtered) {
            result = result
                    && !MarkedStrangeNumberDataStore.isMarked(PhoneNumberUtils.normalizeNumber(log.getNumber(),
                            Preferences.getIpDialPrefix()));
        }
        return result;
    }

    /**
     * Builds a where clause for the chosen category and removes the matching rows from the system
     * call log in one delete run through DbUtils.execute. ALL passes a null where, which deletes
     * every row, and NONAME removes rows whose cached name is null.
     */
    public void deleteByFilter(final CallLogFilter filter) {
        DbRunnable op = new DbRunnable() {
            @Override
            public void run() throws SQLException {
                Uri uri = CallLog.Calls.CONTENT_URI;
                String where;
                String[] whereArgs = null;

                switch (filter) {
                    case ALL:
                        where = null;
                        break;

                    case NONAME:
                        where = CallLog.Calls.CACHED_NAME + " is NULL";
                        break;

                    case INCOMING:
                    case OUTGOING:
                    case RINGONCE:
                    case MISSED:
                        // RINGONCE deletes only the missed calls that rang once, with their
                        // stranger-table rows.
                        int type = CallLog.Calls.MISSED_TYPE;
                        // MISSED keeps the default missed type; only INCOMING and OUTGOING replace
                        // it.
                        if (filter == CallLogFilter.INCOMING) {
                            type = CallLog.Calls.INCOMING_TYPE;
                        } else if (filter == CallLogFilter.OUTGOING) {
                            type = CallLog.Calls.OUTGOING_TYPE;
                        } else if (filter == CallLogFilter.RINGONCE) {
                            deleteRingOnceLogs();
                            // Returning here skips the generic delete below, since
                            // deleteRingOnceLogs does its own deletes.
                            return;
                        }

                        where = CallLog.Calls.TYPE + " = ?";
                        whereArgs = new String[] {
                            String.valueOf(type)
                        };
                        break;
                    default:
                        where = "0";
                        break;
                }

                context.getContentResolver().delete(uri, where, whereArgs);
            }
        };

        DbUtils.execute(op);
    }

    /**
     * Deletes type-1 rows from the stranger call table, and the missed calls of the system call
     * log that they name. Other missed calls stay.
     */
    private void deleteRingOnceLogs() {
        Uri uri = StrangerNumberProvider.CallLogTable.CONTENT_URI;
        String where = "type = ?";
        String[] whereArgs = {
            String.valueOf(1)
        };

        // Each stored call id is deleted from the system log only while that row is still a missed
        // call.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { StrangerNumberProvider.CallLogTable.COLUMN_CALL_ID }, where, whereArgs, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
                        CallLog.Calls._ID + " = ? AND " + CallLog.Calls.TYPE + " = ?",
                        new String[] { cursor.getString(0), String.valueOf(CallLog.Calls.MISSED_TYPE) });
            }
            cursor.close();
        }
        // Stranger rows are removed only after the loop, because their call ids are needed first.
        context.getContentResolver().delete(uri, where, whereArgs);
    }
}

/*
 * Answers queries against the stranger call table exposed by StrangerNumberProvider. Its type
 * column separates the rows that the incoming methods read (type 1) from those hasOutgoingNumber
 * reads (type 2). Every query has the same shape: a CursorProvider builds the query, a DbCallable
 * reads and closes the cursor, and DbUtils.query runs the pair and returns the callable's result.
 * The hasNumberInCallLog and hasOutgoingNumber lookups scan all matching rows and compare with
 * TextUtils.equals, so they match the exact stored string without any normalization.
 */
package com.daldato.dxbb.model;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.StrangerNumberProvider;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.DbUtils.CursorProvider;
import com.daldato.dxbb.utils.DbUtils.DbCallable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StrangerCallDataStore {
    /**
     * Scans every type 1 or type 2 row, newest first, and stops at the first exact match.
     * TextUtils.equals treats two nulls as equal, so a null number matches a row whose number is
     * null.
     */
    public static boolean hasNumberInCallLog(Context context, final String number) {
        final ContentResolver resolver = context.getContentResolver();

        CursorProvider cp = new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                Uri uri = StrangerNumberProvider.CallLogTable.CONTENT_URI;
                String[] projection = {
                    "number"
                };
                String selection = "type = 2 or type = 1";
                String orderBy = "time desc";

                return resolver.query(uri, projection, selection, null, orderBy);
            }
        };

        DbCallable<Boolean> dc = new DbCallable<Boolean>() {
            @Override
            public Boolean call(Cursor cursor) throws SQLException {
                boolean found = false;

                if (cursor == null) {
                    return false;
                }

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return false;
                }

                do {
                    String n = cursor.getString(0);
                    if (TextUtils.equals(n, number)) {
                        found = true;
                        break;
                    }
                } while (cursor.moveToNext());

                cursor.close();
                return found;
            }
        };

        return DbUtils.query(dc, cp);
    }

    /**
     * The same scan limited to type 2 rows. CallLogDataStore.matchesFilter calls it for each
     * incoming log it checks and for every other log, so each check is a full query.
     */
    public static boolean hasOutgoingNumber(Context context, final String number) {
        final ContentResolver resolver = context.getContentResolver();

        CursorProvider cp = new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                Uri uri = StrangerNumberProvider.CallLogTable.CONTENT_URI;
                String[] projection = {
                    "number"
                };
                String selection = "type = 2";
                String orderBy = "time desc";

                return resolver.query(uri, projection, selection, null, orderBy);
            }
        };

        DbCallable<Boolean> dc = new DbCallable<Boolean>() {
            @Override
            public Boolean call(Cursor cursor) throws SQLException {
                boolean found = false;

                if (cursor == null) {
                    return false;
                }

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return false;
                }

                do {
                    String n = cursor.getString(0);
                    if (TextUtils.equals(n, number)) {
                        found = true;
                        break;
                    }
                } while (cursor.moveToNext());

                cursor.close();
                return found;
            }
        };

        return DbUtils.query(dc, cp);
    }

    /**
     * True when any stranger row carries this call id, whatever its type. Only the row count is
     * used, so which columns are fetched does not matter. CallLogModel calls this for every
     * call-log row that is neither incoming nor outgoing.
     */
    public static boolean hasCallRecord(Context context, final Long callId) {
        final ContentResolver resolver = context.getContentResolver();

        CursorProvider cp = new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                Uri uri = StrangerNumberProvider.CallLogTable.CONTENT_URI;
                String[] projection = StrangerCallModel.FromCursorFactory.getColumns();

                String selection = "call_id = " + String.valueOf(callId);

                String orderBy = "time desc";

                return resolver.query(uri, projection, selection, null, orderBy);
            }
        };

        DbCallable<Boolean> dc = new DbCallable<Boolean>() {
            @Override
            public Boolean call(Cursor cursor) throws SQLException {
                if (cursor == null) {
                    return false;
                }
                boolean ret = true;
                if (cursor.getCount() == 0) {
                    ret = false;
                }
                cursor.close();
                return ret;
            }
        };

        return DbUtils.query(dc, cp);
    }

    /**
     * Collects the distinct numbers of type 1 rows. When the cursor is null or empty, the callable
     * returns an empty set, not null.
     */
    public static Set<String> getIncomingNumbers(Context context) {
        final ContentResolver resolver = context.getContentResolver();

        CursorProvider cp = new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                Uri uri = StrangerNumberProvider.CallLogTable.CONTENT_URI;
                String[] projection = {
                    "number"
                };
                String selection = "type = 1";
                String orderBy = "time desc";

                return resolver.query(uri, projection, selection, null, orderBy);
            }
        };

        DbCallable<Set<String>> dc = new DbCallable<Set<String>>() {
            @Override
            public Set<String> call(Cursor cursor) throws SQLException {
                Set<String> numbers = new HashSet<String>();

                if (cursor == null) {
                    return numbers;
                }

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return numbers;
                }

                do {
                    String n = cursor.getString(0);
                    numbers.add(n);
                } while (cursor.moveToNext());

                cursor.close();
                return numbers;
            }
        };

        return DbUtils.query(dc, cp);
    }

    /**
     * Returns type 1 rows newest first, dropping some numbers by their mark. A number labelled
     * with the ring-once label is dropped, and one with any other label is kept. A number with no
     * label is kept only if it is not marked.
     */
    public static List<StrangerCallModel> getIncomingCalls(final Context context) {
        final ContentResolver resolver = context.getContentResolver();

        CursorProvider cp = new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                Uri uri = StrangerNumberProvider.CallLogTable.CONTENT_URI;
                String[] projection = StrangerCallModel.FromCursorFactory.getColumns();

                String selection = "type = 1";

                String orderBy = "time desc";

                return resolver.query(uri, projection, selection, null, orderBy);
            }
        };

        DbCallable<List<StrangerCallModel>> dc = new DbCallable<List<StrangerCallModel>>() {
            @Override
            public List<StrangerCallModel> call(Cursor cursor) throws SQLException {
                List<StrangerCallModel> calls = new ArrayList<StrangerCallModel>();

                if (cursor == null) {
                    return calls;
                }

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return calls;
                }
                // The ring-once label is the localized resource text, and the labels are compared
                // as exact strings.
                String ringOnceName = context.getResources().getString(R.string.fixed_marked_label_ringonce);
                do {
                    StrangerCallModel call = StrangerCallModel.fromCursor(cursor);
                    String number = call.getNumber();

                    final int size = calls.size();
                    for (int index = 0; index < size; index++) {
                        if (TextUtils.equals(number, calls.get(index).getNumber())) {
                        }
                    }

                    String labelName = MarkedStrangeNumberDataStore.getLabelFor(number);

                    if (labelName != null) {
                        if (!TextUtils.equals(labelName, ringOnceName)) {
                            calls.add(call);
                        }
                    } else if (!MarkedStrangeNumberDataStore.isMarked(number)) {
                        calls.add(call);
                    }
                } while (cursor.moveToNext());

                cursor.close();
                return calls;
            }
        };

        List<StrangerCallModel> calls = DbUtils.query(dc, cp);

        return calls;
    }

    /**
     * Returns the newest type 1 row for exactly this number, or null when there is none. Only the
     * first row of the time-descending cursor is read.
     */
    public static StrangerCallModel getIncomingCall(Context context, final String number) {
        final ContentResolver resolver = context.getContentResolver();

        CursorProvider cp = new CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                Uri uri = StrangerNumberProvider.CallLogTable.CONTENT_URI;
                String[] projection = StrangerCallModel.FromCursorFactory.getColumns();
                String selection = "type = 1 and number = ?";
                String[] selectionArgs = number == null ? null : new String[] {
                    number
                };
                String orderBy = "time desc";

                return resolver.query(uri, projection, selection, selectionArgs, orderBy);
            }
        };

        DbCallable<StrangerCallModel> dc = new DbCallable<StrangerCallModel>() {
            @Override
            public StrangerCallModel call(Cursor cursor) throws SQLException {
                if (cursor == null) {
                    return null;
                }

                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return null;
                }

                StrangerCallModel call = StrangerCallModel.fromCursor(cursor);
                cursor.close();

                return call;
            }
        };

        return DbUtils.query(dc, cp);
    }

    /**
     * Loads the whole set of type 1 numbers on every call, then looks up the exact string.
     */
    public static boolean containsIncomingNumber(Context context, final String number) {
        Set<String> numbers = getIncomingNumbers(context);
        return numbers.contains(number);
    }

}

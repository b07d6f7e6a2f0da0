/*
 * Keeps an in-memory list of marked numbers loaded from the report-number content provider and
 * answers lookups against it. load queries the provider with the model's projection and passes the
 * cursor to storeCursor, which replaces the list's contents. Readers copy the list under its lock
 * before using it. getLabelFor matches by substring over that copy, and isMarked and isRingOnce
 * build on the label it returns.
 */
package com.daldato.dxbb.stranger.model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.R;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.stranger.StrangerNumberProvider;
import com.daldato.dxbb.utils.DbUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkedStrangeNumberDataStore {

    static final String TAG = "MarkedStrangeNumberDataStore";

    private static MarkedStrangeNumberDataStore INSTANCE = new MarkedStrangeNumberDataStore();

    /**
     * Guarded by its own monitor; every read or write of its contents in this class happens inside
     * a synchronized block on this list.
     */
    private List<MarkedStrangeNumberModel> markedNumbers;

    private MarkedStrangeNumberDataStore() {
        markedNumbers = new ArrayList<MarkedStrangeNumberModel>();
    }

    /**
     * Synchronized on the class, which serializes concurrent loads, while readers coordinate
     * through the list's lock instead.
     */
    public static synchronized void load(final Context context) {
        final DbUtils.CursorProvider provider = new DbUtils.CursorProvider() {

            @Override
            public Cursor getCursor() throws SQLException {
                String[] projection = MarkedStrangeNumberModel.FromCursorFactory
                        .getProjection();
                return context.getContentResolver().query(
                        StrangerNumberProvider.ReportNumberTable.CONTENT_URI,
                        projection, null, null, null);
            }
        };
        DbUtils.query(new DbUtils.DbCallable() {
            @Override
            public Object call(Cursor c) throws SQLException {
                return handleCursor(c);
            }

            public Void handleCursor(Cursor c) throws SQLException {
                storeCursor(c);
                return null;
            }
        }, provider);
    }

    public static void storeCursor(Cursor c) {
        synchronized (INSTANCE.markedNumbers) {
            // Clearing before the null check means a null cursor leaves the store empty rather
            // than keeping stale rows.
            INSTANCE.markedNumbers.clear();
            if (c == null) {
                Log.w(TAG, "empty cursor");
                return;
            }

            // moveToFirst is false for a cursor with no rows; the cursor is closed on both paths
            // once its rows have been copied.
            if (!c.moveToFirst()) {
                c.close();
            } else {
                do {
                    INSTANCE.markedNumbers.add(MarkedStrangeNumberModel
                            .fromCursor(c));
                } while (c.moveToNext());
                c.close();
            }
        }
    }

    public static List<MarkedStrangeNumberModel> getMarkedNumbers() {

        List<MarkedStrangeNumberModel> target;
        synchronized (INSTANCE.markedNumbers) {
            target = new ArrayList<MarkedStrangeNumberModel>(
                    INSTANCE.markedNumbers);
        }
        return target;
    }

    public static List<MarkedStrangeNumberModel> getUnblockedMarkedNumbers() {
        List<MarkedStrangeNumberModel> target;
        synchronized (INSTANCE.markedNumbers) {
            // Copies under the lock and filters outside it, so the firewall lookup for each number
            // runs without holding the list's monitor.
            target = new ArrayList<MarkedStrangeNumberModel>(
                    INSTANCE.markedNumbers);
        }

        List<MarkedStrangeNumberModel> unblocked = new ArrayList<MarkedStrangeNumberModel>();

        for (MarkedStrangeNumberModel mark : target) {
            String number = mark.getNumber();
            if (!FirewallManager.isInBlackStore(number)) {
                unblocked.add(mark);
            }
        }

        return unblocked;
    }

    public static boolean isMarked(String number) {
        // A number counts as marked only when the lookup yields a non-empty label; null and ""
        // both mean unmarked.
        return !TextUtils.isEmpty(getLabelFor(number));
    }

    public static boolean isRingOnce(Context context, String number) {
        String label = getLabelFor(number);
        // Compares the matched label with a fixed string resource, so only rows whose name equals
        // that resource text count.
        return !TextUtils.isEmpty(label)
                && label.equals(context.getResources().getString(
                R.string.fixed_marked_label_ringonce));
    }

    public static String getLabelFor(String number) {

        if (TextUtils.isEmpty(number)) {
            return null;
        }
        List<MarkedStrangeNumberModel> numbers = MarkedStrangeNumberDataStore
                .getMarkedNumbers();
        if (numbers == null) {
            return null;
        }
        // The first marked number contained in the given number wins.
        for (MarkedStrangeNumberModel model : numbers) {

            // Example: a stored "12345" matches an incoming "+8612345" because the incoming string
            // contains it, and that row's name is returned. Matching follows list order, which is
            // the cursor order from the last load.
            String markedNumber = model.getNumber();
            if (number.contains(markedNumber)) {
                return model.getName();
            }
        }
        return null;
    }
}

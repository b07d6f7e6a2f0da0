/*
 * Records, per phone number, which kinds of report dialog have been shown. It stores them as an
 * int bit set in the "type" column of the tips table behind
 * StrangerNumberProvider.TipsTable.CONTENT_URI. getReportDialogModel reads the row for a number.
 * checkAndMarkReportDialog tests one bit and, when the bit is absent, writes it back through
 * recordReportDialog. checkReportDialogNotDisplayed runs the same test without writing.
 */
package com.daldato.dxbb.stranger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.stranger.model.ReportDialogModel;
import com.daldato.dxbb.utils.DbUtils;

public class ReportDialogDisplayUtils {

    private static final String TAG = "ReportDialogDisplayUtils";

    /**
     * isDuplicate picks the write: true updates the row matching the number, false inserts a new
     * row with both number and type. The update replaces the stored type, so dialog_type must
     * already hold every bit to keep.
     */
    public static void recordReportDialog(Context context, String number, int dialog_type, boolean isDuplicate) {
        ContentValues values = new ContentValues();
        values.put("type", dialog_type);
        if (isDuplicate) {
            DXbbLog.logError(TAG, "another report dialog for:" + number);
            updateReportDialogTips(context, values, number);
        } else {
            DXbbLog.logError(TAG, "it's first report dialog for:" + number);
            values.put("number", number);
            insertReportDialogTips(context, values);
        }
    }

    private static void updateReportDialogTips(Context context, ContentValues values, String number) {
        String where = "number=?";
        String[] whereArgs = new String[] {number};
        context.getContentResolver().update(StrangerNumberProvider.TipsTable.CONTENT_URI, values, where, whereArgs);
    }

    private static void insertReportDialogTips(Context context, ContentValues values) {
        context.getContentResolver().insert(StrangerNumberProvider.TipsTable.CONTENT_URI, values);
    }

    /**
     * Returns null when the cursor is null or empty, otherwise a model built from the first row
     * only. A non-null cursor is closed in both cases.
     */
    public static ReportDialogModel getReportDialogModel(final Context context, final String number) {
        DXbbLog.logError(TAG, "getReportDialogModelByNumber:" + number);
        DbUtils.CursorProvider p = new DbUtils.CursorProvider() {

            @Override
            public Cursor getCursor() throws SQLException {
                String where = "number=?";
                String[] whereArgs = new String[] {number};
                return context.getContentResolver().query(StrangerNumberProvider.TipsTable.CONTENT_URI,
                        ReportDialogModel.FromCursorFactory.getProjection(), where, whereArgs, null);
            }
        };
        return DbUtils.query(
                new DbUtils.DbCallable<ReportDialogModel>() {

                    @Override
                    public ReportDialogModel call(Cursor c) throws SQLException {
                        return fromCursor(c);
                    }

                    public ReportDialogModel fromCursor(Cursor c) throws SQLException {
                        ReportDialogModel ret = null;
                        if (c != null) {
                            if (!c.moveToFirst()) {
                                c.close();
                            } else {
                                ret = ReportDialogModel.fromCursor(c);
                                c.close();
                            }
                        }
                        return ret;
                    }
                }, p);

    }

    /**
     * Returns true and stores the bit when this type has not been shown, and false when it has.
     * The record is written before the caller shows anything. Example: with a stored type of 5
     * (bits 1 and 4), type 4 gives 4 & 5 = 4, so the method returns false. Type 2 gives 2 & 5 = 0,
     * so the row becomes 2 | 5 = 7 and the method returns true. With no row, a new row holding
     * just the type is inserted.
     */
    public static boolean checkAndMarkReportDialog(Context context, String number, final int type) {
        DXbbLog.logError(TAG, "hasReportDialogNotDisplayed");

        ReportDialogModel model = getReportDialogModel(context, number);

        boolean ret = true;
        if (model != null) {
            if (!hasFlag(type, model.getType())) {
                recordReportDialog(context, number, mergeFlags(type, model.getType()), true);
            } else {
                DXbbLog.logError(TAG, "dialog already display for:" + number);
                ret = false;
            }
        } else {
            recordReportDialog(context, number, type, false);
        }
        return ret;
    }

    public static void addAlreadyDisplayedReportDialog(Context context, String strangeNumber, int type) {
        DXbbLog.logError(TAG, "addAlreadyDisplayedReportDialog");
        // The result is dropped; only the marking side effect is used.
        checkAndMarkReportDialog(context, strangeNumber, type);
    }

    /**
     * Read-only form of checkAndMarkReportDialog. It returns true when no row exists or the bit is
     * absent, and it never stores anything.
     */
    public static boolean checkReportDialogNotDisplayed(Context context, String number, int type) {
        ReportDialogModel model = getReportDialogModel(context, number);
        boolean ret = true;
        if (model != null) {
            if (!hasFlag(type, model.getType())) {
                DXbbLog.logError(TAG, "dialog not display for:" + number);
            } else {
                DXbbLog.logError(TAG, "dialog already displayed for :" + number);
                ret = false;
            }
        }
        return ret;
    }

    /**
     * True when any bit is shared. A source of 0 never matches, so type 0 would always count as
     * not shown.
     */
    public static boolean hasFlag(int source, int flag) {
        return (source & flag) != 0;
    }

    public static int mergeFlags(int source, int flag) {
        return source | flag;

    }
}

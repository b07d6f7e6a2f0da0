/*
 * Holds one firewall log entry: its row id, number, date and a numeric type. The public
 * constructor leaves type at 0. The nested factory reads all four values from a cursor by fixed
 * column position, so the cursor must have been queried with the factory's projection.
 */
package com.daldato.dxbb.firewall.model;

import android.database.Cursor;

import com.baidu.android.common.utils.Utils;

public class FirewallLogsModel {

    private long rowId;
    private String number;
    private long date;
    private int type;

    public FirewallLogsModel(long rowId, String number, long date) {
        this.rowId = rowId;
        this.number = number;
        this.date = date;
    }

    private FirewallLogsModel() {
    }

    /**
     * Only type 2 counts as intercepted; entries built by the public constructor have type 0 and
     * so return false.
     */
    public boolean isIntercepted() {
        return type == 2;
    }

    public long getRowId() {
        return rowId;
    }

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public int getType() {
        return type;
    }

    public static FirewallLogsModel fromCursor(Cursor cursor) {
        return FromCursorFactory.fromCursor(cursor);
    }

    public static class FromCursorFactory {

        /**
         * These indices follow the projection's order; the two must change together or fromCursor
         * reads the wrong columns.
         */
        private static int idIndex = 0;
        private static int numberIndex = 1;
        private static int dateIndex = 2;
        private static int typeIndex = 3;

        private static final String[] projection = {
                "_id",
                "number",
                "date",
                "type"
        };

        /**
         * Callers pass this as the query projection so that the fixed indices line up with the
         * columns.
         */
        public static final String[] getProjection() {
            return Utils.copyArray(projection);
        }

        public static FirewallLogsModel fromCursor(Cursor cursor) {
            FirewallLogsModel m = new FirewallLogsModel();
            m.rowId = cursor.getLong(idIndex);
            m.number = cursor.getString(numberIndex);
            m.date = cursor.getLong(dateIndex);
            m.type = cursor.getInt(typeIndex);
            return m;
        }
    }
}

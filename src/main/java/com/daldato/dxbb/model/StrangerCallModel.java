/*
 * Builds call records from a database row. FromCursorFactory supplies the column projection and
 * reads one row by fixed column position into a model. The model's only constructor is private and
 * it has no setters, so the factory is the only way to create or fill one.
 */
package com.daldato.dxbb.model;

import android.database.Cursor;

public class StrangerCallModel {
    private long callId;
    private String number;
    private int type;
    private long time;

    public static StrangerCallModel fromCursor(Cursor cursor) {
        return FromCursorFactory.fromCursor(cursor);
    }

    private StrangerCallModel() {

    }

    public String getNumber() {
        return number;
    }

    public long getCallId() {
        return callId;
    }

    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    public static class FromCursorFactory {
        private static final int COL_ID_INDEX = 0;
        private static final int COL_CALL_ID_INDEX = 1;
        private static final int COL_NUMBER_INDEX = 2;
        private static final int COL_TYPE_INDEX = 3;
        private static final int COL_TIME_INDEX = 4;
        /**
         * The order must match the COL_*_INDEX constants, because fromCursor reads by position, so
         * a query must project exactly getColumns() for the fields to line up. "_id" at index 0 is
         * projected but never read.
         */
        private static final String[] COLUMNS = new String[] {
            "_id",
            "call_id",
            "number",
            "type",
            "time"
        };

        public static String[] getColumns() {
            int len = COLUMNS.length;
            String[] copy = new String[len];
            // Returns a copy so that callers cannot change the shared projection array.
            System.arraycopy(COLUMNS, 0, copy, 0, len);
            return copy;
        }

        public static StrangerCallModel fromCursor(Cursor cursor) {
            StrangerCallModel m = null;
            // A null cursor yields null, and the cursor must already be positioned on a row.
            if (cursor != null) {
                m = new StrangerCallModel();
                m.callId = cursor.getLong(COL_CALL_ID_INDEX);
                m.number = cursor.getString(COL_NUMBER_INDEX);
                m.type = cursor.getInt(COL_TYPE_INDEX);
                m.time = cursor.getLong(COL_TIME_INDEX);
            }
            return m;
        }
    }
}

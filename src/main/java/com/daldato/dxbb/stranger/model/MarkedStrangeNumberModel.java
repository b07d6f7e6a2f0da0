/*
 * Holds one marked-number row (id, name, number and date), filled by column position from a cursor
 * queried with the nested factory's column list. The store in this package keeps a list of these
 * and matches on their number and name.
 */
package com.daldato.dxbb.stranger.model;

import android.database.Cursor;

public class MarkedStrangeNumberModel {

    private long id;

    private String name;

    private String number;

    private long date;

    public static MarkedStrangeNumberModel fromCursor(Cursor c) {
        return MarkedStrangeNumberModel.FromCursorFactory.fromCursor(c);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public long getDate() {
        return date;
    }

    public static class FromCursorFactory {

        private static final int ID_INDEX = 0;

        private static final int NAME_INDEX = 1;

        private static final int NUMBER_INDEX = 2;

        private static final int DATE_INDEX = 3;

        /**
         * Order must match the four index constants: _id 0, name 1, number 2, date 3; inserting a
         * column shifts every later read.
         */
        private static final String[] PROJECTION = {
                "_id",
                "name",
                "number",
                "date"
        };

        /**
         * Returns a copy, so callers passing it to a query cannot edit the shared array.
         */
        public static String[] getProjection() {
            String[] projection = new String[PROJECTION.length];
            System.arraycopy(PROJECTION, 0, projection, 0, projection.length);
            return projection;
        }

        public static MarkedStrangeNumberModel fromCursor(Cursor c) {

            MarkedStrangeNumberModel model = new MarkedStrangeNumberModel();
            model.id = c.getLong(ID_INDEX);
            model.name = c.getString(NAME_INDEX);
            model.number = c.getString(NUMBER_INDEX);
            model.date = c.getLong(DATE_INDEX);
            return model;
        }
    }
}

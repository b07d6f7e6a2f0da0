/*
 * Holds one marked-number row with an added integer type, read from a cursor by column position.
 * The nested factory supplies the matching projection and does the reading, and the static
 * fromCursor simply delegates to it.
 */
package com.daldato.dxbb.stranger.model;

import android.database.Cursor;

public class TempMarkedStrangeNumberModel {

    private long id;

    private String name;

    private String number;

    private long date;

    private int type;

    public static TempMarkedStrangeNumberModel fromCursor(Cursor c) {
        return TempMarkedStrangeNumberModel.FromCursorFactory.fromCursor(c);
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

    public int getType() {
        return type;
    }

    public static class FromCursorFactory {

        private static final int ID_INDEX = 0;

        private static final int NAME_INDEX = 1;

        private static final int NUMBER_INDEX = 2;

        private static final int DATE_INDEX = 3;

        private static final int TYPE_INDEX = 4;

        /**
         * Positions here must line up with the five index constants (_id 0 through type 4);
         * fromCursor never looks columns up by name.
         */
        private static final String[] PROJECTION = {
                "_id",
                "name",
                "number",
                "date",
                "type" };

        /**
         * A copy is returned so query callers cannot mutate the shared array.
         */
        public static String[] getProjection() {
            String[] projection = new String[PROJECTION.length];
            System.arraycopy(PROJECTION, 0, projection, 0, projection.length);
            return projection;
        }

        /**
         * The cursor must already sit on a row; this reads that row only and neither moves nor
         * closes the cursor.
         */
        public static TempMarkedStrangeNumberModel fromCursor(Cursor c) {

            TempMarkedStrangeNumberModel model = new TempMarkedStrangeNumberModel();
            model.id = c.getLong(ID_INDEX);
            model.name = c.getString(NAME_INDEX);
            model.number = c.getString(NUMBER_INDEX);
            model.date = c.getLong(DATE_INDEX);
            model.type = c.getInt(TYPE_INDEX);
            return model;
        }
    }
}

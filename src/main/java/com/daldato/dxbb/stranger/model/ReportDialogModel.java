/*
 * Holds a number and an integer type read from a cursor; the private constructor leaves fromCursor
 * as the only way to build one.
 */
package com.daldato.dxbb.stranger.model;

import android.database.Cursor;

public class ReportDialogModel {

    private String number;

    private int type;

    private ReportDialogModel() {
    }

    public static ReportDialogModel fromCursor(Cursor c) {
        return ReportDialogModel.FromCursorFactory.fromCursor(c);
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    public static class FromCursorFactory {

        /**
         * Unlike the other models here, this projection has no "_id", so type sits at 0 and number
         * at 1.
         */
        private static final int TYPE_INDEX = 0;

        private static final int NUMBER_INDEX = 1;

        private static final String[] PROJECTION = {
                "type",
                "number" };

        /**
         * Returns a copy so the shared projection cannot be changed through it.
         */
        public static String[] getProjection() {
            String[] projection = new String[PROJECTION.length];
            System.arraycopy(PROJECTION, 0, projection, 0, projection.length);

            return projection;
        }

        public static ReportDialogModel fromCursor(Cursor c) {
            ReportDialogModel model = new ReportDialogModel();
            model.type = c.getInt(TYPE_INDEX);
            model.number = c.getString(NUMBER_INDEX);
            return model;
        }
    }
}

/*
 * Holds a number and its label read from a cursor row; the private constructor leaves the cursor
 * factory as the only way to build one.
 */
package com.daldato.dxbb.stranger.model;

import android.database.Cursor;

public class MarkedReportModel {
    private String number;

    private String label;

    private MarkedReportModel() {
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    public static class FromCursorFactory {

        /**
         * Index 1, not 0, because the projection puts "_id" first and that column is requested but
         * never read.
         */
        private static final int NUMBER_INDEX = 1;

        private static final int LABEL_INDEX = 2;

        private static final String[] PROJECTION = {
                "_id",
                "number",
                "label",
        };

        /**
         * Hands out a copy so callers cannot alter the shared column list.
         */
        public static String[] getProjection() {
            String[] projection = new String[PROJECTION.length];
            System.arraycopy(PROJECTION, 0, projection, 0, projection.length);

            return projection;
        }

        public static MarkedReportModel fromCursor(Cursor c) {
            MarkedReportModel model = new MarkedReportModel();
            model.number = c.getString(NUMBER_INDEX);
            model.label = c.getString(LABEL_INDEX);
            return model;
        }
    }

    public static MarkedReportModel fromCursor(Cursor c) {
        return MarkedReportModel.FromCursorFactory.fromCursor(c);
    }
}

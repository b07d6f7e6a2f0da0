/*
 * Holds a label row with an id and a name. It is built either from explicit values through create,
 * or from a cursor whose columns were requested with the nested factory's projection.
 */
package com.daldato.dxbb.stranger.model;

import android.database.Cursor;

public class MarkedLabelModel {
    private long id;

    private String name;

    public static class FromCursorFactory {

        private static final int ID_INDEX = 0;

        private static final int NAME_INDEX = 1;

        /**
         * Column order here must match ID_INDEX and NAME_INDEX, since fromCursor reads columns by
         * position, not by name.
         */
        private static final String[] PROJECTION = {
                "_id",
                "name",
        };

        /**
         * Returns a fresh copy, so a caller that edits the array cannot change the projection used
         * by later queries.
         */
        public static String[] getProjection() {
            String[] projection = new String[PROJECTION.length];
            System.arraycopy(PROJECTION, 0, projection, 0, projection.length);

            return projection;
        }

        public static MarkedLabelModel fromCursor(Cursor c) {
            MarkedLabelModel model = new MarkedLabelModel();
            model.id = c.getLong(ID_INDEX);
            model.name = c.getString(NAME_INDEX);
            return model;
        }
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static MarkedLabelModel create(long id, String name) {
        MarkedLabelModel model = new MarkedLabelModel();
        model.id = id;
        model.name = name;
        return model;
    }

    public static MarkedLabelModel fromCursor(Cursor c) {
        return MarkedLabelModel.FromCursorFactory.fromCursor(c);
    }
}

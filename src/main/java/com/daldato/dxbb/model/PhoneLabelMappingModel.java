/*
 * Holds a number, a label id and a count, built from a pipe-separated string, a JSON array, or a
 * cursor over a table with phone, tag and hot columns. parse and fromJsonArray return null on
 * malformed input instead of throwing. fromCursor returns null only for a null cursor.
 */
package com.daldato.dxbb.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;

import org.json.JSONArray;
import org.json.JSONException;

public class PhoneLabelMappingModel {

    private static final String TAG = "PhoneLabelMappingModel";
    private int labelNum;
    private String number;
    private int count;

    public static PhoneLabelMappingModel fromCursor(Cursor cursor) {
        return FromCursorFactory.fromCursor(cursor);
    }

    /**
     * Expects number|label|count, so "123|3|7" gives number 123, label 3 and count 7. The bar is
     * escaped because split takes a regex, where a bare bar means alternation. Fields after the
     * third are ignored. With fewer than three fields, or a label or count that is not an integer,
     * the exception is logged and the result is null.
     */
    public static PhoneLabelMappingModel parse(String source) {
        if (!TextUtils.isEmpty(source)) {
            try {

                String[] array = source.split("\\|");
                PhoneLabelMappingModel model = new PhoneLabelMappingModel();
                model.number = array[0];
                model.labelNum = Integer.parseInt(array[1]);
                model.count = Integer.parseInt(array[2]);
                return model;
            } catch (Exception e) {
                DXbbLog.logDebugWithThrowable(TAG, e.toString(), e);
            }
        }
        return null;
    }

    /**
     * Reads positions 0, 1 and 2. A short array or a value of the wrong type raises JSONException,
     * which yields null without any logging.
     */
    public static PhoneLabelMappingModel fromJsonArray(JSONArray array) {
        if (array != null) {
            try {
                PhoneLabelMappingModel model = new PhoneLabelMappingModel();
                model.number = array.getString(0);
                model.labelNum = array.getInt(1);
                model.count = array.getInt(2);
                return model;
            } catch (JSONException e) {
            }
        }
        return null;
    }

    private PhoneLabelMappingModel() {
    }

    public int getLabelNum() {
        return labelNum;
    }

    public String getNumber() {
        return number;
    }

    public int getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "PhoneLabelMappingModel:" +
                "[mLabelNum=" + labelNum +
                ",mNumber=" + number +
                ",mCount=" + count +
                "]";
    }

    public static class FromCursorFactory {

        /**
         * The indexes point into PROJECTION. Column 0, _id, is fetched but never read.
         */
        private static int PHONE_COLUMN = 1;

        private static final int TAG_COLUMN = 2;
        private static final int HOT_COLUMN = 3;

        private static final String[] PROJECTION = {
                "_id", "phone", "tag", "hot"
        };

        public static String[] getProjection() {
            String[] ret = new String[PROJECTION.length];
            System.arraycopy(PROJECTION, 0, ret, 0, ret.length);
            return ret;
        }

        /**
         * Reads whatever row the cursor is on without moving it, so the caller must position it
         * first.
         */
        public static PhoneLabelMappingModel fromCursor(Cursor cursor) {
            PhoneLabelMappingModel m = null;

            if (cursor != null) {
                m = new PhoneLabelMappingModel();
                m.number = cursor.getString(PHONE_COLUMN);
                m.labelNum = cursor.getInt(TAG_COLUMN);
                m.count = cursor.getInt(HOT_COLUMN);
            }
            return m;
        }
    }
}

/*
 * Holds a phone number with a display label and a hot count, either read from a cursor over the
 * label table or built directly. The cursor stores a label key, which fromCursor turns into text
 * through a JSON mapping kept in Preferences. isPopular treats any count above 2 as popular.
 */
package com.daldato.dxbb.model;

import android.database.Cursor;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneLabelModel {
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
    public static final int STATE_FOUR = 2;

    /**
     * What the label is (getType): 0 none, 1 location or public number, 2 marked by users, 3
     * special (400/800) number.
     */
    private int id;
    private String number;
    private String tag;
    private int hot;

    public static PhoneLabelModel fromCursor(Cursor cursor) {
        return FromCursorFactory.fromCursor(cursor);
    }

    public PhoneLabelModel() {

    }

    /**
     * Leaves id, and therefore getType, at 0.
     */
    public PhoneLabelModel(String number, String tag, int hot) {
        this.number = number;
        this.tag = tag;
        this.hot = hot;
    }

    public PhoneLabelModel(int id, String number, String tag, int hot) {
        this.id = id;
        this.number = number;
        this.tag = tag;
        this.hot = hot;
    }

    public String getLabel() {
        return tag;
    }

    public void setLabel(String tag) {
        this.tag = tag;
    }

    public String getNumber() {
        return number;
    }

    public int getCount() {
        return hot;
    }

    public int getType() {
        return id;
    }

    public void setType(int type) {
        this.id = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isPopular() {
        // For example, a hot value of 3 is popular and 2 is not.
        return hot > 2;
    }

    public static class FromCursorFactory {

        /**
         * The indexes match PROJECTION. _id at position 0 is not read, so a model built from a
         * cursor keeps id 0.
         */
        private static int NUMBER_COLUMN = 1;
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

        public static PhoneLabelModel fromCursor(Cursor cursor) {
            if (cursor == null) {
                return null;
            }

            PhoneLabelModel m = new PhoneLabelModel();
            m.number = cursor.getString(NUMBER_COLUMN);

            // The mapping JSON is read and parsed again for every row. If it fails to parse, the
            // exception is logged and tag stays null. If it parses but lacks the key, optString
            // gives an empty string.
            String dataJson = Preferences.getDataUpdatePhoneLabelMapping();
            try {
                JSONObject json = new JSONObject(dataJson);
                m.tag = json.optString(cursor.getString(TAG_COLUMN));
            } catch (JSONException e) {
                DXbbLog.logException(e);
            }

            m.hot = cursor.getInt(HOT_COLUMN);
            return m;
        }
    }
}

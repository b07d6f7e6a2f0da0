/*
 * Holds one call-log row, filled from a system CallLog cursor whose columns must come in
 * getProjection's order. fromCursor reads each field by fixed index and keeps the raw type in
 * mCallType. It maps that type to CallType: incoming and outgoing map directly, and any other type
 * becomes RINGONCE when the stranger call table has a record for the row id, or MISSED otherwise.
 * The setters let other code fill an instance without a cursor.
 */
package com.daldato.dxbb.model;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.io.Serializable;

public class CallLogModel implements Serializable {
    public enum CallType {
        INCOMING, OUTGOING, MISSED, RINGONCE
    }

    protected long mId;
    protected String mName;
    protected String mNumber;
    protected long mDate;
    protected long mDuration;
    protected CallType mType;
    /**
     * Raw provider type, kept beside mType because mType folds every type other than incoming and
     * outgoing into MISSED or RINGONCE.
     */
    private int mCallType;

    public static CallLogModel create(Context context, Cursor cursor) {
        return FromCursorFactory.fromCursor(context, cursor);
    }

    public long getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public long getDate() {
        return mDate;
    }

    public long getDuration() {
        return mDuration;
    }

    public CallType getType() {
        return mType;
    }

    public int getCallType() {
        return mCallType;
    }

    public static class FromCursorFactory {

        /**
         * Each index is a position in PROJECTION, so the two must change together.
         */
        private static final int ID_COLUMN = 0;
        private static final int NAME_COLUMN = 1;
        private static final int NUMBER_COLUMN = 2;
        private static final int DATE_COLUMN = 3;
        private static final int DURATION_COLUMN = 4;
        private static final int TYPE_COLUMN = 5;

        private static final String[] PROJECTION = {
                CallLog.Calls._ID, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER,
                CallLog.Calls.DATE, CallLog.Calls.DURATION, CallLog.Calls.TYPE
        };

        /**
         * Returns a copy, so a caller that edits the array cannot change the shared projection.
         */
        public static String[] getProjection() {
            String[] ret = new String[PROJECTION.length];
            System.arraycopy(PROJECTION, 0, ret, 0, ret.length);
            return ret;
        }

        public static CallLogModel fromCursor(Context context, Cursor cursor) {
            CallLogModel m = new CallLogModel();
            m.mId = cursor.getLong(ID_COLUMN);
            m.mName = cursor.getString(NAME_COLUMN);
            m.mNumber = cursor.getString(NUMBER_COLUMN);
            m.mDate = cursor.getLong(DATE_COLUMN);
            m.mDuration = cursor.getLong(DURATION_COLUMN);
            m.mCallType = cursor.getInt(TYPE_COLUMN);
            switch (m.mCallType) {
                case CallLog.Calls.INCOMING_TYPE:
                    m.mType = CallType.INCOMING;
                    break;

                case CallLog.Calls.OUTGOING_TYPE:
                    m.mType = CallType.OUTGOING;
                    break;

                // Reached for every type other than incoming and outgoing. Each such row costs one
                // stranger-table query, so a log with many missed calls means many queries during
                // a load.
                default:
                    boolean isRingOnce = StrangerCallDataStore.hasCallRecord(context, m.mId);
                    if (isRingOnce) {
                        m.mType = CallType.RINGONCE;
                    } else {
                        m.mType = CallType.MISSED;
                    }
                    break;
            }
            return m;
        }
    }

    public void setmCallType(int mCallType) {
        this.mCallType = mCallType;
    }

    public void setmId(long mId) {
        this.mId = mId;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setmNumber(String mNumber) {
        this.mNumber = mNumber;
    }

    public void setmDate(long mDate) {
        this.mDate = mDate;
    }

    public void setmDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public void setmType(CallType mType) {
        this.mType = mType;
    }

    @Override
    public String toString() {
        return "CallLogModel [mId=" + mId + ", mName=" + mName + ", mNumber=" + mNumber + ", mDate="
                + mDate + ", mDuration=" + mDuration + ", mType=" + mType + "]";
    }

}

/*
 * Wraps a Cursor so closing, counting, column lookup and cursor moves log any exception and return
 * a neutral value instead of throwing; other Cursor methods pass straight through CursorWrapper
 * unguarded.
 */
package com.baidu.diting.dualsim.commons;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.baidu.android.debug.DebugLog;

public class SafeCursor extends CursorWrapper {

    public SafeCursor(Cursor cursor) {
        super(cursor);
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (Throwable t) {
            DebugLog.error(t);
        }
    }

    @Override
    public int getColumnIndex(String columnName) {
        // -1 matches the value Cursor uses for a missing column; only Exception is caught here, so
        // an Error still propagates, unlike in close and getCount.
        int index = -1;
        try {
            index = super.getColumnIndex(columnName);
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return index;
    }

    @Override
    public int getCount() {
        int count = 0;
        try {
            count = super.getCount();
        } catch (Throwable e) {
            DebugLog.error(e);
        }
        return count;
    }

    @Override
    public boolean moveToFirst() {
        // A failed move yields false, so a loop driven by moveToFirst or moveToNext simply ends.
        boolean retValue = false;
        try {
            retValue = super.moveToFirst();
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return retValue;
    }

    @Override
    public boolean moveToNext() {
        boolean retValue = false;
        try {
            retValue = super.moveToNext();
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return retValue;
    }

    @Override
    public boolean moveToPosition(int position) {
        boolean retValue = false;
        try {
            retValue = super.moveToPosition(position);
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return retValue;
    }
}

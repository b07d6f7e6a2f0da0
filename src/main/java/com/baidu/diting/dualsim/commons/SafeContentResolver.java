/*
 * Wraps a ContentResolver so most provider calls log or swallow failures and return a fallback
 * value instead of throwing: null for objects, 0 for counts, and null for queries. The resolver is
 * taken once from the Context in the constructor and shared by every method. query hands
 * successful cursors back inside a SafeCursor, so reads on the result are guarded too.
 */
package com.baidu.diting.dualsim.commons;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.baidu.android.debug.DebugLog;

import java.util.ArrayList;

public class SafeContentResolver {
    private Context mContext;
    private ContentResolver mContentResolver;

    public SafeContentResolver(Context context) {
        mContext = context;

        // A null Context is rejected here because the resolver below is fetched from it and every
        // method depends on it.
        if (null == mContext) {
            throw new IllegalArgumentException();
        }

        mContentResolver = mContext.getContentResolver();
    }

    /**
     * Only RemoteException and OperationApplicationException are caught and logged, returning
     * null; unchecked exceptions from the batch still reach the caller.
     */
    public ContentProviderResult[] applyBatch(String authority,
            ArrayList<ContentProviderOperation> operations) {
        ContentProviderResult[] retValue = null;
        try {
            retValue = mContentResolver.applyBatch(authority, operations);
        } catch (RemoteException e) {
            DebugLog.error("applyBatch url:" + authority + " t:" + e.getMessage());
        } catch (OperationApplicationException e) {
            DebugLog.error("applyBatch url:" + authority + " t:" + e.getMessage());
        }
        return retValue;
    }

    /**
     * Returns 0 when the insert throws, so a failure looks the same as inserting no rows.
     */
    public final int bulkInsert(Uri url, ContentValues[] values) {
        int result = 0;
        try {
            result = mContentResolver.bulkInsert(url, values);
        } catch (Throwable t) {
            DebugLog.error("bulkInsert uri =" + url + " t:" + t.getMessage());
        }
        return result;
    }

    public final int delete(Uri url, String where, String[] selectionArgs) {
        int result = 0;

        try {
            result = mContentResolver.delete(url, where, selectionArgs);
        } catch (Throwable t) {
            // Failures are ignored; 0 rows are reported as deleted.
        }

        return result;
    }

    /**
     * Calls made through the returned resolver get none of this class's exception handling.
     */
    public ContentResolver getRawContentResolver() {
        return mContentResolver;
    }

    public final String getType(Uri url) {
        String retValue = null;
        try {
            retValue = mContentResolver.getType(url);
        } catch (Throwable e) {
            DebugLog.debug(e);
        }
        return retValue;
    }

    public final Uri insert(Uri url, ContentValues values) {
        Uri retValue = null;

        try {
            retValue = mContentResolver.insert(url, values);
        } catch (Throwable e) {
            DebugLog.debug(e);
        }

        return retValue;
    }

    public final AssetFileDescriptor openAssetFileDescriptor(Uri url, String mode) {
        AssetFileDescriptor retValue = null;
        try {
            retValue = mContentResolver.openAssetFileDescriptor(url, mode);
        } catch (Throwable e) {
            DebugLog.debug(e);
        }
        return retValue;
    }

    /**
     * Returns null both when the query throws and when the provider returns no cursor, so callers
     * must null-check; a non-null result wraps the cursor and the caller owns closing it.
     */
    public final SafeCursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            cursor = mContentResolver.query(url, projection, selection, selectionArgs, sortOrder);
        } catch (Throwable e) {
            DebugLog.debug(e);
            return null;
        }
        if (null == cursor) {
            return null;
        }
        SafeCursor retValue = new SafeCursor(cursor);
        return retValue;
    }

    /**
     * Like delete, a failed update reports 0 rows changed, and the exception is only logged at
     * debug level.
     */
    public final int update(Uri url, ContentValues values, String where, String[] selectionArgs) {
        int retValue = 0;
        try {
            retValue = mContentResolver.update(url, values, where, selectionArgs);
        } catch (Throwable e) {
            DebugLog.debug(e);
        }
        return retValue;
    }
}

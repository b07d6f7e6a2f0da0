/*
 * Provides a content provider for two SQLite tables in firewall.db: call logs and a black/white
 * number list. A single UriMatcher maps each collection path to a table. query, insert, update,
 * delete and getType all go through that match, and any other URI, including one with a row id
 * appended, throws IllegalArgumentException. Queries register their cursor for change notification
 * on the request URI. Each write then calls notifyChange on the URI it was given, so cursors
 * opened on the same collection URI are told to reload. The nested DatabaseOpenHelper creates both
 * tables and moves version 1 databases to version 2.
 */
package com.daldato.dxbb.firewall;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FirewallProvider extends ContentProvider {

    private static final String TAG = "dxbb.FirewallProvider";

    public static final String AUTHORITY = "com.daldato.dxbb.firewall";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    // values of the black/white list "type" column
    public static final int TYPE_WHITE = 0;
    public static final int TYPE_BLACK = 1;

    private static final int LOGS_CODE = 100;
    private static final int BW_LIST_CODE = 200;

    private static final UriMatcher uriMatcher;

    /**
     * Maps each column name that a caller may request to the real column; the query builder uses
     * these when building the SELECT list.
     */
    private static final Map<String, String> logsProjectionMap;
    private static final Map<String, String> bwListProjectionMap;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, LogsTable.PATH, LOGS_CODE);
        uriMatcher.addURI(AUTHORITY, BlackWhiteListTable.PATH, BW_LIST_CODE);

        logsProjectionMap = new HashMap<String, String>();
        logsProjectionMap.put(LogsTable._ID, LogsTable._ID);
        logsProjectionMap.put(LogsTable.NUMBER, LogsTable.NUMBER);
        logsProjectionMap.put(LogsTable.DATE, LogsTable.DATE);
        logsProjectionMap.put(LogsTable.TYPE, LogsTable.TYPE);

        bwListProjectionMap = new HashMap<String, String>();
        bwListProjectionMap.put(BlackWhiteListTable._ID, BlackWhiteListTable._ID);
        bwListProjectionMap.put(BlackWhiteListTable.NUMBER, BlackWhiteListTable.NUMBER);
        bwListProjectionMap.put(BlackWhiteListTable.REMARK, BlackWhiteListTable.REMARK);
        bwListProjectionMap.put(BlackWhiteListTable.TYPE, BlackWhiteListTable.TYPE);
    }

    private DatabaseOpenHelper dbHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened on the first read or write.
        dbHelper = new DatabaseOpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case LOGS_CODE:
                queryBuilder.setTables(LogsTable.TABLE_NAME);
                queryBuilder.setProjectionMap(logsProjectionMap);
                // Logs default to newest date first, and the black/white list defaults to highest
                // _id first, which is usually the most recently added.
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = LogsTable.DEFAULT_SORT_ORDER;
                }
                break;
            case BW_LIST_CODE:
                queryBuilder.setTables(BlackWhiteListTable.TABLE_NAME);
                queryBuilder.setProjectionMap(bwListProjectionMap);
                if (TextUtils.isEmpty(sortOrder)) {
                    sortOrder = BlackWhiteListTable.DEFAULT_SORT_ORDER;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);

        // Lets a later notifyChange on this URI tell the cursor's observers to reload.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        String tableName = getTableName(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Selection is passed through as given; SQLite deletes every row when it is null.
        int count = db.delete(tableName, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        String tableName = getTableName(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // db.insert returns -1 on failure, so any id above 0 is a new row.
        long id = db.insert(tableName, null, values);

        if (id > 0) {
            Uri insertUri = ContentUris.withAppendedId(uri, id);
            // Notifies the collection URI, not the new row's URI, so list cursors opened on the
            // collection are told.
            getContext().getContentResolver().notifyChange(uri, null);
            return insertUri;
        }

        // Failure is thrown rather than returned as null, so callers' insert calls throw
        // SQLException.
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        int count = db.update(tableName, values, selection, selectionArgs);

        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    private String getTableName(Uri uri) {
        String tableName;

        switch (uriMatcher.match(uri)) {
            case LOGS_CODE:
                tableName = LogsTable.TABLE_NAME;
                break;
            case BW_LIST_CODE:
                tableName = BlackWhiteListTable.TABLE_NAME;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return tableName;
    }

    @Override
    public String getType(Uri uri) {
        String type;
        // Only the collection types can be returned; the CONTENT_ITEM_TYPE constants are never
        // produced because there are no item URIs.
        switch (uriMatcher.match(uri)) {
            case LOGS_CODE:
                type = LogsTable.CONTENT_TYPE;
                break;
            case BW_LIST_CODE:
                type = BlackWhiteListTable.CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    public static final class LogsTable implements BaseColumns {

        public static final String TABLE_NAME = "logs";

        public static final String PATH = TABLE_NAME;

        public static final Uri CONTENT_URI = Uri.withAppendedPath(FirewallProvider.CONTENT_URI, PATH);

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
                + "vnd.daldato.dxbb-firewall-" + TABLE_NAME;

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"
                + "vnd.daldato.dxbb-firewall-" + TABLE_NAME;

        public static final String DEFAULT_SORT_ORDER = "date DESC";

        public static final String NUMBER = "number";

        public static final String TYPE = "type";
        /**
         * Values stored in the logs type column; TYPE_ALLOWED is also the column default.
         */
        public static final int TYPE_ALLOWED = 1;
        public static final int TYPE_BLOCKED = 2;

        public static final String DATE = "date";

    }

    public static final class BlackWhiteListTable implements BaseColumns {

        public static final String TABLE_NAME = "black_white_list";

        /**
         * The URI path differs from the SQL table name; URIs use PATH, and SQL uses TABLE_NAME.
         */
        public static final String PATH = "bw_list";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(FirewallProvider.CONTENT_URI, PATH);

        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/"
                + "vnd.daldato.dxbb-firewall-bw-list";

        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/"
                + "vnd.daldato.dxbb-firewall-bw-list";

        public static final String DEFAULT_SORT_ORDER = "_id DESC";

        public static final String NUMBER = "number";

        public static final String REMARK = "remark";

        public static final String TYPE = "type";

    }

    class DatabaseOpenHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "firewall.db";
        /**
         * Raising this triggers onUpgrade, which only has a step for moving from version 1.
         */
        private static final int DB_VERSION = 2;

        public DatabaseOpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE ").append(BlackWhiteListTable.TABLE_NAME).append(" (");
            sb.append(BlackWhiteListTable._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append(BlackWhiteListTable.NUMBER).append(" TEXT,");
            sb.append(BlackWhiteListTable.REMARK).append(" TEXT,");
            sb.append(BlackWhiteListTable.TYPE).append(" INTEGER);");

            db.execSQL(sb.toString());

            sb.setLength(0);

            // Logs require a number and a date, and type defaults to TYPE_ALLOWED (1); the list
            // table above has no NOT NULL columns.
            sb.append("CREATE TABLE ").append(LogsTable.TABLE_NAME).append(" (");
            sb.append(LogsTable._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
            sb.append(LogsTable.NUMBER).append(" TEXT NOT NULL,");
            sb.append(LogsTable.TYPE).append(" INTEGER DEFAULT ").append(LogsTable.TYPE_ALLOWED).append(",");
            sb.append(LogsTable.DATE).append(" LONG").append(" NOT NULL ").append(");");

            db.execSQL(sb.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Updating database from " + oldVersion + " to " + newVersion + ", data will be lost!");

            // Version 1 logs had no type column; adding it with a NOT NULL default of 1 marks
            // every existing row as allowed while keeping the rows.
            if (oldVersion == 1) {

                // add 'type' column for DB_VERSION 2, just add a default value for existed records.
                String sql = "ALTER TABLE " + LogsTable.TABLE_NAME + " ADD " + LogsTable.TYPE
                        + " INTEGER NOT NULL DEFAULT " + LogsTable.TYPE_ALLOWED;

                db.execSQL(sql);
            }

        }
    }

}

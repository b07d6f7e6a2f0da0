/*
 * Keeps pending statistics reports in a local SQLite table. DTStatsService inserts each report's
 * query text as one row. queryLogs returns all rows as PhoneLogModel objects, and deleteLog or
 * deleteLogs removes rows by _id. One instance, built on the application context, owns the only
 * helper, so all callers share one database.
 */
package com.baidu.diting.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.baidu.android.debug.DebugLog;
import com.daldato.dxbb.findnumber.model.PhoneLogModel;

import java.util.ArrayList;
import java.util.List;

public class DTStatsDBManager {

    private static DTStatsDBManager instance;
    private DTStatsLogDBHelper dbHelper;

    private DTStatsDBManager(Context context) {
        dbHelper = new DTStatsLogDBHelper(context);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Keeping the
     * application context means no Activity is held for the life of the process.
     */
    public static synchronized DTStatsDBManager getInstance(Context context) {
        if (null == instance) {
            instance = new DTStatsDBManager(context.getApplicationContext());
        }
        return instance;
    }

    // insert
    public void insertLog(String log) {
        // The first getWritableDatabase call creates the table through onCreate.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("phone_log", log);
        // insert returns -1 on failure instead of throwing, so a failed write is only logged and
        // that report is not stored.
        long newId = db.insert(DTStatsLogDBHelper.TABLE_NAME, null, values);
        String logText = "";
        if (newId == -1) {
            logText = "stats insert url " + log + " failed!";
            DebugLog.debug(logText);
        } else {
            logText = "insert url " + log + " successed!";
            DebugLog.debug(logText);
        }
    }

    // delete
    public void deleteLog(long logId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Define 'where' part of query.
        String selection = "_id = " + logId;
        String logText = "";
        // Zero affected rows, for example an id already removed, is logged as a failure and not
        // raised.
        if (db.delete(DTStatsLogDBHelper.TABLE_NAME, selection, null) == 0) {
            logText = "stats delete id " + logId + " failed!";
            DebugLog.debug(logText);
        } else {
            logText = "delete id " + logId + " successed!";
            DebugLog.debug(logText);
        }
    }

    // delete
    public void deleteLogs(List<PhoneLogModel> logs) {
        // Builds one IN clause from the model ids, so logs with ids 4, 7 and 9 give _id in (4,7,9)
        // and are removed in a single statement.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        StringBuffer whereClause = new StringBuffer();
        whereClause.append("_id in (");
        int size = logs.size();
        if (size > 0) {
            whereClause.append(logs.get(0).getId());
        }
        for (int i = 1; i < size; i++) {
            whereClause.append("," + logs.get(i).getId());
        }
        whereClause.append(")");
        DebugLog.debug("stats batch delete whereclause = " + whereClause.toString());
        String logText = "";
        if (db.delete(DTStatsLogDBHelper.TABLE_NAME, whereClause.toString(), null) == 0) {
            logText = "stats batch delete failed!";
            DebugLog.debug(logText);
        } else {
            logText = "batch delete successed!";
            DebugLog.debug(logText);
        }
    }

    // query
    public List<PhoneLogModel> queryLogs() {
        // Returns every stored row with no limit. The list is empty when the table is empty or no
        // cursor comes back.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        List<PhoneLogModel> logEntities = new ArrayList<PhoneLogModel>();

        Cursor cursor = db.query(DTStatsLogDBHelper.TABLE_NAME, PhoneLogModel.FromCursorFactory.getColumns(),
                null, null, null, null, null);
        if (cursor == null) {
            return logEntities;
        }
        if (!cursor.moveToFirst()) {
            // empty cursor
            cursor.close();
            return logEntities;
        } else {
            // get and return
            PhoneLogModel logEntity;
            do {
                logEntity = PhoneLogModel.fromCursor(cursor);
                logEntities.add(logEntity);
                DebugLog.debug("stats log from db, id = " + logEntity.getId() + " ********************* url = "
                        + logEntity.getUrl());
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return logEntities;
    }

    /**
     * Defines the database schema at version 1: one table with an autoincrement _id and the report
     * text in phone_log.
     */
    private class DTStatsLogDBHelper extends SQLiteOpenHelper {
        public static final String TABLE_NAME = "t_stats_log";

        public static final int DB_VERSION = 1;

        private static final String DB_NAME = "stats_log";

        public DTStatsLogDBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        private void createTable(SQLiteDatabase db) {
            StringBuilder createTableBuilder = new StringBuilder();
            // Produces: create table t_stats_log (_id integer primary key autoincrement, phone_log
            // TEXT );
            createTableBuilder.append("create table ").append(TABLE_NAME).append(" (").append("_id integer primary key")
                    .append(" autoincrement").append(", ").append("phone_log").append(" TEXT ").append(");");

            db.execSQL(createTableBuilder.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

}

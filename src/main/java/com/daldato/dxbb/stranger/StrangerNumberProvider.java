/*
 * Serves one SQLite database through a content provider with six flat tables: call-log entries,
 * tips, reported numbers, queued numbers, labels and marked numbers. A static UriMatcher maps each
 * request URI to a table name, and query, insert, update and delete then run straight against that
 * table. Each write also announces the change on the request URI. The nested table classes hold
 * each table's URI path, table name, columns, MIME types and default sort order, and both the
 * provider and its helper read them. The inner helper builds the schema at version 4. When
 * upgrading from an earlier version, it recreates tables and copies rows out of a separate older
 * database file, then removes that file.
 */
package com.daldato.dxbb.stranger;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.FileUtils;
import com.daldato.dxbb.stranger.model.MarkedLabelModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;
import com.daldato.dxbb.stranger.model.TempMarkedStrangeNumberModel;
import com.daldato.dxbb.utils.DbUtils;

/**
 * Every table is reached only through its directory URI. No item pattern with an appended id is
 * registered, so a URI such as .../calllogs/7 matches nothing and getTableName throws.
 */
public class StrangerNumberProvider extends ContentProvider {
    private static final String TAG = "StrangerNumberProvider";
    /**
     * Match codes returned by uriMatcher. Each value only needs to be distinct, because the codes
     * are only compared in the switch statements of query, getType and getTableName.
     */
    private static final int CODE_CALLLOGS = 100;
    private static final int CODE_TIPS = 200;
    private static final int CODE_REPORT_NUMBER = 300;//上传的号码
    private static final int CODE_QUEUE_REPORT = 400;//临时号码
    private static final int CODE_REPORT_LABEL = 500;//号码标记
    private static final int CODE_MARKED_REPORT = 600;//已标记的号码

    public static final String AUTHORITY = "com.daldato.dxbb.stranger.number";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * NO_MATCH makes match() return -1 for any URI not added below. The switches send that value
     * to their default branch, or past every case.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, CallLogTable.URI_PATH, CODE_CALLLOGS);
        uriMatcher.addURI(AUTHORITY, TipsTable.URI_PATH, CODE_TIPS);
        uriMatcher.addURI(AUTHORITY, ReportNumberTable.URI_PATH, CODE_REPORT_NUMBER);
        uriMatcher.addURI(AUTHORITY, QueueReportNumberTable.URI_PATH, CODE_QUEUE_REPORT);
        uriMatcher.addURI(AUTHORITY, ReportLabelTable.URI_PATH, CODE_REPORT_LABEL);
        uriMatcher.addURI(AUTHORITY, MarkedReportTable.URI_PATH, CODE_MARKED_REPORT);
    }

    /**
     * Set in onCreate. SQLiteOpenHelper opens the database lazily on the first getReadableDatabase
     * or getWritableDatabase call, which is also when the helper's onCreate or onUpgrade runs.
     */
    private CallLogDatabaseHelper databaseHelper;

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start. No disk work happens here, so schema creation
        // or upgrade is paid for by the first request.
        databaseHelper = new CallLogDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Resolved first so that an unknown URI throws IllegalArgumentException before any sort
        // order is chosen. The switch below therefore always finds a case.
        String tableName = getTableName(uri);
        DXbbLog.logError(TAG, "query:" + tableName);
        // A caller-given order is used as is. Without one, every table falls back to _id DESC, so
        // rows with ids 1, 2 and 3 come back as 3, 2, 1, with the newest insert first.
        if (TextUtils.isEmpty(sortOrder)) {
            switch (uriMatcher.match(uri)) {
            case CODE_CALLLOGS:
                sortOrder = CallLogTable.SORT_ORDER_DESC;
                break;
            case CODE_TIPS:
                sortOrder = TipsTable.SORT_ORDER_DESC;
                break;
            case CODE_REPORT_NUMBER:
                sortOrder = ReportNumberTable.SORT_ORDER_DESC;
                break;
            case CODE_QUEUE_REPORT:
                sortOrder = QueueReportNumberTable.SORT_ORDER_DESC;
                break;
            case CODE_REPORT_LABEL:
                sortOrder = ReportLabelTable.SORT_ORDER_DESC;
                break;
            case CODE_MARKED_REPORT:
                sortOrder = MarkedReportTable.SORT_ORDER_DESC;
                break;
            }
        }
        // groupBy and having are always null. Projection, selection and selection arguments pass
        // straight to SQLite, and a null projection returns all columns.
        return databaseHelper.getReadableDatabase().query(tableName, projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // Reports the directory MIME type for each of the six paths, and throws on unknown URIs
        // just as getTableName does.
        switch (uriMatcher.match(uri)) {
        case CODE_CALLLOGS:
            return CallLogTable.CONTENT_TYPE_DIR;

        case CODE_TIPS:
            return TipsTable.CONTENT_TYPE_DIR;

        case CODE_REPORT_NUMBER:
            return ReportNumberTable.CONTENT_TYPE_DIR;

        case CODE_QUEUE_REPORT:
            return QueueReportNumberTable.CONTENT_TYPE_DIR;

        case CODE_REPORT_LABEL:
            return ReportLabelTable.CONTENT_TYPE_DIR;

        case CODE_MARKED_REPORT:
            return MarkedReportTable.CONTENT_TYPE_DIR;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Shared by all four data methods to turn a request URI into a SQLite table name. URI path and
     * table name differ for three tables: report_number maps to report, report_label to label, and
     * queue_report to queue_stranger.
     */
    public String getTableName(Uri uri) {
        String tableName = null;
        switch (uriMatcher.match(uri)) {
        case CODE_CALLLOGS:
            tableName = CallLogTable.TABLE_NAME;
            break;

        case CODE_TIPS:
            tableName = TipsTable.TABLE_NAME;
            break;

        case CODE_REPORT_NUMBER:
            tableName = ReportNumberTable.TABLE_NAME;
            break;

        case CODE_QUEUE_REPORT:
            tableName = QueueReportNumberTable.TABLE_NAME;
            break;

        case CODE_REPORT_LABEL:
            tableName = ReportLabelTable.TABLE_NAME;
            break;

        case CODE_MARKED_REPORT:
            tableName = MarkedReportTable.TABLE_NAME;
            break;

        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return tableName;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String tableName = getTableName(uri);
        DXbbLog.logError(TAG, "insert:" + tableName);
        // Under CONFLICT_REPLACE, a row that breaks a UNIQUE constraint first removes the existing
        // row. For example, inserting number 123 into report when 123 is already stored deletes
        // the old row and keeps the new one under a fresh _id. The returned id is -1 if SQLite
        // reports an error.
        long rowId = databaseHelper.getWritableDatabase().insertWithOnConflict(tableName, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        // Builds the item URI from the directory URI: .../calllogs plus id 7 gives .../calllogs/7.
        Uri insertedUri = ContentUris.withAppendedId(uri, rowId);
        // Observers are told even when nothing changed, since the notify call does not depend on
        // the row id or row count.
        notifyChange2(uri, tableName);
        return insertedUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        DXbbLog.logError(TAG, "delete:" + tableName);
        // A null selection removes every row in the table. The number of deleted rows is returned.
        int affectedRowCount = databaseHelper.getWritableDatabase().delete(tableName, selection,
                selectionArgs);
        notifyChange2(uri, tableName);
        return affectedRowCount;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String tableName = getTableName(uri);
        DXbbLog.logError(TAG, "update:" + tableName);
        // Only rows matching the selection receive the given values. Returns how many rows
        // changed.
        int affectedRowCount = databaseHelper.getWritableDatabase().update(tableName, values,
                selection, selectionArgs);
        notifyChange2(uri, tableName);
        return affectedRowCount;
    }

    /**
     * Notifies observers of the request URI only. The tableName argument is not read, so an
     * observer registered on another table's URI is not told.
     */
    private void notifyChange2(Uri uri, String tableName) {
        ContentResolver resolver = getContext().getContentResolver();
        // A null observer means no registered observer is excluded from the callback.
        resolver.notifyChange(uri, null);
    }

    /**
     * One row per call. call_id is UNIQUE, so with the provider's replace-on-conflict insert,
     * writing the same call_id again swaps the old row for the new one.
     */
    public static final class CallLogTable implements BaseColumns {
        public static final String URI_PATH = "calllogs";
        public static final String TABLE_NAME = "calllogs";

        /**
         * The prefixes are Android's vnd.android.cursor.dir and vnd.android.cursor.item. getType
         * only ever returns the dir form.
         */
        public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.daldato.dxbb-call-logs";
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.daldato.dxbb-call-logs";

        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_CALL_ID = "call_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_TIME = "time";

        /**
         * Values stored in COLUMN_TYPE.
         */
        public static final int TYPE_INCOMING = 1;
        public static final int TYPE_OUTGOING = 2;

        public static final String SORT_ORDER_DESC = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(StrangerNumberProvider.CONTENT_URI,
                URI_PATH);
    }

    public static final class TipsTable implements BaseColumns {
        public static final String URI_PATH = "tips";
        public static final String TABLE_NAME = "tips";

        public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.daldato.dxbb-tip";
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.daldato.dxbb-tip";

        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_NUMBER = "number";

        /**
         * Each value is a distinct power of two. Several can therefore be combined in the type
         * column with OR, as TYPE_FLAG_1 | TYPE_FLAG_4 = 5, and tested one by one with AND.
         */
        public static final int TYPE_FLAG_1 = 0x0001;
        public static final int TYPE_FLAG_2 = 0x0002;
        public static final int TYPE_FLAG_4 = 0x0004;
        public static final int TYPE_FLAG_8 = 0x0008;
        public static final int TYPE_FLAG_16 = 0x0010;

        public static final String SORT_ORDER_DESC = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(StrangerNumberProvider.CONTENT_URI,
                URI_PATH);
    }

    /**
     * 上传号码 表
     */
    public static final class ReportNumberTable implements BaseColumns {
        public static final String URI_PATH = "report_number";
        public static final String TABLE_NAME = "report";

        public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.daldato.dxbb-report_number";
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.daldato.dxbb-report_number";
        /**
         * number is created UNIQUE, so each number is stored once. A provider insert of a repeated
         * number replaces the row, while the legacy import's plain insert keeps the first one.
         */
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DATE = "date";

        /**
         * Column indexes for a projection that lists number, name and date in that order. They are
         * only correct for a cursor built with exactly that order.
         */
        public static final int PROJECTION_NUMBER = 0;
        public static final int PROJECTION_NAME = 1;
        public static final int PROJECTION_DATE = 2;

        public static final String SORT_ORDER_DESC = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(StrangerNumberProvider.CONTENT_URI,
                URI_PATH);
    }

    /**
     * 标记号码 表
     */
    public static final class ReportLabelTable implements BaseColumns {
        public static final String URI_PATH = "report_label";
        public static final String TABLE_NAME = "label";

        public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.daldato.dxbb-label_number";
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.daldato.dxbb-label_number";
        public static final String COLUMN_NAME = "name";

        public static final String SORT_ORDER_DESC = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(StrangerNumberProvider.CONTENT_URI,
                URI_PATH);
    }

    /**
     * 临时号码 表
     */
    public static final class QueueReportNumberTable implements BaseColumns {
        public static final String URI_PATH = "queue_report";
        public static final String TABLE_NAME = "queue_stranger";

        public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.daldato.dxbb-temp-report_number";
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.daldato.dxbb-temp-report_number";
        /**
         * Unlike in report, number here has no UNIQUE constraint, so the same number can be queued
         * more than once.
         */
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_TYPE = "type";

        public static final String SORT_ORDER_DESC = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(StrangerNumberProvider.CONTENT_URI,
                URI_PATH);
    }

    /**
     * 已标记号码 表
     */
    public static final class MarkedReportTable implements BaseColumns {
        public static final String URI_PATH = "marked_report";
        public static final String TABLE_NAME = "marked_report";

        public static final String CONTENT_TYPE_DIR = ContentResolver.CURSOR_DIR_BASE_TYPE
                + "/vnd.daldato.dxbb-marked_report";
        public static final String CONTENT_TYPE_ITEM = ContentResolver.CURSOR_ITEM_BASE_TYPE
                + "/vnd.daldato.dxbb-marked_report";
        /**
         * number and label are both NOT NULL and neither is unique, so one number may carry
         * several labels.
         */
        public static final String COLUMN_NUMBER = "number";
        public static final String COLUMN_LABEL = "label";


        public static final String SORT_ORDER_DESC = _ID + " DESC";
        public static final Uri CONTENT_URI = Uri.withAppendedPath(StrangerNumberProvider.CONTENT_URI,
                URI_PATH);
    }



    /**
     * Non-static so that onUpgrade can reach the provider's Context through
     * StrangerNumberProvider.this.
     */
    public class CallLogDatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "stranger";
        /**
         * Raising this value makes onUpgrade run on existing databases. onUpgrade's steps are
         * keyed to versions 1 through 4, so a new version needs a matching step there.
         */
        private static final int DATABASE_VERSION = 4;


        public CallLogDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs only when no database named stranger exists yet. It builds all six tables at the
         * current version and does not call importLegacyData.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            DXbbLog.logError(TAG, "onCreate");
            // Keep these two calls adjacent and in this order, so that the transaction begun for
            // the call-log table is the one committed after the tips table.
            createCallLogTable(db);
            createTipsTable(db);
            createReportTables(db);
            createMarkedReportTable(db);
        }

        // Opens a transaction that createTipsTable commits
        private void createCallLogTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            db.beginTransaction();
            // SQLite gives the LONG type NUMERIC affinity, so whole-number call ids and times are
            // still stored as integers.
            db.execSQL(builder
                .append("CREATE TABLE ").append(CallLogTable.TABLE_NAME).append(" (")
                .append(CallLogTable._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(CallLogTable.COLUMN_CALL_ID).append(" LONG UNIQUE NOT NULL,")
                .append(CallLogTable.COLUMN_NUMBER).append(" TEXT NOT NULL,")
                .append(CallLogTable.COLUMN_TYPE).append(" INTEGER NOT NULL,")
                .append(CallLogTable.COLUMN_TIME).append(" LONG NOT NULL")
                .append(");"
                ).toString());
        }

        private void createTipsTable(SQLiteDatabase db) {
            // Each tip row needs only a type and a number. Neither column is unique.
            db.execSQL(new StringBuilder()
                .append("CREATE TABLE ").append(TipsTable.TABLE_NAME).append(" (")
                .append(TipsTable._ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT, ")
                .append(TipsTable.COLUMN_TYPE).append(" INTEGER NOT NULL,")
                .append(TipsTable.COLUMN_NUMBER).append(" TEXT NOT NULL")
                .append(");"
                ).toString());
            // Commits and closes the transaction opened in createCallLogTable, so it covers both
            // CREATE statements.
            db.setTransactionSuccessful();
            db.endTransaction();
        }



        /**
         * Creates the report, queue_stranger and label tables. The statements have no IF NOT
         * EXISTS, so onUpgrade drops these tables before calling this.
         */
        private void createReportTables(SQLiteDatabase db) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("create table ").append(ReportNumberTable.TABLE_NAME).append(" (")
                    .append(ReportNumberTable._ID).append(" integer primary key autoincrement,")
                    .append(ReportNumberTable.COLUMN_NUMBER).append(" TEXT UNIQUE NOT NULL,")
                    .append(ReportNumberTable.COLUMN_DATE).append(" LONG NOT NULL,")
                    .append(ReportNumberTable.COLUMN_NAME).append(" TEXT").append(")");
            db.execSQL(stringBuilder.toString());

            StringBuilder queueBuilder = new StringBuilder();
            queueBuilder.append("create table ").append(QueueReportNumberTable.TABLE_NAME).append(" (")
                    .append(QueueReportNumberTable._ID).append(" integer primary key autoincrement,")
                    .append(QueueReportNumberTable.COLUMN_NUMBER).append(" TEXT NOT NULL,")
                    .append(QueueReportNumberTable.COLUMN_DATE).append(" LONG NOT NULL,")
                    .append(QueueReportNumberTable.COLUMN_NAME).append(" TEXT,")
                    .append(QueueReportNumberTable.COLUMN_TYPE).append(" INTEGER NOT NULL").append(")");
            db.execSQL(queueBuilder.toString());

            StringBuilder labelBuilder = new StringBuilder();
            labelBuilder.append("create table ").append(ReportLabelTable.TABLE_NAME).append(" (")
                    .append(ReportLabelTable._ID).append(" integer primary key autoincrement,")
                    .append(ReportLabelTable.COLUMN_NAME).append(" TEXT").append(")");
            db.execSQL(labelBuilder.toString());

        }

        private void createMarkedReportTable(SQLiteDatabase db) {
            StringBuilder stringBuilder = new StringBuilder();
            // ReportNumberTable._ID and MarkedReportTable._ID are both BaseColumns._ID, so this
            // still names the column _id.
            stringBuilder.append("create table ").append(MarkedReportTable.TABLE_NAME).append(" (")
                    .append(ReportNumberTable._ID).append(" integer primary key autoincrement,")
                    .append(MarkedReportTable.COLUMN_NUMBER).append(" TEXT NOT NULL,")
                    .append(MarkedReportTable.COLUMN_LABEL).append(" TEXT NOT NULL").append(")");
            db.execSQL(stringBuilder.toString());
        }

        // Copies the old "dxbb" database's tables into this one, then deletes the old file
        public void importLegacyData(Context context, SQLiteDatabase db) {
            String databasePath = context.getDatabasePath("dxbb").getPath();
            // Without the old file there is nothing to import.
            if (!context.getDatabasePath("dxbb").exists()) {
                return;
            }
            // Flags 0 opens read-write without creating the file. Write access is needed because
            // the old tables are dropped at the end.
            SQLiteDatabase legacyDatabase = SQLiteDatabase.openDatabase(databasePath, null, 0);
            // Each copy sits in its own labeled try block. A break can leave the block early, and
            // an exception in one copy is logged without stopping the next.
            copyStranger:
            try {
                Cursor cursorStrangner = legacyDatabase.query("stranger",
                        MarkedStrangeNumberModel.FromCursorFactory.getProjection(), null, null, null, null, null);
                MarkedStrangeNumberModel strangeNumberModel;
                // A null or empty source table skips this copy only. The remaining tables are
                // still copied, and the old file is then dropped and deleted.
                if (cursorStrangner == null) {
                    break copyStranger;
                }
                if (!cursorStrangner.moveToFirst()) {
                    cursorStrangner.close();
                    break copyStranger;
                }
                // One transaction per table, so all copied rows of that table are committed
                // together.
                db.beginTransaction();
                do {
                    strangeNumberModel = MarkedStrangeNumberModel.fromCursor(cursorStrangner);
                    ContentValues values = new ContentValues();
                    values.put(ReportNumberTable.COLUMN_NUMBER, strangeNumberModel.getNumber());
                    values.put(ReportNumberTable.COLUMN_NAME, strangeNumberModel.getName());
                    values.put(ReportNumberTable.COLUMN_DATE, Long.valueOf(strangeNumberModel.getDate()));
                    // This is a plain insert, not a replace. Because number is UNIQUE in report, a
                    // later old row with the same number is rejected, and insert returns -1
                    // instead of throwing, so the first row for each number is kept.
                    db.insert(ReportNumberTable.TABLE_NAME, null, values);

                } while (cursorStrangner.moveToNext());
                db.setTransactionSuccessful();
                db.endTransaction();
                cursorStrangner.close();
            } catch (Exception e) {
                DXbbLog.logException(e);
            }

            copyLabel:
            try {
                // Reads the old label table with the projection MarkedLabelModel supplies. Only
                // the name is carried over.
                Cursor cursorLabel = legacyDatabase.query("label",
                        MarkedLabelModel.FromCursorFactory.getProjection(), null, null, null, null, null);
                MarkedLabelModel labelNumberModel;
                // Same rule as above: no label rows skip this copy only.
                if (cursorLabel == null) {
                    break copyLabel;
                }
                if (!cursorLabel.moveToFirst()) {
                    cursorLabel.close();
                    break copyLabel;
                }
                DXbbLog.logError(TAG, "labelCursor");
                db.beginTransaction();
                do {
                    labelNumberModel = MarkedLabelModel.fromCursor(cursorLabel);
                    // _id is left to AUTOINCREMENT, so copied labels receive new ids in this
                    // database rather than their old ones.
                    db.execSQL("insert into " + ReportLabelTable.TABLE_NAME
                            + "(name) values(?)", new Object[] { labelNumberModel.getName() });
                } while (cursorLabel.moveToNext());
                db.setTransactionSuccessful();
                db.endTransaction();
                cursorLabel.close();
            } catch (Exception e) {
                DXbbLog.logException(e);
            }

            copyQueue:
            try {
                Cursor cursorQueue = legacyDatabase.query("queue_stranger",
                        TempMarkedStrangeNumberModel.FromCursorFactory.getProjection(), null, null, null, null, null);
                TempMarkedStrangeNumberModel queueReportModel;
                if (cursorQueue == null) {
                    break copyQueue;
                }
                if (!cursorQueue.moveToFirst()) {
                    cursorQueue.close();
                    break copyQueue;
                }
                db.beginTransaction();
                do {
                    queueReportModel = TempMarkedStrangeNumberModel.fromCursor(cursorQueue);
                    // A row without a number is skipped, since NOT NULL would refuse it. A null
                    // date or type reads as 0. Column order must match the four bound values.
                    if (queueReportModel.getNumber() == null) {
                        // In a do-while loop, continue jumps to the moveToNext test. The skip
                        // therefore moves on to the next row rather than ending the loop.
                        continue;
                    }
                    db.execSQL("insert into "
                            + QueueReportNumberTable.TABLE_NAME
                            + "(number,name,date,type) values(?,?,?,?)",
                            new Object[] {
                                    queueReportModel.getNumber(),
                                    queueReportModel.getName(),
                                    queueReportModel.getDate(),
                                    queueReportModel.getType() });
                } while (cursorQueue.moveToNext());
                db.setTransactionSuccessful();
                db.endTransaction();
                cursorQueue.close();
            } catch (Exception e) {
                DXbbLog.logException(e);
            }

            // The drops happen even if a copy threw.
            legacyDatabase.execSQL("drop table if exists stranger");
            legacyDatabase.execSQL("drop table if exists label");
            legacyDatabase.execSQL("drop table if exists queue_stranger");
            legacyDatabase.close();
            FileUtils.deleteFile(databasePath);
        }

        /**
         * Steps apply cumulatively by oldVersion: from 1, all three run; from 2, the tips and
         * report steps run; from 3, only the report step runs. Each step drops a table before
         * creating it because the CREATE statements would fail on an existing table.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DXbbLog.logError(TAG, "upgrade:" + oldVersion + ":" + newVersion);
            // Only an upgrade from version 1 rebuilds calllogs, discarding its rows. Later
            // versions keep them.
            if (oldVersion == 1) {
                db.execSQL("drop table if exists "
                        + CallLogTable.TABLE_NAME);
                createCallLogTable(db);
            }

            if (oldVersion < 3) {//新建表TIP
                db.execSQL("drop table if exists "
                        + TipsTable.TABLE_NAME);
                createTipsTable(db);
            }

            // Rebuilds the four report-related tables empty, then fills report, label and
            // queue_stranger from the old dxbb file. marked_report is left empty.
            if (oldVersion < 4) {
                db.execSQL("drop table if exists "
                        + ReportNumberTable.TABLE_NAME);
                db.execSQL("drop table if exists "
                        + MarkedReportTable.TABLE_NAME);
                db.execSQL("drop table if exists "
                        + QueueReportNumberTable.TABLE_NAME);
                db.execSQL("drop table if exists "
                        + ReportLabelTable.TABLE_NAME);
                createReportTables(db);
                createMarkedReportTable(db);
                // Called from inside onUpgrade, so the copied rows go into the database the helper
                // is opening, through the db handle passed in.
                importLegacyData(StrangerNumberProvider.this.getContext(), db);

            }
        }
    }

}

/*
 * Keeps a local SQLite table of log strings, each encrypted with RSAUtils before it is inserted.
 * Rows can be read back all at once as PhoneLogModel objects, and removed by one id or as a batch.
 * A single instance, created through getInstance, opens one writable database in its constructor
 * and reuses it for every call, so no method opens or closes the database itself. The nested
 * helper creates the table the first time the database file is made.
 */
package com.daldato.dxbb.stats;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.baidu.duphone.encrypt.RSAUtils;
import com.baidu.android.debug.DebugLog;
import com.daldato.dxbb.findnumber.model.PhoneLogModel;

import java.util.ArrayList;
import java.util.List;

public class YellowPagePhoneLogStatsDbManager {
    /**
     * Lazily created singleton; because getInstance is synchronized, there is only ever one
     * instance and so one open database connection.
     */
    private static YellowPagePhoneLogStatsDbManager instance;

    private SQLiteDatabase database;

    private PhoneLogDBHelper dbHelper;

    /**
     * Opens the writable database eagerly, so the first getInstance call pays for creating the
     * file and the table.
     */
    private YellowPagePhoneLogStatsDbManager(Context context) {
        dbHelper = new PhoneLogDBHelper(context);

        database = dbHelper.getWritableDatabase();
    }

    public static synchronized YellowPagePhoneLogStatsDbManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the singleton does not
            // hold on to a short-lived Activity.
            instance = new YellowPagePhoneLogStatsDbManager(context.getApplicationContext());
        }
        return instance;
    }

    public void insertPhoneLog(String phoneLog) {
        try {
            // The string is replaced by its RSA-encrypted form, using the key text passed inline,
            // and that result is what gets stored.
            phoneLog = RSAUtils
                    .encrypt(phoneLog,
                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDPTyfdQx1AtM4wc5Iskpt67LQq\r6NVuoUNb4FPdR/FMPkYCkkzWaM86iR19v6IM+eNBA+2KhOE0ptlNsjG3D2W1pooC\rfK0A2E+wqEsKuqdlQ4I0Gwr6ieqMdc6E2MTCQ8Ux8atzUvwg/pfxfue9w419CDyK\rsaWwwquVHJvvzpT3XQIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();

        values.put(PhoneLogColumns.PHONE_LOG, phoneLog);

        // insert returns the new row id, or -1 on failure; the result is only logged, and callers
        // get no signal.
        long id = database.insert(PhoneLogDBHelper.TABLE_NAME, null, values);

        if (id == -1) {
            DebugLog.debug("insert url " + phoneLog + " failed!");
        } else {
            DebugLog.debug("insert url " + phoneLog + " successed!");
        }
    }

    public void deletePhoneLog(long id) {
        // The id is concatenated directly into the clause, for example "_id = 42". delete returns
        // the number of rows removed, which is 0 when no row had that id.
        String whereClause = PhoneLogColumns._ID + " = " + id;
        long result = database.delete(PhoneLogDBHelper.TABLE_NAME, whereClause, null);

        if (result == 0) {
            DebugLog.debug("delete id " + id + " failed!");
        } else {
            DebugLog.debug("delete id " + id + " successed!");
        }
    }

    public void deletePhoneLogs(List<PhoneLogModel> models) {
        // Builds "_id in (a,b,c)" with the first id written bare and each later one prefixed by a
        // comma, so models with ids 4, 7 and 9 give "_id in (4,7,9)".
        StringBuffer whereClause = new StringBuffer();
        whereClause.append(PhoneLogColumns._ID + " in " + "(");

        int size = models.size();

        // An empty list leaves "_id in ()", which SQLite accepts and which matches no rows, so
        // nothing is deleted.
        if (size > 0) {
            whereClause.append(models.get(0).getId());
        }

        for (int i = 1; i < size; i++) {
            whereClause.append("," + models.get(i).getId());
        }

        whereClause.append(")");

        DebugLog.debug("batch delete whereclause = " + whereClause.toString());

        // result counts the rows actually removed; ids that are not in the table are simply
        // skipped.
        long result = database.delete(PhoneLogDBHelper.TABLE_NAME, whereClause.toString(), null);

        if (result == 0) {
            DebugLog.debug("batch delete failed!");
        } else {
            DebugLog.debug("batch delete successed!");
        }
    }

    public List<PhoneLogModel> getAllPhoneLogs() {
        List<PhoneLogModel> phoneLogs = new ArrayList<PhoneLogModel>();

        // The columns come from PhoneLogModel's factory, so the projection matches what fromCursor
        // reads.
        String[] columns = PhoneLogModel.FromCursorFactory.getColumns();

        // There is no selection and no order, so every row is returned in the database's own
        // order.
        Cursor cursor = database.query(PhoneLogDBHelper.TABLE_NAME, columns, null, null, null,
                null, null);

        if (cursor != null) {
            // The cursor is closed in both branches, so an empty table yields an empty list and
            // leaves no open cursor.
            if (cursor.moveToFirst()) {
                do {
                    PhoneLogModel model = PhoneLogModel.fromCursor(cursor);

                    phoneLogs.add(model);
                    DebugLog.debug("Phone log from db, id = " + model.getId()
                            + " ********************* url = " + model.getUrl());
                } while (cursor.moveToNext());

                if (cursor != null) {
                    cursor.close();
                }
            } else {
                cursor.close();
            }
        }

        return phoneLogs;
    }

    /**
     * Column names shared by the table and the queries; _ID comes from BaseColumns.
     */
    public interface PhoneLogColumns extends BaseColumns {
        public static final String PHONE_LOG = "phone_log";
    }

    /**
     * Helper that owns the schema; calling getWritableDatabase on it runs onCreate once, when the
     * database file does not exist yet.
     */
    private class PhoneLogDBHelper extends SQLiteOpenHelper {
        public static final String TABLE_NAME = "t_phone_log";

        /**
         * While this stays at 1, onUpgrade is never called.
         */
        public static final int DATABASE_VERSION = 1;
        private static final String PHONE_LOG_COLUMN = "phone_log";

        public PhoneLogDBHelper(Context context) {
            // The database file name is the same string as the column name.
            super(context, PHONE_LOG_COLUMN, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

        private void createTable(SQLiteDatabase db) {
            StringBuilder builder = new StringBuilder();
            builder.append("create table ");
            builder.append(TABLE_NAME);
            builder.append(" (");

            // _id autoincrements, so SQLite does not reuse ids after deletes; this is the
            // PhoneLogColumns._ID the delete methods match on. The only other column holds the
            // stored string as TEXT.
            builder.append("_id integer primary key autoincrement, ");
            builder.append(PHONE_LOG_COLUMN + " TEXT ");

            builder.append(");");
            db.execSQL(builder.toString());
        }
    }
}

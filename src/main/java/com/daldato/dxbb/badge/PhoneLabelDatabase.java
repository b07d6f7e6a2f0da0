/*
 * Wraps one SQLite table, keyed by a unique phone column, in a process-wide singleton.
 * insertLabels writes a whole batch in one transaction and replaces any earlier row for the same
 * number, query looks up one number, and queryReportedRank returns the top ten by hot. Raising
 * DATABASE_VERSION drops and recreates the table, which loses every label until the next update
 * refills it.
 */
package com.daldato.dxbb.badge;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldato.dxbb.model.PhoneLabelMappingModel;
import com.daldato.dxbb.model.PhoneLabelModel;

import java.util.List;

/**
 * The local store of number labels that come in with the label data updates (PhoneLabelDataService):
 * one row per number with its label key (tag) and how many users marked it (hot).
 */
public class PhoneLabelDatabase {

    private static final String DATABASE_NAME = "phone_label.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "label";

    /** Label rows are marks, the label type PhoneLabelUtils gives marked numbers. */
    private static final int TYPE_MARK = 2;

    private static final int RANK_SIZE = 10;

    private static PhoneLabelDatabase instance;

    private final SQLiteOpenHelper helper;

    public static synchronized PhoneLabelDatabase getInstance(Context context) {
        if (instance == null) {
            // Using the application context keeps the singleton from holding on to an Activity.
            instance = new PhoneLabelDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private PhoneLabelDatabase(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on phone is what lets insertLabels replace a number's row
                // instead of adding a second one.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " phone TEXT UNIQUE NOT NULL, tag TEXT, hot INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    /**
     * Creates the database; it starts empty and is filled by the label updates.
     */
    public void initDatabase(Context context) {
        // The first getWritableDatabase opens the file and runs onCreate when the file does not
        // exist yet.
        helper.getWritableDatabase();
    }

    /**
     * The label of the number, or null when it has none.
     */
    public PhoneLabelModel query(String number) {
        // The number is bound to ?, so it must match the stored text exactly, formatting included.
        Cursor cursor = helper.getReadableDatabase().query(TABLE,
                PhoneLabelModel.FromCursorFactory.getProjection(), "phone = ?",
                new String[]{number}, null, null, null);
        try {
            // Phone is unique, so at most one row matches, and an unknown number returns null.
            if (cursor.moveToFirst()) {
                PhoneLabelModel model = PhoneLabelModel.fromCursor(cursor);
                model.setId(TYPE_MARK);
                return model;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public void clearAll() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Stores each "number|labelKey|count" entry, replacing the number's earlier label. Entries that
     * do not parse are skipped.
     */
    public void insertLabels(List<String> labels) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Each batch is one transaction: either every parsed entry is kept, or none are if an
        // exception ends the loop before setTransactionSuccessful.
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            for (String label : labels) {
                PhoneLabelMappingModel model = PhoneLabelMappingModel.parse(label);
                if (model == null) {
                    continue;
                }
                values.clear();
                values.put("phone", model.getNumber());
                values.put("tag", String.valueOf(model.getLabelNum()));
                values.put("hot", model.getCount());
                // REPLACE deletes the old row and inserts a new one with a new _id. For example,
                // entries 123|3|10 and then 123|5|40 leave one row with tag 5 and hot 40.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The most marked numbers, most marked first, with the columns _id, phone, tag, hot. The
     * caller closes the cursor.
     */
    public Cursor queryReportedRank() {
        // The limit is RANK_SIZE rows, and rows with equal hot come back in no set order.
        return helper.getReadableDatabase().query(TABLE,
                PhoneLabelModel.FromCursorFactory.getProjection(), null, null, null, null,
                "hot DESC", String.valueOf(RANK_SIZE));
    }
}

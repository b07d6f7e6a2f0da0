/*
 * Maps NumberDialHistoryEntity to NUMBER_DIAL_HISTORY_ENTITY for greenDAO's AbstractDao, keyed by
 * the number string. bindValues fills a prepared statement by 1-based position, and readKey and
 * the readEntity methods read a cursor row from the given offset. getKey and updateKeyAfterInsert
 * give the base class the number as the key it caches under. An existing number is changed by
 * updating its row, since a second insert of it collides on the key.
 */
package com.baidu.diting.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NUMBER_DIAL_HISTORY_ENTITY".
 */
public class NumberDialHistoryEntityDao extends AbstractDao<NumberDialHistoryEntity, String> {

    public static final String TABLENAME = "NUMBER_DIAL_HISTORY_ENTITY";

    /**
     * Properties of entity NumberDialHistoryEntity. Ordinals match the column order in createTable and the
     * cursor offsets in readKey and readEntity.
     */
    public static class Properties {
        public final static Property number = new Property(0, String.class, "number", true, "NUMBER");
        public final static Property caller = new Property(1, String.class, "caller", false, "CALLER");
        public final static Property url = new Property(2, String.class, "url", false, "URL");
        public final static Property counts = new Property(3, Long.class, "counts", false, "COUNTS");
        public final static Property updateTime = new Property(4, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    };

    public NumberDialHistoryEntityDao(DaoConfig config) {
        super(config);
    }

    public NumberDialHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it on
        // an existing database leaves the table and its rows alone.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'NUMBER_DIAL_HISTORY_ENTITY' (" + //
                "'NUMBER' TEXT PRIMARY KEY NOT NULL," + // 0: number
                "'CALLER' TEXT NOT NULL," + // 1: caller
                "'URL' TEXT NOT NULL," + // 2: url
                "'COUNTS' INTEGER NOT NULL," + // 3: counts
                "'UPDATE_TIME' INTEGER NOT NULL);"); // 4: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NUMBER_DIAL_HISTORY_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NumberDialHistoryEntity entity) {
        stmt.clearBindings();
        // SQLiteStatement.bindString throws IllegalArgumentException on null, so number, caller
        // and url must all be set; every parameter is bound here, so none is left from earlier
        // use.
        stmt.bindString(1, entity.getNumber());
        stmt.bindString(2, entity.getCaller());
        stmt.bindString(3, entity.getUrl());
        // Unboxing a null counts throws NullPointerException.
        stmt.bindLong(4, entity.getCounts());
        // The Date is stored as epoch milliseconds, and readEntity wraps the long back in a new
        // Date, so a value such as 1 400 000 000 000 round-trips exactly.
        stmt.bindLong(5, entity.getUpdateTime().getTime());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    protected NumberDialHistoryEntity readEntity(Cursor cursor, int offset) {
        // Every column is NOT NULL, so no isNull checks are made, unlike for the nullable columns
        // in ShopHistoryDao.
        return new NumberDialHistoryEntity( //
            cursor.getString(offset + 0), // number
            cursor.getString(offset + 1), // caller
            cursor.getString(offset + 2), // url
            cursor.getLong(offset + 3), // counts
            new java.util.Date(cursor.getLong(offset + 4)) // updateTime
        );
    }

    @Override
    protected void readEntity(Cursor cursor, NumberDialHistoryEntity entity, int offset) {
        entity.setNumber(cursor.getString(offset + 0));
        entity.setCaller(cursor.getString(offset + 1));
        entity.setUrl(cursor.getString(offset + 2));
        entity.setCounts(cursor.getLong(offset + 3));
        entity.setUpdateTime(new java.util.Date(cursor.getLong(offset + 4)));
    }

    /**
     * The key is the NUMBER column itself, so the SQLite rowId is not used.
     */
    @Override
    protected String updateKeyAfterInsert(NumberDialHistoryEntity entity, long rowId) {
        return entity.getNumber();
    }

    @Override
    protected String getKey(NumberDialHistoryEntity entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getNumber() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

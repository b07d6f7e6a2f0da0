/*
 * Maps NumberSearchHistoryEntity to NUMBER_SEARCH_HISTORY_ENTITY for greenDAO's AbstractDao, with
 * the keyword as key. bindValues writes the three fields to 1-based statement parameters, and
 * readKey and the readEntity methods read them back from the cursor at the given offset. getKey
 * and updateKeyAfterInsert hand the keyword to the base class as the key it caches entities under.
 * A keyword that is already stored collides on the primary key if inserted again.
 */
package com.baidu.diting.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "NUMBER_SEARCH_HISTORY_ENTITY".
 */
public class NumberSearchHistoryEntityDao extends AbstractDao<NumberSearchHistoryEntity, String> {

    public static final String TABLENAME = "NUMBER_SEARCH_HISTORY_ENTITY";

    /**
     * Properties of entity NumberSearchHistoryEntity. Ordinals match the column order in createTable and the
     * cursor offsets in readKey and readEntity.
     */
    public static class Properties {
        /**
         * Keywords that differ only in letter case are separate keys, as SQLite compares TEXT keys
         * case-sensitively by default.
         */
        public final static Property keyWord = new Property(0, String.class, "keyWord", true, "KEY_WORD");
        public final static Property counts = new Property(1, Long.class, "counts", false, "COUNTS");
        public final static Property updateTime = new Property(2, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    };

    public NumberSearchHistoryEntityDao(DaoConfig config) {
        super(config);
    }

    public NumberSearchHistoryEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'NUMBER_SEARCH_HISTORY_ENTITY' (" + //
                "'KEY_WORD' TEXT PRIMARY KEY NOT NULL," + // 0: keyWord
                "'COUNTS' INTEGER NOT NULL," + // 1: counts
                "'UPDATE_TIME' INTEGER NOT NULL);"); // 2: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that doesn't exist makes execSQL throw
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NUMBER_SEARCH_HISTORY_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NumberSearchHistoryEntity entity) {
        stmt.clearBindings();
        // bindString rejects null with IllegalArgumentException, so keyWord must be set.
        stmt.bindString(1, entity.getKeyWord());
        stmt.bindLong(2, entity.getCounts());
        // Stored as epoch milliseconds; both readEntity methods rebuild a new Date from that long.
        stmt.bindLong(3, entity.getUpdateTime().getTime());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    protected NumberSearchHistoryEntity readEntity(Cursor cursor, int offset) {
        return new NumberSearchHistoryEntity( //
            cursor.getString(offset + 0), // keyWord
            cursor.getLong(offset + 1), // counts
            new java.util.Date(cursor.getLong(offset + 2)) // updateTime
        );
    }

    @Override
    protected void readEntity(Cursor cursor, NumberSearchHistoryEntity entity, int offset) {
        entity.setKeyWord(cursor.getString(offset + 0));
        entity.setCounts(cursor.getLong(offset + 1));
        // Fills an existing instance in place, reading the same three columns in the same order as
        // the constructor call above.
        entity.setUpdateTime(new java.util.Date(cursor.getLong(offset + 2)));
    }

    /**
     * The key is the KEY_WORD column itself, so the SQLite rowId is not used.
     */
    @Override
    protected String updateKeyAfterInsert(NumberSearchHistoryEntity entity, long rowId) {
        return entity.getKeyWord();
    }

    @Override
    protected String getKey(NumberSearchHistoryEntity entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getKeyWord() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps ShopHistory to SHOP_HISTORY for greenDAO's AbstractDao, keyed by the shop name. bindValues
 * writes the fields to 1-based statement parameters, and readKey and the readEntity methods read
 * them back from the cursor at the given offset. getKey and updateKeyAfterInsert give the base
 * class the name as the key it caches under. url and number are the only nullable columns, so only
 * they get null checks on write and isNull checks on read.
 */
package com.baidu.diting.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "SHOP_HISTORY".
 */
public class ShopHistoryDao extends AbstractDao<ShopHistory, String> {

    public static final String TABLENAME = "SHOP_HISTORY";

    /**
     * Properties of entity ShopHistory. Ordinals match the column order in createTable and the
     * cursor offsets in readKey and readEntity.
     */
    public static class Properties {
        public final static Property name = new Property(0, String.class, "name", true, "NAME");
        public final static Property url = new Property(1, String.class, "url", false, "URL");
        public final static Property number = new Property(2, String.class, "number", false, "NUMBER");
        public final static Property updateTime = new Property(3, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
    };

    public ShopHistoryDao(DaoConfig config) {
        super(config);
    }

    public ShopHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'SHOP_HISTORY' (" + //
                "'NAME' TEXT PRIMARY KEY NOT NULL," + // 0: name
                "'URL' TEXT," + // 1: url
                "'NUMBER' TEXT," + // 2: number
                "'UPDATE_TIME' INTEGER NOT NULL);"); // 3: updateTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SHOP_HISTORY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ShopHistory entity) {
        // Needed because url and number may be skipped below; without it, a reused statement would
        // keep the previous shop's values in those parameters.
        stmt.clearBindings();
        // A null name throws IllegalArgumentException from bindString.
        stmt.bindString(1, entity.getName());

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(2, url);
        }

        String number = entity.getNumber();
        if (number != null) {
            stmt.bindString(3, number);
        }
        // A null updateTime throws NullPointerException; UPDATE_TIME stores its millisecond value.
        stmt.bindLong(4, entity.getUpdateTime().getTime());
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    protected ShopHistory readEntity(Cursor cursor, int offset) {
        return new ShopHistory( //
            cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // url
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // number
            new java.util.Date(cursor.getLong(offset + 3)) // updateTime
        );
    }

    @Override
    protected void readEntity(Cursor cursor, ShopHistory entity, int offset) {
        entity.setName(cursor.getString(offset + 0));
        // Overwrites every field, so a url or number set earlier becomes null when the row holds
        // NULL.
        entity.setUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setNumber(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdateTime(new java.util.Date(cursor.getLong(offset + 3)));
    }

    /**
     * The key is the NAME column itself, so the SQLite rowId is not used.
     */
    @Override
    protected String updateKeyAfterInsert(ShopHistory entity, long rowId) {
        return entity.getName();
    }

    @Override
    protected String getKey(ShopHistory entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getName() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Maps CloudNumberMarkEntity to a SQLite table through greenDAO. createTable and dropTable manage
 * the schema, bindValues writes an entity into a prepared statement, and the readEntity methods
 * rebuild one from a cursor row. All of these share the column positions: Properties ordinals 0 to
 * 6 match the CREATE TABLE order, readers use offset plus ordinal, and bind indexes are ordinal
 * plus one. The phone number text is the primary key, so inserts and lookups use it rather than a
 * row id.
 */
package com.baidu.diting.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CLOUD_NUMBER_MARK_ENTITY".
 */
public class CloudNumberMarkEntityDao extends AbstractDao<CloudNumberMarkEntity, String> {

    public static final String TABLENAME = "CLOUD_NUMBER_MARK_ENTITY";

    /**
     * Properties of entity CloudNumberMarkEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property number = new Property(0, String.class, "number", true, "NUMBER");
        public final static Property type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property markName = new Property(2, String.class, "markName", false, "MARK_NAME");
        public final static Property updateTime = new Property(3, java.util.Date.class, "updateTime", false, "UPDATE_TIME");
        public final static Property count = new Property(4, Integer.class, "count", false, "COUNT");
        public final static Property address = new Property(5, String.class, "address", false, "ADDRESS");
        public final static Property icon = new Property(6, String.class, "icon", false, "ICON");
    };

    public CloudNumberMarkEntityDao(DaoConfig config) {
        super(config);
    }
    
    public CloudNumberMarkEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, which does
        // nothing on an existing table; DeployOpenHelper's upgrade path calls it that way.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CLOUD_NUMBER_MARK_ENTITY' (" + //
                "'NUMBER' TEXT PRIMARY KEY NOT NULL ," + // 0: number
                "'TYPE' INTEGER," + // 1: type
                "'MARK_NAME' TEXT NOT NULL ," + // 2: markName
                "'UPDATE_TIME' INTEGER NOT NULL ," + // 3: updateTime
                "'COUNT' INTEGER," + // 4: count
                "'ADDRESS' TEXT," + // 5: address
                "'ICON' TEXT);"); // 6: icon
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLOUD_NUMBER_MARK_ENTITY'";
        db.execSQL(sql);
    }

    protected void bindValues(SQLiteStatement stmt, CloudNumberMarkEntity entity) {
        // Clearing first matters because the statement is reused. Any optional column skipped
        // below then stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Number, markName and updateTime are bound unconditionally, matching their NOT NULL
        // columns, so the caller must set all three. Dates are stored as epoch milliseconds from
        // getTime.
        stmt.bindString(1, entity.getNumber());
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }
        stmt.bindString(3, entity.getMarkName());
        stmt.bindLong(4, entity.getUpdateTime().getTime());
 
        Integer count = entity.getCount();
        if (count != null) {
            stmt.bindLong(5, count);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(6, address);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(7, icon);
        }
    }

    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /**
     * The NOT NULL columns are read directly. The nullable ones are checked with isNull first,
     * because getInt or getString on a NULL column would not give a null field.
     */
    public CloudNumberMarkEntity readEntity(Cursor cursor, int offset) {
        CloudNumberMarkEntity entity = new CloudNumberMarkEntity( //
            cursor.getString(offset + 0), // number
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.getString(offset + 2), // markName
            new java.util.Date(cursor.getLong(offset + 3)), // updateTime
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // count
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // address
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // icon
        );
        return entity;
    }
     
    /**
     * Uses the same column mapping as the other readEntity, but overwrites the fields of an
     * existing entity in place.
     */
    public void readEntity(Cursor cursor, CloudNumberMarkEntity entity, int offset) {
        entity.setNumber(cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setMarkName(cursor.getString(offset + 2));
        entity.setUpdateTime(new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setAddress(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIcon(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /**
     * Returns the number rather than rowId because the key is the text primary key, not the SQLite
     * row id.
     */
    @Override
    protected String updateKeyAfterInsert(CloudNumberMarkEntity entity, long rowId) {
        return entity.getNumber();
    }
    
    /**
     * A null entity yields a null key rather than an exception.
     */
    public String getKey(CloudNumberMarkEntity entity) {
        if(entity != null) {
            return entity.getNumber();
        } else {
            return null;
        }
    }

    // entities of this table can be updated
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}

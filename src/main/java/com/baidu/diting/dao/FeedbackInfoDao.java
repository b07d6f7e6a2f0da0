/*
 * Maps FeedbackInfo to FEEDBACK_INFO for greenDAO's AbstractDao. bindValues writes an entity into
 * a prepared statement, while readKey and the two readEntity methods turn a cursor row back into a
 * key or an entity. getKey and updateKeyAfterInsert make the creation time the key that the base
 * class caches and looks up by. Statement parameters count from 1, while cursor columns count from
 * the given offset.
 */
package com.baidu.diting.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FEEDBACK_INFO".
 */
public class FeedbackInfoDao extends AbstractDao<FeedbackInfo, Long> {

    public static final String TABLENAME = "FEEDBACK_INFO";

    /**
     * Properties of entity FeedbackInfo. Ordinals match the column order in createTable and the
     * cursor offsets in readKey and readEntity.
     */
    public static class Properties {
        /**
         * Because this is the primary key, two messages created in the same millisecond share a
         * key, so the second insert collides with the first.
         */
        public final static Property createTime = new Property(0, Long.class, "createTime", true, "CREATE_TIME");
        public final static Property content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property type = new Property(2, Integer.class, "type", false, "TYPE");
        public final static Property isFailed = new Property(3, Boolean.class, "isFailed", false, "IS_FAILED");
    };

    public FeedbackInfoDao(DaoConfig config) {
        super(config);
    }

    public FeedbackInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'FEEDBACK_INFO' (" + //
                "'CREATE_TIME' INTEGER PRIMARY KEY NOT NULL," + // 0: createTime
                "'CONTENT' TEXT," + // 1: content
                "'TYPE' INTEGER NOT NULL," + // 2: type
                "'IS_FAILED' INTEGER NOT NULL);"); // 3: isFailed
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FEEDBACK_INFO'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, FeedbackInfo entity) {
        // Clearing first means a null content leaves parameter 2 NULL, instead of a value left
        // over from the statement's previous use.
        stmt.clearBindings();
        // createTime, type and isFailed are unboxed here, so a null in any of them throws
        // NullPointerException.
        stmt.bindLong(1, entity.getCreateTime());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
        stmt.bindLong(3, entity.getType());
        // The Boolean is stored as 1 or 0; both readEntity methods treat any non-zero value as
        // true.
        stmt.bindLong(4, entity.getIsFailed() ? 1L : 0L);
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, which may hold other columns
        // before them.
        return cursor.getLong(offset + 0);
    }

    @Override
    protected FeedbackInfo readEntity(Cursor cursor, int offset) {
        return new FeedbackInfo( //
            cursor.getLong(offset + 0), // createTime
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.getInt(offset + 2), // type
            cursor.getShort(offset + 3) != 0 // isFailed
        );
    }

    @Override
    protected void readEntity(Cursor cursor, FeedbackInfo entity, int offset) {
        entity.setCreateTime(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setIsFailed(cursor.getShort(offset + 3) != 0);
    }

    /**
     * The key is the CREATE_TIME column itself, so the SQLite rowId is not used.
     */
    @Override
    protected Long updateKeyAfterInsert(FeedbackInfo entity, long rowId) {
        return entity.getCreateTime();
    }

    @Override
    protected Long getKey(FeedbackInfo entity) {
        // A null entity gives a null key rather than an exception.
        return entity != null ? entity.getCreateTime() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}

/*
 * Declares the database schema at version 10 and the DAO classes that belong to it, and builds
 * sessions that share their configurations. The static create and drop helpers visit the five
 * tables in one fixed order. The OpenHelper subclasses hook those helpers into SQLiteOpenHelper's
 * create and upgrade callbacks.
 */
package com.baidu.diting.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 10): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Each DAO class is registered here so that its configuration is in daoConfigMap, which
     * newSession hands to every DaoSession.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(NumberSearchHistoryEntityDao.class);
        registerDaoClass(NumberDialHistoryEntityDao.class);
        registerDaoClass(ShopHistoryDao.class);
        registerDaoClass(CloudNumberMarkEntityDao.class);
        registerDaoClass(FeedbackInfoDao.class);
    }
    
    /**
     * Passed to SQLiteOpenHelper, so raising it sends an existing database through onUpgrade on
     * its next open.
     */
    public static final int SCHEMA_VERSION = 10;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        NumberSearchHistoryEntityDao.createTable(db, ifNotExists);
        NumberDialHistoryEntityDao.createTable(db, ifNotExists);
        ShopHistoryDao.createTable(db, ifNotExists);
        CloudNumberMarkEntityDao.createTable(db, ifNotExists);
        FeedbackInfoDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        NumberSearchHistoryEntityDao.dropTable(db, ifExists);
        NumberDialHistoryEntityDao.dropTable(db, ifExists);
        ShopHistoryDao.dropTable(db, ifExists);
        CloudNumberMarkEntityDao.dropTable(db, ifExists);
        FeedbackInfoDao.dropTable(db, ifExists);
    }
    
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // A fresh database gets every table without IF NOT EXISTS, since none can exist yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops every table and recreates it, so all stored rows are lost on upgrade.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoSession newSession() {
        // Uses session identity scope, so within one session the same key maps to the same entity
        // object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}

/*
 * Lets each table owner create its SQLite tables and upgrade them between schema versions.
 */
package com.daldato.dxbb;

import android.database.sqlite.SQLiteDatabase;

public interface DXbbTableHelper {
    void createTables(SQLiteDatabase db);

    void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);
}

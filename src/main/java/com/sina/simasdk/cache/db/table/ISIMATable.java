/*
 * A single method: create this table in the given database.
 */
package com.sina.simasdk.cache.db.table;

import android.database.sqlite.SQLiteDatabase;

/**
 * A table of the SIMA database, created by DBHelper.onCreate.
 */
public interface ISIMATable {
    void createTable(SQLiteDatabase db);
}

/*
 * Opens the db_sima SQLite database at version 1 through a single shared helper, creating both
 * event tables in one transaction the first time the file is made. getInstance(Context) must run
 * before the no-argument getInstance returns anything, and init must run before getRDB or getWDB
 * return open handles.
 */
package com.sina.simasdk.cache.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.simasdk.cache.db.table.InstantTable;
import com.sina.simasdk.cache.db.table.NonInstantTable;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "db_sima";
    private static final int DB_VERSION = 1;

    private SQLiteDatabase mRDB;
    private SQLiteDatabase mWDB;

    /**
     * volatile so the double-checked creation below hands other threads a fully built helper.
     */
    private static volatile DBHelper instance;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createAllTables(SQLiteDatabase sqLiteDatabase) {
        InstantTable.getInstance().createTable(sqLiteDatabase);
        NonInstantTable.getInstance().createTable(sqLiteDatabase);
    }

    public static DBHelper getInstance() {
        // Returns null until getInstance(Context) has run once.
        return instance;
    }

    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;
    }

    private void openDB() {
        mWDB = getWritableDatabase();
        // Both handles are cached here, so getRDB and getWDB return null until init is called.
        mRDB = getReadableDatabase();
    }

    public SQLiteDatabase getRDB() {
        return mRDB;
    }

    public SQLiteDatabase getWDB() {
        return mWDB;
    }

    public void init() {
        openDB();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Both tables are created in one transaction, so a failure leaves neither behind.
        sqLiteDatabase.beginTransaction();
        try {
            createAllTables(sqLiteDatabase);
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            sqLiteDatabase.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Keeps the SQLiteOpenHelper default, which throws when the version goes down.
        super.onDowngrade(db, oldVersion, newVersion);
    }
}

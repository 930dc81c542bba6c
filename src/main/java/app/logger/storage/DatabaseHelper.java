/*
 * Opens the app's SQLite database, named after the given package name, through a single shared
 * helper at schema version 5. Creation builds every table. Upgrades run a chain of steps in order,
 * each checking the old version.
 */
package app.logger.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance = null;
    private static int DATABASE_VERSION = 5; // 当前数据库版本
    private SQLiteDatabase database = null;

    public DatabaseHelper(Context context, String packageName) {
        super(context, packageName, null, DATABASE_VERSION);

    }

    /**
     * Lazy singleton: later calls return the first helper and ignore their arguments.
     */
    public static DatabaseHelper getInstance(Context context, String packageName) {
        if (instance == null) {
            instance = new DatabaseHelper(context, packageName);
        }
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // Uses the static instance, not this object, so getInstance must have run first.
        database = instance.getWritableDatabase();
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DatabaseTable.createAll(db);
    }

    /**
     * [数据库升级]
     *
     * @param db 数据库
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrateLegacy(oldVersion, db);
    }

    /**
     * [老数据库升级处理]
     *
     * @param oldVersion 旧版本
     * @param db         数据库
     */
    private void migrateLegacy(int oldVersion, SQLiteDatabase db) {
        // Below version 4 the four older tables are dropped and rebuilt empty, so their rows are
        // lost; errors here are swallowed.
        if (oldVersion < 4) {
            try {
                //删除老的表
                String oldVersionDropEvents = "DROP TABLE IF EXISTS events";
                db.execSQL(oldVersionDropEvents);
                String oldVersionDropActivities = "DROP TABLE IF EXISTS activities";
                db.execSQL(oldVersionDropActivities);
                String oldVersionDropTerminate = "DROP TABLE IF EXISTS terminate";
                db.execSQL(oldVersionDropTerminate);
                String oldVersionDropLaunch = "DROP TABLE IF EXISTS launch";
                db.execSQL(oldVersionDropLaunch);
                onCreate(db);
            } catch (Exception ignored) {

            }
        }
        migrateToV5(oldVersion, db);
    }

    private void migrateToV5(int oldVersion, SQLiteDatabase db) {

        if (oldVersion < 5) {
            // Every create statement uses IF NOT EXISTS, so this only adds tables that are still
            // missing. From version 3 it follows the rebuild above and changes nothing.
            onCreate(db);
        }
        migrateFinal(oldVersion, db);
    }

    private void migrateFinal(int oldVersion, SQLiteDatabase db) { /*do nothing */}

    /**
     * Overriding with an empty body keeps the current schema on downgrade, where the default
     * SQLiteOpenHelper would throw.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}

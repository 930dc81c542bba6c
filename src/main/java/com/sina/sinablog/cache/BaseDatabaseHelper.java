/*
 * Base for the app's SQLite helpers, adding small conveniences over SQLiteOpenHelper. Subclasses
 * supply onCreate and onUpgrade. Each method opens its database through the helper's getters, so
 * the first call may trigger those callbacks.
 */
package com.sina.sinablog.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {

    public BaseDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public void execSql(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * The argument is handed to queryNumEntries as a table name, and the whole table's rows are
     * counted. Any exception, such as a missing table, yields 0, and the long count is narrowed to
     * int.
     */
    public int countRows(String sql) {
        try {
            return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), sql);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Looks the name up in sqlite_master as a bound parameter, so quotes in the name are not
     * parsed as SQL; the cursor is closed on both the found and not-found paths.
     */
    public boolean tableExists(String tableName) {
        final Cursor cursor = getWritableDatabase().rawQuery(
                "SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{tableName});
        if (cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }
}

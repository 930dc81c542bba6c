/*
 * Cursor helpers that make sure cursors get closed. Each query helper runs a raw query, reads at
 * most the first row and closes the cursor in a finally block, even when the read throws. The
 * close helpers accept null or already closed cursors.
 */
package com.sina.sinablog.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Cursor helpers for the table classes.
 */
public class CursorUtils {

    public static void close(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    public static void closeCursor(Cursor cursor) {
        close(cursor);
    }

    /**
     * True when the query returns at least one row.
     */
    public static boolean queryExists(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            // moveToFirst is false for an empty result, and that false is the answer.
            return cursor.moveToFirst();
        } finally {
            close(cursor);
        }
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    public static String getStringForQuery(SQLiteDatabase db, String sql, String[] args) {
        Cursor cursor = db.rawQuery(sql, args);
        try {
            // Only column 0 of the first row is read; any further rows are ignored.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            close(cursor);
        }
    }
}

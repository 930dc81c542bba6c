/*
 * Keeps a short, newest-first list of search keywords in the search_history table, kept apart by
 * an integer search type. saveHistory first removes any existing row with the same keyword and
 * type. When the type already holds MAX_HISTORY_SIZE rows it then drops the oldest one, and
 * finally inserts the keyword so that it gets the highest _id. getHistoryByType reads the rows
 * back in descending _id order, so the keyword saved last comes first.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDb {

    public static final String TABLE_NAME = "search_history";
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_SEARCH_TYPE = "search_type";
    /**
     * Cap per search type. When a type already has 5 rows, the entry at index 4 of the
     * newest-first list (the oldest) is deleted before the insert, so the type ends with 5 rows
     * again.
     */
    private static final int MAX_HISTORY_SIZE = 5;
    /**
     * AUTOINCREMENT gives each insert a larger _id than any earlier row, so descending _id is
     * reverse save order.
     */
    public static final String ORDER_BY_ID_DESC = COLUMN_ID + " DESC";

    private static final String[] COLUMNS = new String[] {
    	COLUMN_ID, COLUMN_NAME , COLUMN_SEARCH_TYPE
    };

    public static void createTable(SQLiteDatabase db) {
        String sqlCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" +
                COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_NAME + " TEXT," +
                COLUMN_SEARCH_TYPE + " INTEGER DEFAULT 0" +
                ")";
        db.execSQL(sqlCreate);
    }


    /**
     * Removes every row whose name and type both match. The type is bound as its decimal string
     * and compared against the INTEGER column.
     */
    public static void deleteHistory(String ks,int type) {
    	BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME,
         		COLUMN_NAME + "=? and " + COLUMN_SEARCH_TYPE + "=?",
         		new String[]{ks,String.valueOf(type)});
    }
    public static void deleteByType(int type) {
    	BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME, COLUMN_SEARCH_TYPE + "=?", new String[]{String.valueOf(type)});
    }

    
    /**
     * Returns the keywords of one type, newest first. On a SQLiteException the trace is printed
     * and whatever was read so far is returned, so the result may be empty but is never null.
     */
    public static List<String> getHistoryByType(int type) {
    	final List<String> list = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME,
            	COLUMNS,
            	COLUMN_SEARCH_TYPE + "=?",
            	new String[]{String.valueOf(type)},
            	null,
            	null,
            	ORDER_BY_ID_DESC
            );
            while (cursor != null && cursor.moveToNext()) {
                // Index 1 is COLUMN_NAME in the COLUMNS projection.
                String name = cursor.getString(1);
                list.add(name);
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    	
    }
    /**
     * Counts by loading the full list for the type and taking its size, not by a COUNT query.
     */
    public static int getCountByType(int t) {
        List<String> list = getHistoryByType(t);
    	return list.size();
    }
/**
 * 保存数据库
 * @param ks
 */
    public static void saveHistory(String ks,int type) {

        // Null or empty keywords return at once, so no blank entry is ever stored.
        if (TextUtils.isEmpty(ks)) {
            return;
        }
        
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            // 删掉重复记录
        	Cursor cursor = db.rawQuery("select * from search_history where name=? and search_type=?", new String[] {ks,String.valueOf(type)});
            // Each stored copy of this keyword and type is deleted. Saving a keyword again
            // therefore moves it to the top with a fresh _id instead of adding a second row.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                int typet = cursor.getInt(2);
                deleteHistory(name,typet);
            }
            CursorUtils.close(cursor);
            
         // 保持长度
            int count = getCountByType(type);

            // The count is taken after duplicates are gone, so saving an existing keyword again
            // never evicts another one. Example: with rows k5..k1 (newest first), list.get(4) is
            // k1; it is deleted, and the new keyword brings the total back to 5.
            if(count >= MAX_HISTORY_SIZE) {
                List<String> list = getHistoryByType(type);
                deleteHistory(list.get(MAX_HISTORY_SIZE - 1),type);
            }
            
            //写入数据库
            ContentValues values = new ContentValues();
            values.put(COLUMN_NAME, ks);
            values.put(COLUMN_SEARCH_TYPE, type);
            db.insert(TABLE_NAME, null, values);
            // Reached only when nothing threw. Without this call, endTransaction rolls back the
            // deletes and the insert together.
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}

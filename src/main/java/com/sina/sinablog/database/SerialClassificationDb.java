/*
 * Caches a two-level classification list in one table, with one row per parent and its children
 * flattened into a single text column. saveAll replaces the whole table inside a transaction.
 * getAll rebuilds SerialClassificationList objects, each with its SerialClassification children,
 * from the rows in query order. Both methods are synchronized on the class.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.jsonui.serial.SerialClassification;
import com.sina.sinablog.models.jsonui.serial.SerialClassificationList;

import java.util.ArrayList;
import java.util.List;

public class SerialClassificationDb {

    private static final String TABLE_NAME = "serial_classification";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_PARENT_ID = "parent_id";
    private static final String COLUMN_PARENT_NAME = "parent_name";
    private static final String COLUMN_CHILDREN = "children";

    private static final String CREATE_TABLE_SQL =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (" + COLUMN_ID + " INTEGER PRIMARY KEY" +
            ", " + COLUMN_PARENT_ID + " TEXT" +
            ", " + COLUMN_PARENT_NAME + " TEXT" +
            ", " + COLUMN_CHILDREN + " TEXT" +
            ")";

    /**
     * Each child is stored as id#name followed by &. Example: children (1, A) and (2, B) become
     * 1#A&2#B&.
     */
    private static final String CHILD_SEPARATOR = "&";
    private static final String FIELD_SEPARATOR = "#";

    public static void createTable(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }


    /**
     * Builds one row from a parent. It loops over the children list directly, so that list must
     * not be null.
     */
    private static ContentValues buildValues(SerialClassificationList classificationList) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PARENT_ID, classificationList.getId());
        values.put(COLUMN_PARENT_NAME, classificationList.getName());
        String children = "";
        for (SerialClassification c : classificationList.children) {
            children = children + c.getId() + FIELD_SEPARATOR + c.getName() + CHILD_SEPARATOR;
        }
        if (children.length() > 0) children.substring(0, children.length() - 1);
        values.put(COLUMN_CHILDREN, children);
        return values;
    }

    /**
     * Returns an empty list when the table has no rows. Each stored children string is split on &,
     * then each piece on #; the first part becomes the child's id and the second its name.
     */
    public static synchronized  List<SerialClassificationList> getAll() {
        Cursor cursor = BlogApplication.getInstance().appDbHelper.getReadableDb().query(TABLE_NAME, null, null, null, null, null, null);
        List<SerialClassificationList>list = new ArrayList<SerialClassificationList>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                SerialClassificationList classificationList = new SerialClassificationList();
                classificationList.setId(cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_ID)));
                classificationList.setName(cursor.getString(cursor.getColumnIndex(COLUMN_PARENT_NAME)));
                ArrayList<SerialClassification> children = new ArrayList<SerialClassification>();
                String [] array = cursor.getString(cursor.getColumnIndex(COLUMN_CHILDREN)).split(CHILD_SEPARATOR);
                for (String str : array) {
                    // Skips empty pieces, such as the single empty string produced by splitting an
                    // empty children value.
                    if (str.length() == 0) continue;
                    SerialClassification serialClassification = new SerialClassification();
                    String [] part = str.split(FIELD_SEPARATOR);
                    serialClassification.setId(part  [0]);
                    serialClassification.setName(part [1]);
                    children.add(serialClassification);
                }
                classificationList.children = children;
                list.add(classificationList);
            } while (cursor.moveToNext());
        }
        if (cursor != null) cursor.close();
        return list;
    }

    public static synchronized void saveAll(List<SerialClassificationList> classificationList) {
        // A null or empty input returns before the delete, so the cached rows are kept rather than
        // wiped.
        if (classificationList == null || classificationList.size() == 0) return;
        SQLiteDatabase db = BlogApplication.getInstance().appDbHelper.getWritableDb();
        try {
            db.beginTransaction();
            // The old rows are deleted in the same transaction as the inserts. An exception before
            // setTransactionSuccessful therefore leaves the previous rows in place.
            db.execSQL("delete from " + TABLE_NAME);
            for (SerialClassificationList c : classificationList) {
                db.insert(TABLE_NAME, null, buildValues(c));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}

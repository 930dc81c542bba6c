/*
 * Base for the event tables: each subclass supplies a table name and a checkMaxCount trim run
 * before every insert. Events are stored as JSON in content with their timestamp in ctime. Reads
 * copy each row's logid and EXT1 back into the event, which lets delete and updateExt target that
 * row later. EXT1 counts retries, and updateExt deletes a row once the count reaches
 * MAX_RETRY_COUNT. Every method uses the shared DBHelper, so getInstance(Context) and init must
 * have run first.
 */
package com.sina.simasdk.cache.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.sina.simasdk.cache.db.DBHelper;
import com.sina.simasdk.event.SIMABaseEvent;
import com.sina.simasdk.event.SNBaseEvent;
import com.sina.simasdk.utils.SNEventUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class SIMATable implements ISIMATable {

    /**
     * Attempts allowed per row before updateExt deletes it; the count lives in EXT1.
     */
    public final static int MAX_RETRY_COUNT = 3;

    public static final String TABLE_SIMA_INSTANT = "sima_instant";
    public static final String TABLE_SIMA_WIFIBEST = "sima_wifibest";

    public static final String LOG_ID = "logid";
    public static final String CONTENT = "content";
    public static final String CTIME = "ctime";
    public static final String EXT1 = "ext1";
    public static final String EXT2 = "ext2";
    public static final String EXT3 = "ext3";
    public static final String EXT4 = "ext4";
    public static final String EXT5 = "ext5";

    private String tableName;

    public SIMATable() {
        // getTableName runs from the base constructor, before subclass fields are set, so
        // implementations must return a value that does not read instance fields.
        tableName = getTableName();
    }

    /**
     * Called before each single insert so a subclass can trim the table.
     */
    protected abstract void checkMaxCount();

    protected abstract String getTableName();

    @Override
    public void createTable(SQLiteDatabase db) {
        // logid uses AUTOINCREMENT, so ids of deleted rows are not reused; only EXT1 among the ext
        // columns is written by this class.
        String createSql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                LOG_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                CONTENT + " TEXT, " +
                CTIME + " DATETIME, " +
                EXT1 + " TEXT, " +
                EXT2 + " TEXT, " +
                EXT3 + " TEXT, " +
                EXT4 + " TEXT, " +
                EXT5 + " TEXT)";
        db.execSQL(createSql);
    }

    public void delete(int limit) {
        // Deletes the first limit rows in query order by their logid; a negative or too large
        // limit removes every row.
        List<SNBaseEvent> events = get(limit);
        delete(events);
    }

    public void delete(List<SNBaseEvent> events) {
        if (events == null || events.size() == 0) {
            return;
        }
        int len = events.size();
        SQLiteDatabase wdb = DBHelper.getInstance().getWDB();
        // A closed write handle makes this do nothing.
        if (!wdb.isOpen()) return;
        try {
            // One transaction for the batch; each single delete runs inside it because it uses the
            // same write handle.
            wdb.beginTransaction();
            for (int i = 0; i < len; i++) {
                SNBaseEvent event = events.get(i);
                delete(event);
            }
            wdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                wdb.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void delete(SNBaseEvent event) {
        // Only events read back through get, get(int) or getExt carry a logid; any other event is
        // ignored.
        if (event == null || !(event instanceof SIMABaseEvent)) {
            return;
        }
        SIMABaseEvent siEvent = (SIMABaseEvent) event;
        if (TextUtils.isEmpty(siEvent.getLogid())) {
            return;
        }
        SQLiteDatabase wdb = DBHelper.getInstance().getWDB();
        String[] whereArgs = new String[]{siEvent.getLogid()};
        wdb.delete(tableName, LOG_ID + "=?", whereArgs);
    }

    public void deleteAll() {
        SQLiteDatabase rdb = DBHelper.getInstance().getRDB();
        String delSql = "delete from " + tableName;
        // Removes every row; AUTOINCREMENT keeps new logid values above the highest one used
        // before.
        rdb.execSQL(delSql);
    }

    public List<SNBaseEvent> get() {
        List<SNBaseEvent> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DBHelper.getInstance().getRDB();
            // No ORDER BY is given, so the order is whatever SQLite returns.
            cursor = database.query(tableName, null,
                    null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                    SNBaseEvent event = SNEventUtils.fromJson(content);
                    // The row's logid and EXT1 value are copied into the event so later delete or
                    // updateExt calls find the row and continue its retry count.
                    if (event instanceof SIMABaseEvent) {
                        ((SIMABaseEvent) event).setLogid(String.valueOf(cursor.getLong(cursor.getColumnIndex(LOG_ID))));
                        ((SIMABaseEvent) event).setExt(String.valueOf(cursor.getLong(cursor.getColumnIndex(EXT1))));
                    }
                    list.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public List<SNBaseEvent> get(int limit) {
        int total = getCount();
        // Example: with 40 rows, a limit of -1 or 100 becomes 40; a limit of 0 stays 0 and the
        // query returns no rows.
        if (limit < 0 || limit > total) {
            limit = total;
        }
        List<SNBaseEvent> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DBHelper.getInstance().getRDB();
            cursor = database.query(tableName, null,
                    null, null, null, null, null, String.valueOf(limit));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                    SNBaseEvent event = SNEventUtils.fromJson(content);
                    if (event instanceof SIMABaseEvent) {
                        ((SIMABaseEvent) event).setLogid(String.valueOf(cursor.getLong(cursor.getColumnIndex(LOG_ID))));
                        ((SIMABaseEvent) event).setExt(String.valueOf(cursor.getLong(cursor.getColumnIndex(EXT1))));
                    }
                    list.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public int getCount() {
        int count = 0;
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DBHelper.getInstance().getRDB();
            cursor = database.rawQuery("select count(*) from " + tableName, null);
            if (cursor != null) {
                cursor.moveToFirst();
                // count(*) gives one row; on any error the method returns 0.
                count = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return count;
    }

    public List<SNBaseEvent> getExt() {
        List<SNBaseEvent> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DBHelper.getInstance().getRDB();
            // Selects only rows that updateExt has updated at least once, since new rows leave
            // EXT1 null.
            String whereClause = EXT1 + " IS NOT NULL";
            cursor = database.query(tableName, null,
                    whereClause, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String content = cursor.getString(cursor.getColumnIndex(CONTENT));
                    SNBaseEvent event = SNEventUtils.fromJson(content);
                    if (event instanceof SIMABaseEvent) {
                        ((SIMABaseEvent) event).setLogid(String.valueOf(cursor.getLong(cursor.getColumnIndex(LOG_ID))));
                        ((SIMABaseEvent) event).setExt(String.valueOf(cursor.getLong(cursor.getColumnIndex(EXT1))));
                    }
                    list.add(event);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }

    public void save(SNBaseEvent event) {
        if (event == null || !(event instanceof SIMABaseEvent)) {
            return;
        }
        try {
            // Trimming runs inside the try before the insert, so an exception from the subclass
            // also skips the insert.
            checkMaxCount();
            SQLiteDatabase wdb = DBHelper.getInstance().getWDB();
            SIMABaseEvent siEvent = (SIMABaseEvent) event;
            ContentValues values = new ContentValues();
            String content = SNEventUtils.toJson(event);
            values.put(CONTENT, content);
            // EXT1 stays null for new rows, keeping them out of getExt until their first
            // updateExt.
            values.put(CTIME, siEvent.getTimestamp());
            wdb.insert(tableName, null, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save(List<SNBaseEvent> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int len = list.size();
        SQLiteDatabase wdb = DBHelper.getInstance().getWDB();
        // Inserts share one transaction; each inner save catches its own exceptions, so one failed
        // insert neither stops the batch nor prevents the others being committed.
        wdb.beginTransaction();
        try {
            for (int i = 0; i < len; i++) {
                save(list.get(i));
            }
            wdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            wdb.endTransaction();
        }
    }

    public void updateExt(SNBaseEvent event) {
        if (event == null || !(event instanceof SIMABaseEvent)) {
            return;
        }
        SIMABaseEvent siEvent = (SIMABaseEvent) event;
        if (TextUtils.isEmpty(siEvent.getLogid())) {
            return;
        }
        // Counter rules: an empty ext becomes 1, a number n becomes n + 1, and unparseable text
        // becomes MAX_RETRY_COUNT. Example: ext empty sets EXT1 to 1, ext 1 sets it to 2, and ext
        // 2 gives 3, which reaches the limit and deletes the row.
        int count = 1;
        String ext = siEvent.getExt();
        if (!TextUtils.isEmpty(ext)) {
            // 重试次数无法解析时按已达上限处理
            count = MAX_RETRY_COUNT;
            try {
                count = Integer.parseInt(ext);
                count += 1;
            } catch (Exception e) {
            }
        }
        if (count >= MAX_RETRY_COUNT) {
            delete(event);
        } else {
            SQLiteDatabase wdb = DBHelper.getInstance().getWDB();
            ContentValues values = new ContentValues();
            values.put(EXT1, String.valueOf(count));
            String[] whereArgs = new String[]{siEvent.getLogid()};
            wdb.update(tableName, values, LOG_ID + "=?", whereArgs);
        }
    }

    public void updateExt(List<SNBaseEvent> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int len = list.size();
        SQLiteDatabase wdb = DBHelper.getInstance().getWDB();
        // A closed write handle means nothing is updated.
        if (!wdb.isOpen()) return;
        try {
            wdb.beginTransaction();
            for (int i = 0; i < len; i++) {
                SNBaseEvent event = list.get(i);
                updateExt(event);
            }
            wdb.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                wdb.endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

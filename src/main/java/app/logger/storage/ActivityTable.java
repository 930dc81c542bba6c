/*
 * Stores activity visits per session. Each row has a name, a timestamp in milliseconds, and a
 * duration derived from that timestamp through DeviceInfo.randomBackoff. Rows are written by
 * insert or upsert, read back per session as name and duration pairs, and removed in bulk by
 * session id. getColumns feeds the shared CREATE TABLE builder.
 */
package app.logger.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.stats.core.DeviceInfo;
import app.stats.core.LogManager;

/**
 * 数据库表
 */
public class ActivityTable extends DatabaseTable {
    public static final String TABLE_NAME = "activities";

    // app session id
    public static final String COLUMN_SESSION_ID = "session_id";
    // activity名字
    public static final String COLUMN_NAME = "name";
    // 用户访问当前activity的时间
    public static final String COLUMN_CURRENT_TIME_MILLIS = "currentTimeMillis";
    // 用户访问当前activity的时长
    public static final String COLUMN_DURATION = "duration";

    /**
     * Builds a clause like session_id in ('a','b') with quotes doubled; a null or empty list
     * deletes nothing and returns -1.
     */
    public static long deleteBySessionIds(ArrayList<String> sessionIds) {
        return deleteWhereIn(TABLE_NAME, COLUMN_SESSION_ID + " in ", sessionIds);
    }

    public static JSONArray queryBySessionId(String sessionId) {
        JSONArray activiyArray = new JSONArray();
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        String sql = "select * from activities" + " where session_id = ?";
        // A null session id is bound as the text "null", so it matches no row unless a row stores
        // that text.
        Cursor cur = db.rawQuery(sql, new String[]{String.valueOf(sessionId)});
        if (cur != null) {
            // Each row yields {"name": ..., "duration": ...}; the array is empty when no row
            // matches.
            while (cur.moveToNext()) {
                String name = cur.getString(cur.getColumnIndex(COLUMN_NAME));
                Long duration =  cur.getLong(cur.getColumnIndex(COLUMN_DURATION));
                JSONObject item = new JSONObject();
                try {
                    item.put("name", name);
                    item.put("duration", duration);
                    activiyArray.put(item);
                } catch (JSONException ignored) {
                }
            }
            cur.close();
        }
        return activiyArray;

    }

    public static long insert(String sessionId, String name, long currentTimeMillis) {
        // An empty or null session id writes nothing and returns 0; otherwise this returns the new
        // row id, or -1 on failure.
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_SESSION_ID, sessionId);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_CURRENT_TIME_MILLIS, currentTimeMillis);
        values.put(COLUMN_DURATION, DeviceInfo.randomBackoff(currentTimeMillis, true));
        return insert(values, TABLE_NAME);
    }

    public static long upsert(String sessionId, String name, long currentTimeMillis) {
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_SESSION_ID, sessionId);
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_CURRENT_TIME_MILLIS, currentTimeMillis);
        values.put(COLUMN_DURATION, DeviceInfo.randomBackoff(currentTimeMillis, true));
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        // update returns the number of changed rows, not a row id. An existing match returns 1 (or
        // the match count), while no match falls through to insert and returns the new row id.
        long rowId = db.update(ActivityTable.TABLE_NAME, values, "session_id=? and name=? and currentTimeMillis=?", new String[]{sessionId, name, Long.toString(currentTimeMillis)});
        if (rowId <= 0) {
            rowId = db.insert(ActivityTable.TABLE_NAME, null, values);
        }
        return rowId;
    }

    @Override
    public String getColumns() {
        // Produces "session_id TEXT, name TEXT, currentTimeMillis INTEGER, duration INTEGER, ";
        // getCreateSql strips the trailing comma and space.
        return new StringBuilder()
                .append(COLUMN_SESSION_ID).append(textType)
                .append(COLUMN_NAME).append(textType)
                .append(COLUMN_CURRENT_TIME_MILLIS).append(intType)
                .append(COLUMN_DURATION).append(intType)
                .toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

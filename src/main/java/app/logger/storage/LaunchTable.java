/*
 * Records one row per app launch with its session id and the date and time at insert.
 * queryExcluding returns every other launch as JSON and gathers their session ids, which
 * deleteBySessionIds can later remove.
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
public class LaunchTable extends DatabaseTable {
    public static final String TABLE_NAME = "launch";

    // session id
    public static final String COLUMN_SESSION_ID = "session_id";
    // 事件日
    public static final String COLUMN_DATE = "date";
    // 事件时间
    public static final String COLUMN_TIME = "time";

    /**
     * A null or empty list deletes nothing and returns -1.
     */
    public static long deleteBySessionIds(ArrayList<String> sessionIds) {
        return deleteWhereIn(TABLE_NAME, COLUMN_SESSION_ID + " in ", sessionIds);
    }

    /**
     * Rows whose session id equals sessionId are skipped and their ids are not collected; rows
     * with a null id are kept. sessionIds must be non-null and gets each id once.
     */
    public static JSONArray queryExcluding(ArrayList<String> sessionIds, String sessionId) {
        JSONArray launchArray = new JSONArray();
        String sql = "select * from launch";
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String sid = cur.getString(cur.getColumnIndex(COLUMN_SESSION_ID));
                // Example: with sessionId "s2" and rows s1, s2, s3, the result holds s1 and s3,
                // and sessionIds gains both.
                if (sid != null && sid.equals(sessionId)) {
                    continue;
                }
                String date = cur.getString(cur.getColumnIndex(COLUMN_DATE));
                String time = cur.getString(cur.getColumnIndex(COLUMN_TIME));

                JSONObject item = new JSONObject();
                try {
                    item.put(COLUMN_SESSION_ID, sid);
                    item.put(COLUMN_DATE, date);
                    item.put(COLUMN_TIME, time);
                    launchArray.put(item);
                    if (!sessionIds.contains(sid)) {
                        sessionIds.add(sid);
                    }
                } catch (JSONException ignored) {

                }
            }
            cur.close();
        }
        return launchArray;
    }

    /**
     * An empty or null session id stores nothing and returns 0; otherwise this returns the insert
     * result, which is -1 on failure.
     */
    public static long insert(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_SESSION_ID, sessionId);
        values.put(COLUMN_DATE, DeviceInfo.getDateString());
        values.put(COLUMN_TIME, DeviceInfo.getTimeString());
        return insert(values, TABLE_NAME);
    }

    @Override
    public String getColumns() {
        // Three TEXT columns; getCreateSql trims the final separator.
        return new StringBuilder()
                .append(COLUMN_SESSION_ID).append(textType)
                .append(COLUMN_DATE).append(textType)
                .append(COLUMN_TIME).append(textType)
                .toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

}

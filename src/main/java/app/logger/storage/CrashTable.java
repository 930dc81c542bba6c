/*
 * Stores crash records as four text columns: id, date, time and report. CrashUploader reads every
 * row through queryAll for upload and clears the table with deleteAll after a successful post.
 */
package app.logger.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.stats.core.LogManager;

/**
 * 数据库表
 */
public class CrashTable extends DatabaseTable {
    public static final String TABLE_NAME = "crash";

    public static final String COLUMN_CRASH_ID = "crash_id";

    public static final String COLUMN_DATE = "date";

    public static final String COLUMN_TIME = "time";

    public static final String COLUMN_REPORT = "report";

    public static long deleteAll() {
        // A null where clause deletes every row; the result is the number of rows removed.
        return delete(TABLE_NAME, null, null);
    }

    public static JSONArray queryAll() {
        // Each row becomes one JSON object keyed by the column names.
        JSONArray launchArray = new JSONArray();
        String sql = "select * from crash";
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String crashId = cur.getString(cur.getColumnIndex(COLUMN_CRASH_ID));
                String date = cur.getString(cur.getColumnIndex(COLUMN_DATE));
                String time = cur.getString(cur.getColumnIndex(COLUMN_TIME));
                String report = cur.getString(cur.getColumnIndex(COLUMN_REPORT));

                JSONObject item = new JSONObject();
                try {
                    // putOpt skips null values, so a row with a null column yields an object
                    // without that key.
                    item.putOpt(COLUMN_CRASH_ID, crashId);
                    item.putOpt(COLUMN_DATE, date);
                    item.putOpt(COLUMN_TIME, time);
                    item.putOpt(COLUMN_REPORT, report);
                    launchArray.put(item);
                } catch (JSONException ignored) {
                }
            }
            cur.close();
        }
        return launchArray;
    }

    /**
     * An empty or null crash id stores nothing and returns 0; otherwise this returns the insert
     * result, which is -1 on failure.
     */
    public static long insert(String crashId, String date, String time, String report) {
        if (TextUtils.isEmpty(crashId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_CRASH_ID, crashId);
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_TIME, time);
        values.put(COLUMN_REPORT, report);
        return insert(values, TABLE_NAME);
    }

    @Override
    public String getColumns() {
        // Four TEXT columns; getCreateSql removes the trailing comma after report.
        return new StringBuilder()
                .append(COLUMN_CRASH_ID).append(textType)
                .append(COLUMN_DATE).append(textType)
                .append(COLUMN_TIME).append(textType)
                .append(COLUMN_REPORT).append(textType)
                .toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

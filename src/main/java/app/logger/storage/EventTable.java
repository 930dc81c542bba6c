/*
 * Stores tracking events per session: tag, date, time, event id, and attributes flattened into one
 * text column. insert packs key-value arguments as "k1:v1,k2:v2". queryAll reads every row,
 * rebuilds the attributes as a JSON object and collects the distinct session ids it saw.
 * deleteBySessionIds can then remove those sessions.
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
public class EventTable extends DatabaseTable {
    public static final String TABLE_NAME = "events";
    // session id
    public static final String COLUMN_SESSION_ID = "session_id";
    // 埋点标签
    public static final String COLUMN_TAG = "tag";
    // 事件日
    public static final String COLUMN_DATE = "date";
    // 事件时间
    public static final String COLUMN_TIME = "time";
    // 埋点ID
    public static final String COLUMN_EVENT_ID = "event_id";
    // 埋点属性
    public static final String COLUMN_ATTRIBUTES = "attributes";
    private static final String ATTRIBUTE_SEPARATOR = ",";
    private static final String KEY_VALUE_SEPARATOR = ":";

    /**
     * A null or empty list deletes nothing and returns -1.
     */
    public static long deleteBySessionIds(ArrayList<String> sessionIds) {
        return deleteWhereIn(TABLE_NAME, COLUMN_SESSION_ID + " in ", sessionIds);
    }

    /**
     * records must be non-null. Each session id is added once, in first-seen order, and only for
     * rows that made it into the array.
     */
    public static JSONArray queryAll(ArrayList<String> records) {
        JSONArray eventArray = new JSONArray();
        String sql = "select * from events";
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String sessionId = cur.getString(cur.getColumnIndex(COLUMN_SESSION_ID));
                String tag = cur.getString(cur.getColumnIndex(COLUMN_TAG));
                String date = cur.getString(cur.getColumnIndex(COLUMN_DATE));
                String time = cur.getString(cur.getColumnIndex(COLUMN_TIME));
                String eventId = cur.getString(cur.getColumnIndex(COLUMN_EVENT_ID));
                String attributes = cur.getString(cur.getColumnIndex(COLUMN_ATTRIBUTES));

                JSONObject item = new JSONObject();
                try {
                    item.put(COLUMN_SESSION_ID, sessionId);
                    item.put(COLUMN_TAG, tag);
                    item.put(COLUMN_DATE, date);
                    item.put(COLUMN_TIME, time);
                    item.put(COLUMN_EVENT_ID, eventId);
                    // A JSON error drops the whole row, since the catch also covers the put into
                    // the array.
                    putAttributes(item, attributes);
                    eventArray.put(item);
                    if (!records.contains(sessionId)) {
                        records.add(sessionId);
                    }
                } catch (JSONException ignored) {
                }
            }
            cur.close();
        }
        return eventArray;
    }

    /**
     * An empty or null session id stores nothing and returns 0; with no params the attributes
     * column stays unset.
     */
    public static long insert(String sessionId, String tag, String eventId, String... params) {
        if (TextUtils.isEmpty(sessionId)) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_SESSION_ID, sessionId);
        values.put(COLUMN_TAG, tag);
        // Date and time come from DeviceInfo at insert time, not from the caller.
        values.put(COLUMN_DATE, DeviceInfo.getDateString());
        values.put(COLUMN_TIME, DeviceInfo.getTimeString());
        values.put(COLUMN_EVENT_ID, eventId);

        if (params != null && params.length > 0) {
            // An odd number of params fails this assertion with an error before anything is
            // stored.
            junit.framework.Assert.assertEquals("key-value对必须成对出现", true, params.length % 2 == 0);
            StringBuilder sb = new StringBuilder();

            int i = 0;
            // Example: ("a","1","b","2") appends "a:1," at i=0 and stops at i=2, since 2 < 2 is
            // false. The last pair then gives "a:1,b:2".
            for (; i < params.length - 2; i += 2) {
                sb.append(params[i]);
                sb.append(KEY_VALUE_SEPARATOR);
                sb.append(params[i + 1]);
                sb.append(ATTRIBUTE_SEPARATOR);
            }

			/*最后一个key-value是不需要加逗号 */
            sb.append(params[i]);
            sb.append(KEY_VALUE_SEPARATOR);
            sb.append(params[i + 1]);

            values.put(COLUMN_ATTRIBUTES, sb.toString());
        }
        return insert(values, TABLE_NAME);
    }

    /**
     * [替换属性values]
     */
    private static void putAttributes(JSONObject json, String attributes) throws JSONException {
        if (json == null || TextUtils.isEmpty(attributes)) {
            return;
        }
        // Values are strings, and neither keys nor values may contain a comma or colon. "a:1,b:2"
        // becomes {"a":"1","b":"2"}, while "a:1:x" keeps only "1".
        String[] arrayValues = attributes.split(ATTRIBUTE_SEPARATOR);
        if (arrayValues != null) {
            JSONObject attributeValues = new JSONObject();
            for (String attribute : arrayValues) {
                if (!TextUtils.isEmpty(attributes)) {
                    String[] keyValue = attribute.split(KEY_VALUE_SEPARATOR);
                    // A piece without a colon, or with nothing after the colon, is skipped.
                    if (keyValue != null && keyValue.length > 1) {
                        attributeValues.put(keyValue[0], keyValue[1]);
                    }
                }
            }
            // The key "attributes" equals COLUMN_ATTRIBUTES; the object stays empty when no pair
            // parses.
            json.put("attributes", attributeValues);
        }
    }

    /**
     * [获取表的列信息]
     *
     * @return 表的列信息
     */
    @Override
    public String getColumns() {
        // Six TEXT columns, with attributes last.
        return new StringBuilder()
                .append(COLUMN_SESSION_ID).append(textType)
                .append(COLUMN_TAG).append(textType)
                .append(COLUMN_DATE).append(textType)
                .append(COLUMN_TIME).append(textType)
                .append(COLUMN_EVENT_ID).append(textType)
                .append(COLUMN_ATTRIBUTES).append(textType)
                .toString();
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }
}

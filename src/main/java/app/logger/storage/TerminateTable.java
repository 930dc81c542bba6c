/*
 * Stores one row per ended session (session id, date, time and a duration value) and turns the
 * stored rows into a JSON array for upload, with each session's activity records nested inside.
 * saveTerminate updates the row for a session id or inserts one when no row matched, while
 * insertTerminate always inserts. collectTerminates also appends every session id it emits to the
 * caller's list, so that after a successful upload deleteSessions can remove exactly those
 * sessions. All access goes through the database held by LogManager.
 */
package app.logger.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.stats.core.DeviceInfo;
import app.stats.core.LogManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TerminateTable extends DatabaseTable
{
    /**
     * The column names double as JSON keys in collectTerminates, so renaming a column also changes
     * the upload format.
     */
    public static final String tableName = "terminate";
    public static final String sessionIdColumn = "session_id";
    public static final String dateColumn = "date";
    public static final String timeColumn = "time";
    public static final String durationColumn = "duration";

    @Override
    public String getTableName()
    {
        return tableName;
    }
    @Override
    public String getColumns()
    {
        StringBuilder sb = new StringBuilder();
        // Column definition fragment handed to DatabaseTable: three text columns and one integer
        // duration column.
        sb.append(sessionIdColumn).append(" TEXT, ")
                .append(dateColumn).append(" TEXT, ")
                .append(timeColumn).append(" TEXT, ")
                .append(durationColumn).append(" INTEGER, ");
        return sb.toString();
    }

    public static long deleteSessions(ArrayList<String> sessions)
    {
        // Removes every row whose session id is in the list and returns the count reported by
        // deleteWhereIn.
        return deleteWhereIn(tableName, sessionIdColumn + " in ", sessions);
    }

    /**
     * keys is an out-parameter and must be non-null and mutable: each emitted session id is
     * appended once, with duplicates skipped. Every row in the table is read, not just rows for a
     * given session.
     */
    public static JSONArray collectTerminates(ArrayList<String> keys)
    {
        JSONArray jaTerminates = new JSONArray();
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();

        Cursor cursor = db.rawQuery("select * from " + tableName, null);
        // A null cursor gives an empty array.
        if (null != cursor)
        {
            while (cursor.moveToNext())
            {
                String sessionId = cursor.getString(cursor.getColumnIndex(sessionIdColumn));
                String date = cursor.getString(cursor.getColumnIndex(dateColumn));
                String time = cursor.getString(cursor.getColumnIndex(timeColumn));
                Long duration = cursor.getLong(cursor.getColumnIndex(durationColumn));

                JSONObject joTerminate = new JSONObject();
                try
                {
                    joTerminate.put(sessionIdColumn, sessionId);
                    joTerminate.put(dateColumn, date);
                    joTerminate.put(timeColumn, time);
                    joTerminate.put(durationColumn, duration);
                    // Each session object carries its own activity rows, looked up by the same
                    // session id.
                    joTerminate.put("activities", ActivityTable.queryBySessionId(sessionId));
                    jaTerminates.put(joTerminate);

                    // The key is added only after the object is in the array. A JSONException
                    // skips both the object and its key, so that session's row is not deleted
                    // after an upload.
                    if (! keys.contains(sessionId))
                    {
                        keys.add(sessionId);
                    }
                } catch (JSONException e)
                {
                }
            }
            cursor.close();
        }

        return jaTerminates;
    }

    public static long insertTerminate(String sessionId, long duration)
    {
        // A null or empty session id writes nothing and returns 0.
        if (TextUtils.isEmpty(sessionId)) return 0;

        ContentValues values = new ContentValues();
        values.put(sessionIdColumn, sessionId);
        values.put(dateColumn, DeviceInfo.getDateString());
        values.put(timeColumn, DeviceInfo.getTimeString());
        // The duration argument is used as a start time. Started 10 minutes ago, it stores 600000.
        // Started 5 hours ago, over the 4 h cap, it stores 7,200,000 to 14,399,999. Passed 0, it
        // stores 600,000 to 1,199,999.
        values.put(durationColumn, DeviceInfo.randomBackoff(duration, false));

        return DatabaseTable.insert(values, tableName);
    }

    public static long saveTerminate(String sessionId, long duration) {
        if (TextUtils.isEmpty(sessionId)) return 0;

        ContentValues values = new ContentValues();
        values.put(sessionIdColumn, sessionId);
        values.put(dateColumn, DeviceInfo.getDateString());
        values.put(timeColumn, DeviceInfo.getTimeString());
        values.put(durationColumn, DeviceInfo.randomBackoff(duration, false));

        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        // Updating first means repeated saves for one session id rewrite the same row. When
        // nothing matched, it inserts and returns the new row id, or -1 on failure.
        long ret = db.update(tableName, values, sessionIdColumn + "=?", new String[]{sessionId});
        if(ret <= 0) {
            ret = db.insert(tableName, null, values);
        }

        return ret;
    }
}

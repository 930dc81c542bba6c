package app.logger.storage;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import app.stats.core.LogManager;

/**
 * 数据库表
 */
public abstract class DatabaseTable {
    /**
     * Each type ends with ", " so column fragments concatenate; getCreateSql strips the final two
     * characters.
     */
    static final String intType = " INTEGER, ";
    static final String textType = " TEXT, ";
    static final String intPrimaryKeyType = " INTEGER PRIMARY KEY, ";
    static final String autoIncrementKeyType = " INTEGER PRIMARY KEY AUTOINCREMENT, ";
    static final String blobType = " BLOB, ";
    static final String createTablePrefix = "CREATE TABLE IF NOT EXISTS ";

    /**
     * 子类实现该方法, 返回表名
     *
     * @return String
     */
    public abstract String getTableName();

    /**
     * 子类实现该方法, 返回创建该表相关列的sql
     *
     * @return String
     */
    public abstract String getColumns();

    protected static long delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        return db.delete(tableName, whereClause, whereArgs);
    }

    /**
     * Example: clause "session_id in " with ids [a, o'k] gives session_id in ('a','o''k'). A null
     * or empty list returns -1 and deletes nothing.
     */
    protected static long deleteWhereIn(String tableName, String whereClause, ArrayList<String> idList) {
        if (idList != null && idList.size() > 0) {
            StringBuffer sb = new StringBuffer(whereClause);
            sb.append("(");
            for (String id : idList) {
                sb.append("'");
                // 转义单引号, 防止SQL注入
                sb.append(String.valueOf(id).replace("'", "''"));
                sb.append("',");
            }
            int last = sb.length();
            // Turns the trailing comma into the closing paren.
            sb.replace(last - 1, last, ")");
            return delete(tableName, sb.toString(), null);
        }
        return -1;
    }

    protected static long insert(ContentValues values, String table) {
        SQLiteDatabase db = LogManager.getDeviceInfo().getDatabase();
        return db.insert(table, null, values);
    }

    protected static void createAll(SQLiteDatabase db) {
        // Tables are created in this order; a table missing from this array is never created. The array is
        // built here, not in a static field: a subclass made while this class initialises deadlocks with a
        // thread that initialises that subclass at the same time.
        DatabaseTable[] tables = new DatabaseTable[]{
                new CrashTable(),
                new LaunchTable(),
                new TerminateTable(),
                new ActivityTable(),
                new EventTable()
        };
        for (DatabaseTable table : tables) {
            db.execSQL(table.getCreateSql());
        }
    }

    /**
     * Example: CREATE TABLE IF NOT EXISTS launch(session_id TEXT, date TEXT, time TEXT). Throws
     * when getColumns is empty.
     */
    public String getCreateSql() {
        StringBuilder sb = new StringBuilder();
        sb.append(createTablePrefix);
        sb.append(this.getTableName());
        sb.append('(');
        String columns = this.getColumns();
        if (TextUtils.isEmpty(columns)) {
            throw new RuntimeException(getTableName() + " table must have one field");
        }
        sb.append(columns);
        // Remove the trailing comma.
        sb.delete(sb.length() - 2, sb.length());
        // Add the right paren to the end of the string
        sb.append(')');
        return sb.toString();
    }
}

/*
 * Stores signed-in account records in the app-wide database reached through appDbHelper, keyed by
 * the uid column. save writes an account as an upsert: it updates the rows with the same uid and
 * inserts only when none matched, filling in defaults for login time and show_subscribe on the
 * way. fromCursor reads back the same subset of columns that save writes, and deleteByUid removes
 * rows by that same uid key. The avatar URL, blog URL, access token, expiry, is_guest and
 * isOpenBLog columns exist in the schema, but nothing in this class writes or reads them.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.BaseColumns;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.ui.account.Account;
import com.sina.sinablog.util.Logger;

public class AccountTable implements BaseColumns {
    public static final String TABLE_NAME = "account";

    public static final String COLUMN_USERNAME = "username";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_GSID = "gsid";
    public static final String COLUMN_NICK = "nick";
    public static final String COLUMN_USER_DESC = "weibo_user_desc";
    public static final String COLUMN_AVATAR_SMALL_URL = "weibo_avatar_small_url";
    public static final String COLUMN_AVATAR_LARGE_URL = "weibo_avatar_large_url";
    public static final String COLUMN_AVATAR_HD_URL = "weibo_avatar_hd_url";
    public static final String COLUMN_BLOG_URL = "blog_url";
    public static final String COLUMN_IS_GUEST = "is_guest";
    public static final String COLUMN_ACCESS_TOKEN = "weibo_access_token";
    public static final String COLUMN_TOKEN_EXPIRE_DATE = "weibo_token_expire_date";
    public static final String COLUMN_IS_OPEN_BLOG = "isOpenBLog";
    public static final String COLUMN_USER_IMAGE = "userimage";
    public static final String COLUMN_LOGIN_TYPE = "login_type";
    public static final String COLUMN_LOGIN_TIME = "login_time";
    public static final String COLUMN_SHOW_SUBSCRIBE = "show_subscribe";

    /**
     * The INT64 type name contains "INT", so SQLite gives the expiry and login time columns
     * integer affinity.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY, "
            + COLUMN_USERNAME + " TEXT, "
            + COLUMN_UID + " TEXT, "
            + COLUMN_GSID + " TEXT, "
            + COLUMN_NICK + " TEXT, "
            + COLUMN_USER_DESC + " TEXT, "
            + COLUMN_AVATAR_SMALL_URL + " TEXT, "
            + COLUMN_AVATAR_LARGE_URL + " TEXT, "
            + COLUMN_AVATAR_HD_URL + " TEXT, "
            + COLUMN_BLOG_URL + " TEXT, "
            + COLUMN_ACCESS_TOKEN + " TEXT, "
            + COLUMN_TOKEN_EXPIRE_DATE + " INT64, "
            + COLUMN_IS_GUEST + " INTEGER, "
            + COLUMN_IS_OPEN_BLOG + " INTEGER, "
            + COLUMN_SHOW_SUBSCRIBE + " INTEGER, "
            + COLUMN_USER_IMAGE + " TEXT, "
            + COLUMN_LOGIN_TIME + " INT64, "
            + COLUMN_LOGIN_TYPE + " INTEGER" + ")";

    public static final String DROP_TABLE_SQL = "drop table if exists " + TABLE_NAME;

    /**
     * The uid is bound as a parameter, and every row with that uid is removed, duplicates
     * included.
     */
    public static void deleteByUid(String id) {
        BlogApplication.getInstance().appDbHelper.getWritableDb().delete(TABLE_NAME, COLUMN_UID + "=?", new String[]{id});
    }

    /**
     * A null account returns without touching the database.
     */
    public static void save(Account account) {
        if (account == null) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_UID, account.uid);
        cv.put(COLUMN_USERNAME, account.userName);
        cv.put(COLUMN_NICK, account.nickName);
        cv.put(COLUMN_USER_IMAGE, account.avatarUrl);
        cv.put(COLUMN_GSID, account.gSid);
        cv.put(COLUMN_LOGIN_TYPE, account.loginType);
        Logger.debug("AccountTable", "保存帐号 account id: " + account.uid + " isGuest ? " + account.isGuest());

        // A login time of zero or below is replaced by the current time in whole seconds, not
        // milliseconds; for example 5999 ms gives 5.
        long timestamp = account.loginTime;
        if (timestamp <= 0) {
            timestamp = System.currentTimeMillis() / 1000;
        }
        cv.put(COLUMN_LOGIN_TIME, timestamp);

        // A negative show_subscribe is left out of the values, so an update keeps the value
        // already stored for that uid.
        int showSubscribe = account.show_subscribe;
        if (showSubscribe >= 0) {
            cv.put(COLUMN_SHOW_SUBSCRIBE, showSubscribe);
        }

        try {
            // update returns the number of rows it changed, and zero means no row has this uid
            // yet.
            int count = BlogApplication.getInstance().appDbHelper.getWritableDb().update(TABLE_NAME, cv, COLUMN_UID + "=?",
                            new String[]{account.uid});
            if (count <= 0) {
                //当数据库中无该记录时，需要插入一个默认值
                if (showSubscribe < 0) {
                    // For example, a new account with show_subscribe -1 is inserted with 1, while
                    // an existing row in the same case keeps its value.
                    cv.put(COLUMN_SHOW_SUBSCRIBE, 1);
                }
                BlogApplication.getInstance().appDbHelper.getWritableDb().insert(TABLE_NAME, null, cv);
            }
        } catch (Exception e) {
            // Failures in either the update or the insert are printed and swallowed, so the caller
            // cannot tell whether the account was stored.
            e.printStackTrace();
        }
    }

    /**
     * Reads the row the cursor is on; the caller positions and closes the cursor, and the query
     * must include every column named here.
     */
    public static Account fromCursor(Cursor cursor) {
        Account account = new Account();
        account.userName = cursor.getString(cursor.getColumnIndex(COLUMN_USERNAME));
        account.nickName = cursor.getString(cursor.getColumnIndex(COLUMN_NICK));
        account.uid = cursor.getString(cursor.getColumnIndex(COLUMN_UID));
        account.gSid = cursor.getString(cursor.getColumnIndex(COLUMN_GSID));

        account.loginType = cursor.getInt(cursor.getColumnIndex(COLUMN_LOGIN_TYPE));
        account.loginTime = cursor.getLong(cursor.getColumnIndex(COLUMN_LOGIN_TIME));
        account.avatarUrl = cursor.getString(cursor.getColumnIndex(COLUMN_USER_IMAGE));

        account.show_subscribe = cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW_SUBSCRIBE));
        return account;
    }
}

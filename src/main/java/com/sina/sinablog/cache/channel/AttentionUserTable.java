package com.sina.sinablog.cache.channel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.models.event.AttentionTabDotEvent;
import com.sina.sinablog.models.event.AttentionTabRedPoint;
import com.sina.sinablog.models.jsonui.topic.AttentionUserInfo;
import com.sina.sinablog.models.jsonui.topic.IAttention;
import com.sina.sinablog.util.TimeDisplayUtil;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 *我的关注用户文章列表   （用户信息和该用户最新信息）
 */
public class AttentionUserTable {
    public static final String TABLE_NAME = "my_attention_user";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_USER_PIC = "user_pic";       //用户头像
    public static final String COLUMN_USER_NICK = "user_nick";     //用户昵称
    public static final String COLUMN_BLOG_UID = "blog_uid";          //用户ID
    public static final String COLUMN_ATTENTION_TIME = "attention_time";//  关注时间
    public static final String COLUMN_ARTICLE_ID = "article_id";     //用户最新文章ID
    public static final String COLUMN_ARTICLE_TITLE = "article_title"; //用户最新文章标题
    public static final String COLUMN_ARTICLE_PUBDATE = "article_pubdate"; //用户最新文章发表时间
    public static final String COLUMN_ARTICLE_PUBDATE_OLD = "article_pubdate_old"; //用户最新文章发表时间,用于显示红点
    public static final String COLUMN_IS_READ = "is_read"; //用户最新文章是否已读

    public static final String ORDER_BY_PUBDATE_DESC = COLUMN_ARTICLE_PUBDATE + " DESC";
    //订阅博主UID列表，用于统计
    private static List<String> blogUids = new ArrayList<>();
    /**
     * Order must match createTable and the indexes read in cursorToUserInfo. queryAll uses SELECT
     * *, so the table's own column order has to agree as well.
     */
    private static final String[] PROJECTION = {
            COLUMN_ID,
            COLUMN_USER_PIC,
            COLUMN_USER_NICK,
            COLUMN_BLOG_UID,
            COLUMN_ATTENTION_TIME,
            COLUMN_ARTICLE_ID,
            COLUMN_ARTICLE_TITLE,
            COLUMN_ARTICLE_PUBDATE,
            COLUMN_ARTICLE_PUBDATE_OLD,
            COLUMN_IS_READ};

    /**
     * Reads columns by position and skips _id at index 0. This is valid for both the PROJECTION
     * query and SELECT * only while the two column orders match.
     */
    private static AttentionUserInfo cursorToUserInfo(Cursor cursor) {
        AttentionUserInfo info = new AttentionUserInfo();
        info.setUser_pic(cursor.getString(1));
        info.setUser_nick(cursor.getString(2));
        info.setBlog_uid(cursor.getString(3));
        info.setAttention_time(cursor.getString(4));
        info.setArticle_id(cursor.getString(5));
        info.setArticle_title(cursor.getString(6));
        info.setArticle_pubdate(cursor.getString(7));
        info.setArticle_pubdate_old(cursor.getString(8));
        info.setIs_read(cursor.getInt(9));
        return info;
    }

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + COLUMN_USER_PIC + " TEXT,"
                + COLUMN_USER_NICK + " TEXT,"
                + COLUMN_BLOG_UID + " TEXT,"
                + COLUMN_ATTENTION_TIME + " TEXT,"
                + COLUMN_ARTICLE_ID + " TEXT,"
                + COLUMN_ARTICLE_TITLE + " TEXT,"
                + COLUMN_ARTICLE_PUBDATE + " TEXT,"
                + COLUMN_ARTICLE_PUBDATE_OLD + " TEXT,"
                + COLUMN_IS_READ + " INTEGER DEFAULT 0"
                + ")");
    }

    public static void deleteByBlogUid(String uid) {
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.delete(TABLE_NAME, COLUMN_BLOG_UID + "=?", new String[]{uid});
    }

    public static void deleteAll() {
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.delete(TABLE_NAME, null, null);
    }

    public static ArrayList<IAttention> queryAll() {
        ArrayList<IAttention> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            // article_pubdate is TEXT, so rows sort by string comparison of the stored dates.
            // Latest comes first only if the date format sorts lexically.
            String sql = "SELECT * FROM " + TABLE_NAME + " order by " + ORDER_BY_PUBDATE_DESC;
            cursor = db.rawQuery(sql, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToUserInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    public static ArrayList<AttentionUserInfo> queryPage(int page_index, int page_size) {
        ArrayList<AttentionUserInfo> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            // page_index is the number of rows to skip, not a page number: page_index 20 with
            // page_size 10 returns rows 21 to 30.
            String limit = " LIMIT " + page_size + " OFFSET " + page_index;
            cursor = db.query(TABLE_NAME, PROJECTION, null, null, null, null, ORDER_BY_PUBDATE_DESC + limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(cursorToUserInfo(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return list;
    }

    /**
     * Counts unread rows whose blog_uid is in blogUids. That list is filled only by saveAll and
     * nothing in this class empties it, so before the first saveAll in the process the result is 0
     * whatever the table holds.
     */
    public static int countUnread() {
        Cursor cursor = null;
        int count = 0;
        try {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getReadableDb();
            String selection = AttentionUserTable.COLUMN_IS_READ + "<1";
            cursor = db.query(TABLE_NAME, new String[]{COLUMN_BLOG_UID}, selection, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String uid = cursor.getString(cursor.getColumnIndex(COLUMN_BLOG_UID));
                    if (blogUids.contains(uid)) {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
        return count;
    }

    private static void postRedPointEvent() {
        EventBus.getDefault().post(new AttentionTabRedPoint());
    }


    /**
     * Upserts by blog_uid in one transaction. A null or empty list writes nothing and posts no
     * event.
     */
    public static void saveAll(List<AttentionUserInfo> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
        db.beginTransaction();
        try {
            for (AttentionUserInfo user : data) {
                // The uid is recorded before the write, so it stays listed even if the transaction
                // later rolls back.
                if (!blogUids.contains(user.getBlog_uid())) {
                    blogUids.add(user.getBlog_uid());
                }

                ContentValues values = new ContentValues();
                String uid = user.getBlog_uid();
                values.put(COLUMN_USER_PIC, user.getUser_pic());
                values.put(COLUMN_USER_NICK, user.getUser_nick());
                values.put(COLUMN_ATTENTION_TIME, user.getAttention_time());
                values.put(COLUMN_ARTICLE_ID, user.getArticle_id());
                String title = user.getArticle_title();
                // An empty title leaves the stored title untouched, and an inserted row then keeps
                // a null title.
                if (!TextUtils.isEmpty(title)) {
                    values.put(COLUMN_ARTICLE_TITLE, title);
                }
                // The key carries extra SET assignments: the previous pubdate is kept and is_read is recomputed
                String isReadKey =
                        COLUMN_IS_READ + "=(" + COLUMN_IS_READ + "!=0 and " + COLUMN_ARTICLE_PUBDATE + "=='"
                                + String.valueOf(user.getArticle_pubdate()).replace("'", "''") + "'),";
                // db.update writes each key as "key=?", so this key expands to
                // article_pubdate_old=article_pubdate, is_read=(...), article_pubdate=?. SQLite
                // evaluates every right-hand side against the row as it was before the update. As
                // a result article_pubdate_old receives the previous pubdate, and is_read stays 1
                // only if it was nonzero and the previous article_pubdate equals the incoming
                // pubdate. Example: stored old=P, pubdate=P, is_read=1; saving P keeps 1, while
                // saving Q gives old=P, pubdate=Q, is_read=0. Single quotes are doubled to stay
                // inside the literal, and a null pubdate becomes the text null.
                String pubdateKey = COLUMN_ARTICLE_PUBDATE_OLD + "=" + COLUMN_ARTICLE_PUBDATE + "," + isReadKey
                        + COLUMN_ARTICLE_PUBDATE;
                // The bound value lands in article_pubdate, the last name in the key.
                values.put(pubdateKey, user.getArticle_pubdate());

                // blog_uid has no unique constraint, so every matching row is updated. An insert
                // happens only when none match.
                int updateNum = db.update(TABLE_NAME, values, COLUMN_BLOG_UID + "=?", new String[]{uid});
                if (updateNum == 0) {
                    // The compound key is not a column name and would break the INSERT, so it must
                    // go before the real columns are added.
                    values.remove(pubdateKey);

                    values.put(COLUMN_BLOG_UID, uid);
                    String pubdate = user.getArticle_pubdate();
                    // A new row starts unread only when its pubdate is within one day. Older
                    // articles are stored as read and post no dot.
                    int isRead = TimeDisplayUtil.isWithinOneDay(pubdate) ? 0 : 1;
                    user.setIs_read(isRead);
                    values.put(COLUMN_IS_READ, isRead);
                    values.put(COLUMN_ARTICLE_PUBDATE, pubdate);
                    // Both dates start equal, so a later save with the same pubdate keeps whatever
                    // read state the row has by then.
                    values.put(COLUMN_ARTICLE_PUBDATE_OLD, pubdate);
                    db.insert(TABLE_NAME, null, values);
                    if (isRead == 0) {
                        // Posted for each new unread row while the transaction is still open,
                        // before commit.
                        EventBus.getDefault().post(new AttentionTabDotEvent(0, true));
                        EventBus.getDefault().post(new AttentionTabDotEvent(1, true));
                    }
                } else {
                    //获取已读状态、标题
                    loadStatus(db, user);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Posted even when the transaction rolled back.
        postRedPointEvent();
    }

    public static void markRead(String blog_uid) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        // The red point event is posted even when no database helper exists and nothing was
        // updated.
        if (BlogApplication.getInstance().userDbHelper != null) {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
            db.update(TABLE_NAME, values, COLUMN_BLOG_UID + "=?", new String[]{blog_uid});
        }
        postRedPointEvent();
    }

    /**
     * 加载已读状态,标题
     */
    public static void loadStatus(SQLiteDatabase db, AttentionUserInfo user) {
        Cursor cursor = null;
        try {
            // Copies is_read and title from the first matching row only. With no match, user is
            // left unchanged.
            cursor = db.query(TABLE_NAME, new String[]{COLUMN_IS_READ, COLUMN_ARTICLE_TITLE}, COLUMN_BLOG_UID + "=?",
                    new String[]{user.getBlog_uid()}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                user.setIs_read(cursor.getInt(0));
                user.setArticle_title(cursor.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.close(cursor);
        }
    }

}

/*
 * Manages one SQLite database per user: the constructor builds the name from a fixed prefix and
 * the user id, then opens a writable and a readable handle and keeps both for the getters.
 * onCreate builds the whole schema inside one transaction, while onUpgrade walks a fall-through
 * switch from the stored version up to DB_VERSION. Most upgrade steps are private helpers that
 * onCreate also calls, so the two paths share one definition of each change. Column additions wrap
 * each ALTER in its own try/catch, so a duplicate column or a missing table is printed and the
 * remaining statements still run.
 */
package com.sina.sinablog.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.database.ArticleClassTable;
import com.sina.sinablog.database.ArticleClassListTable;
import com.sina.sinablog.database.ArticleSampleTable;
import com.sina.sinablog.database.ArticleTable;
import com.sina.sinablog.database.CircleLatestArticleTable;
import com.sina.sinablog.database.EditArticleTable;
import com.sina.sinablog.database.FeedTable;
import com.sina.sinablog.database.MediaTable;
import com.sina.sinablog.database.MessageCommentDao;
import com.sina.sinablog.database.ProgramDao;
import com.sina.sinablog.database.ProgramListDao;
import com.sina.sinablog.database.RecommendListDao;
import com.sina.sinablog.database.SubscribeDb;
import com.sina.sinablog.cache.channel.AttentionThemeDao;
import com.sina.sinablog.cache.channel.AttentionUserTable;
import com.sina.sinablog.cache.channel.CmsFindAttentionTable;
import com.sina.sinablog.database.serial.SerialAttentionDb;
import com.sina.sinablog.util.Logger;

/**
 * all the data belong to one user.
 *
 */
public class UserDbHelper extends BaseDatabaseHelper {
    /**
     * Prefix for the per-user file name; for example, userId "123" opens "sina_blog_123", so each
     * user id gets a separate database.
     */
    private static final String DB_NAME_PREFIX = "sina_blog_";
    /**
     * The highest case in onUpgrade is 23, so raising this to 25 needs a new case 24 at the end of
     * the switch and the same step added to onCreate.
     */
    private static final int DB_VERSION = 24;

    private String userId;
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    public UserDbHelper(Context context, String userId) {
        // The composed name, a null factory and DB_VERSION are passed up; the helper keeps no
        // other per-user state besides userId.
        super(context, DB_NAME_PREFIX + userId, null, DB_VERSION);
        this.userId = userId;
        // Both handles are opened once here and cached, and the getters below return these same
        // objects rather than reopening.
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    public SQLiteDatabase getReadableDb() {
        return readableDb;
    }

    public String getUserId() {
        return userId;
    }

    public SQLiteDatabase getWritableDb() {
        return writableDb;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("UserDBHelper", "onCreate");
        // If any create step throws, setTransactionSuccessful is skipped and endTransaction rolls
        // the whole schema back, so a half-built database is never committed; the exception still
        // leaves onCreate.
        db.beginTransaction();
        try {
            ArticleSampleTable.createTable(db);
            ArticleTable.onCreate(db);

            MediaTable.createMediaTable(db);

            FeedTable.createTable(db);

            // From here on onCreate calls the same helpers as the v4, v9, v11 and v13–v23 upgrade
            // steps, so a step added to onUpgrade must also be added here.
            createLegacyTables(db);

            SubscribeDb.createTable(db);

            createModuleTables(db);

            createDraftTables(db);

            createSerialTables(db);

            createFeedTables(db);
            // The ALTER steps must follow the create calls because they alter existing tables; if
            // a target table is missing, the exception is only printed and the column is not
            // added.
            addFeedTypeColumn(db);
            addSerialStatusColumns(db); //定阅
            addLatestCacheColumns(db);// blog latest 文章的缓存

            addSerialColumns(db); //serial version

            createHistoryTables(db);

            // Runs after createHistoryTables, matching the v21 then v22 order in onUpgrade.
            addEditArticleTagsColumn(db);

            createStatTables(db);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("UserDBHelper", "onUpgrade oldVersion: " + oldVersion
                + " - newVersion: " + newVersion);
        // No case has a break, so execution starts at the stored version and falls through every
        // later step. For example, oldVersion 20 runs addSerialColumns, createHistoryTables,
        // addEditArticleTagsColumn and createStatTables. An oldVersion of 1, or any value outside
        // 2–23, matches no case and changes nothing.
        switch (oldVersion) {
            case 2:
                addArticleHitsColumns(db);
            case 3:
                upgradeToV3(db);
            case 4:
                // At v4 the two class tables are created before article_sample gets is_video;
                // createLegacyTables has no try, so its failure ends the upgrade.
                createLegacyTables(db);
                addIsVideoColumn(db);
            case 5:
                dropRecommendList(db);
            case 6:
                addLikeNumColumns(db);
            case 7:
                addRepostColumns(db);
            case 8:
                addUploadColumns(db);
            case 9:
                // Creates the subscription table, the same call onCreate makes directly.
                applyTableUpgradeV9(db);
            case 10:
                addIsModuleWriteColumn(db);
            case 11:
                createModuleTables(db);
            case 12:
                // Re-runs the base table creation with each call isolated, so one table's
                // SQLiteException does not stop the rest.
                createTablesSafely(db);
            case 13:
                createDraftTables(db);
            case 14:
                addArticleTagColumns(db);
            case 15:
                createSerialTables(db);//专栏
            case 16:
                createFeedTables(db);//消息·评论
            case 17:
                addFeedTypeColumn(db);
            case 18:
                addSerialStatusColumns(db); //定阅
            case 19:
                addLatestCacheColumns(db);
            case 20:
                addSerialColumns(db); //serial version
            case 21:
                createHistoryTables(db);
            case 22:
                addEditArticleTagsColumn(db);
            case 23:
                createStatTables(db);
        }
    }

    /**
     * The empty body leaves the schema untouched when the stored version is higher than
     * DB_VERSION.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Used by onCreate, the v4 step and createTablesSafely; exceptions propagate to the caller,
     * which only catches them in createTablesSafely.
     */
    private void createLegacyTables(SQLiteDatabase db) {
        ArticleClassTable.createTable(db);
        ArticleClassListTable.createTable(db);
    }


    /**
     * v9表更新
     * @param db
     */
    private void applyTableUpgradeV9(SQLiteDatabase db) {
        // SubscribeDb.createTable is not wrapped, so a failure here aborts the remaining upgrade
        // steps.
        SubscribeDb.createTable(db);
    }

    private void upgradeToV3(SQLiteDatabase db) {
        // The v3 step creates the recommend list table through RecommendListDao.
        RecommendListDao.createTable(db);
    }

    private void addArticleHitsColumns(SQLiteDatabase db) {
        try {
            // Each ALTER has its own try, so if feedlist already has the column, or does not
            // exist, article_sample is still altered.
            db.execSQL("ALTER TABLE feedlist ADD COLUMN article_hits_num TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article_sample ADD COLUMN hits_num INTEGER;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 逐个建表，某张表失败时继续创建其余的表
     * @param db
     */
    private void createTablesSafely(SQLiteDatabase db) {
        try {
            ArticleSampleTable.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            ArticleTable.onCreate(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            MediaTable.createMediaTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            FeedTable.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            createLegacyTables(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            SubscribeDb.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            createModuleTables(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void addIsVideoColumn(SQLiteDatabase _db) {
        try {
            // DEFAULT 0 gives rows that already exist a value of 0 instead of NULL.
            _db.execSQL("ALTER TABLE article_sample ADD COLUMN is_video INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }


    /**
     * v10表更新
     * @param db
     */
    private void addIsModuleWriteColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN is_module_write INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * v11表更新
     * @param db
     */
    private void createModuleTables(SQLiteDatabase db) {
        ProgramDao.createTable(db);
        ProgramListDao.createTable(db);
    }

    public void dropRecommendList(SQLiteDatabase db) {
        // "if exists" makes the drop succeed when the table is absent, so running this step on any
        // database from v5 is harmless.
        db.execSQL("drop table if exists recommendlist");
    }

    /**
     * Adds like_num with default 0 to four tables; a failure on one table does not stop the other
     * three.
     */
    private void addLikeNumColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE article_class_list ADD COLUMN like_num INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article_sample ADD COLUMN like_num INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN like_num INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE feedlist ADD COLUMN like_num INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Existing article rows receive the defaults shown: 1 for allow_repost, -1 for the two local
     * id/flag columns and 0 for local_is_to_weibo.
     */
    private void addRepostColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN allow_repost INTEGER DEFAULT 1;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN local_allow_repost INTEGER DEFAULT -1;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN local_class_id INTEGER DEFAULT -1;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN local_is_to_weibo INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void addUploadColumns(SQLiteDatabase db) {
        // Logged at error level on every run of the v8 step, before any ALTER is attempted.
        Logger.error("UserDBHelper", "updateVersion8 add column upload_error_msg ");
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN article_cover TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN upload_progress TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN upload_error_msg TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN upload_media_summary TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            // The last v8 statement alters media rather than article, so a missing media table
            // affects only file_length.
            db.execSQL("ALTER TABLE media ADD COLUMN file_length TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * v13表更新
     */

    private void createDraftTables(SQLiteDatabase db) {

        // The v13 step: creates the attention theme and attention user tables; neither call is
        // wrapped, so exceptions propagate.
        AttentionThemeDao.createTable(db);
        AttentionUserTable.createTable(db);
    }


    /**
     * v14表更新
     * @param db
     */
    private void addArticleTagColumns(SQLiteDatabase db) {
        // Adds article_tag as TEXT to four tables, each in its own try, so existing rows read
        // NULL.
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN article_tag TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE feedlist ADD COLUMN article_tag TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article_class_list ADD COLUMN article_tag TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE article_sample ADD COLUMN article_tag TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }


    /**
     * v15表更新  专栏
     * @param db
     */
    private void createSerialTables(SQLiteDatabase db) {
        // The v15 step creates the CMS find attention table.
        CmsFindAttentionTable.createTable(db);
    }

    /**
     * v16表更新  消息·评论
     * @param db 数据库
     */
    private void createFeedTables(SQLiteDatabase db) {
        // The v16 step creates the message comment table.
        MessageCommentDao.createTable(db);
    }

    /**
     * V17 修改
     * @param db
     */
    private void addFeedTypeColumn(SQLiteDatabase db) {
        try {
            // Plain TEXT with no default, so feedlist rows that existed before v17 have a NULL
            // feed_type.
            db.execSQL("ALTER TABLE feedlist ADD COLUMN feed_type TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 定阅 v18
     * @param db 数据库
     */
    private void addSerialStatusColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE article_class ADD COLUMN serial_status TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article_class ADD COLUMN serial_is_finished TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        // Unlike the two ALTERs above, this create call is not caught, so its failure ends
        // onCreate or onUpgrade.
        SerialAttentionDb.createTable(db);
    }

    /**
     *  blog latest 文章 v19
     * @param db 数据库
     */
    private void addLatestCacheColumns(SQLiteDatabase db) {
        // Six columns go onto article; the two INTEGER ones default to 0, and the TEXT ones are
        // NULL for rows that existed before v19.
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN for_latest_cache INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN latest_article_progress INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN blog_uid TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN user_pic TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN user_nick TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN vip_type INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 专栏 serial v20
     * @param db 数据库
     */
    private void addSerialColumns(SQLiteDatabase db) {
        // Nine article columns for previous and next article links and serial data; only the
        // INTEGER columns get defaults (0).
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN serial_attribute INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN serial_class_id TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN article_count INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN previous_article_id TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN previous_article_title TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN previous_article_pubdate TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN next_article_id TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN next_article_title TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article ADD COLUMN next_article_pubdate TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * v21 添加写入历史
     * @param db
     */
    public void createHistoryTables(SQLiteDatabase db) {
        // Public, unlike most steps; it is the v21 step and is also called from onCreate.
        EditArticleTable.createTable(db);
    }

    private void addEditArticleTagsColumn(SQLiteDatabase db) {
        try {
            // Runs right after createHistoryTables in both paths; if the table it alters is
            // absent, the exception is printed and nothing is added.
            db.execSQL("ALTER TABLE edit_article_table ADD COLUMN article_tags TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void createStatTables(SQLiteDatabase db) {
        // The v23 step and the last in both onCreate and onUpgrade, so any new step goes after it.
        CircleLatestArticleTable.createTable(db);
    }
}

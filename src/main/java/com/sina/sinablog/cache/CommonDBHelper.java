/*
 * Singleton helper for the "sina_blog_common" SQLite database at schema version 23. A first open
 * runs onCreate, which builds three base tables inside one transaction and then applies many of
 * the same per-version steps that upgrades use. An existing database runs onUpgrade, a
 * fall-through switch that starts at the case matching the old version and applies every later
 * step in order. Most steps wrap each ALTER or CREATE in its own try/catch, so a column or table
 * that already exists is logged and the remaining steps still run. The constructor opens both
 * database handles at once, so the migration runs while the singleton is being built.
 */
package com.sina.sinablog.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.sina.sinablog.database.ArticleHistoryTable;
import com.sina.sinablog.database.QualityDetailDao;
import com.sina.sinablog.database.RecommendListDao;
import com.sina.sinablog.database.SearchHistoryDb;
import com.sina.sinablog.database.SerialArticleReadDb;
import com.sina.sinablog.database.SerialClassificationDb;
import com.sina.sinablog.database.TimeAxisArticleDb;
import com.sina.sinablog.cache.channel.ChannelHotBlogDao;
import com.sina.sinablog.cache.channel.ChannelHotThemeDao;
import com.sina.sinablog.cache.channel.ChannelTagDao;
import com.sina.sinablog.cache.channel.FeedChannelTable;
import com.sina.sinablog.cache.channel.FindBlogListTable;
import com.sina.sinablog.cache.channel.FindThemeTable;
import com.sina.sinablog.cache.channel.AttentionRecommendThemeTable;
import com.sina.sinablog.cache.channel.RecommendThemeTable;
import com.sina.sinablog.cache.channel.AttentionRecommendUserTable;
import com.sina.sinablog.cache.channel.RecommendUserTable;
import com.sina.sinablog.cache.channel.ThemeArticleReadTable;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.util.Logger;

public class CommonDBHelper extends BaseDatabaseHelper {
    /**
     * Set on the first getInstance call and reused afterwards; volatile makes the assigned
     * reference visible to other threads.
     */
    private static volatile CommonDBHelper instance;

    /**
     * baseversion
     */
    public static final int BASE_VERSION = 2;

    /**
     * database name
     */
    public static final String DATABASE_NAME = "sina_blog_common";

    /**
     * common version
     */
    private static final int DATABASE_VERSION = 23;

    /**
     * Both handles are assigned once in the constructor and handed out unchanged by getWritableDb
     * and getReadableDb.
     */
    private SQLiteDatabase writableDb;
    private SQLiteDatabase readableDb;

    /**
     * Private, so instances come only from getInstance.
     */
    private CommonDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        cacheDatabases();
    }

    /**
     * 添加 转载和不可转载 栏位
     */
    private void addRepostColumns(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE article_content ADD COLUMN allow_repost INTEGER DEFAULT 1;");
            db.execSQL("ALTER TABLE article_content ADD COLUMN is_repost INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Has no try/catch, so an exception from table creation or from clearing the DataConfig2 marks
     * propagates out of onUpgrade.
     */
    private void initDataAndConfig(SQLiteDatabase db) {
        RecommendListDao.createTable(db);
        DataConfig2.clearRecommendListMarks();
    }

    /**
     * 添加视频栏目
     */
    private void addVideoColumn(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE recommendlist ADD COLUMN is_video INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by createTables and upgradeChannelFeedV12, so both new and upgraded databases get the
     * search history table.
     */
    private void initLegacyTables(SQLiteDatabase db) {
        try {
            SearchHistoryDb.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs every statement in one transaction. Any exception skips setTransactionSuccessful, so
     * endTransaction rolls back everything. Because the exception is caught here, onCreate still
     * returns normally.
     */
    private void createTables(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // These three CREATE statements already contain the columns that the upgrade path adds
            // with ALTER (show_subscribe, the repost and favourite flags, like_num, article_tag,
            // feed_timestamp, is_video). For that reason, those ALTER steps are not called on a
            // new install.
            db.execSQL("CREATE TABLE IF NOT EXISTS account " +
                    "(_id INTEGER PRIMARY KEY, username TEXT, uid TEXT, gsid TEXT, nick TEXT, weibo_user_desc TEXT, "
                    + "weibo_avatar_small_url TEXT, weibo_avatar_large_url TEXT, weibo_avatar_hd_url TEXT, blog_url TEXT, "
                    + "weibo_access_token TEXT, weibo_token_expire_date INT64, is_guest INTEGER, isOpenBLog INTEGER, show_subscribe INTEGER, userimage TEXT, login_time INT64, login_type INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS article_content " +
                    "(_id INTEGER PRIMARY KEY, article_id TEXT, article_title TEXT, blog_uid TEXT, blog_name TEXT,"
                    + " user_nick TEXT, user_pic TEXT, user_bgpic TEXT, article_pubdate TEXT, article_uppdate TEXT, article_read_num INTEGER DEFAULT 0, "
                    + "comment_count INTEGER DEFAULT 0, like_num INTEGER DEFAULT 0, allow_comment INTEGER DEFAULT 1, allow_repost INTEGER DEFAULT 1, is_repost INTEGER DEFAULT 0, is_secret INTEGER DEFAULT 0, is_like INTEGER DEFAULT 0, "
                    + "article_status INTEGER DEFAULT 1, is_attention INTEGER DEFAULT 0, is_favourite INTEGER DEFAULT 0, is_collect INTEGER, vip_type INTEGER DEFAULT 0, class_id INTEGER DEFAULT 0, class_name TEXT, content_desc TEXT, article_extend TEXT,article_tag TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS recommendlist " +
                    "(_id INTEGER PRIMARY KEY, article_id TEXT, article_title TEXT, article_content TEXT, article_comment_num TEXT, article_hits_num TEXT, article_pic_url TEXT, blog_uid TEXT,"
                    + " feed_user_pic TEXT, feed_user_nick TEXT, vip_type INTEGER DEFAULT 0, is_read INTEGER DEFAULT 0, feed_time TEXT,like_num INTEGER DEFAULT 0, feed_timestamp BIGINT DEFAULT 0, is_video INTEGER DEFAULT 0)");

            // The table-creating and column-adding steps below keep the same relative order they
            // have in onUpgrade's switch.
            createFeedTables(db);

            initLegacyTables(db);

            createBlogTables(db);

            upgradeIndexTablesV14(db);

            upgradeV16Tables(db);

            // On a new install these ALTERs run after the tables are created. Any that hit an
            // existing column throw a SQLiteException that is caught inside the step, so the
            // transaction continues.
            addSerialColumns(db);

            addSerialReadColumn(db);

            upgradeV19Tables(db);

            upgradeV20Tables(db);

            upgradeV21Tables(db);

            upgradeV22Tables(db);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Also used by upgradeChannelTagV13, so the find-blog and find-theme tables exist on both the
     * create and the upgrade path.
     */
    private void createBlogTables(SQLiteDatabase db) {
        FindBlogListTable.createTable(db);
        FindThemeTable.createTable(db);
    }

    /**
     * getinstance
     *
     * @param context context
     * @return return CommonDBHelper instance
     */
    public static CommonDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CommonDBHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        return instance;
    }

    /**
     * getWritableDatabase performs the first open and so triggers onCreate or onUpgrade. The
     * readable handle is obtained only after that.
     */
    private void cacheDatabases() {
        writableDb = getWritableDatabase();
        readableDb = getReadableDatabase();
    }

    /**
     * Each creation sits in its own try, so a failure on one table does not stop the others. The
     * account and article_content statements match createTables and use IF NOT EXISTS, so existing
     * tables are left untouched.
     */
    private void upgradeTablesV9(SQLiteDatabase db) {
        try {
            RecommendListDao.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS account " +
                    "(_id INTEGER PRIMARY KEY, username TEXT, uid TEXT, gsid TEXT, nick TEXT, weibo_user_desc TEXT, "
                    + "weibo_avatar_small_url TEXT, weibo_avatar_large_url TEXT, weibo_avatar_hd_url TEXT, blog_url TEXT, "
                    + "weibo_access_token TEXT, weibo_token_expire_date INT64, is_guest INTEGER, isOpenBLog INTEGER, show_subscribe INTEGER, userimage TEXT, login_time INT64, login_type INTEGER)");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("CREATE TABLE IF NOT EXISTS article_content " +
                    "(_id INTEGER PRIMARY KEY, article_id TEXT, article_title TEXT, blog_uid TEXT, blog_name TEXT,"
                    + " user_nick TEXT, user_pic TEXT, user_bgpic TEXT, article_pubdate TEXT, article_uppdate TEXT, article_read_num INTEGER DEFAULT 0, "
                    + "comment_count INTEGER DEFAULT 0, like_num INTEGER DEFAULT 0, allow_comment INTEGER DEFAULT 1, allow_repost INTEGER DEFAULT 1, is_repost INTEGER DEFAULT 0, is_secret INTEGER DEFAULT 0, is_like INTEGER DEFAULT 0, "
                    + "article_status INTEGER DEFAULT 1, is_attention INTEGER DEFAULT 0, is_favourite INTEGER DEFAULT 0, is_collect INTEGER, vip_type INTEGER DEFAULT 0, class_id INTEGER DEFAULT 0, class_name TEXT, content_desc TEXT, article_extend TEXT,article_tag TEXT)");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes no schema; it only sets the recommend list start mark in DataConfig2 to "0".
     */
    private void resetConfigValue(SQLiteDatabase db) {
        DataConfig2.setRecommendListMarkStart("0");
    }

    /**
     * No try/catch here, so one failing table creation skips the rest. Inside createTables, that
     * also rolls back the whole transaction.
     */
    private void createFeedTables(SQLiteDatabase db) {
        RecommendThemeTable.createTable(db);
        RecommendUserTable.createTable(db);
        ChannelTagDao.createTable(db);
        FeedChannelTable.createTable(db);
        ChannelHotThemeDao.createTable(db);
        ChannelHotBlogDao.createTable(db);
    }

    /**
     * Ensures the search history table exists, then adds two channel_feed_list columns and
     * article_tag on article_content, each in its own try.
     */
    private void upgradeChannelFeedV12(SQLiteDatabase db) {
        initLegacyTables(db);
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN article_tag TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN info TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE article_content ADD COLUMN article_tag TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds six LONG columns defaulting to 0 (mark start, mark end and request time for both the
     * theme and blog finders). It then creates the tables those marks belong with.
     */
    private void upgradeChannelTagV13(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE channel_tag ADD COLUMN find_theme_mark_start LONG DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_tag ADD COLUMN find_theme_mark_end LONG DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_tag ADD COLUMN find_theme_request_time LONG DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_tag ADD COLUMN find_blog_mark_start LONG DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_tag ADD COLUMN find_blog_mark_end LONG DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_tag ADD COLUMN find_blog_request_time LONG DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        createBlogTables(db);
    }

    /**
     * The two tables are created in separate tries, so one failing leaves the other unaffected.
     */
    private void upgradeIndexTablesV14(SQLiteDatabase db) {
        try {
            AttentionRecommendThemeTable.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            AttentionRecommendUserTable.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds four columns one at a time (type and time_length default to 0; thumb and video_url stay
     * null), so an existing column only skips itself.
     */
    private void addFeedColumnsV15(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN type INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN thumb TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN time_length INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN video_url TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * One shared try catching any Exception: if the first table creation fails, the second is not
     * attempted.
     */
    private void upgradeV16Tables(SQLiteDatabase db) {
        try {
            SerialArticleReadDb.createTable(db);

            SerialClassificationDb.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds eleven TEXT columns, each in its own try. Rows that existed before get null in all of
     * them, and a duplicate column affects only its own ALTER.
     */
    private void addSerialColumns(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_blog_uid TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_class_id TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_id TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_attention_number TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_author_nick TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_description TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_pic TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_readers_number TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_title TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_tag_id TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE channel_feed_list ADD COLUMN serial_tag_name TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one TEXT column to serial_article_read; an existing column is logged and ignored.
     */
    private void addSerialReadColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE serial_article_read ADD COLUMN index_sequence_positive TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    private void upgradeV19Tables(SQLiteDatabase db) {
        try {
            TimeAxisArticleDb.createTable(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The table creation and the ALTER share one try, so a failure in QualityDetailDao.createTable
     * also skips adding channel_tag.pic.
     */
    private void upgradeV20Tables(SQLiteDatabase db) {
        try {
            QualityDetailDao.createTable(db);

            db.execSQL("ALTER TABLE channel_tag ADD COLUMN pic TEXT;");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeV21Tables(SQLiteDatabase db) {
        try {
            ArticleHistoryTable.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upgradeV22Tables(SQLiteDatabase db) {
        try {
            ThemeArticleReadTable.createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only on the upgrade path; createTables already declares is_favourite.
     */
    private void addFavouriteColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE article_content ADD COLUMN is_favourite INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Existing account rows get show_subscribe = 0 from the column default.
     */
    private void addSubscribeColumn(SQLiteDatabase db) {
        try {
            db.execSQL("ALTER TABLE account ADD COLUMN show_subscribe INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * is_like is added as BIGINT here while createTables declares it INTEGER. SQLite gives both
     * the same INTEGER affinity, so stored values behave alike.
     */
    public void addArticleColumns(SQLiteDatabase db) {

        try {
            db.execSQL("ALTER TABLE article_content ADD COLUMN class_id INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article_content ADD COLUMN class_name TEXT;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article_content ADD COLUMN is_like BIGINT DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        try {
            db.execSQL("ALTER TABLE article_content ADD COLUMN like_num INTEGER DEFAULT 0;");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }

        /** 更新推荐增加了字段 更新数据 **/
        try {
            db.execSQL("ALTER TABLE recommendlist ADD COLUMN like_num INTEGER DEFAULT 0;");
            // Reached only when the ALTER succeeds, so the recommend list start mark is cleared
            // only when the like_num column is really added.
            DataConfig2.clearRecommendListMarkStart();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void addFeedTimestampColumn(SQLiteDatabase db) {
        /** 更新推荐增加了字段 更新数据 **/
        try {
            db.execSQL("ALTER TABLE recommendlist ADD COLUMN feed_timestamp INTEGER DEFAULT 0;");
            // Same rule as addArticleColumns: the mark is cleared only when feed_timestamp is
            // really added. The INTEGER type here and BIGINT in createTables share INTEGER
            // affinity.
            DataConfig2.clearRecommendListMarkStart();
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by SQLiteOpenHelper when the database has no version yet. SQLiteOpenHelper then
     * records version 23.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        createTables(sqLiteDatabase);
    }

    /**
     * Called when the stored version is below 23. SQLiteOpenHelper stores version 23 after this
     * returns, whether or not each step succeeded.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.error("CommonDBHelper", "onUpgrade oldVersion = " + oldVersion + "  newVersion = " + newVersion);
        Logger.error("CommonDBHelper", "Current Thread ： " + Thread.currentThread().getName());

        // Cases have no break, so execution falls through from the old version's case to the end.
        // Each case N applies the change that moves to N+1. For example, old version 19 runs
        // upgradeV19Tables, V20, V21 and V22 (four steps), then breaks.
        switch (oldVersion) {
            case 2:
                addFavouriteColumn(db);
                // fall through
            case 3:
                addSubscribeColumn(db);
                // fall through
            case 4:
                addRepostColumns(db);
                // fall through
            case 5:
                // Unlike the other steps, this one is not guarded by try/catch, so an exception
                // here stops the remaining cases.
                initDataAndConfig(db);
                // fall through
            case 6:
                addArticleColumns(db);
                // fall through
            case 7:
                addFeedTimestampColumn(db);
                // fall through
            case 8:
                addVideoColumn(db);
                // fall through
            case 9:
                // Re-creates the base tables with IF NOT EXISTS, covering databases where they are
                // missing.
                upgradeTablesV9(db);
                // fall through
            case 10:
                resetConfigValue(db);
                // fall through
            case 11:
                // Runs createFeedTables without a try. A feed table that already exists reaches
                // this point again only if the DAO's create statement fails.
                createFeedTables(db);
                // fall through
            case 12:
                upgradeChannelFeedV12(db);
                // fall through
            case 13:
                upgradeChannelTagV13(db);
                // fall through
            case 14:
                upgradeIndexTablesV14(db);
                // fall through
            case 15:
                addFeedColumnsV15(db);
                // fall through
            case 16:
                upgradeV16Tables(db);
                // fall through
            case 17:
                addSerialColumns(db);
                // fall through
            case 18:
                addSerialReadColumn(db);
                // fall through
            case 19:
                upgradeV19Tables(db);
                // fall through
            case 20:
                upgradeV20Tables(db);
                // fall through
            case 21:
                upgradeV21Tables(db);
                // fall through
            case 22:
                upgradeV22Tables(db);
                break;
            // An old version below 2, such as 1, matches no case, so no schema change is made even
            // though the version is then set to 23.
            default:
                break;
        }
    }

    /**
     * Overrides SQLiteOpenHelper's default, which throws on a downgrade. With this empty body,
     * opening an older app against a newer file keeps the existing schema, and the version is set
     * to the lower number.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the handle cached during construction instead of reopening the database.
     */
    public SQLiteDatabase getReadableDb() {
        return readableDb;
    }

    /**
     * Same cached handle lifetime as getReadableDb; callers share this one connection object.
     */
    public SQLiteDatabase getWritableDb() {
        return writableDb;
    }
}

/*
 * Maps Article objects to and from rows of the SQLite "article" table in the per-user database
 * that BlogApplication exposes as userDbHelper, and most methods silently do nothing, or return an
 * empty list, null or 0, when that helper is null. Writes build a ContentValues from an Article
 * through putArticleValues or updateArticle, then update a matching row or insert a new one. Reads
 * query with PROJECTION_COLUMNS and turn each row back into an Article through cursorToArticle,
 * which depends on that array's order. The status column is filtered by fixed sets of codes in the
 * query and count methods, and each mark method sets it to 4 together with an error message.
 * saveGuestArticles moves guest-mode rows and their media into DataConfig2, and
 * restoreGuestArticles moves them back under new row ids.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.R;
import com.sina.sinablog.config.DataConfig2;
import com.sina.sinablog.models.event.ArticleSyncEvent;
import com.sina.sinablog.models.jsonui.Article;
import com.sina.sinablog.models.jsonui.serial.ArticleSerialInfo;
import com.sina.sinablog.models.jsonui.serial.PrevNext;
import com.sina.sinablog.ui.article.service.ArticleUploadService;
import com.sina.sinablog.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members; each column constant is the literal stored SQLite name, so changing a
 * string points the code at a different column than existing databases hold.
 */
public class ArticleTable {
	public static final String ARTICLE_COVER = "article_cover";
	public static final String UPLOAD_PROGRESS = "upload_progress";
	public static final String UPLOAD_ERROR_MSG = "upload_error_msg";
	public static final String UPLOAD_MEDIA_SUMMARY = "upload_media_summary";
	/**
	 * Newest server-side update first; queryArticlesOrdered uses it when orderBy is false, and the
	 * count and single-row lookups use it too.
	 */
	public static final String ORDER_BY_ARTICLE_UPDATE = ArticleTable.ARTICLE_UPDATE + " DESC";
	/**
	 * Newest local edit first; queryArticlesOrdered uses it when orderBy is true, which is the
	 * case for the draft, pending and failed lists.
	 */
	public static final String ORDER_BY_LOCAL_UPDATE = ArticleTable.LOCAL_UPDATE + " DESC";

	public static final String IS_MODULE_WRITE = "is_module_write";
	public static final String ARTICLE_TAG = "article_tag";
	public static final String ALLOW_COMMENT = "allow_comment";
	public static final String LIKE_NUM = "like_num";
	/**
	 * Only saveLatestCache writes this flag, as 1; queryLatestCacheArticle and
	 * updateLatestProgress select on it, and cursorToArticle never reads it back into an Article.
	 */
	public static final String FOR_LATEST_CACHE = "for_latest_cache";
	/**
	 * Read back by name in cursorToArticle into the article's progress, and written only through
	 * updateLatestProgress.
	 */
	public static final String LATEST_ARTICLE_PROGRESS = "latest_article_progress";
	public static final String VIP_TYPE = "vip_type";

	public static final String BLOG_UID = "blog_uid";
	public static final String USER_PIC = "user_pic";
	public static final String USER_NICK = "user_nick";
	public static final String COMMENT_NUM = "comment_num";

	//专栏信息
	public static final String SERIAL_ATTRIBUTE = "serial_attribute";
	/**
	 * cursorToArticle builds an ArticleSerialInfo only when this column is non-null, so it acts as
	 * the presence marker for all the serial columns below.
	 */
	public static final String SERIAL_CLASS_ID = "serial_class_id";
	public static final String ARTICLE_COUNT = "article_count";
	public static final String PREVIOUS_ARTICLE_ID = "previous_article_id";
	public static final String PREVIOUS_ARTICLE_TITLE = "previous_article_title";
	public static final String PREVIOUS_ARTICLE_PUBDATE = "previous_article_pubdate";
	public static final String NEXT_ARTICLE_ID = "next_article_id";
	public static final String NEXT_ARTICLE_TITLE = "next_article_title";
	public static final String NEXT_ARTICLE_PUBDATE = "next_article_pubdate";

    public static final String TABLE_NAME = "article";
    /**
     * Local autoincrement row key; updateArticle, deleteArticle, revertLocalChanges and the mark
     * methods address rows by it.
     */
    public static final String ID = "_id";
    /**
     * Text id that saveArticle, deleteByArticleId and queryArticleByArticleId match on;
     * revertLocalChanges treats a row whose value is empty as existing only locally.
     */
    public static final String ARTICLE_ID = "article_id";
    public static final String ARTICLE_TITLE = "article_title";
    public static final String ARTICLE_BODY = "article_body";
    public static final String CLASS_ID = "class_id";
    public static final String SORT_ID = "sort_id";
    
    public static final String IS_PIC = "is_pic";
    public static final String IS_VIDEO = "is_video";
    public static final String ARTICLE_PUBDATE = "article_pubdate";
    public static final String ARTICLE_UPDATE = "article_uppdate";
    public static final String ARTICLE_STATUS = "article_status";

    public static final String IS_SECRET = "is_secret";
    public static final String ALLOW_REPOST = "allow_repost";

    /**
     * 是否为本地草稿
     */
    public static final String IS_LOCAL = "is_local";
    /**
     * 本地草稿修改时间
     */
    public static final String LOCAL_UPDATE = "local_update";
    /**
     * 文章编辑与上传状态
     */
    public static final String STATUS = "status";
    /**
     * 上传重试次数
     */
    public static final String RETRY_COUNT = "retry_count";
    
    public static final String LOCAL_BODY = "local_body";
    public static final String LOCAL_TITLE = "loacal_title";
    /**
     * 本地草稿与上传时是否允许评论
     */
    public static final String LOCAL_ALLOW_COMMENT = "local_allow_comment";
    /**
     * 本地草稿与上传时是否允许转发
     */
    public static final String LOCAL_ALLOW_REPOST = "local_allow_repost";
    /**
     * 文章在本地关联的分类
     */
    public static final String LOCAL_CLASS_ID = "local_class_id";
    
    public static final String LOCAL_IS_TO_WEIBO = "local_is_to_weibo";
    /**
     * 阅读数
     */
    public static final String READ_NUM = "read_num";
    
    /**
     * Order matters: cursorToArticle reads entries 0 to 32 by position, so inserting or reordering
     * entries before ARTICLE_TAG shifts every positional read; entries after it are read by name.
     */
    private static final String[] PROJECTION_COLUMNS = { 
        ID,
        ARTICLE_ID,
        ARTICLE_TITLE,
        ARTICLE_BODY,
        CLASS_ID,
        SORT_ID,
        IS_PIC,
        IS_VIDEO,
        ARTICLE_PUBDATE,
        ARTICLE_UPDATE,
        ARTICLE_STATUS,
        IS_LOCAL,
        LOCAL_UPDATE,
        IS_SECRET,
        ALLOW_COMMENT,
        STATUS,
        RETRY_COUNT,
        LOCAL_BODY,
        LOCAL_TITLE,
        READ_NUM,
        COMMENT_NUM,
        LOCAL_ALLOW_COMMENT,
        LIKE_NUM, 
        ALLOW_REPOST,
        LOCAL_ALLOW_REPOST,
        LOCAL_CLASS_ID,
        LOCAL_IS_TO_WEIBO,
        ARTICLE_COVER,
        UPLOAD_PROGRESS,
        UPLOAD_ERROR_MSG,
        UPLOAD_MEDIA_SUMMARY,
        IS_MODULE_WRITE,
        ARTICLE_TAG,
        BLOG_UID,
        USER_PIC,
        USER_NICK,
        LATEST_ARTICLE_PROGRESS,
        VIP_TYPE,
        SERIAL_ATTRIBUTE,
        SERIAL_CLASS_ID,
        ARTICLE_COUNT,
        PREVIOUS_ARTICLE_ID,
        PREVIOUS_ARTICLE_TITLE,
        PREVIOUS_ARTICLE_PUBDATE,
        NEXT_ARTICLE_ID,
        NEXT_ARTICLE_TITLE,
        NEXT_ARTICLE_PUBDATE
        };

    /**
     * Selects every row whose local class or class equals oldClassId; the int is inlined into the
     * clause, so no selection arguments are needed.
     */
    public static void updateClassId(int oldClassId,String newClassId) {
        if (BlogApplication.getInstance().userDbHelper != null) {
            ContentValues values = new ContentValues();
            values.put(LOCAL_CLASS_ID, oldClassId);
            values.put(CLASS_ID, oldClassId);
            String where = LOCAL_CLASS_ID + "="+ oldClassId +" or "+CLASS_ID + "=" + oldClassId;
            BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, where, null);
        }
    }
    
    /**
     * Upserts an article: rows matching its article_id are updated, and if none matched (or the id
     * is empty) a new row is inserted and its row id is written back into the Article.
     */
    public static void saveArticle(Article article,boolean isSend){
        ContentValues values = new ContentValues();
        String articleId = article.getArticle_id();
        putArticleValues(article, values);
        if (BlogApplication.getInstance().userDbHelper != null) {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
            int count = 0;
            // With an empty article_id there is nothing to match on, so count stays 0 and the
            // method falls through to an insert.
            if (!TextUtils.isEmpty(articleId)) {
                count = db.update(TABLE_NAME, values, ARTICLE_ID + "=?", new String[] { articleId });
            }
            if (count == 0) {
                // Read before insert because setId below overwrites it; the pair lets listeners
                // swap the old id for the new one, for example 7 becomes 42 when the insert
                // returns 42.
                int oldId = article.getId();
                long id = db.insert(TABLE_NAME, null, values);
                // SQLiteDatabase.insert returns -1 on failure, so a failed insert leaves the
                // article's id unchanged and posts no event.
                if (id > 0) {
                    int newId = (int)id;
                    article.setId(newId);
                    if(isSend){
                        ArticleSyncEvent event = new ArticleSyncEvent();
                        event.oldArticleId = oldId;
                        event.newArticleId = newId;
                        de.greenrobot.event.EventBus.getDefault().post(event);//发送同步云端文章id成功消息
                    }
                }
            }
        }
    }
    
    /**
     * Routes by row id: a positive id means the row already exists and is rewritten by _id,
     * otherwise the article is inserted through saveArticle without posting a sync event.
     */
    public static void persistArticle(Article article){
        if(article.getId() > 0) {
            updateArticle(article);
        }else{
            saveArticle(article, false);
        }
    }
    
    //恢复游客模式时保存的草稿箱文章
    public static void restoreGuestArticles(){
        // Read back what saveGuestArticles stored; the unchecked casts assume those same types
        // were written under these keys.
        Object obj = DataConfig2.getObject("guest_article");
        if(obj != null) {
            ArrayList<Article> list = (ArrayList<Article>)obj;
            if (list != null && list.size() > 0) {
                for(Article article : list){
                	if(article!=null){
	                    // Captured before saveArticle because an insert replaces the id, while the
	                    // media entry is still keyed by this old guest id.
	                    int guestId = article.getId();
	                    saveArticle(article, true);
	                    // The media list is re-saved against the article after its id has been
	                    // updated, then its key is removed so it is not restored twice.
	                    Object obj_media = DataConfig2.getObject("guest_media_"+guestId);
	                    if(obj_media != null){
	                        List medialist = (List)obj_media;
	                        ArticleUploadService.saveMediaFiles(article, medialist);
	                        DataConfig2.clearKey("guest_media_"+guestId);
	                    }
                	}
                }
                // Cleared only after every article has been saved; an empty stored list leaves the
                // key in place.
                DataConfig2.clearKey("guest_article");
            }
        }
    }

    
    /**
     * Rewrites the row whose _id equals the article's id with nearly every column; unlike
     * putArticleValues it also stores RETRY_COUNT but not ARTICLE_PUBDATE, so the stored pubdate
     * is kept.
     */
    public static void updateArticle(Article article) {
        ContentValues values = new ContentValues();

        values.put(ARTICLE_ID, article.getArticle_id());
        values.put(ARTICLE_TITLE, article.getArticle_title());
        values.put(ARTICLE_BODY, article.getArticle_body());
        values.put(CLASS_ID, article.getClass_id());
        values.put(SORT_ID, article.getSort_id());
        values.put(IS_PIC, article.getIs_pic());
        article.hasPic();
        article.hasVideo();
        values.put(IS_VIDEO, article.getIs_video());
        values.put(ARTICLE_UPDATE, article.getArticle_uppdate());
        values.put(ARTICLE_STATUS, article.getArticle_status());

        values.put(IS_LOCAL, article.getIs_local());
        values.put(LOCAL_UPDATE, article.getLocal_update());
        values.put(IS_SECRET, article.getIs_secret()); 
        values.put(ALLOW_COMMENT, article.getAllow_comment());
        values.put(ALLOW_REPOST, article.getAllow_repost());
        values.put(STATUS, article.getEditStatus());
        values.put(READ_NUM, article.getArticle_read_num());
        values.put(COMMENT_NUM, article.getComment_count());
        values.put(LIKE_NUM, article.getLike_num());
        values.put(RETRY_COUNT, article.getRetryCount());
        
        values.put(LOCAL_BODY, article.getLocal_body());
        values.put(LOCAL_TITLE, article.getLocal_title());
        values.put(LOCAL_ALLOW_COMMENT, article.getLocal_allow_comment());
        values.put(LOCAL_ALLOW_REPOST, article.getLocal_allow_repost());
        values.put(LOCAL_CLASS_ID, article.getLocal_class_id());
        values.put(LOCAL_IS_TO_WEIBO, article.getLocal_is_to_weibo());

        values.put(ARTICLE_COVER, article.getArticle_picurl());
        values.put(UPLOAD_PROGRESS, article.mUploadProgress);
        values.put(UPLOAD_ERROR_MSG, article.getUploadErrorMsg());
        values.put(UPLOAD_MEDIA_SUMMARY, article.getUploadMediaSummary());

        values.put(IS_MODULE_WRITE, article.getIs_module_write());
        values.put(ARTICLE_TAG, article.getArticle_tag());
        
        values.put(BLOG_UID, article.getBlog_uid());
        values.put(USER_PIC, article.getUser_pic());
        values.put(USER_NICK, article.getUser_nick());
        values.put(VIP_TYPE, article.getVip_type());

        // 专栏信息
        if(article.getSerial_info() != null){
        	// Serial columns are written only when serial info is present; because update touches
        	// only the keys put here, a missing serial info leaves the old serial columns on the
        	// row.
        	values.put(SERIAL_ATTRIBUTE, article.getSerial_info().getSerial_attribute());
        	values.put(SERIAL_CLASS_ID, article.getSerial_info().getClass_id());
        	values.put(ARTICLE_COUNT, article.getSerial_info().getArticle_count());
        	values.put(ARTICLE_COUNT, article.getSerial_info().getArticle_count());

        	// The previous and next links are optional independently; a null link leaves that
        	// link's stored columns as they were rather than clearing them.
        	if(article.getSerial_info().prev != null){
        		values.put(PREVIOUS_ARTICLE_ID, article.getSerial_info().prev.getArticle_id());
        		values.put(PREVIOUS_ARTICLE_TITLE, article.getSerial_info().prev.getArticle_title());
        		values.put(PREVIOUS_ARTICLE_PUBDATE, article.getSerial_info().prev.getArticle_pubdate());
        	}
        	if(article.getSerial_info().next != null){
        		values.put(NEXT_ARTICLE_ID, article.getSerial_info().next.getArticle_id());
        		values.put(NEXT_ARTICLE_TITLE, article.getSerial_info().next.getArticle_title());
        		values.put(NEXT_ARTICLE_PUBDATE, article.getSerial_info().next.getArticle_pubdate());
        	}
        }


        if (BlogApplication.getInstance().userDbHelper != null) {
	        try{
	            // Only a full-disk error is caught and logged; any other SQLException reaches the
	            // caller.
	            BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, ID + "=" + article.getId(), null);
	        }catch (SQLiteFullException e) {
	            BlogApplication.sinaLogger.logError("ArticleTable update error : " + e.getMessage());
	        }
        }
    }

    /**
     * Moves every row whose error message is the cookie-expiry text, or whose status is 5, to
     * status 4 with the cancel message; any SQLException is swallowed, leaving rows unchanged.
     */
    public static void markExpiredUploadsFailed() {
        if (BlogApplication.getInstance().userDbHelper != null) {
            ContentValues values = new ContentValues();
            values.put(STATUS, 4);
            values.put(UPLOAD_ERROR_MSG, BlogApplication.getInstance().getString(R.string.upload_error_cancel));
            try {
	            // The match is on the exact localized text, which is the same string
	            // markCookieExpired stores, so both must come from the same resource.
	            BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values,
	                    UPLOAD_ERROR_MSG + "=? or " + STATUS + "=?",
	                    new String[] { BlogApplication.getInstance().getString(R.string.upload_error_sina_cookie_expire), String.valueOf(5) });
            } catch (SQLException e) {
            }
        }
    }

    /**
     * Takes one id or a comma-separated list that is placed directly inside IN (...); for example
     * "3,8" updates rows 3 and 8, and an empty or null argument returns at once.
     */
    public static void markUploadFailed(String id){
    	if(TextUtils.isEmpty(id)) return;
    	if (BlogApplication.getInstance().userDbHelper != null) {
            ContentValues values = new ContentValues();
            values.put(STATUS, 4);
            values.put(UPLOAD_ERROR_MSG, BlogApplication.getInstance().getString(R.string.result_code_A00185));
            BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, ID+" in ("+id+")",null);
    	}
    }

    /**
     * Same id-list handling as markUploadFailed, but the stored message is the cancel text.
     */
    public static void markUploadCancelled(String id){
    	if(TextUtils.isEmpty(id)) return;
    	if (BlogApplication.getInstance().userDbHelper != null) {
            ContentValues values = new ContentValues();
            values.put(STATUS, 4);
            values.put(UPLOAD_ERROR_MSG, BlogApplication.getInstance().getString(R.string.upload_error_cancel));
            BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, ID+" in ("+id+")",null);
    	}
    }
    
	/**
	 * Same id-list handling; the cookie-expiry text stored here is what markExpiredUploadsFailed
	 * later searches for.
	 */
	public static void markCookieExpired(String id) {
    	if(TextUtils.isEmpty(id)) return;
    	if (BlogApplication.getInstance().userDbHelper != null) {
            ContentValues values = new ContentValues();
            values.put(STATUS, 4);
            values.put(UPLOAD_ERROR_MSG, BlogApplication.getInstance().getString(R.string.upload_error_sina_cookie_expire));
            BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, ID+" in ("+id+")",null);
    	}
    }
    
    /**
     * Moves all rows in statuses 5 and 3, the same set countCancelableUploads counts, to status 4
     * with the cancel message.
     */
    public static void markUploadsCancelled() {
        if (BlogApplication.getInstance().userDbHelper != null) {
            ContentValues values = new ContentValues();
            values.put(STATUS, 4);
            values.put(UPLOAD_ERROR_MSG, BlogApplication.getInstance().getString(R.string.upload_error_cancel));
            BlogApplication.getInstance().userDbHelper.getWritableDb()
                    .update(TABLE_NAME, values, STATUS + " in (" + "5,3" + ")", null);
        }
    }

    //游客模式时，保存草稿箱文章
    public static void saveGuestArticles() {
        // Only local rows in statuses 5, 4, 2 or 0 are saved; restoreGuestArticles reads this list
        // back under the same key.
        ArrayList<Article> pendingUploads = queryPendingUploads();
        if(pendingUploads != null && pendingUploads.size() > 0) {
            DataConfig2.putObject(pendingUploads, "guest_article");
            for (Article article: pendingUploads) {
                // Media must be read before deleteArticles runs, because that call removes the
                // media rows keyed by this article id.
                List medialist = ArticleUploadService.loadMediaFiles(article.getId());
                if(medialist!= null){
                    DataConfig2.putObject(medialist, "guest_media_" + article.getId());
                }
            }
            // Removes the saved rows and their media from the database, so after this call they
            // exist only in DataConfig2.
            deleteArticles(pendingUploads);
        }
    }
    
    /**
     * Builds an Article from the cursor's current row; the cursor must come from a query using
     * PROJECTION_COLUMNS, since the first 33 reads are by position in that array.
     */
    private static Article cursorToArticle(Cursor cursor){
        Article article = new Article();
        article.setId(cursor.getInt(0));
        article.setArticle_id(cursor.getString(1));
        article.setArticle_title(cursor.getString(2));
        article.setArticle_body(cursor.getString(3));
        article.setClass_id(cursor.getInt(4));
        article.setSort_id(cursor.getInt(5));
        article.setIs_pic(cursor.getInt(6));
        article.setIs_video(cursor.getInt(7));
        article.setArticle_pubdate(cursor.getString(8));
        article.setArticle_uppdate(cursor.getString(9));
        article.setArticle_status(cursor.getInt(10));

        article.setIs_local(cursor.getInt(11));
        article.setLocal_update(cursor.getLong(12));
        article.setIs_secret(cursor.getInt(13));
        article.setAllow_comment(cursor.getInt(14));
        article.setEditStatus(cursor.getInt(15));
        article.setRetryCount(cursor.getInt(16));
        article.setLocal_body(cursor.getString(17));
        article.setLocal_title(cursor.getString(18));
        article.setArticle_read_num(cursor.getInt(19));
        article.setComment_count(cursor.getInt(20));
        article.setLocal_allow_comment(cursor.getInt(21));
        article.setLike_num(cursor.getInt(22));
        article.setAllow_repost(cursor.getInt(23));
        article.setLocal_allow_repost(cursor.getInt(24));
        article.setLocal_class_id(cursor.getInt(25));
        article.setLocal_is_to_weibo(cursor.getInt(26));
        
        article.setArticle_picurl(cursor.getString(27));
        // Progress is stored as TEXT; null or empty becomes 0, and otherwise the text is parsed,
        // so a stored "0.5" becomes 0.5f, and a non-numeric value throws NumberFormatException.
        String progress = cursor.getString(28);
        article.mUploadProgress = TextUtils.isEmpty(progress) ? 0 : Float.valueOf(progress);
        article.setUploadErrorMsg(cursor.getString(29));
        article.setUploadMediaSummary(cursor.getString(30));
        article.setIs_module_write(cursor.getInt(31));
        article.setArticle_tag(cursor.getString(32));
        
        // From here on columns are looked up by name, so their position in PROJECTION_COLUMNS does
        // not matter.
        article.setBlog_uid(cursor.getString(cursor.getColumnIndex(BLOG_UID)));
        article.setUser_pic(cursor.getString(cursor.getColumnIndex(USER_PIC)));
        article.setUser_nick(cursor.getString(cursor.getColumnIndex(USER_NICK)));
        article.setVip_type(cursor.getInt(cursor.getColumnIndex(VIP_TYPE)));
        article.setArticleProgress(cursor.getInt(cursor.getColumnIndex(LATEST_ARTICLE_PROGRESS)));
        //专栏信息
        if(cursor.getString(cursor.getColumnIndex(SERIAL_CLASS_ID))!=null){
        	// Serial info is attached only when its class id column is non-null; the previous and
        	// next links are each built only when their own id column is non-null.
        	ArticleSerialInfo serial_info = new ArticleSerialInfo();
        	serial_info.setSerial_attribute(cursor.getInt(cursor.getColumnIndex(SERIAL_ATTRIBUTE)));
        	serial_info.setClass_id(cursor.getString(cursor.getColumnIndex(SERIAL_CLASS_ID)));
        	serial_info.setArticle_count(cursor.getInt(cursor.getColumnIndex(ARTICLE_COUNT)));
        	if(cursor.getString(cursor.getColumnIndex(PREVIOUS_ARTICLE_ID))!=null){
        		PrevNext mPrev = new PrevNext();
        		mPrev.setArticle_id(cursor.getString(cursor.getColumnIndex(PREVIOUS_ARTICLE_ID)));
        		mPrev.setArticle_title(cursor.getString(cursor.getColumnIndex(PREVIOUS_ARTICLE_TITLE)));
        		mPrev.setArticle_pubdate(cursor.getString(cursor.getColumnIndex(PREVIOUS_ARTICLE_PUBDATE)));
        		serial_info.prev = mPrev;
        	}
        	if(cursor.getString(cursor.getColumnIndex(NEXT_ARTICLE_ID))!=null){
        		PrevNext mNext = new PrevNext();
        		mNext.setArticle_id(cursor.getString(cursor.getColumnIndex(NEXT_ARTICLE_ID)));
        		mNext.setArticle_title(cursor.getString(cursor.getColumnIndex(NEXT_ARTICLE_TITLE)));
        		mNext.setArticle_pubdate(cursor.getString(cursor.getColumnIndex(NEXT_ARTICLE_PUBDATE)));
        		serial_info.next = mNext;
        	}
            article.setSerial_info(serial_info);
        }
        
        return article;
    }
    
    /**
     * The CREATE statement uses IF NOT EXISTS, so running it on a database that already has the
     * table changes nothing.
     */
    private static void createTable(SQLiteDatabase db, String name) {
        String sql = "CREATE TABLE IF NOT EXISTS " + name + " (" 
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
                + ARTICLE_ID + " TEXT," 
                + ARTICLE_TITLE + " TEXT,"
                + ARTICLE_BODY + "\tTEXT," 
                + CLASS_ID + " INTEGER DEFAULT 0,"
                + SORT_ID + " INTEGER DEFAULT 0,"
                + IS_PIC + " INTEGER DEFAULT 0," 
                + IS_VIDEO + " INTEGER DEFAULT 0," 
                + ARTICLE_PUBDATE + " TEXT," 
                + ARTICLE_UPDATE + " TEXT,"
                + ARTICLE_STATUS + " INTEGER DEFAULT 0," 
                
                + IS_LOCAL + " INTEGER DEFAULT 0," 
                + LOCAL_UPDATE + " LONG DEFAULT 0," 
                + IS_SECRET + " INTEGER DEFAULT 0," 
                + ALLOW_COMMENT + " INTEGER DEFAULT 1," 
                + STATUS + " INTEGER DEFAULT 0," 
                + RETRY_COUNT + " INTEGER DEFAULT 0," 
                + LOCAL_BODY + " TEXT,"
                + LOCAL_TITLE + " TEXT,"
                + READ_NUM + " INTEGER DEFAULT 0,"
                + COMMENT_NUM + " INTEGER DEFAULT 0,"
                + LOCAL_ALLOW_COMMENT + " INTEGER DEFAULT -1,"
                + LIKE_NUM + " INTEGER DEFAULT 0,"
                + ALLOW_REPOST + " INTEGER DEFAULT 1,"
                + LOCAL_ALLOW_REPOST + " INTEGER DEFAULT -1,"
                + LOCAL_CLASS_ID + " INTEGER DEFAULT -1,"
                + LOCAL_IS_TO_WEIBO + " INTEGER DEFAULT 0,"
                + ARTICLE_COVER + " TEXT,"
                + UPLOAD_PROGRESS + " TEXT,"
                + UPLOAD_ERROR_MSG + " TEXT,"
                + UPLOAD_MEDIA_SUMMARY + " TEXT,"
                + IS_MODULE_WRITE + " INTEGER DEFAULT 0,"
                + ARTICLE_TAG + " TEXT"
                +")";
        // The -1 defaults for the local allow and class columns are the same values
        // revertLocalChanges writes back when it discards local edits.
        db.execSQL(sql);
    }

    // Creates the article table
    public static void onCreate(SQLiteDatabase db) {
        // Called with the database being created, which is why no userDbHelper check is needed
        // here.
        createTable(db, TABLE_NAME);
    }

    /**
     * Deletes each article row and its media by row id; a null or empty list is a no-op.
     */
    private static void deleteArticles(ArrayList<Article> articles) {
        if (articles != null && articles.size() > 0) {
            for (Article article : articles) {
                deleteArticle(article);
                MediaTable.deleteMediaByArticle(article.getId());
            }
        }
    }
    
    /**
     * Deletes the row by _id and then its media, both only when the helper is present.
     */
    public static void deleteArticle(Article article) {
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb().delete(TABLE_NAME,
                    ID + "=" + article.getId(), null);
            MediaTable.deleteMediaByArticle(article.getId());
        }
    }
    
    /**
     * Matches on article_id with a bound argument; only article rows are removed, and media rows
     * are left as they are.
     */
    public static void deleteByArticleId(String articleId) {
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb().delete(TABLE_NAME,
            		ARTICLE_ID + "=?", new String[]{articleId});
        }
    }

    /**
     * Deletes every row in the table, including the latest-cache row; media rows are not touched.
     */
    public static void deleteAll() {
        if (BlogApplication.getInstance().userDbHelper != null) {
            BlogApplication.getInstance().userDbHelper.getWritableDb().delete(TABLE_NAME, null, null);
        }
    }
	/**
	 * 将属于该分类的文章的分类重置为0
	 */
	public static void clearClassId(int classId) {
		// Both class columns are reset to 0 on any row where either one matched; for classId 12, a
		// row with class_id 12 and local_class_id -1 ends with both at 0.
		if (BlogApplication.getInstance().userDbHelper != null) {
			ContentValues values = new ContentValues();
			values.put(LOCAL_CLASS_ID, 0);
			values.put(CLASS_ID, 0);
			String where = LOCAL_CLASS_ID + "=" + classId + " or " + CLASS_ID + "=" + classId;
			BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, where, null);
		}
	}

    /**
     * Discards local edits: a row with no article_id exists only locally and is deleted with its
     * media; otherwise its local columns go back to their schema defaults and the row is kept.
     */
    public static void revertLocalChanges(Article article) {
        if (TextUtils.isEmpty(article.getArticle_id())) {
            deleteArticle(article);
        } else {
            ContentValues values = new ContentValues();
            // Empty text and -1 restore the state createTable gives a new row, apart from the text
            // columns, which become empty strings instead of null.
            values.put(LOCAL_BODY, "");
            values.put(LOCAL_TITLE, "");
            values.put(LOCAL_ALLOW_COMMENT, -1);
            values.put(LOCAL_ALLOW_REPOST, -1);
            values.put(LOCAL_CLASS_ID, -1);
            values.put(LOCAL_IS_TO_WEIBO, 0);
            values.put(UPLOAD_ERROR_MSG, "");
            values.put(UPLOAD_MEDIA_SUMMARY, "");
            values.put(IS_LOCAL, 0);
            // The row leaves the local set, so queryDraftArticles and queryPendingUploads, which
            // require is_local=1, no longer return it.
            values.put(STATUS, 1);
            if (BlogApplication.getInstance().userDbHelper != null) {
                BlogApplication.getInstance().userDbHelper.getWritableDb().update(TABLE_NAME, values, ID + "=" + article.getId(), null);
            }
        }
    }

    /**
     * Fills values with every column saveArticle and saveLatestCache write, including
     * ARTICLE_PUBDATE but not RETRY_COUNT, so a newly inserted row starts with the schema default
     * retry count.
     */
    private static void putArticleValues(Article article, ContentValues values) {
        values.put(ARTICLE_ID, article.getArticle_id());
        values.put(ARTICLE_TITLE, article.getArticle_title());
        values.put(ARTICLE_BODY, article.getArticle_body());
        values.put(CLASS_ID, article.getClass_id());
        values.put(SORT_ID, article.getSort_id());
        values.put(IS_PIC, article.getIs_pic());
        article.hasPic();
        article.hasVideo();
        values.put(IS_VIDEO, article.getIs_video());
        values.put(ARTICLE_PUBDATE, article.getArticle_pubdate());
        values.put(ARTICLE_UPDATE, article.getArticle_uppdate());
        values.put(ARTICLE_STATUS, article.getArticle_status());

        values.put(IS_LOCAL, article.getIs_local());
        values.put(LOCAL_UPDATE, article.getLocal_update());
        values.put(IS_SECRET, article.getIs_secret());
        values.put(ALLOW_COMMENT, article.getAllow_comment());
        values.put(ALLOW_REPOST, article.getAllow_repost());
        values.put(STATUS, article.getEditStatus());
        values.put(READ_NUM, article.getArticle_read_num());
        values.put(COMMENT_NUM, article.getComment_count());
        values.put(LIKE_NUM, article.getLike_num());

        values.put(LOCAL_BODY, article.getLocal_body());
        values.put(LOCAL_TITLE, article.getLocal_title());
        values.put(LOCAL_ALLOW_COMMENT, article.getLocal_allow_comment());
        values.put(LOCAL_ALLOW_REPOST, article.getLocal_allow_repost());
        values.put(LOCAL_CLASS_ID, article.getLocal_class_id());
        values.put(LOCAL_IS_TO_WEIBO, article.getLocal_is_to_weibo());

        values.put(ARTICLE_COVER, article.getArticle_picurl());
        values.put(UPLOAD_PROGRESS, article.mUploadProgress);
        values.put(UPLOAD_ERROR_MSG, article.getUploadErrorMsg());
        values.put(UPLOAD_MEDIA_SUMMARY, article.getUploadMediaSummary());

        values.put(IS_MODULE_WRITE, article.getIs_module_write());
        values.put(ARTICLE_TAG, article.getArticle_tag());

        values.put(BLOG_UID, article.getBlog_uid());
        values.put(USER_PIC, article.getUser_pic());
        values.put(USER_NICK, article.getUser_nick());
        values.put(VIP_TYPE, article.getVip_type());

        // 专栏信息
        if (article.getSerial_info() != null) {
            // As in updateArticle, serial columns are added only when serial info exists, and each
            // link only when it is non-null.
            values.put(SERIAL_ATTRIBUTE, article.getSerial_info().getSerial_attribute());
            values.put(SERIAL_CLASS_ID, article.getSerial_info().getClass_id());
            values.put(ARTICLE_COUNT, article.getSerial_info().getArticle_count());
            values.put(ARTICLE_COUNT, article.getSerial_info().getArticle_count());

            if (article.getSerial_info().prev != null) {
                values.put(PREVIOUS_ARTICLE_ID, article.getSerial_info().prev.getArticle_id());
                values.put(PREVIOUS_ARTICLE_TITLE,
                        article.getSerial_info().prev.getArticle_title());
                values.put(PREVIOUS_ARTICLE_PUBDATE,
                        article.getSerial_info().prev.getArticle_pubdate());
            }
            if (article.getSerial_info().next != null) {
                values.put(NEXT_ARTICLE_ID, article.getSerial_info().next.getArticle_id());
                values.put(NEXT_ARTICLE_TITLE,
                        article.getSerial_info().next.getArticle_title());
                values.put(NEXT_ARTICLE_PUBDATE,
                        article.getSerial_info().next.getArticle_pubdate());
            }
        }

    }

    public static ArrayList<Article> queryAllArticles() {
        return queryArticlesWhere(null);
    }
    
    public static ArrayList<Article> queryArticlesWhere(String where) {
        return queryArticlesOrdered(where, false);
    }

    /**
     * Returns rows matching the raw where clause (null matches all), converted in cursor order;
     * the result is never null and is empty when the helper is absent.
     */
    public static ArrayList<Article> queryArticlesOrdered(String where, boolean orderBy) {
        ArrayList<Article> articleList = new ArrayList<Article>();
        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                        .query(TABLE_NAME, PROJECTION_COLUMNS, where, null, null, null, orderBy ? ORDER_BY_LOCAL_UPDATE : ORDER_BY_ARTICLE_UPDATE);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            articleList.add(cursorToArticle(cursor));
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                // Errors are only printed; rows already converted stay in the list, so a failure
                // partway through returns a partial result, and the cursor is always closed in
                // finally.
                e.printStackTrace();
            } finally {
                CursorUtils.close(cursor);
            }
        }
        return articleList;
    }

    
    /**
     * Local rows in status 0, newest local edit first.
     */
    public static ArrayList<Article> queryDraftArticles() {
        return queryArticlesOrdered(STATUS + " in(0) and " + IS_LOCAL + "=1", true);
    }

    /**
     * Counts the same rows queryDraftArticles returns, through a full query instead of COUNT(*).
     */
    public static int countDraftArticles() {
        int cnt = 0;
        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                String where = STATUS + " in(0) and " + IS_LOCAL + "=1";
                cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                        .query(TABLE_NAME, PROJECTION_COLUMNS, where, null, null, null, ORDER_BY_ARTICLE_UPDATE);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // getCount is read only after moveToFirst succeeds, so an empty result
                        // leaves cnt at 0.
                        cnt = cursor.getCount();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.close(cursor);
            }
        }

        return cnt;
    }

    /**
     * Local rows in statuses 5, 4, 2 or 0, newest local edit first; saveGuestArticles uses this
     * set.
     */
    public static ArrayList<Article> queryPendingUploads() {
        return queryArticlesOrdered(STATUS + " in(5,4,2,0) and " + IS_LOCAL + "=1", true);
    }

    /**
     * Counts the same set as queryPendingUploads; an empty result or any error gives 0.
     */
    public static int countPendingUploads() {
        int cnt = 0;
        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                String where = STATUS + " in(5,4,2,0) and " + IS_LOCAL + "=1";
                cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                        .query(TABLE_NAME, PROJECTION_COLUMNS, where, null, null, null, ORDER_BY_ARTICLE_UPDATE);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cnt = cursor.getCount();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.close(cursor);
            }
        }

        return cnt;
    }
    
    /**
     * Rows in statuses 5, 4, 2 or 3 with no is_local filter, so rows with is_local 0 are included
     * as well.
     */
    public static ArrayList<Article> queryFailedUploads() {
        return queryArticlesOrdered(STATUS + " in(5,4,2,3)", true);
    }

    /**
     * Counts the same set as queryFailedUploads; an empty result or any error gives 0.
     */
    public static int countFailedUploads() {
        int cnt = 0;
        if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                String where = STATUS + " in(5,4,2,3)";
                cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                        .query(TABLE_NAME, PROJECTION_COLUMNS, where, null, null, null, ORDER_BY_ARTICLE_UPDATE);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        cnt = cursor.getCount();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.close(cursor);
            }
        }

        return cnt;
    }
    
	/**
	 * 可以被取消的上传数量
	 */
	public static int countCancelableUploads() {
		// Counts rows in statuses 5 and 3, the set markUploadsCancelled later moves to status 4.
		int cnt = 0;
		if (BlogApplication.getInstance().userDbHelper != null) {
			Cursor cursor = null;
			try {
				String where = STATUS + " in(5,3)";
				cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
						.query(TABLE_NAME, PROJECTION_COLUMNS, where, null, null, null, ORDER_BY_ARTICLE_UPDATE);
				if (cursor != null && cursor.moveToFirst()) {
					cnt = cursor.getCount();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				CursorUtils.close(cursor);
			}
		}

		return cnt;
	}

	/**
	 * Returns the first row whose article_id equals the given uid and whose cache flag is 1, or
	 * null when none matches, the helper is absent, or the query fails.
	 */
	public static Article queryLatestCacheArticle(String weibo_uid){
		 if (BlogApplication.getInstance().userDbHelper != null) {
            Cursor cursor = null;
            try {
                String where = ARTICLE_ID+"=? and "+FOR_LATEST_CACHE+"=?";
                cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                        .query(TABLE_NAME, PROJECTION_COLUMNS, where, new String[]{weibo_uid, "1"}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                    	return cursorToArticle(cursor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CursorUtils.close(cursor);
            }
		 }
		 return null;
	}
	
	/**
	 * If several rows share the article_id, the one with the newest article_uppdate is returned;
	 * null when none matches.
	 */
	public static Article queryArticleByArticleId(String articleId){
		 if (BlogApplication.getInstance().userDbHelper != null) {
           Cursor cursor = null;
           try {
               String where = ARTICLE_ID+"=?";
               cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                       .query(TABLE_NAME, PROJECTION_COLUMNS, where, new String[]{articleId}, null, null, ORDER_BY_ARTICLE_UPDATE);
               if (cursor != null) {
                   if (cursor.moveToFirst()) {
                   	return cursorToArticle(cursor);
                   }
               }
           } catch (Exception e) {
               e.printStackTrace();
           } finally {
               CursorUtils.close(cursor);
           }
		 }
		 return null;
	}
	
	/**
	 * _id is the primary key, so at most one row matches and the ordering has no effect; null when
	 * none matches.
	 */
	public static Article queryArticleById(int id){
		 if (BlogApplication.getInstance().userDbHelper != null) {
         Cursor cursor = null;
         try {
             String where = ID+"=?";
             cursor = BlogApplication.getInstance().userDbHelper.getReadableDb()
                     .query(TABLE_NAME, PROJECTION_COLUMNS, where, new String[]{String.valueOf(id)}, null, null, ORDER_BY_ARTICLE_UPDATE);
             if (cursor != null) {
                 if (cursor.moveToFirst()) {
                 	return cursorToArticle(cursor);
                 }
             }
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             CursorUtils.close(cursor);
         }
		 }
		 return null;
	}
	
	/**
	 * Keeps the cache in flagged rows: any existing row with the flag set to 1 is overwritten with
	 * this article, and only when none exists is a new flagged row inserted.
	 */
	public static void saveLatestCache(Article article){
		ContentValues values = new ContentValues();
        putArticleValues(article, values);
        values.put(FOR_LATEST_CACHE, 1);
        if (BlogApplication.getInstance().userDbHelper != null) {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
            // The update matches on the flag alone, not on article_id, so every flagged row
            // receives this article's values.
            int count = db.update(TABLE_NAME, values, FOR_LATEST_CACHE + "=?", new String[] { "1" });
            if (count == 0) {
               db.insert(TABLE_NAME, null, values);
            }
        }
	}
	
	
	/**
	 * Sets progress on the flagged cache row whose article_id equals blog_uid, the same key
	 * queryLatestCacheArticle matches on.
	 */
	public static void updateLatestProgress(String blog_uid,int progress){
		ContentValues values = new ContentValues();
		values.put(LATEST_ARTICLE_PROGRESS, progress);
		if (BlogApplication.getInstance().userDbHelper != null) {
            SQLiteDatabase db = BlogApplication.getInstance().userDbHelper.getWritableDb();
            int count = db.update(TABLE_NAME, values, ARTICLE_ID + "=? and "+FOR_LATEST_CACHE+"=?", new String[] { blog_uid, "1" });
            if (count == 0) {
               // When nothing matched, the inserted row carries only the progress value; all its
               // other columns take the schema defaults.
               db.insert(TABLE_NAME, null, values);
            }
        }
	}
}

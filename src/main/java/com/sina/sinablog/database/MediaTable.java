/*
 * Keeps a local SQLite record of the media files attached to articles, including their server ids,
 * URLs and upload progress, and maps rows to and from MediaFile. Each method gets the database
 * through getReadableDatabase or getWritableDatabase, which return null when BlogApplication has
 * no userDbHelper; the method then returns null or false, or does nothing. Upload progress lives
 * in uploadState as 'queued', 'uploading', 'uploaded', 'failed' or NULL, and the query and update
 * methods select rows by these states and move rows between them. Methods that return a Cursor
 * leave closing it to the caller.
 */
package com.sina.sinablog.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.sina.sinablog.BlogApplication;
import com.sina.sinablog.ui.media.video.VideoItem;
import com.sina.sinablog.utils.CursorUtils;
import com.sina.sinablog.utils.helpers.MediaFile;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理文章和媒体文件的数据处理类
 * 
 */
public class MediaTable implements BaseColumns {

	public static final String TABLE_NAME = "media";

	private static final String COLUMN_NAME_ARTICLE_ID = "articleID";
	private static final String COLUMN_NAME_FILE_PATH = "filePath";
	private static final String COLUMN_NAME_FILE_NAME = "fileName";
	private static final String COLUMN_NAME_MEDIA_TITLE = "title";
	private static final String COLUMN_NAME_MEDIA_DESCRIPTION = "description";
	private static final String COLUMN_NAME_MEDIA_CAPTION = "caption";
	private static final String COLUMN_NAME_HORIZONTAL_ALIGNMENT = "horizontalAlignment";
	private static final String COLUMN_NAME_WIDTH = "width";
	private static final String COLUMN_NAME_HEIGHT = "height";
	private static final String COLUMN_NAME_MIME_TYPE = "mimeType";
	private static final String COLUMN_NAME_FEATURED = "featured";
	private static final String COLUMN_NAME_IS_VIDEO = "isVideo";
	private static final String COLUMN_NAME_IS_FEATURED_IN_POST = "isFeaturedInPost";
	private static final String COLUMN_NAME_THUMBNAIL_URL = "thumbnailURL";
	private static final String COLUMN_NAME_FILE_URL = "fileURL";
	private static final String COLUMN_NAME_MEDIA_ID = "mediaId";
	private static final String COLUMN_NAME_BLOG_ID = "blogId";
	private static final String COLUMN_NAME_DATE_CREATED_GMT = "date_created_gmt";
	private static final String COLUMN_NAME_UPLOAD_STATE = "uploadState";
	private static final String COLUMN_NAME_VIDEOPRESS_SHORTCODE = "videoPressShortcode";
	public static final String COLUMN_NAME_FILE_LENGTH = "file_length";

	/**
	 * Column order here fixes the positions that cursorToMediaFile reads by index, from 0 for _id
	 * to 21 for file_length, so a new column must go at the end and the indices must be checked.
	 * Most text columns default to '', but insertMedia stores NULL in uploadState when there is no
	 * state, and several filters treat NULL and '' differently.
	 */
	private static void createTable(SQLiteDatabase db, String tableName) {

		String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_NAME_ARTICLE_ID
				+ " TEXT not null," + COLUMN_NAME_FILE_PATH + " TEXT default ''," + COLUMN_NAME_FILE_NAME + "\tTEXT default ''," + COLUMN_NAME_MEDIA_TITLE
				+ " TEXT default ''," + COLUMN_NAME_MEDIA_DESCRIPTION + " TEXT default ''," + COLUMN_NAME_MEDIA_CAPTION
				+ " TEXT default ''," + COLUMN_NAME_HORIZONTAL_ALIGNMENT + " INTEGER DEFAULT 0," + COLUMN_NAME_WIDTH
				+ " INTEGER DEFAULT 0," + COLUMN_NAME_HEIGHT + " INTEGER DEFAULT 0," + COLUMN_NAME_MIME_TYPE
				+ " TEXT default ''," + COLUMN_NAME_FEATURED + " boolean default false," + COLUMN_NAME_IS_VIDEO
				+ " boolean default false," + COLUMN_NAME_IS_FEATURED_IN_POST + " boolean default false,"

				+ "thumbnailURL text default ''," + COLUMN_NAME_FILE_URL + " text default ''," + COLUMN_NAME_MEDIA_ID
				+ " text default '',"

				+ COLUMN_NAME_BLOG_ID
				+ " text default '',"

				+ COLUMN_NAME_DATE_CREATED_GMT
				+ " date," + COLUMN_NAME_UPLOAD_STATE
				+ " text default '',"
				+ COLUMN_NAME_VIDEOPRESS_SHORTCODE
				+ " text default '',"
				+ COLUMN_NAME_FILE_LENGTH + " text default ''"
				+ ")";

		db.execSQL(sql);

	}

	public static void createMediaTable(SQLiteDatabase db) {
		createTable(db, TABLE_NAME);
	}

	/**
	 * Returns at most one row for blogId that has a server media id. Rows in the 'uploading' state
	 * rank first, because the comparison yields 1 for them, 0 for other states, and NULL (sorted
	 * last in descending order) for a NULL state; ties go to the newer date_created_gmt. For
	 * example, an item uploading since yesterday beats one uploaded today. Rows whose state is ''
	 * or any unlisted value are excluded.
	 */
	public static Cursor getLatestBlogMedia(String blogId) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		String query = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_BLOG_ID + "=?" + " AND "
				+ COLUMN_NAME_MEDIA_ID + " <> ''"
				+ " AND (" + COLUMN_NAME_UPLOAD_STATE + " IS NULL OR "
				+ COLUMN_NAME_UPLOAD_STATE + " IN ('uploaded', 'queued', 'failed', 'uploading'))"
				+ " ORDER BY (" + COLUMN_NAME_UPLOAD_STATE + "=?)"
				+ " DESC, " + COLUMN_NAME_DATE_CREATED_GMT + " DESC LIMIT 1";

		return db.rawQuery(query, new String[] {
				blogId, "uploading"
		});
		
	}

	/**
	 * The int blog id and long media id are bound as decimal strings against the text columns, so
	 * they match only stored text with exactly that spelling.
	 */
	public static String getThumbnailUrl(int blogID, long mediaId) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return null;
		}
		String query = "SELECT "
				+ COLUMN_NAME_THUMBNAIL_URL + " FROM "
				+ TABLE_NAME + " WHERE "
				+ COLUMN_NAME_BLOG_ID + "=? AND "
				+ COLUMN_NAME_MEDIA_ID + "=?";

		return CursorUtils.getStringForQuery(db, query, new String[] {
				Integer.toString(blogID), (Long.toString(mediaId))
		});

	}

	/**
	 * Returns every media row of the article, videos included; getMediaList reads this cursor and
	 * closes it.
	 */
	public static Cursor queryMediaByArticle(int articleID) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ARTICLE_ID + "=?";

		return db.rawQuery(sql, new String[] {
				String.valueOf(articleID)
		});

	}

	/**
	 * Returns the first row that matches both the article and the thumbnail URL, or null if none
	 * does. The finally block closes the cursor even after cursorToMediaFile has returned.
	 */
	public static MediaFile findMediaByThumbnail(int articleID, String thumbnail) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		Cursor c = db.query(TABLE_NAME, null, "articleID=? AND thumbnailURL=?", new String[] {
				String.valueOf(articleID), thumbnail
		}, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;

			return cursorToMediaFile(c);
		} finally {
			c.close();
		}
	}

	/**
	 * Works like findMediaByThumbnail but matches the local filePath.
	 */
	public static MediaFile findMediaByPath(int articleID, String path) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		Cursor c = db.query(TABLE_NAME, null, "articleID=? AND filePath=?", new String[] {
				String.valueOf(articleID), path
		}, null, null, null);
		try {
			if (!c.moveToFirst())
				return null;

			return cursorToMediaFile(c);
		} finally {
			c.close();
		}
	}

	/**
	 * insertMedia writes isVideo from a boolean, which Android binds as 1 or 0, so =0 selects the
	 * article's non-video files.
	 */
	public static Cursor queryNonVideoMedia(int articleID) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_ARTICLE_ID
				+ "=? AND "
				+ COLUMN_NAME_IS_VIDEO + "=0";

		return db.rawQuery(sql, new String[] {
				String.valueOf(articleID)
		});

	}

	/**
	 * Clears the state only on the article's rows marked 'uploaded', leaving queued, uploading and
	 * failed rows as they are; the cleared rows then still match the filter that updateUploadState
	 * uses when no media id is given.
	 */
	public static void resetUploadedState(int articleID) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.putNull(COLUMN_NAME_UPLOAD_STATE);

		db.update(TABLE_NAME, values, "articleID=? AND uploadState=?", new String[] {
				String.valueOf(articleID), "uploaded"
		});
	}

	public static void deleteMediaByArticle(int articleID) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		// articleID is an int, so putting it straight into the clause needs no quoting.
		db.delete(TABLE_NAME, "articleID=" + articleID, null);
	}

	/**
	 * video must not be null, because its path is read. Only rows flagged as video are removed, so
	 * an image with the same path stays.
	 */
	public static void deleteVideoByPath(int articleID, VideoItem video) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		db.delete(TABLE_NAME, "articleID=? AND filePath=? AND isVideo=1", new String[] {
				String.valueOf(articleID), video.path
		});

	}

	public static void deleteNonVideoMedia(int articleID) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		db.delete(TABLE_NAME, "articleID=? AND isVideo=0", new String[] {
				String.valueOf(articleID)
		});

	}

	public static void deleteMediaByPath(int articleID, String path) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		db.delete(TABLE_NAME, "articleID=? AND filePath=?", new String[] {
				String.valueOf(articleID), path
		});
	}

	public static Cursor queryVideoMedia(int articleID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return null;
		}

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_ARTICLE_ID
				+ "=? AND "
				+ COLUMN_NAME_IS_VIDEO + "=1";
		return db.rawQuery(sql, new String[] {
				String.valueOf(articleID)
		});

	}

	public static Cursor queryQueuedVideos(int postID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return null;
		}

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_ARTICLE_ID
				+ "=? AND "
				+ COLUMN_NAME_IS_VIDEO + "=1 AND " + COLUMN_NAME_UPLOAD_STATE + " ='queued' ";
		return db.rawQuery(sql, new String[] {
				String.valueOf(postID)
		});

	}

	/**
	 * Matches videos whose state is anything but 'uploaded'. In SQL, NULL != 'uploaded' is not
	 * true, so videos with a NULL state are left out, while '' and 'queued' are returned.
	 */
	public static Cursor queryDraftVideos(int postID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return null;
		}

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE "
				+ COLUMN_NAME_ARTICLE_ID
				+ "=? AND "
				+ COLUMN_NAME_IS_VIDEO + "=1 AND " + COLUMN_NAME_UPLOAD_STATE + " !='uploaded' ";
		return db.rawQuery(sql, new String[] {
				String.valueOf(postID)
		});

	}

	public static Cursor queryFailedVideos(int articleID) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return null;
		}

		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ARTICLE_ID + "=? AND "
				+ COLUMN_NAME_IS_VIDEO + "=1 AND " + COLUMN_NAME_UPLOAD_STATE + "=?";
		return db.rawQuery(sql, new String[] {
				String.valueOf(articleID), "failed"
		});
	}

	/**
	 * Unlike queryQueuedVideos, this matches queued rows of every media type.
	 */
	public static Cursor queryQueuedMedia(int articleID) {
		SQLiteDatabase db = getReadableDatabase();

		if (db == null) {
			return null;
		}

		String sql = "SELECT * FROM "
				+ TABLE_NAME
				+ " WHERE "
				+ COLUMN_NAME_UPLOAD_STATE
				+ "=?"
				+ " AND " + COLUMN_NAME_ARTICLE_ID + "=?";

		return db.rawQuery(sql, new String[] {
				"queued", String.valueOf(articleID)
		});
	}

	/**
	 * Returns null instead of failing when no user database helper exists; every method here
	 * checks for that null.
	 */
	private static SQLiteDatabase getReadableDatabase() {
		if (BlogApplication.getInstance().userDbHelper == null)
			return null;
		return BlogApplication.getInstance().userDbHelper.getReadableDb();
	}

	private static SQLiteDatabase getWritableDatabase() {
		if (BlogApplication.getInstance().userDbHelper == null)
			return null;
		return BlogApplication.getInstance().userDbHelper.getWritableDb();
	}

	/**
	 * Checks existence with SELECT 1 on the article id and the local path; articleID + "" gives
	 * the same decimal text as String.valueOf.
	 */
	public static boolean hasMediaItem(int articleID, String path) {
		SQLiteDatabase db = getReadableDatabase();
		if (db == null) {
			return false;
		}

		String[] sArgs = {
				articleID + "", path
		};
		String sQuery = "SELECT 1" + " FROM " + TABLE_NAME + " WHERE " + COLUMN_NAME_ARTICLE_ID + "=?"
				+ " AND " + COLUMN_NAME_FILE_PATH + "=?";
		return CursorUtils.queryExists(db, sQuery, sArgs);
	}

	/**
	 * Writes a new row without looking for an existing one. A missing upload state is stored as
	 * NULL rather than the column default '', which keeps the row visible to getLatestBlogMedia
	 * and to updateUploadState when no media id is given.
	 */
	public static void insertMedia(MediaFile mf) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_ARTICLE_ID, mf.getArticleLocalID());
		values.put(COLUMN_NAME_FILE_PATH, mf.getFilePath());
		values.put(COLUMN_NAME_FILE_NAME, mf.getFileName());
		values.put(COLUMN_NAME_MEDIA_TITLE, mf.getTitle());
		values.put(COLUMN_NAME_MEDIA_DESCRIPTION, mf.getDescription());
		values.put(COLUMN_NAME_MEDIA_CAPTION, mf.getCaption());
		values.put(COLUMN_NAME_HORIZONTAL_ALIGNMENT, mf.getHorizontalAlignment());
		values.put(COLUMN_NAME_WIDTH, mf.getWidth());
		values.put(COLUMN_NAME_HEIGHT, mf.getHeight());
		values.put(COLUMN_NAME_MIME_TYPE, mf.getMimeType());
		values.put(COLUMN_NAME_FEATURED, mf.isFeatured());
		values.put(COLUMN_NAME_IS_VIDEO, mf.isVideo());
		values.put(COLUMN_NAME_IS_FEATURED_IN_POST, mf.isFeaturedInPost());
		values.put(COLUMN_NAME_FILE_URL, mf.getFileURL());
		values.put(COLUMN_NAME_THUMBNAIL_URL, mf.getThumbnailURL());
		values.put(COLUMN_NAME_MEDIA_ID, mf.getMediaId());
		values.put(COLUMN_NAME_BLOG_ID, mf.getBlogId());
		values.put(COLUMN_NAME_DATE_CREATED_GMT, mf.getDateCreatedGMT());
		values.put(COLUMN_NAME_VIDEOPRESS_SHORTCODE, mf.getVideoPressShortCode());
		values.put(COLUMN_NAME_FILE_LENGTH, mf.getFileLength());
		if (mf.getUploadState() != null) {
			values.put(COLUMN_NAME_UPLOAD_STATE, mf.getUploadState());
		} else {
			values.putNull(COLUMN_NAME_UPLOAD_STATE);
		}
		db.insert(TABLE_NAME, null, values);

	}

	/**
	 * Moves only the article's 'uploading' rows to 'failed', so queryFailedVideos can find
	 * interrupted video uploads; queued and uploaded rows are left alone.
	 */
	public static void markUploadFailed(int articleID) {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_UPLOAD_STATE, "failed");

		db.update(TABLE_NAME, values,
				COLUMN_NAME_ARTICLE_ID + "=?"
				+ " AND " + COLUMN_NAME_UPLOAD_STATE + "=?", new String[] {
						String.valueOf(articleID), "uploading"
				});
	}

	/**
	 * Refreshes the fields returned by an upload for the row matched by media id and article.
	 * Title, description, caption and thumbnail URL are not changed, and a null upload state in mf
	 * is stored as NULL.
	 */
	public static void updateMedia(int postID, MediaFile mf) {
		SQLiteDatabase db = getWritableDatabase();
		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_UPLOAD_STATE, mf.getUploadState());
		values.put(COLUMN_NAME_FILE_URL, mf.getFileURL());
		values.put(COLUMN_NAME_MIME_TYPE, mf.getMimeType());
		values.put(COLUMN_NAME_WIDTH, mf.getWidth());
		values.put(COLUMN_NAME_HEIGHT, mf.getHeight());
		values.put(COLUMN_NAME_FILE_NAME, mf.getFileName());
		values.put(COLUMN_NAME_FILE_LENGTH, mf.getFileLength());
		db.update(TABLE_NAME, values,
				COLUMN_NAME_MEDIA_ID + "=? AND " + COLUMN_NAME_ARTICLE_ID + "=?",
				new String[] {
						mf.getMediaId(), String.valueOf(postID)
				});

	}

	/**
	 * With a mediaID, sets the state of that one media row of the article. Without one, it sets
	 * every row of the article whose state is NULL or 'uploaded' and skips queued, uploading and
	 * failed rows. For example, with states NULL, 'uploaded' and 'failed', passing 'queued'
	 * changes only the first two.
	 */
	public static void updateUploadState(int articleID, String mediaID, String state) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();

		if (state == null) {
			values.putNull(COLUMN_NAME_UPLOAD_STATE);
		} else {
			values.put(COLUMN_NAME_UPLOAD_STATE, state);
		}

		if (mediaID == null) {
			db.update(
					TABLE_NAME,
					values,
					COLUMN_NAME_ARTICLE_ID + "=?"
							+ " AND (" + COLUMN_NAME_UPLOAD_STATE + " IS NULL OR " + COLUMN_NAME_UPLOAD_STATE
							+ " ='uploaded')", new String[] {
									String.valueOf(articleID)
							});
		} else {
			db.update(TABLE_NAME, values, COLUMN_NAME_ARTICLE_ID + "=? AND "
					+ COLUMN_NAME_MEDIA_ID + "=?", new String[] {
							String.valueOf(articleID), mediaID
					});
		}

	}

	/**
	 * The literal column names equal COLUMN_NAME_FILE_URL and COLUMN_NAME_THUMBNAIL_URL. Both are
	 * always overwritten, so a null argument stores NULL.
	 */
	public static void updateUrls(int articleID, String mediaID, String fileURL, String thumbnailURL) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();
		values.put("fileURL", fileURL);
		values.put("thumbnailURL", thumbnailURL);

		db.update(
				TABLE_NAME,
				values,
				COLUMN_NAME_ARTICLE_ID + "=?"
						+ " AND " + COLUMN_NAME_MEDIA_ID + "=?", new String[] {
								String.valueOf(articleID), mediaID
						});
	}

	/**
	 * Matches on mediaId alone, across all articles and blogs. A null or empty url leaves fileURL
	 * unchanged, while state is always written.
	 */
	public static void updateUploadResult(String mediaID, String url, String state) {
		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();

		if (!TextUtils.isEmpty(url)) {
			values.put(COLUMN_NAME_FILE_URL, url);
		}
		values.put(COLUMN_NAME_UPLOAD_STATE, state);

		db.update(TABLE_NAME, values, COLUMN_NAME_MEDIA_ID + "=?", new String[] {
				mediaID
		});
	}

	/**
	 * Builds a list from every row of the article. An exception stops the reading and the files
	 * read so far are returned; a missing database gives an empty list.
	 */
	public static List<MediaFile> getMediaList(int postID) {
		List<MediaFile> media = new ArrayList<MediaFile>();
		Cursor cursor = null;
		try {
			cursor = MediaTable.queryMediaByArticle(postID);

			if (cursor != null && cursor.moveToFirst()) {
				do {
					MediaFile mf = cursorToMediaFile(cursor);
					if (null != mf) {
						media.add(mf);
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CursorUtils.closeCursor(cursor);
		}
		return media;
	}

	/**
	 * Given a cursor, extract the content data and send it back as an Object
	 * 
	 * @param c
	 * @return MediaFile 数据相关
	 */
	public static MediaFile cursorToMediaFile(Cursor c) {
		// Reads by column position, so the cursor must come from SELECT * on this table, as in
		// queryMediaByArticle and the find methods; a narrower projection would misalign every
		// index. Flags stored as 1 or 0 become true when greater than zero.
		if (c == null)
			return null;

		MediaFile mf = new MediaFile();
		mf.setId(c.getInt(0));
		mf.setArticleLocalID(c.getInt(1));
		mf.setFilePath(c.getString(2));
		mf.setFileName(c.getString(3));
		mf.setTitle(c.getString(4));
		mf.setDescription(c.getString(5));
		mf.setCaption(c.getString(6));
		mf.setHorizontalAlignment(c.getInt(7));
		mf.setWidth(c.getInt(8));
		mf.setHeight(c.getInt(9));
		mf.setMimeType(c.getString(10));
		mf.setFeatured(c.getInt(11) > 0);
		mf.setVideo(c.getInt(12) > 0);
		mf.setFeaturedInPost(c.getInt(13) > 0);
		mf.setThumbnailURL(c.getString(14));
		mf.setFileURL(c.getString(15));
		mf.setMediaId(c.getString(16));
		mf.setBlogId(c.getString(17));
		mf.setDateCreatedGMT(c.getLong(18));
		mf.setUploadState(c.getString(19));
		mf.setVideoPressShortCode(c.getString(20));
		mf.setFileLength(c.getString(21));

		return mf;
	}

	public static void updateMediaInfo(String blogId, String mediaId, String imageName, String imageDescription,
			String imageCaption) {
		// Returns without any change when blogId is null or empty. A null or empty name,
		// description or caption is stored as '', so that field is cleared rather than kept. The
		// row is matched by blog id and media id.
		if (blogId == null || blogId.equals(""))
			return;

		SQLiteDatabase db = getWritableDatabase();

		if (db == null) {
			return;
		}

		ContentValues values = new ContentValues();
		if (imageName != null && !imageName.equals("")) {
			values.put(COLUMN_NAME_MEDIA_TITLE, imageName);
		} else
			values.put(COLUMN_NAME_MEDIA_TITLE, "");

		if (imageDescription != null && !imageDescription.equals("")) {
			values.put(COLUMN_NAME_MEDIA_DESCRIPTION, imageDescription);
		} else
			values.put(COLUMN_NAME_MEDIA_DESCRIPTION, "");

		if (imageCaption != null && !imageCaption.equals("")) {
			values.put(COLUMN_NAME_MEDIA_CAPTION, imageCaption);
		} else
			values.put(COLUMN_NAME_MEDIA_CAPTION, "");

		db.update(
				TABLE_NAME,
				values,
				COLUMN_NAME_BLOG_ID
						+ " = ? "
						+ " AND "
						+ COLUMN_NAME_MEDIA_ID
						+ "=?", new String[] {
								blogId, mediaId
						});

	}

}

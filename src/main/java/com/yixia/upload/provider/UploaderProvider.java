/*
 * Stores upload jobs as rows of a single SQLite table and exposes them through a ContentProvider
 * whose authority is the app's package name. onCreate registers two URI shapes, the whole videos
 * collection and one video by numeric id, and fills the shared static CONTENT_URI. The nested
 * DatabaseHelper builds or migrates the schema the first time any provider method opens the
 * database. insert and update write a time column into the caller's own ContentValues. delete
 * finds its rows through query, so both URI shapes select rows the same way for reads and deletes.
 */
package com.yixia.upload.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class UploaderProvider extends ContentProvider {

	/**
	 * The table name also appears as a literal in SQL_ADD_INDEX and dropTableAndCreate, so a
	 * rename has to change those as well.
	 */
	public static final String TABLE_VIDEOS = "videos";

	public static final String COL_ID = "_id";
	public static final String COL_KEY = "key";
	public static final String COL_CREATED_TIME = "created_time";
	public static final String COL_UPDATED_TIME = "updated_time";
	/**
	 * Indexed by SQL_ADD_INDEX, so lookups filtered on this column can use the index.
	 */
	public static final String COL_DATA = "_data";
	public static final String COL_TITLE = "title";
	public static final String COL_STATUS = "status";

	public static final String COL_PERCENT = "percent";
	public static final String COL_UPLOAD_RATE = "upload_rate";
	public static final String COL_SIZE = "size";
	public static final String COL_DURATION = "duration";

	public static final String COL_UPLOAD_ID = "upload_id";
	public static final String COL_UPLOAD_NUMBER = "upload_number";
	public static final String COL_UPLOAD_SCID = "upload_scid";
	public static final String COL_UPLOAD_SERVER = "upload_server";
	public static final String COL_THUMB = "thumb";

	public static final String COL_UPLOAD_ACCESS_TOKEN = "access_token";
	public static final String COL_UPLOAD_EXT1 = "upload_ext1";
	public static final String COL_UPLOAD_EXT2 = "upload_ext2";
	public static final String COL_UPLOAD_REALLY = "upload_really";
	public static final String COL_UPLOAD_PART_SIZE = "upload_part_size";

	public static final String COL_UPLOAD_SEND_WEIBO_CONTENT = "upload_send_weibo_content";
	public static final String COL_UPLOAD_SEND_WEIBO_SINA = "upload_send_weibo_sina";
	public static final String COL_UPLOAD_SEND_WEIBO_TENCENT = "upload_send_weibo_tencent";
	public static final String COL_UPLOAD_SEND_WEIBO_RENREN = "upload_send_weibo_renren";
	public static final String COL_UPLOAD_SEND_WEIBO_QQZone = "upload_send_weibo_qqzone";
	public static final String COL_UPLOAD_SEND_WEIBO_Momo = "upload_send_weibo_momo";
	public static final String COL_UPLOAD_SEND_WEIBO_MV = "mv";
	public static final String COL_UPLOAD_SEND_WEIBO_Paster = "paster";
	public static final String COL_UPLOAD_SEND_WEIBO_Filter = "filter";
	public static final String COL_UPLOAD_SEND_WEIBO_Music = "music";
	public static final String COL_UPLOAD_SEND_WEIBO_Camermusic = "camermusic";
	public static final String COL_UPLOAD_SEND_WEIBO_Shade = "weibo_shade";

	public static final String COL_UPLOAD_STATUS = "col_upload_status";
	public static final String COL_UPLOAD_LOCATION = "upload_location";

	public static final String COL_UPLOAD_LOCATION_TEXT = "upload_location_text";
	public static final String COL_UPLOAD_SUID = "col_upload_suid";

	public static final String COL_UPLOAD_TARGET_STATUS = "col_upload_target_status";

	public static final String COL_UPLOAD_THEME = "upload_theme";
	public static final String COL_UPLOAD_MEDIA_TYPE = "upload_media_type";

	public static final String COL_UPLOAD_THUMB = "upload_thumb";
	public static final String COL_UPLOAD_TOPIC = "upload_topic";

	public static final String COL_UPLOAD_COMPLATE_SHOW_DIALOG = "upload_complate_show_dialog";
	public static final String COL_UPLOAD_FAILD_SHOW_DIALOG = "upload_faild_show_dialog";

	public static final String COL_UPLOAD_BASE_STORAGE = "upload_base_storage";
	public static final String COL_UPLOAD_FIRST = "upload_first";

	public static final String COL_UPLOAD_THEMEID = "upload_themeId";
	public static final String COL_UPLOAD_THEMETITLE = "upload_theme_title";

	public static final String COL_UPLOAD_THEME_TOPIC = "upload_theme_topic";

	public static final String COL_VIDEO_UPLOAD_STATUS = "video_upload_status";
	public static final String COL_IMAGE_UPLOAD_STATUS = "image_upload_status";

	public static final String COL_IMAGE_KEY = "imagekey";
	public static final String COL_MEDIA_KEY = "mediakey";

	public static final String COL_IMAGE_TOKEN = "imagetoken";
	public static final String COL_MEDIA_TOKEN = "mediatoken";
	public static final String COL_MEDIA_URL = "media_url";

	public static final String COL_IS_MODIFY = "ismodify";

	public static final String COL_IS_SEND_WEIBO = "issendweibo";
	public static final String COL_SEND_WEIBO_SIZE = "sendweibosize";

	/**
	 * Values for COL_STATUS. A new row starts at STATUS_INIT (4) because the schema declares that
	 * column DEFAULT 4, while other integer columns default to 0.
	 */
	public static final int STATUS_INIT = 4;
	public static final int STATUS_ING = 1;
	public static final int STATUS_PAUSE = 2;
	public static final int STATUS_DONE = 0;
	public static final int STATUS_ERROR = 3;

	/**
	 * Target values go in COL_UPLOAD_TARGET_STATUS, which defaults to 0, so an unset row reads as
	 * UPLOAD_TARGET_STATUS_TEMP.
	 */
	public static final int UPLOAD_STATUS_TEMP = 0;
	public static final int UPLOAD_TARGET_STATUS_TEMP = 0;
	public static final int UPLOAD_TARGET_STATUS_PRIVATE = -1;
	public static final int UPLOAD_TARGET_STATUS_FANS = 1;
	public static final int UPLOAD_TARGET_STATUS_PUBLIC = 2;
	public static final int UPLOAD_TARGET_STATUS_REMOVE = 3;

	public static final String DATABASE_NAME = "uploads.db";
	/**
	 * onUpgrade has steps keyed on old versions up to 19. Raising this number needs a new block
	 * there, and the same columns must also be added to SQL_CREATE_TABLE for fresh installs.
	 */
	public static final int DATABASE_VERSION = 20;

	/**
	 * Column types are assigned by position: the n-th column name after the table name gets the
	 * n-th type fragment. For example, COL_STATUS is the 8th name, so it gets "INTEGER DEFAULT 4".
	 * There are 58 fragments and 58 names. A new column needs a fragment and a name at the same
	 * position. String.format throws if names are fewer than specifiers and silently ignores extra
	 * names.
	 */
	public static final String SQL_CREATE_TABLE = String
			.format("CREATE TABLE IF NOT EXISTS %s (" +
			// 1
					"%s INTEGER PRIMARY KEY, " + "%s TEXT, " + "%s TEXT, "
					+ "%s INTEGER, " + "%s INTEGER, " +
					// 6
					"%s INTEGER, " + "%s INTEGER DEFAULT 0, "
					+ "%s INTEGER DEFAULT 4, " +
					// 9
					"%s INTEGER DEFAULT 0, " + "%s INTEGER DEFAULT 0, "
					+ "%s TEXT, " +
					// 12
					"%s INTEGER DEFAULT 0, " + "%s TEXT, " +
					// 14
					"%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " +
					// 18
					"%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s INTEGER DEFAULT 0, "
					+ "%s INTEGER DEFAULT 0, " + "%s INTEGER DEFAULT 0, " +
					// 24
					"%s INTEGER DEFAULT 0, "
					+ "%s TEXT, " + "%s TEXT, " + "%s TEXT, "
					+ "%s INTEGER DEFAULT 0, " +
					// 29
					"%s TEXT, "
					+ "%s INTEGER DEFAULT 0, " + "%s TEXT, " + "%s TEXT, " +
					// 33
					"%s INTEGER DEFAULT 0, " + "%s INTEGER DEFAULT 0, "
					+ "%s INTEGER DEFAULT 0, " + "%s INTEGER DEFAULT 0, " +
					// 37
					"%s TEXT, " + "%s INTEGER DEFAULT 0,"
					+ "%s TEXT," + "%s TEXT," + "%s TEXT, " +
					// 42
					"%s INTEGER DEFAULT 0, " + "%s INTEGER DEFAULT 0 , " +
					// 44
					"%s TEXT, " + "%s TEXT, " + "%s TEXT, " + "%s TEXT, " +
					// 48
					"%s INTEGER DEFAULT 0 ," + "%s INTEGER DEFAULT 0 ,"
					+ "%s INTEGER DEFAULT 0," + "%s INTEGER DEFAULT 0,"
					+ "%s INTEGER DEFAULT 0," + "%s INTEGER DEFAULT 0,"
					+ "%s INTEGER DEFAULT 0," + "%s INTEGER DEFAULT 0,"
					+ "%s INTEGER DEFAULT 0," + "%s INTEGER DEFAULT 0,"
					+ "%s INTEGER DEFAULT 0);",
					TABLE_VIDEOS, COL_ID, COL_DATA, COL_TITLE, COL_CREATED_TIME,
					COL_UPDATED_TIME,
					// 6
					COL_PERCENT, COL_UPLOAD_RATE, COL_STATUS,
					// 9
					COL_SIZE, COL_DURATION, COL_UPLOAD_ID,
					// 12
					COL_UPLOAD_NUMBER, COL_UPLOAD_SCID, COL_UPLOAD_SERVER,
					// 15
					COL_THUMB, COL_KEY,
					// 17
					COL_UPLOAD_ACCESS_TOKEN, COL_UPLOAD_EXT1, COL_UPLOAD_EXT2,
					// 20
					COL_UPLOAD_SEND_WEIBO_CONTENT, COL_UPLOAD_SEND_WEIBO_SINA,
					COL_UPLOAD_SEND_WEIBO_TENCENT, COL_UPLOAD_SEND_WEIBO_RENREN,
					// 24
					COL_UPLOAD_STATUS, COL_UPLOAD_LOCATION,
					COL_UPLOAD_LOCATION_TEXT, COL_UPLOAD_SUID,
					// 28
					COL_UPLOAD_TARGET_STATUS, COL_UPLOAD_THEME,
					COL_UPLOAD_MEDIA_TYPE,
					// 31
					COL_UPLOAD_THUMB, COL_UPLOAD_TOPIC,
					// 33
					COL_UPLOAD_COMPLATE_SHOW_DIALOG, COL_UPLOAD_REALLY,
					COL_UPLOAD_FAILD_SHOW_DIALOG,
					// 36
					COL_UPLOAD_PART_SIZE,
					// 37
					COL_UPLOAD_BASE_STORAGE, COL_UPLOAD_FIRST,
					COL_UPLOAD_THEMEID,
					// 40
					COL_UPLOAD_THEMETITLE, COL_UPLOAD_THEME_TOPIC,
					COL_VIDEO_UPLOAD_STATUS, COL_IMAGE_UPLOAD_STATUS,
					COL_IMAGE_KEY,
					// 45
					COL_MEDIA_KEY, COL_IMAGE_TOKEN, COL_MEDIA_TOKEN,
					COL_IS_MODIFY,
					// 49
					COL_SEND_WEIBO_SIZE, COL_IS_SEND_WEIBO,
					COL_UPLOAD_SEND_WEIBO_QQZone,
					COL_UPLOAD_SEND_WEIBO_Momo,
					COL_UPLOAD_SEND_WEIBO_MV,
					COL_UPLOAD_SEND_WEIBO_Paster,
					COL_UPLOAD_SEND_WEIBO_Filter,
					COL_UPLOAD_SEND_WEIBO_Music,
					COL_UPLOAD_SEND_WEIBO_Camermusic,
					COL_UPLOAD_SEND_WEIBO_Shade
					);
	/**
	 * Has no IF NOT EXISTS, so it may only run on a freshly created table. dropTableAndCreate
	 * keeps that order, and dropping the table also drops this index.
	 */
	public static final String SQL_ADD_INDEX = "CREATE INDEX index_videos_data ON videos(_data);";

	/**
	 * Codes returned by URI_MATCHER: 10 for the collection URI, 11 for a single row addressed by
	 * id.
	 */
	private static final int MATCHER_VIDEOS = 10;
	private static final int MATCHER_VIDEO_ID = 11;

	public static final String CONTENT_TYPE_VIDEOS = "vnd.android.cursor.dir/vnd.yixia.videos";
	public static final String CONTENT_ITEM_TYPE_VIDEO = "vnd.android.cursor.item/vnd.yixia.video";

	/**
	 * The root code -1 is UriMatcher.NO_MATCH, so any unregistered URI lands in the default branch
	 * of each switch. The matcher is empty until onCreate adds the two patterns.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
	/**
	 * @value content://...../videos
	 */
	public static Uri CONTENT_URI;

	private ContentResolver mResolver;

	/**
	 * Creating the helper does not open the file. The first getReadableDatabase or
	 * getWritableDatabase call opens it and triggers onCreate or onUpgrade if needed.
	 */
	private DatabaseHelper mDB;

	public static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Destroys every stored row. The table is created before the index because the index
		 * statement requires the table to exist.
		 */
		public void dropTableAndCreate(SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS videos");
			db.execSQL(UploaderProvider.SQL_CREATE_TABLE);
			Log.e("yixiaupload","SQL_CREATE_TABLE="+SQL_CREATE_TABLE);
			db.execSQL(SQL_ADD_INDEX);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.e("yixia", "db.onCreate");
			// On a fresh install DROP is a no-op and the table gets the full current schema, so
			// onUpgrade is not needed.
			dropTableAndCreate(db);
		}

		/**
		 * 更新数据库，每次升级需要在此处加上对应操作
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.e("yixia", "onUpgrade.oldVersion..." + oldVersion);
			Log.e("yixia", "onUpgrade.newVersion..." + newVersion);

			// These blocks are cumulative, not else-if: a database at an old version runs every
			// block whose bound is at or above it. For example, oldVersion 17 runs the 17, 18 and
			// 19 blocks, adding 3, 2 and 6 columns. SQLite rejects a column that already exists.
			// The exception is swallowed, which skips the rest of that block but lets later blocks
			// run.
			if (oldVersion <= 10) {
				try {
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_PART_SIZE));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_BASE_STORAGE));
					db.execSQL(String
							.format("ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
									TABLE_VIDEOS, COL_UPLOAD_FIRST));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEMEID));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEMETITLE));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEME_TOPIC));
				} catch (Exception e) {
				}
			}
			// Starting from oldVersion 10, the block above already added COL_UPLOAD_FIRST. The
			// first ALTER here therefore fails, and the remaining three are skipped because those
			// columns were also just added.
			if (oldVersion <= 11) {
				try {
					db.execSQL(String
							.format("ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
									TABLE_VIDEOS, COL_UPLOAD_FIRST));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEMEID));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEMETITLE));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEME_TOPIC));
				} catch (Exception e) {
				}
			}
			if (oldVersion <= 12) {
				try {
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEMEID));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEMETITLE));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEME_TOPIC));
				} catch (Exception e) {
				}
			}
			if (oldVersion <= 13) {
				try {
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_UPLOAD_THEME_TOPIC));
				} catch (Exception e) {
				}
			}
			if (oldVersion <= 14) {
				try {
					Log.e("yixia",
							"onUpgrade...oldVersion == 14  新增图片上传状态");
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_VIDEO_UPLOAD_STATUS));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_IMAGE_UPLOAD_STATUS));
				} catch (Exception e) {
				}
			}

			if (oldVersion <= 15) {
				try {
					Log.e("yixia", "onUpgrade...oldVersion == 15  新增视频图片key token");
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_IMAGE_KEY));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_MEDIA_KEY));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_IMAGE_TOKEN));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" TEXT",
							TABLE_VIDEOS, COL_MEDIA_TOKEN));
				} catch (Exception e) {
				}
			}
			// Any database at version 16 or lower is dropped and rebuilt with the full current
			// schema, discarding its rows and any columns added by the blocks above. The 17–19
			// blocks then hit existing columns and their exceptions are caught.
			if (oldVersion <= 16) {
				Log.e("yixia", "onUpgrade...oldVersion == 16  5.3.3db升级有问题");
				try {
					this.dropTableAndCreate(db);
				} catch (Exception e) {
				}
			}

			if (oldVersion <= 17) {
				try {
					Log.e("yixia",
							"onUpgrade...oldVersion == 17  911 add ");
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_IS_MODIFY));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_SEND_WEIBO_SIZE));
					db.execSQL(String.format("ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_IS_SEND_WEIBO));
				} catch (Exception e) {
				}
			}
			if (oldVersion <= 18) {
				try {
					Log.e("yixia",
							"onUpgrade...oldVersion == 18  10.21 add ");
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_QQZone));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_Momo));
				} catch (Exception e) {
				}
			}
			if (oldVersion <= 19) {
				try {
					Log.e("yixia",
							"onUpgrade...oldVersion == 19  111.22 add ");
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_MV));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_Paster));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_Filter));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_Music));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_Camermusic));
					db.execSQL(String.format(
							"ALTER TABLE '%s' ADD \"%s\" INTEGER DEFAULT 0",
							TABLE_VIDEOS, COL_UPLOAD_SEND_WEIBO_Shade));
				} catch (Exception e) {
				}
			}
			// Databases below version 10 are dropped and rebuilt once more after all the blocks,
			// so they also end with the current schema and no rows.
			if (oldVersion < 10) {
				this.dropTableAndCreate(db);
			}
		}

	}

	@Override
	public int delete(Uri uri, final String where, final String[] whereArgs) {
		// Rows are located through query, so an item URI limits the delete to its id. An unknown
		// URI throws IllegalArgumentException before anything is removed.
		Cursor c = null;
		try {
			c = query(uri, new String[] { COL_ID, COL_DATA }, where, whereArgs,
					null);
			if (c.moveToFirst()) {
				SQLiteDatabase db = mDB.getWritableDatabase();
				do {
					// Each row is deleted in its own transaction by _id. If a later row fails,
					// earlier rows stay deleted.
					db.beginTransaction();
					try {
						long id = c.getLong(0);
						db.delete(TABLE_VIDEOS, COL_ID + "=" + id, null);
						db.setTransactionSuccessful();
					} finally {
						db.endTransaction();
					}
				} while (c.moveToNext());
			}
			// Observers are notified even when nothing matched.
			mResolver.notifyChange(uri, null);
			// Returns the number of rows the query matched, not the sum of db.delete results.
			return c.getCount();
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	@Override
	public String getType(Uri uri) {
		// Maps the collection URI to a dir MIME type and an id URI to an item MIME type; any other
		// URI throws.
		switch (URI_MATCHER.match(uri)) {
		case MATCHER_VIDEOS:
			return CONTENT_TYPE_VIDEOS;
		case MATCHER_VIDEO_ID:
			return CONTENT_ITEM_TYPE_VIDEO;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, final ContentValues initialValues) {
		SQLiteDatabase db = mDB.getWritableDatabase();
		// values is the caller's own object, so the caller's ContentValues gains created_time
		// after this call.
		ContentValues values = initialValues;
		long now = System.currentTimeMillis();
		values.put(COL_CREATED_TIME, now);
		Uri contentUri;
		// Only the collection URI accepts inserts; an id URI falls to the default branch and
		// throws.
		switch (URI_MATCHER.match(uri)) {
		case MATCHER_VIDEOS:
			contentUri = CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// COL_TITLE is the null-column hack, but values always holds created_time here, so it is
		// never empty. db.insert returns -1 on failure, which leads to the SQLException below.
		final long rowId = db.insert(TABLE_VIDEOS, COL_TITLE, values);
		if (rowId > 0) {
			Uri insertUri = ContentUris.withAppendedId(contentUri, rowId);
			mResolver.notifyChange(insertUri, null);
			return insertUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		Log.e("yixia", "onCreate...");
		String pkgName = getContext().getPackageName();

		// Uses the package name as the authority, so URIs under any other authority do not match.
		// The "#" wildcard matches only a numeric segment.
		URI_MATCHER.addURI(pkgName, "videos", MATCHER_VIDEOS);
		URI_MATCHER.addURI(pkgName, "videos/#", MATCHER_VIDEO_ID);
		// CONTENT_URI stays null until the provider has been created, so static users must not
		// read it earlier.
		CONTENT_URI = Uri.parse("content://" + pkgName + "/videos");

		mResolver = getContext().getContentResolver();
		mDB = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, final String selection,
			final String[] selectionArgs, String sortOrder) {
		String table;
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (URI_MATCHER.match(uri)) {
		case MATCHER_VIDEOS:
			table = TABLE_VIDEOS;
			qb.setTables(table);
			break;
		case MATCHER_VIDEO_ID:
			table = TABLE_VIDEOS;
			qb.setTables(table);
			String id = uri.getPathSegments().get(1);
			qb.appendWhere(COL_ID + "=" + id);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		final SQLiteDatabase db = mDB.getReadableDatabase();
		// The caller owns the returned cursor and must close it; delete does so in its finally
		// block.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, final String where,
			final String[] whereArgs) {
		int count = 0;
		try {
			SQLiteDatabase db = mDB.getWritableDatabase();
			// Adds updated_time to the caller's own ContentValues, so every successful update
			// refreshes the timestamp.
			values.put(COL_UPDATED_TIME, System.currentTimeMillis());
			switch (URI_MATCHER.match(uri)) {
			case MATCHER_VIDEO_ID:
				String strId = uri.getPathSegments().get(1);
				// With an id URI, the caller's where clause is wrapped in parentheses and ANDed to
				// the id. For example, videos/5 with where "status=1" becomes "_id=5 AND
				// (status=1)". An empty where leaves only the id condition.
				count = db.update(TABLE_VIDEOS, values, COL_ID + "=" + strId
						+ (TextUtils.isEmpty(where) ? "" : " AND (" + where
								+ ")"), whereArgs);
				break;
			case MATCHER_VIDEOS:
				count = db.update(TABLE_VIDEOS, values, where, whereArgs);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
			mResolver.notifyChange(uri, null);
		} catch (SQLiteDiskIOException e) {
			Log.e("UploaderProvider", "update", e);
		}
		return count;
	}

}

/*
 * Base content provider for three SQLite tables (articles, feeds and comments), holding their
 * schema, column names and shared delete, update and getType logic. A subclass builds uriMatcher
 * and opens hDB in lazyOpenDB, which delete and update call before anything else. A matched URI
 * code is turned into a table name through sTableUri and a default sort through sDefaultSort.
 * getType reads sTypeCursors, which a subclass must fill. The static closeDB and resetDB each
 * build their own HotnewsDatabaseHelper for a named database, apart from the provider's hDB.
 */
package ro.lorrerio.hotnewsro.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseArray;

import ro.lorrerio.hotnewsro.hygiene.IPreferences;

/**
 * Abstract Provider that keeps often used constants and code
 * It extends ContentProvider
 *
 */
public abstract class AbstractHRProvider extends ContentProvider{

	// Column increments specify how many SQL columns precede
	// the column described
	public static final int SHORTFTYPE_COLUMN = 1;
	/**
	 * These indices follow the column order of CREATE_ARTICLES, with _id at 0, so they only hold
	 * for cursors that select every column in table order; reordering that statement shifts every
	 * index.
	 */
	public static final int DATE_COLUMN = 2;
	public static final int TITLE_COLUMN = 3;
	public static final int CONTENT_COLUMN = 4;
	public static final int URL_COLUMN = 5;
	public static final int FULLURL_COLUMN = 6;
	public static final int PHOTO_COLUMN = 7;
	public static final int VIDEOS_COLUMN = 8;
	public static final int MAINPHOTO_COLUMN = 9;
	public static final int READ_COLUMN = 10;
	public static final int CCMCOUNT_COLUMN = 11;
	/**
	 * In the comments and feeds tables _id comes first and url or type second, so date is 2 and
	 * content is 3.
	 */
	public static final int CDATE_COLUMN = 2;
	public static final int CCONTENT_COLUMN = 3;
	public static final int FDATE_COLUMN = 2;
	public static final int FCONTENT_COLUMN = 3;
	
	// some constants used throughout the app
    public static final String SDCARD_PATH = "/Android/data/ro.lorrerio.hotnewsro/files";
	
	// database utils
	protected SQLiteDatabase hDB;
	protected UriMatcher uriMatcher;
	
	/**
	 * Closes all connections to database from internal helper class
	 * @param ctx
	 * @param hDBName - the name of the database to close
	 * @return true if all connections were successfully closed
	 */
	public static final boolean closeDB(final Context ctx, final String hDBName) {
		// Opening a writable database may create or upgrade it first; if it cannot be opened, the
		// exception is swallowed and false is returned.
		boolean result = false;
		HotnewsDatabaseHelper hDBHelper = new HotnewsDatabaseHelper(ctx,
				hDBName, null, IPreferences.DATABASE_VERSION);
		try {
			SQLiteDatabase hDBW = hDBHelper.getWritableDatabase();
			if (hDBW != null) {
				hDBW.close();
				result = true;
			}
		} catch (SQLiteCantOpenDatabaseException e) {

		}
		return result;
	}

    public static final boolean resetDB(final Context ctx, final String hDBName) {
        boolean result = false;
        HotnewsDatabaseHelper hDBHelper = new HotnewsDatabaseHelper(ctx,
                hDBName, null, IPreferences.DATABASE_VERSION);
        // Unlike closeDB, nothing is caught here, so a failure to open propagates to the caller.
        SQLiteDatabase hDBW = hDBHelper.getWritableDatabase();
        if (hDBW != null) {
            // Drops and recreates all three tables, so every stored row is lost.
            hDBHelper.cleanDb(hDBW);
            hDBHelper.onCreate(hDBW);
            hDBW.close();
            result = true;
        }
        return result;
    }

    //---the articles table---
	protected static final String ARTICLES_TABLE = "articles";
	protected static final String KEY_ID = "_id";
	protected static final String KEY_SHORTFTYPE = "ftype";
	protected static final String KEY_DATE = "date";
	protected static final String KEY_TITLE = "title";
	protected static final String KEY_FULLURL = "fullurl";
	protected static final String KEY_CONTENT = "content";
	protected static final String KEY_CMCOUNT = "ccount";
	protected static final String KEY_PHOTOS = "serphoto";
	protected static final String KEY_VIDEOS = "servideo";
	protected static final String KEY_MAINPHOTO = "artphoto";
	
	public static final String KEY_URL = "url";

    /**
     * Feeds use the "type" column, while articles keep their feed type in "ftype" under
     * KEY_SHORTFTYPE.
     */
    public static final String KEY_FTYPE = "type";
    public static final String KEY_READ = "read";

	//---the feeds table---
	protected static final String FEEDS_TABLE = "feeds";
	protected static final String KEY_FID = "_id";
	protected static final String KEY_FDATE = "date";
	protected static final String KEY_FCONTENT = "content";

    //---the comments table---
    protected static final String COMMENTS_TABLE = "comments";
    /**
     * Has the same value as KEY_URL, so the same "url=?" selection works on both articles and
     * comments.
     */
    public static final String KEY_CURL = "url";
    public static final String KEY_CDATE = "date";
    public static final String KEY_CCONTENT = "content";

	// A map of tableUris
	protected static final SparseArray<String> sTableUri =
		new SparseArray<String>(3);

	// The UriMatcher codes for each table
	protected static final int ARTICLE_ID = 1;
	protected static final int FEED_ID = 2;
    protected static final int COMMENT_ID = 3;
	
	static {
		// An unmatched URI yields UriMatcher.NO_MATCH, which has no entry here, so get returns
		// null; update and the subclass query use that null to reject or skip the URI.
		sTableUri.append(ARTICLE_ID, ARTICLES_TABLE);
		sTableUri.append(FEED_ID, FEEDS_TABLE);
        sTableUri.append(COMMENT_ID, COMMENTS_TABLE);
	}


	// Default 'ORDER BY'
	protected static final SparseArray<String> sDefaultSort =
		new SparseArray<String>(3);
	static {
		// Used only when the caller passes an empty sort order: articles by url, feeds by type,
		// comments by date.
		sDefaultSort.append(ARTICLE_ID, KEY_URL);
		sDefaultSort.append(FEED_ID, KEY_FTYPE);
		sDefaultSort.append(COMMENT_ID, KEY_CDATE);
	}

	// A map of MIME types for each table
	protected static SparseArray<String> sTypeCursors =
		new SparseArray<String>(3);

	
	
	/**
	 * Ensures the database will be opened just once.
	 */
	public abstract void lazyOpenDB();
	
	
	@Override
	public synchronized int delete(Uri uri, String where, String[] whereArgs) {
		lazyOpenDB();
		String segment;
    	int resultId = -1;
		switch (uriMatcher.match(uri)) {
		case ARTICLE_ID:
			try {
				// Needs an id segment, e.g. "articles/42" with where "read=1" gives "_id=42 AND
				// (read=1)"; a disk I/O error leaves the result at -1.
				segment = uri.getPathSegments().get(1);
				resultId = hDB.delete(ARTICLES_TABLE, KEY_ID
						+ "="
						+ segment
						+ (!TextUtils.isEmpty(where) ? " AND (" + where + ')'
								: ""), whereArgs);
			} catch(SQLiteDiskIOException e) {
			}
			break;
		case FEED_ID:
			// An empty where becomes "1=0", which matches no row, so the call deletes nothing and
			// returns 0 instead of clearing the table.
			resultId = hDB.delete(FEEDS_TABLE, !TextUtils.isEmpty(where) ? " (" + where + ")"
					: " 1=0 ", whereArgs);
			break;

        case COMMENT_ID:
            try {
                resultId = hDB.delete(COMMENTS_TABLE, !TextUtils.isEmpty(where) ? " (" + where + ")"
                        : " 1=0 ", whereArgs);
            } catch (SQLiteDiskIOException e) {
            } catch (NullPointerException e) { }
            break;

		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers are notified for every supported URI, even when the delete failed and -1 is
		// returned.
		getContext().getContentResolver().notifyChange(uri, null);

		return resultId;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		lazyOpenDB();
		int count = 0;
		int typeID = uriMatcher.match(uri);
		// An unknown URI throws before the try block, so this exception is the only one update
		// does not swallow.
		if (sTableUri.get(typeID) == null) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		try {
			// Unlike delete, an empty where passes "", which SQLiteDatabase.update treats as no
			// WHERE clause, updating every row of the table.
			count = hDB.update(sTableUri.get(typeID), values,
					!TextUtils.isEmpty(where) ? " (" + where + ")" : "",
					whereArgs);
			// Observers are notified only when the update did not throw.
			getContext().getContentResolver().notifyChange(uri, null);
		} catch (Exception e) {
			// failures are ignored and reported as 0 updated rows
		}
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Throws for any code a subclass has not registered in sTypeCursors.
		int typeID = uriMatcher.match(uri);
		if (sTypeCursors.get(typeID) == null) {
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		return sTypeCursors.get(typeID);
	}
	
	/**
	 * The helper class for database context and version
	 *
	 */
	protected static class HotnewsDatabaseHelper extends CustomSQLOpenHelper {
		
		/**
		 * "if not exists" lets onCreate and onOpen both run this without failing on an existing
		 * table.
		 */
		public static final String CREATE_ARTICLES = "create table if not exists articles ("
				+ KEY_ID
				+ " integer primary key autoincrement, "
				+ KEY_SHORTFTYPE
				+ " INTEGER, "
				+ KEY_DATE
				+ " TEXT, "
				+ KEY_TITLE
				+ " TEXT, "
				+ KEY_CONTENT
				+ " TEXT, "
				+ KEY_URL
				+ " TEXT, "
				+ KEY_FULLURL
				+ " TEXT, "
				+ KEY_PHOTOS
				+ " TEXT, "
				+ KEY_VIDEOS
				+ " TEXT, "
				+ KEY_MAINPHOTO
				+ " TEXT, "
				+ KEY_READ
				+ " INTEGER, "
				+ KEY_CMCOUNT
				+ " INTEGER );";
		
		/**
		 * Uses KEY_DATE and KEY_CONTENT, whose values equal KEY_FDATE and KEY_FCONTENT, so the
		 * column names match.
		 */
		public static final String CREATE_FEEDS = "create table if not exists feeds ("
				+ KEY_FID
				+ " integer primary key autoincrement, "
				+ KEY_FTYPE
				+ " TEXT, "
				+ KEY_DATE
				+ " TEXT, "
				+ KEY_CONTENT
				+ " TEXT );";

        public static final String CREATE_COMMENTS = "create table if not exists comments ("
                + KEY_ID
                + " integer primary key autoincrement, "
                + KEY_CURL
                + " TEXT, "
                + KEY_CDATE
                + " TEXT, "
                + KEY_CCONTENT
                + " TEXT );";

		public HotnewsDatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
			super(context, name, factory, version);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_ARTICLES);
			db.execSQL(CREATE_FEEDS);
            db.execSQL(CREATE_COMMENTS);
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
			// Any version change drops all data and rebuilds the empty schema; no rows are
			// migrated.
			cleanDb(db);
			onCreate(db);
		}
		
		@Override
		public void onOpen(final SQLiteDatabase db) {
			// Recreates any table that is missing when the database opens and leaves existing
			// tables and rows untouched.
			db.execSQL(CREATE_ARTICLES);
			db.execSQL(CREATE_FEEDS);
            db.execSQL(CREATE_COMMENTS);
		}
		/**
		 * Leaves the database with no tables, so callers follow it with onCreate, as onUpgrade and
		 * resetDB do.
		 */
		public void cleanDb(final SQLiteDatabase db) {
			db.execSQL("DROP TABLE IF EXISTS articles");
			db.execSQL("DROP TABLE IF EXISTS feeds");
            db.execSQL("DROP TABLE IF EXISTS comments");
		}
		
	}
	
	
	/**
	 * 
	 * @return the database name
	 */
	public abstract String getDatabaseName();
	
}

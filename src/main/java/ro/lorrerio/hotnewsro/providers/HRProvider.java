package ro.lorrerio.hotnewsro.providers;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import ro.lorrerio.hotnewsro.hygiene.IPreferences;

/**
 * This is a ContentProvider which is used to add a layer of abstraction over
 * SQLite3 database stored locally on the Android phone. It supports the usual
 * ContentProvider operations: query, insert, update, delete and getType.
 * 
 */
public class HRProvider extends AbstractHRProvider {

    /**
     * While true, insert stores nothing and hands back the given URI.
     */
    public static boolean sInterrupted;

	static {
		// These MIME types are registered only when this subclass loads, and
		// AbstractHRProvider.getType depends on them.
		sTypeCursors.append(ARTICLE_ID,
				"vnd.android.cursor.item/hotnewsro.article");
		sTypeCursors.append(FEED_ID, "vnd.android.cursor.item/hotnewsro.feed");
        sTypeCursors.append(COMMENT_ID, "vnd.android.cursor.item/hotnewsro.comment");
        sInterrupted = false;
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		String packageURI = context.getPackageName();
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		
		// Paths are bare table names; an article row is also reached by its id, as delete reads it.
		uriMatcher.addURI(packageURI, ARTICLES_TABLE, ARTICLE_ID);
		uriMatcher.addURI(packageURI, ARTICLES_TABLE + "/#", ARTICLE_ID);
		uriMatcher.addURI(packageURI, FEEDS_TABLE, FEED_ID);
        uriMatcher.addURI(packageURI, COMMENTS_TABLE, COMMENT_ID);
		return true;
	}

	/**
	 * Ensures the database will be opened just once.
	 */
	@Override
	public void lazyOpenDB() {
		final Context context = getContext();
		// On failure hDB stays null, so the next call retries. Meanwhile the "alwaysOnline"
		// preference is switched off.
		if (hDB == null) {
			HotnewsDatabaseHelper hDBHelper = new HotnewsDatabaseHelper(
					context, getDatabaseName(), null, IPreferences.DATABASE_VERSION);
			try {
				hDB = hDBHelper.getWritableDatabase();
			} catch(Exception e) {
				
				SharedPreferences sharedPer = PreferenceManager.getDefaultSharedPreferences(context);
            	SharedPreferences.Editor shPrefEd = sharedPer.edit();
            	shPrefEd.putBoolean("alwaysOnline", false);
            	shPrefEd.commit();
			}
		}
	}
	
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		lazyOpenDB();

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor queryCursor = null;

		int typeID = uriMatcher.match(uri);
		if (sTableUri.get(typeID) != null) {
			qb.setTables(sTableUri.get(typeID));
		}

		String orderBy = sortOrder;

		// The default applies only when the caller passes no sort order.
		if (TextUtils.isEmpty(sortOrder) && sDefaultSort.get(typeID) != null) {
			orderBy = sDefaultSort.get(typeID);
		}

		// Get the database and run the query
		if (qb == null)
			return null;
		// A null hDB or a builder error gives a null cursor, not an exception, so callers must
		// check for null.
		try {
			queryCursor = qb.query(hDB, projection, selection, selectionArgs,
					null, null, orderBy);

			// Tell the cursor what uri to watch, so it knows when its source
			// data changes
			queryCursor
					.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (IllegalStateException e) {
			queryCursor = null;
		} catch (NullPointerException e) {
			queryCursor = null;
		}
		return queryCursor;
		
	}

	@Override
	public Uri insert(Uri _uri, ContentValues _initialValues) {
		
		lazyOpenDB();

		int typeID = uriMatcher.match(_uri);
		
		// dont store if the db just got closed
		if (!sInterrupted) {
		if (sTableUri.get(typeID) != null && hDB != null && hDB.isOpen()) {
			long rowID = hDB
					.insert(sTableUri.get(typeID), null, _initialValues);
			if (rowID > 0) {
				// A stored row yields its id appended to the URI, for example .../articles/42.
				Uri uri = ContentUris.withAppendedId(_uri, rowID);
				getContext().getContentResolver().notifyChange(uri, null);
				return uri;
			}
		} else
			throw new SQLException("Does not have a table allocated to " + _uri);

		}
		
		// Every other path that does not insert returns the given URI rather than null.
		return _uri;
	}

	@Override
	public String getDatabaseName() {
		return "hotnewsro.db";
	}
}

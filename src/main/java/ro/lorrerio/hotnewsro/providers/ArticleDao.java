package ro.lorrerio.hotnewsro.providers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.util.Log;

import java.util.Date;

import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.IArticleConstants;
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;
import ro.lorrerio.hotnewsro.datamodel.VideoInfo;

/**
 * Class that centralizes different operations on the content provider
 *
 */
public class ArticleDao {

	private Uri contentUri;
	private Uri feedUri;
    private Uri commentUri;

	/**
	 * Constructor
	 * It should be used within an Activity context
	 */
	public ArticleDao(Context ctx) {
		// The authority is the package name and the path is the table name, matching the URIs
		// HRProvider.onCreate registers.
		String packageURI = ctx.getPackageName();
		contentUri = Uri.parse("content://".concat(packageURI).concat(
				"/articles"));
		feedUri = Uri.parse("content://".concat(packageURI).concat("/feeds"));
        commentUri = Uri.parse(("content://".concat(packageURI).concat("/comments")));
	}

	/**
	 * Uri to access the feeds table
	 */
	public Uri getFeedUri() {
		return feedUri;
	}

    public Uri getCommentUri() {
        return commentUri;
    }
	
	/**
	 * @param article
	 * @param cr
	 * @return true if the corresponding article is already stored
	 */
	public boolean isArticleStored(Article article, ContentResolver cr) {
		// A disk IO failure that persists after the retry counts as "not stored".
		Cursor articleCursor = null;
		try {
			articleCursor = getArticleCursor(article.getUrl(), cr);
		} catch (SQLiteDiskIOException e) {}
		boolean result = ((articleCursor != null) && articleCursor
				.moveToFirst());
		if (articleCursor != null) {
			articleCursor.deactivate();
			articleCursor.close();
		}
		return result;
	}

	/**
	 * Get a Cursor for a specific article specified by the url
	 *    
	 * @param url
	 * @param cr
	 * @return a Cursor for the article
	 */
	synchronized public Cursor getArticleCursor(String url, ContentResolver cr) throws SQLiteDiskIOException {
		try {
		return cr.query(contentUri,
							null,
							AbstractHRProvider.KEY_URL.concat("=?"), new String[] { url }, null);
		} catch (SQLiteDiskIOException e1) {
			Log.e("getArticleCursor", "Database not ready, retrying!");
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e2) {
			}
			return cr.query(contentUri,
					null,
					AbstractHRProvider.KEY_URL.concat("=?"), new String[] { url }, null);
		}
	}
	
	/**
	 * LIMIT and OFFSET ride inside the sort order string. Offset 0 sorts by date, while other
	 * offsets sort by _id, so offset 2 gives "_ID DESC LIMIT 1 OFFSET 2", the third-highest id.
	 */
	public Cursor getMostRecentArticleCursor(ContentResolver cr, String where, int offset) {
	
		if (offset == 0) {			
			return cr.query(contentUri,
										null,
										where,
										new String[] {},
										" DATE DESC LIMIT 1");
		}
		else return cr.query(contentUri,
								null,
								where,
								new String[] {},
								"_ID DESC LIMIT 1 OFFSET ".concat(Integer.toString(offset)));
	}
	/**
	 * Returns the articles of a feed
	 * @param ftype
	 * @return a Cursor with the articles of the feed
	 */
	public Cursor getArticlesForFeedCursor(ContentResolver cr, int ftype) {
		
		// The numeric type is inlined, for example ftype 3 gives "ftype = 3". Results come newest
		// insert first.
		return cr.query(contentUri,
										null,
										AbstractHRProvider.KEY_SHORTFTYPE.concat(" = ").concat(Integer.toString(ftype)),
										new String[] {},
										" _ID DESC");
	}

	/**
	 * Updates only the raw content of an article, used after processing it
	 * @param article
	 * @param cr
	 */
	synchronized public void updateArticleRawContent(Article article, ContentResolver cr) {
		ContentValues values = new ContentValues();
		values.put(AbstractHRProvider.KEY_CONTENT, article.getRawContent());
		// Matches on url, so every row with that url is updated.
		cr.update(contentUri, values,
				AbstractHRProvider.KEY_URL.concat("=?"),
				new String[] { article.getUrl() });
	}
	
	/**
	 * Inserts an article into the DB
	 * @param article
	 * @param cr
	 */
	synchronized public boolean insertArticle(Article article, ContentResolver cr) {
		ContentValues values = new ContentValues();
		values.put(AbstractHRProvider.KEY_SHORTFTYPE,
				article.getFeedType());
		values.put(AbstractHRProvider.KEY_DATE, article.getSQLiteDate());
		values.put(AbstractHRProvider.KEY_TITLE, article.getTitle());
		values.put(AbstractHRProvider.KEY_URL, article.getUrl());
		values.put(AbstractHRProvider.KEY_FULLURL, article.getFullUrl());
		values.put(AbstractHRProvider.KEY_CONTENT, article.getRawContent());
        values.put(AbstractHRProvider.KEY_CMCOUNT, article.getCommentCount());
        
		values.put(AbstractHRProvider.KEY_READ, article.isRead());
		// Absent photo, video or main photo data leaves those columns NULL.
		PhotoInfo photoDefault = article.getPhotoInfo();
		if (photoDefault != null) {
			values.put(AbstractHRProvider.KEY_PHOTOS, photoDefault.toString());
		}
		VideoInfo videoDefault = article.getVideoInfo();
		if (videoDefault != null) {
			values.put(AbstractHRProvider.KEY_VIDEOS, videoDefault.toString());
		}
		MainPhoto mPhotoDefault = article.getMainPhoto();
		if (mPhotoDefault != null) {
			values.put(AbstractHRProvider.KEY_MAINPHOTO,
					mPhotoDefault.toString());
		}
		
		Uri uri = cr.insert(contentUri, values);
		return (uri != null);
	}

	/**
	 * Inserts a feed entry into the DB
	 *    
	 * @param feedURL
	 * @param content
	 * @param cr
	 */
	public void persistFeed(final String feedURL, final String content, ContentResolver cr) {
		ContentValues values = new ContentValues();
		values.put(AbstractHRProvider.KEY_FTYPE, feedURL);
		values.put(AbstractHRProvider.KEY_FCONTENT, content);
		// Each stored feed entry is stamped with the current time in the SQLite date format.
		synchronized (IArticleConstants.DATE_FORMATS) {
			values.put(AbstractHRProvider.KEY_FDATE,
					IArticleConstants.SQLITE_FORMATTER.format(new Date()));
		}

		cr.insert(feedUri, values);
	}

    synchronized public void updateNbComments(final String articleUrl, final int nrComments, ContentResolver cr) {
        ContentValues values = new ContentValues();
        values.put(AbstractHRProvider.KEY_CMCOUNT,
                nrComments);

        cr.update(contentUri, values, AbstractHRProvider.KEY_URL
                .concat("=?"), new String[] { articleUrl });
    }

    synchronized public void markAsRead(final Article article, final ContentResolver cr) {
        ContentValues values = new ContentValues();
        // The Boolean is stored as 1 in the INTEGER read column.
        values.put(AbstractHRProvider.KEY_READ, true);
        cr.update(contentUri, values,
                AbstractHRProvider.KEY_URL.concat("=?"), new String[] { article.getUrl() });
    }
}

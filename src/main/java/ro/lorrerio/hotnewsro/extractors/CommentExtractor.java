/*
 * Fills a list with an article's comments, looked up first in the comment table by comments-feed
 * URL and then on the network. The cached JSON is used while its stored date is under 15 minutes
 * old, or at any age when offline. Otherwise, or when the cache yields nothing, CommentParser
 * fetches comments online. The result is serialized with Jackson, its table row is replaced with
 * one stamped with the current time, and the article's comment count is updated. Progress goes
 * through an IProgressListener from 10 up to 100.
 */
package ro.lorrerio.hotnewsro.extractors;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParserException;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.IArticleConstants;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.parsers.CommentParser;
import ro.lorrerio.hotnewsro.providers.AbstractHRProvider;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

public class CommentExtractor
{
	/**
	 * Cache freshness limit in milliseconds: 900000 ms is 15 minutes.
	 */
	private static final long STALE_COMMENT_INTERVAL = 900000L;
	/**
	 * A single shared mapper both reads cached comment JSON and writes freshly fetched comments.
	 */
	private static final ObjectMapper mapper = new ObjectMapper();
	private ContentResolver mCr;

	public CommentExtractor(final ContentResolver c)
	{
		this.mCr = c;
	}

	/**
	 * readValue failures are caught and only logged, so a bad packet returns null instead of
	 * throwing.
	 */
	public static <T> T commentsFromJSON(final TypeReference<T> type,
			final String jsonPacket) throws IOException
	{
		T data = null;
		try {
			data = mapper.readValue(jsonPacket, type);
		} catch (final Exception e) {
			Log.w("Arr<Cmnt>.deserialize", e.getStackTrace().toString());
		}
		return data;
	}

	/**
	 * arrComments is both input and output. If it already holds comments and the cache is not
	 * used, the online fetch is skipped, because that step runs only on an empty list.
	 */
	public void extractOrRetrieve(String articleUrl, String articleFeedCommentsUrl,
			final int feedType,
			final ArrayList<Comment> arrComments, final boolean mHasConn,
			final IProgressListener progListener, final boolean hasCache,
			final boolean iChecked, final boolean forceRefresh,
			final Context ctx, final String locale)
	{
		final Bundle data0 = new Bundle();
		data0.putInt("prog_value", hasCache ? 10 : -1);
		data0.putString("prog_text",
				HRApplication.sGetResources().getString(R.string.search_comments_cache));
		progListener.listenForProgress(data0);

		// Replacing null with "" keeps the query and delete arguments non-null.
		if (articleFeedCommentsUrl == null) {
			articleFeedCommentsUrl = "";
		}
		final ArticleDao dao = new ArticleDao(ctx);
		Cursor read = null;

		try {
			if (null != this.mCr) {
				// A disk IO failure while querying leaves read null, which is treated as no cached
				// row.
				read = this.mCr.query(dao.getCommentUri(), null, "url" + "=?",
						new String[] {
								articleFeedCommentsUrl
						}, null);
			} else {
				read = null;
			}
		} catch (final SQLiteDiskIOException e) {
		}

		if ((null != read) && (read.moveToFirst())) {
			final Bundle data = new Bundle();
			data.putInt("prog_value", hasCache ? 10 : -1);

			data.putString("prog_text",
					HRApplication.sGetResources().getString(R.string.extract_comments_cache));
			progListener.listenForProgress(data);

			final String strComments = read.getString(AbstractHRProvider.CCONTENT_COLUMN);
			final String strDate = read.getString(AbstractHRProvider.CDATE_COLUMN);
			Date date = null;
			if (null != strDate) {
				try {
					// The shared formatter is used only under the DATE_FORMATS lock, the same lock
					// taken when stamping a new row.
					synchronized (IArticleConstants.DATE_FORMATS) {
						date = IArticleConstants.LIST_FORMATTER.parse(strDate);
					}
				} catch (final ParseException e) {
				}
			}
			// cached comments are used while fresh, or always when offline
			if ((null != date) &&
					(((new Date().getTime() - date.getTime() < (forceRefresh ? 0L :
							STALE_COMMENT_INTERVAL))) || (!mHasConn))) {
				// Example: a row written 10 minutes ago gives 600000 < 900000, so the cache is
				// used. With forceRefresh the limit is 0, so the cache is used only when offline.
				// An unparseable date never uses the cache, even offline.
				final Bundle inData = new Bundle();
				inData.putInt("prog_value", hasCache ? 20 : -1);
				inData.putString("prog_text",
						HRApplication.sGetResources().getString(R.string.extract_comments_card));
				progListener.listenForProgress(inData);

				try {
					final ArrayList<Comment> deser = commentsFromJSON(
							new TypeReference<ArrayList<Comment>>() {}, strComments
									.trim());
					// Clearing first makes the cached list replace the caller's contents. A null
					// deserialization leaves the list empty, which triggers the online fetch when
					// connected.
					arrComments.clear();
					if (deser != null) {
						arrComments.addAll(deser);
					}
				} catch (final StreamCorruptedException e) {
					arrComments.clear();
				} catch (final IOException e) {
					arrComments.clear();
				}
			}
		}

		if (null != read) {
			read.deactivate();
			read.close();
		}

		// A fetch also happens when the cached array was empty or the cache was stale.
		if ((arrComments.size() == 0) && (mHasConn)) {
			try {
				final Bundle data1 = new Bundle();
				data1.putInt("prog_value", hasCache ? 20 : -1);
				data1.putString("prog_text",
						HRApplication.sGetResources().getString(R.string.missing_comments));
				progListener.listenForProgress(data1);


				// The parser appends into arrComments, which is empty at this point.
				final CommentParser parser = new CommentParser(articleFeedCommentsUrl, feedType, locale);

				parser.parse(arrComments);
				if (arrComments.size() > 0) {
					final Bundle data2 = new Bundle();
					data2.putInt("prog_value", hasCache ? 30 : -1);
					data2.putString("prog_text", "Am gasit " + arrComments.size() +
							" comentarii " +
							"online.");
					progListener.listenForProgress(data2);

					// Serializing before deleting the old row means a serialization failure leaves
					// the existing cache row intact.
					final String json = mapper.writeValueAsString(arrComments);


					if (null != mCr) {
						// Delete followed by insert keeps at most one cached row per comments-feed
						// URL.
						mCr.delete(dao.getCommentUri(), "url" + "=?",
								new String[] {
										articleFeedCommentsUrl
								}
						);
					}


					final Bundle data3 = new Bundle();
					data3.putInt("prog_value", hasCache ? 40 : -1);
					data3.putString("prog_text",
							HRApplication.sGetResources().getString(R.string.update_card));
					progListener.listenForProgress(data3);

					final ContentValues values = new ContentValues();
					values.put("url", articleFeedCommentsUrl);
					values.put("content", json);
					synchronized (IArticleConstants.DATE_FORMATS) {
						// The current time stamped here is what the freshness check compares
						// against on the next call.
						values.put("date", IArticleConstants.LIST_FORMATTER.format(new Date()));
					}

					if (null != mCr) {

						mCr.insert(dao.getCommentUri(), values);


						// The count is keyed by the article URL, not the comments-feed URL used
						// for the comment row.
						dao.updateNbComments(articleUrl, arrComments
								.size(), mCr);
					}
				}
			} catch (final MalformedURLException e) {
				final Bundle data1 = new Bundle();
				data1.putInt("prog_value", hasCache ? 90 : -1);
				data1.putString("prog_text", "Oops.");
				progListener.listenForProgress(data1);
			} catch (final XmlPullParserException e) {
			} catch (final IOException e) {
			}
		}
		// This final report at 100, or -1 when hasCache is false, is sent on every path and
		// carries no text.
		final Bundle dataEnd = new Bundle();
		dataEnd.putInt("prog_value", hasCache ? 100 : -1);
		progListener.listenForProgress(dataEnd);
	}
}

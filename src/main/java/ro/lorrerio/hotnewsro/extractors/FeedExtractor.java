package ro.lorrerio.hotnewsro.extractors;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.Date;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.CacheInfo;
import ro.lorrerio.hotnewsro.datamodel.ErrorProcessor;
import ro.lorrerio.hotnewsro.datamodel.IArticleConstants;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.parsers.AbstractParser;
import ro.lorrerio.hotnewsro.parsers.FeedParser;
import ro.lorrerio.hotnewsro.providers.AbstractHRProvider;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

public class FeedExtractor extends AbstractParser {

  /**
   * Age limit of a cached feed in milliseconds: 1000 * 60 * 30 = 1,800,000, which is 30 minutes.
   */
  private static final long STALE_FEED_INTERVAL = 1000L * 60 * 30;

  private static final ObjectMapper mapper = new ObjectMapper();

  private ContentResolver mCr;

  public FeedExtractor(ContentResolver cr) {
    this.mCr = cr;
  }
  
  /**
   * Any parse failure is caught and logged here, and null is returned instead.
   */
  public static <T> T articlesFromJSON(TypeReference<T> valTypeRef, String someArticles) throws IOException{
    T rez = null;
    try {
      rez = mapper.readValue(someArticles, valTypeRef);
    } catch (Exception e) {
      Log.w("Arr<Art>.deserialize", e.getStackTrace().toString());
    }

    return rez;
  }

  /**
   * If we find a cached version, deserialize it to an array of articles -
   * otherwise, download content from the web.
   * 
   * @param someURL
   *          - the URL to be checked
   * @param someType
   *          - type of that feed
   * @param mArticles
   *          - where to fill the articles found
   * @param mHasConn
   *          - if server found
   * @param cacheInfo
   *          - whether we used the cache or had to download again
   * @param ipl
   *          - an object listening to progress of some other object. Called if
   *          passProgress = true
   * @param passProgress
   *          - whether to really listen to the progress of this object.
   * @param forceRefresh
   *          - whether to ignore a still fresh cache
   * @param context
   * @return an error processor if the download failed, null otherwise
   */
  public ErrorProcessor extractOrRetrieve(String someURL, int someType, ArrayList<Article> mArticles,
      boolean mHasConn, CacheInfo cacheInfo, IProgressListener ipl, boolean passProgress,
      boolean showImages, boolean sendLog, boolean forceRefresh, Context context, String charset) {


    Date latestCacheCreatedDate = null;
    ErrorProcessor errorProcessor = null;

    ArticleDao dao = new ArticleDao(context);
    Cursor c = null;
    try {
      // The feed rows are matched on the "type" column against the feed URL. A failed query leaves
      // c null, and the method then goes on to download.
      c =
          mCr.query(dao.getFeedUri(), null, "type".concat("=?"), new String[] { someURL },
              null);
    } catch (SQLiteDiskIOException e) {
    } catch (NullPointerException e) {
    } catch (SQLiteDatabaseCorruptException e) {
    }

    if (c != null && c.moveToFirst()) {
      String cacheCreatedDate = c.getString(AbstractHRProvider.FDATE_COLUMN);

      Date dateCacheCreated = null;
      if (cacheCreatedDate != null) {
        // The first format that parses wins.
        for (SimpleDateFormat sdf : IArticleConstants.DATE_FORMATS) {
          try {
            synchronized (IArticleConstants.DATE_FORMATS) {
              dateCacheCreated = sdf.parse(cacheCreatedDate);
            }
            break;
          } catch (ParseException e) {
            // try the next format
          }

        }
      }
      // A missing or unparseable date is treated as created now, so such a row counts as fresh.
      if (dateCacheCreated == null) {
        dateCacheCreated = new Date();
      }

      Bundle b = new Bundle();
      // -1 is sent instead of a percentage when passProgress is false.
      b.putInt("prog_value", (passProgress ? 0 : -1));
      b.putString("prog_text", HRApplication.sGetResources().getString(R.string.cache_check));
      ipl.listenForProgress(b);

      if (dateCacheCreated != null) {

        // compare the time to the last pull - we set it to 30 minutes for now
        // Pull the cache only if we are not asked to refresh, or there is no
        // connection to the internet.
        if (((new Date().getTime() - dateCacheCreated.getTime()) < (forceRefresh ? 0L : STALE_FEED_INTERVAL))
            || (!mHasConn)) {
          // read cache here
          // this will give us a JSON or Ser. string that we have to parse - it
          // depends on what
          // we'd like to store.
          String feedJSON = c.getString(AbstractHRProvider.FCONTENT_COLUMN);
          latestCacheCreatedDate = dateCacheCreated;
          cacheInfo.setCacheDate(latestCacheCreatedDate);
          try {
            ArrayList<Article> articlesFromCache =
                FeedExtractor.articlesFromJSON(new TypeReference<ArrayList<Article>>() {
                }, feedJSON.trim());
            mArticles.clear();
            // A row that no longer decodes gives null: the list stays empty and is downloaded again.
            if (articlesFromCache != null) {
              mArticles.addAll(articlesFromCache);
              cacheInfo.setFromCache(true);
            }
          } catch (StreamCorruptedException e) {
            Log.w("Arr<Art>.deserialize", e.getStackTrace().toString());
            mArticles.clear();
          } catch (IOException e) {
            Log.w("Arr<Art>.deserialize", e.getStackTrace().toString());
            mArticles.clear();
          }
        }
      }
    }

    // The cursor is closed before any network work starts.
    if (c != null) {
      c.deactivate();
      c.close();
    }

    Bundle b = new Bundle();
    b.putInt("prog_value", (passProgress ? 10 : -1));
    b.putString("prog_text", HRApplication.sGetResources().getString(R.string.cache_check_yes));
    ipl.listenForProgress(b);

    // NO CACHE DETECTED
    if (!cacheInfo.getFromCache() || mArticles.size() == 0) {
      if (!mHasConn) {
        // nothing to do - no articles and no way to download them
      } else {
        // we have no cache but we have a connection. Pull it from the Internet.
        // also, we might have 0 articles from cache, that's okay to try again.
        try {
          b = new Bundle();
          b.putInt("prog_value", (passProgress ? 20 : -1));
          b.putString("prog_text",
              HRApplication.sGetResources().getString(R.string.download_from_Internet));
          ipl.listenForProgress(b);
          FeedParser fp = new FeedParser(someURL, someType);
          fp.extractArticles(mArticles, mCr, showImages, context);
          try {
            // Sorting is retried only once. A second ConcurrentModificationException or
            // IndexOutOfBoundsException is not caught here and leaves the method.
            Collections.sort(mArticles, new ArticleRawDateComparator());
          } catch (ConcurrentModificationException e) {
            // the list was modified while sorting - try once more
            Collections.sort(mArticles, new ArticleRawDateComparator());
          } catch (IndexOutOfBoundsException e) {
            // the list was modified while sorting - try once more
            Collections.sort(mArticles, new ArticleRawDateComparator());
          } catch (IllegalArgumentException e) {
            // It's okay if we can't sort this - some feeds put 0 dates. Leaving
            // those first is just fine.
          }

          // The list is trimmed after sorting, so the first 50 in comparator order are kept.
          // Because this happens before serializing, the stored cache never holds more than 50.
          try {
            int len = mArticles.size();
            if (len > 50) {
              // keep only the first 50 articles
              mArticles.subList(50, len).clear();
            }
          } catch (Exception e) {
            // do nothing
          }

          String articlesJSON = mapper.writeValueAsString(mArticles);
          b.putInt("prog_value", (passProgress ? 90 : -1));
          b.putString("prog_text", HRApplication.sGetResources().getString(R.string.downloaded));
          ipl.listenForProgress(b);

          // The old row is removed before persisting so that one row per URL remains. The lookup
          // above reads only the first matching row.
          try {
            mCr.delete(dao.getFeedUri(),
                "type".concat(" = ?"), new String[] { someURL });
          } catch (Exception e) {
            // we couldn't delete, but it shouldn't matter
          }

          dao.persistFeed(someURL, articlesJSON, mCr);
          b.putInt("prog_value", (passProgress ? 99 : -1));
          b.putString("prog_text", HRApplication.sGetResources().getString(R.string.saved));
          ipl.listenForProgress(b);

        } catch (MalformedURLException e) {
          // broken url - reported like an address that does not answer
          errorProcessor = new ErrorProcessor(e, someURL);
        } catch (FileNotFoundException e) {
          // FileNotFoundException, UnknownHostException and SocketTimeoutException are subclasses
          // of IOException, so these catches must stay before the IOException catch.
          errorProcessor = new ErrorProcessor(e, someURL);
        } catch (UnknownHostException e) {
          errorProcessor = new ErrorProcessor(e, someURL);
        } catch (SocketTimeoutException e) {
          errorProcessor = new ErrorProcessor(e, someURL);
        } catch (SQLiteDiskIOException e) {
          errorProcessor = new ErrorProcessor(e);
        } catch (IOException e) {
          // some I/O error - report on this
          b.putInt("prog_value", (passProgress ? 100 : -1));
          b.putString("prog_text", "Oops.");
          ipl.listenForProgress(b);
          errorProcessor = new ErrorProcessor(e, someURL);
        }

      }

    }

    b = new Bundle();
    b.putInt("prog_value", (passProgress ? 100 : -1));
    b.putString("prog_text", HRApplication.sGetResources().getString(R.string.done_feed));
    ipl.listenForProgress(b);

    return errorProcessor;
  }

}

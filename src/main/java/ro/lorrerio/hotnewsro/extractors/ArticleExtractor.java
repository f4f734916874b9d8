/*
 * Loads an article's metadata, body, main photo and galleries, preferring the copy kept in the
 * article store and scraping the web page when no usable copy is stored. extractOrRetrieve reads
 * the stored row through ArticleDao and fills the Article with extractFromStore, which uses the
 * process* helpers to deserialize or rebuild the photo and gallery objects. When the store has
 * nothing usable and a connection exists, ArticleScraper fills the article and the result is
 * inserted or updated in the store. Progress goes to an IProgressListener as bundles holding
 * "prog_value" and "prog_text".
 */
package ro.lorrerio.hotnewsro.extractors;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.os.Bundle;

import java.io.IOException;
import java.io.StreamCorruptedException;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.behaviors.Hotnews;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;
import ro.lorrerio.hotnewsro.datamodel.VideoInfo;
import ro.lorrerio.hotnewsro.hygiene.IProgressListener;
import ro.lorrerio.hotnewsro.providers.AbstractHRProvider;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

public class ArticleExtractor
{
	/**
	 * When null, the store is never queried or written, so articles can come only from scraping.
	 */
	private ContentResolver mCr;


	public ArticleExtractor(final ContentResolver cr)
	{
		this.mCr = cr;
	}

	/**
	 * A null article does nothing and reports no progress. forceRefresh skips the stored copy,
	 * noVideoPhoto skips the galleries and loadImages adds the main photo. hasCache picks whether
	 * real percentages or -1 are reported.
	 */
	public void extractOrRetrieve(final Article article, final boolean mHasConn, final boolean noVideoPhoto,
			final boolean loadImages, final IProgressListener progListener, final boolean hasCache,
			final boolean forceRefresh, final Context ctx, final String locale)
	{
		if (null != article) {
			Cursor read = null;
			try {
				final ArticleDao dao = new ArticleDao(ctx);
				if (!forceRefresh) {
					// Ephemeral articles are read from the store only when offline; with a
					// connection they are always scraped again.
					if (!((null != article) && (article.isEphemeral()) && (mHasConn)) && (null != mCr)) {
						read = dao.getArticleCursor(article.getUrl(), this.mCr);
					}
				}

				boolean loadedFromCache = false;
				// moveToFirst is false when no row matches the URL, which leaves loadedFromCache
				// false and leads to scraping.
				if ((null != read) && (read.moveToFirst())) {
					extractFromStore(article, noVideoPhoto, loadImages, hasCache, read, locale);


					// A stored body counts as usable only if it is longer than one character and
					// lacks the localized cannot_load message. A one-character body, or one
					// holding that message, is scraped again.
					if ((article.getRawContent() != null) && (article.getRawContent().length() > 1) &&
							(!article.getRawContent().contains(HRApplication.sGetResources().getString(R.string.cannot_load)))) {
						updateRawContent(article, progListener, hasCache, dao, locale);

						loadedFromCache = true;
					}
				}

				// An article without a title is never scraped, even with a connection, so it keeps
				// whatever the store gave it.
				if ((!loadedFromCache) && (mHasConn) && (null != article) && (null != article.getTitle())) {
					new ArticleScraper().parse(article, noVideoPhoto, locale);
					if (loadImages) {
						new ArticleScraper().extractMainPhoto(article, locale);
					}
					if (null != mCr) {
						// Checking the store first keeps one row per article: an existing row only
						// gets its body updated.
						if (dao.isArticleStored(article, this.mCr)) {
							dao.updateArticleRawContent(article, this.mCr);
						} else {
							dao.insertArticle(article, this.mCr);
						}
					}
				}
				if (null != read) {
					read.deactivate();
					read.close();
				}
				final Bundle data = new Bundle();
				// With hasCache false every progress value is sent as -1 instead of a percentage.
				data.putInt("prog_value", hasCache ? 90 : -1);
				data.putString("prog_text", HRApplication.sGetResources().getString(R.string.article_ready));
				progListener.listenForProgress(data);
			} catch (IOException e) {
				final Bundle data = new Bundle();
				data.putInt("prog_value", hasCache ? 90 : -1);
				data.putString("prog_text", "OoO");
				progListener.listenForProgress(data);
			} catch (SQLiteDiskIOException e) {
				final Bundle data = new Bundle();
				data.putInt("prog_value", hasCache ? 90 : -1);
				data.putString("prog_text", "OoO");
				progListener.listenForProgress(data);
			} finally {
				// also after a failure above; closing an already closed cursor does nothing
				if (null != read) {
					read.close();
				}
			}
			// Sent after success and after either caught failure. Other exceptions escape before
			// this point and skip it.
			final Bundle data = new Bundle();
			data.putInt("prog_value", hasCache ? 100 : -1);
			data.putString("prog_text", HRApplication.sGetResources().getString(R.string.done_feed));
			progListener.listenForProgress(data);
		}
	}

	/**
	 * Reads columns by the AbstractHRProvider *_COLUMN indices; a read flag of 1 means read. The
	 * cursor's column order must match them.
	 */
	public void extractFromStore(final Article article, final boolean noVideoPhoto, final boolean loadImages,
			final boolean hasCache, final Cursor read, final String locale) throws StreamCorruptedException, IOException
	{
		final int nbcomments = read.getInt(AbstractHRProvider.CCMCOUNT_COLUMN);
		final String rawContent = read.getString(AbstractHRProvider.CONTENT_COLUMN);

		final String mainPictureUrl = read.getString(AbstractHRProvider.MAINPHOTO_COLUMN);


		final String title = read.getString(AbstractHRProvider.TITLE_COLUMN);
		final String date = read.getString(AbstractHRProvider.DATE_COLUMN);
		final String url = read.getString(AbstractHRProvider.URL_COLUMN);
		final String fullUrl = read.getString(AbstractHRProvider.FULLURL_COLUMN);
		final int feedType = read.getInt(AbstractHRProvider.SHORTFTYPE_COLUMN);
		final boolean isRead = (read.getInt(AbstractHRProvider.READ_COLUMN) == 1);

		article.setCommentCount(nbcomments);
		article.setTitle(title);
		article.setFeedType(feedType);
		// processMainPhoto may go to the network when the stored photo column is empty or short.
		if (loadImages) {

			processMainPhoto(article, mainPictureUrl, locale);
		}
		article.setDate(date);
		article.setFullUrl(fullUrl);
		article.setUrl(url);
		article.setRead(isRead);

		// The stored body is set first, so the gallery fallbacks parse it through
		// article.getRawContent().
		article.setRawContent(rawContent);
		if (!noVideoPhoto) {
			final String photoGallery = read.getString(AbstractHRProvider.PHOTO_COLUMN);
			final String videoGallery = read.getString(AbstractHRProvider.VIDEOS_COLUMN);

			processPhotoGallery(article, photoGallery);
			processVideoGallery(article, videoGallery);
		}
	}

	/**
	 * An empty body is announced at 30, scraped again with galleries enabled and written back to
	 * the store. Any other body is copied into the displayed content unchanged.
	 */
	private void updateRawContent(final Article article, final IProgressListener progListener,
			final boolean hasCache, final ArticleDao dao, final String locale)
	{
		final String rawContent = article.getRawContent();
		if ((null == rawContent) || (rawContent.equals(""))) {
			final Bundle data = new Bundle();
			data.putInt("prog_value", hasCache ? 30 : -1);
			data.putString("prog_text", "Continut lipsa, incerc sa-l iau de pe Internet.");
			progListener.listenForProgress(data);

			new ArticleScraper().parse(article, false, locale);
			dao.updateArticleRawContent(article, this.mCr);
		} else {
			article.setContent(rawContent);
		}
	}

	/**
	 * A stored value longer than four characters is deserialized with MainPhoto.fromString, and a
	 * ClassNotFoundException leaves it null. A value of four characters or fewer, e.g. "abcd",
	 * makes the page scrape instead. A null result becomes an empty MainPhoto, so this method
	 * never leaves the main photo null.
	 */
	private void processMainPhoto(final Article article, final String mainPictureUrl, final String locale)
			throws StreamCorruptedException, IOException
	{
		MainPhoto mainPhoto = null;
		if ((mainPictureUrl != null) && (mainPictureUrl.length() > 4)) {
			try {
				mainPhoto = MainPhoto.fromString(mainPictureUrl);
			} catch (final ClassNotFoundException e) {
			}
		} else {
			new ArticleScraper().extractMainPhoto(article, locale);
			mainPhoto = article.getMainPhoto();
		}

		if (null != mainPhoto) {
			article.setMainPhoto(mainPhoto);
		} else {
			article.setMainPhoto(new MainPhoto());
		}
	}

	/**
	 * Same threshold as the main photo, but the fallback parses the stored body that is already on
	 * the article. A null result leaves the article's existing video info as it was.
	 */
	private void processVideoGallery(final Article article, final String videoGallery) throws StreamCorruptedException,
			IOException
	{
		VideoInfo videoInfo = null;
		if ((videoGallery != null) && (videoGallery.length() > 4)) {
			try {
				videoInfo = VideoInfo.fromString(videoGallery);
			} catch (final ClassNotFoundException e) {
			}
		} else {
			videoInfo = new Hotnews().parseVideoGallery(article.getRawContent());
		}
		if (null != videoInfo) {
			article.setVideoInfo(videoInfo);
		}
	}

	/**
	 * Works like processVideoGallery, but for the photo gallery.
	 */
	private void processPhotoGallery(final Article article, final String photoGallery) throws IOException
	{
		PhotoInfo photoInfo = null;
		if ((photoGallery != null) && (photoGallery.length() > 4)) {
			try {
				photoInfo = PhotoInfo.fromString(photoGallery);
			} catch (final ClassNotFoundException e) {
			}
		} else {
			photoInfo = new Hotnews().parsePhotoGallery(article.getRawContent());
		}
		if (null != photoInfo) {
			article.setPhotoInfo(photoInfo);
		}
	}
}

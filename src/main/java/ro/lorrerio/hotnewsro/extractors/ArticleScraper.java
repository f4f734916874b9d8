/*
 * Fetches article pages and images over the network. parse picks a behavior class by feed type
 * from ABehavior.BEHAVIOR_CLASS and downloads the page with that feed's user agent and redirect
 * setting through the inherited retrieveContent. It then lets the behavior fill the Article.
 * extractMainPhoto looks for the page's image_src link to set the main photo, and
 * retrieveImageIntoLocalCache copies an image URL into a file.
 */
package ro.lorrerio.hotnewsro.extractors;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.behaviors.base.IBehavior;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.parsers.AbstractParser;

public class ArticleScraper extends AbstractParser
{
	/**
	 * The whole response is buffered in memory in 4096-byte chunks, and the output file is opened
	 * only afterwards. A download that fails midway therefore never creates or truncates the file.
	 * Unknown host, not-found, socket and EOF errors are swallowed silently; other IOExceptions
	 * reach the caller.
	 */
	public static void retrieveImageIntoLocalCache(final String imageUrl,
			final String forname) throws IOException, MalformedURLException
	{

		final URL url = new URL(imageUrl);
		final URLConnection connection = url.openConnection();

		try (final InputStream in = connection.getInputStream()) {
			final BufferedInputStream reader = new BufferedInputStream(in, 4096);
			final ByteArrayOutputStream bas = new ByteArrayOutputStream(10240);
			final byte[] buff = new byte[4096];
			int read = 0;
			read = reader.read(buff);
			while (read != -1) {
				bas.write(buff, 0, read);
				read = reader.read(buff);
			}

			bas.flush();
			bas.close();
			final byte[] byteArray = bas.toByteArray();
			try (final FileOutputStream fos = new FileOutputStream(forname)) {
				fos.write(byteArray);
				fos.flush();
			}
		} catch (final UnknownHostException e) {
		} catch (final FileNotFoundException e) {
		} catch (final SocketException e) {
		} catch (final EOFException e) {
		}
	}

	/**
	 * The class name is the behaviors package plus the BEHAVIOR_CLASS entry for the article's feed
	 * type. A missing or non-instantiable class becomes a RuntimeException. If the retry also
	 * fails with an IOException, the outer catch swallows it and the article is left unparsed.
	 */
	public void parse(final Article article, final boolean noVideoPhoto,
			final String locale)
	{

		final int feedType = article.getFeedType();
		try {
			final Class<?> clz = Class
					.forName("ro.lorrerio.hotnewsro.behaviors." +
							ABehavior.BEHAVIOR_CLASS.get(feedType));
			// newInstance requires the behavior class to have an accessible no-argument
			// constructor.
			final IBehavior behavior = (IBehavior) clz.newInstance();

			// The behavior may rewrite the article URL into the address actually fetched.
			final String url = behavior.getScraperUrl(article.getUrl());
			String content = "";
			// a failed download is retried once
			try {
				content = retrieveContent(ABehavior.USERAGENT_ARTICLE.get(feedType),
						url, null, false,
						ABehavior.REDIRECT_ARTICLE.get(feedType).booleanValue());
			} catch (final IOException e) {
				content = retrieveContent(ABehavior.USERAGENT_ARTICLE.get(feedType),
						url, null, false,
						ABehavior.REDIRECT_ARTICLE.get(feedType).booleanValue());
			}
			behavior.parseArticle(article, content, noVideoPhoto);

		} catch (final ClassNotFoundException e) {
			throw new RuntimeException(
					"ClassNotFoundException: can't instantiate behavior for feed " +
							ABehavior.BEHAVIOR_CLASS.get
									(feedType), e);
		} catch (final InstantiationException e) {
			throw new RuntimeException(
					"InstantiationException: can't instantiate behavior for feed " +
							ABehavior.BEHAVIOR_CLASS.get
									(feedType), e);
		} catch (final IllegalAccessException e) {
			throw new RuntimeException(
					"IllegalAccessException: can't instantiate behavior for feed " +
							ABehavior.BEHAVIOR_CLASS.get
									(feedType), e);
		} catch (final IOException e) {
		}
	}

	public void extractMainPhoto(final Article article, final String locale)
	{
		// A main photo that is already valid is kept, and no request is made.
		if ((null == article.getMainPhoto()) || (!article.getMainPhoto().isValid())) {
			try {
				// the page is requested with a crawler user agent
				String bogusBot = "Mozilla/5.0 (compatible; Googlebot/2.1; +http://www" +
						".google.com/bot.html)";
				String pageContent = retrieveContent(bogusBot,
						article.getFullUrl(),
						"<link rel=\"image_src\" href=\"http://media.hotnews.ro/media_server", true, true);


				// A page of 32 characters or fewer, a missing marker, or any exception all leave
				// an empty MainPhoto.
				if ((null != pageContent) && (pageContent.length() > 32)) {
					final int ndx = pageContent.indexOf(
							"<link rel=\"image_src\" href=\"http://media.hotnews.ro/media_server");
					if (ndx > -1) {
						pageContent = pageContent.substring(("<link rel=\"image_src\" " +
								"href=\"http://media.hotnews" +
								".ro/media_server").length());

						// The photo URL is the media-server prefix followed by the page text up to
						// the next double quote.
						String mainPhotoUrl = "http://media.hotnews.ro/media_server";
						mainPhotoUrl += pageContent.substring(0, pageContent.indexOf('\"'));
						// A URL containing "sigla-hotnews" is not stored, so the article keeps its
						// previous main photo, which may be null.
						if (-1 == mainPhotoUrl.indexOf("sigla-hotnews")) {
							final MainPhoto mainPhoto = new MainPhoto();
							mainPhoto.setMainPhotoUrl(mainPhotoUrl);
							article.setMainPhoto(mainPhoto);
						}
					} else {
						article.setMainPhoto(new MainPhoto());
					}
				} else {
					article.setMainPhoto(new MainPhoto());
				}
			} catch (final Exception e) {
				article.setMainPhoto(new MainPhoto());
			}
		}
	}
}

/*
 * Fetches a URL over HTTP with OkHttp and returns the body as a single line of text, optionally
 * trimmed to start at the last occurrence of a marker string. Subclasses call the static
 * retrieveContent, and the photo constants are string markers and URL prefixes kept here for them.
 * Every call reconfigures one static OkHttpClient.Builder shared across the class, then builds a
 * client from it.
 */
package ro.lorrerio.hotnewsro.parsers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.util.ConcurrentModificationException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AbstractParser {

	public static final String PHOTO_IMG_STARTER = "<img src=\""; //end with " too
	public static final String PHOTO_MATCHER = "javascript:openCenteredPopup('";
	public static final String PHOTO_URL = "http://hotnews.ro";
	public static final char PHOTO_FINISHER='\'';
	public static final String PHOTO_IMG_FINISHER="\"";
	protected static final String MAINPHOTO_MATCHER = "<link rel=\"image_src\" href=\"http://media.hotnews.ro/media_server";
	protected static final String MAINPHOTO_URL = "http://media.hotnews.ro/media_server";
	protected static final char MAINPHOTO_FINISHER = '\"';	
	
	/**
	 * All calls share this builder. Its redirect flag and read timeout are overwritten at the
	 * start of each retrieveContent, so a client built from it carries whatever the latest call
	 * set.
	 */
	private static final OkHttpClient.Builder clientBuilder;
	
	static {
		clientBuilder = new OkHttpClient.Builder();
	}
	
	public static String retrieveContent(String userAgent, String url, String stopper, boolean cutWithStopper, boolean redirect) throws IOException {
		
		String contentString = null;		
		int stopperAt = -1;
		
		// A null URL returns an empty string before any network work is done.
		if (url == null) {
			return "";
		} 
		
		try {
			   
			clientBuilder.followRedirects(redirect);
			clientBuilder.readTimeout(6, TimeUnit.SECONDS);

			final OkHttpClient client = clientBuilder.build();
			
			final Request.Builder requestBuilder = new Request.Builder().url(url);
			// When no user agent is given, the fixed crawler-style string is sent instead.
			final Request request = requestBuilder.header("User-Agent", userAgent != null ? userAgent : "Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)").build();
			
			Response response = null;
			
			try {
				
				// If building this second client throws ConcurrentModificationException, the call
				// falls back to the client built above. Any other runtime failure returns an empty
				// string at once.
				response = clientBuilder.build().newCall(request).execute();						
			
			} catch (ConcurrentModificationException cme) {
				response = client.newCall(request).execute();
			} catch (RuntimeException re) {
				return ""; //not much we can do here
			}
			
			// A failed status closes the response and throws. That IOException is caught by the
			// last handler below, so the caller gets an empty string instead of the exception.
			if (!response.isSuccessful()) {
				response.close();
				throw new IOException("Unexpected code " + response);
			}
				
			contentString = response.body().string();			
			
			if (stopper != null) {				
				// lastIndexOf picks the final match. With cutting on, content "abcSTOPxyz" and
				// stopper "STOP" give index 3 and keep "STOPxyz", stopper included. A match at
				// index 0, or no match, leaves the text whole.
				stopperAt = contentString.lastIndexOf(stopper);				
			} else {
				stopperAt = -1;
			}
					
			if (stopperAt > 0 && cutWithStopper) {
				contentString = contentString.substring(stopperAt);
			}
			
			// Line breaks are turned into spaces rather than removed, so "a\r\nb" becomes "a  b"
			// with two spaces.
			contentString  = contentString.replace("\n", " ").replace("\r", " ");
			
			if (contentString == null) {				
				contentString = "";
			}
			
		} catch (IllegalArgumentException iae) {
			// An invalid URL string makes OkHttp's Request.Builder throw IllegalArgumentException,
			// and that path ends here with an empty result.
			if (contentString == null) {				
				contentString = "";
			}
		} catch (SocketException se) {
			// SocketException and MalformedURLException are subclasses of IOException, so they
			// must be caught before it. All these handlers give the same empty result when no body
			// was read.
			if (contentString == null) {				
				contentString = "";
			}
		} catch (MalformedURLException mue) {			
			if (contentString == null) {				
				contentString = "";
			}
		} catch (IOException ioe) {		
			if (contentString == null) {				
				contentString = "";
			}
		} 
		return contentString;
	}
}

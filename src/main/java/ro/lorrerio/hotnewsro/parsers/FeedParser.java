/*
 * Downloads a feed document and passes it, with the feed type, a ContentResolver, a Context and an
 * image flag, to a behavior class chosen by the feed type. That behavior adds Article objects to
 * the caller's list. The behavior class is looked up by reflection from ABehavior's tables on each
 * call to extractArticles.
 */
package ro.lorrerio.hotnewsro.parsers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.behaviors.base.IBehavior;
import ro.lorrerio.hotnewsro.datamodel.Article;

public class FeedParser extends AbstractParser {
	
	private int mType;
	private URL mUrl;

	public FeedParser(String urlString, int type) throws MalformedURLException {
		mType = type;
		// The string is parsed into a java.net.URL here, so a malformed address fails at
		// construction rather than at fetch time.
		mUrl = new URL(urlString);		
	}
	
	public void extractArticles(ArrayList<Article> arrArticles, ContentResolver cr, boolean resolveFirstImage, Context context) throws IOException, SQLiteDiskIOException
	{
		String content = null;
		
		try {
			
			// A new behavior instance is created on every call. Its class name is the package
			// prefix plus the table entry for mType.
			final IBehavior behavior = (IBehavior) Class.forName(
					"ro.lorrerio.hotnewsro.behaviors.".concat(
							ABehavior.BEHAVIOR_CLASS.get(mType))).newInstance();
			
			try {
				// Feed fetches always follow redirects, while comment fetches take their redirect
				// flag from a per-type table. The second call runs only if the first one throws
				// IOException.
				content =  
						retrieveContent(
								ABehavior.USERAGENT_FEED.get(mType), 
								mUrl.toString(), 
								null,
								false, // do not cut stopper
								true); //follow redirect			

			} catch (java.io.IOException ioe) {				

				//Try second time
				content =  
						retrieveContent(
								ABehavior.USERAGENT_FEED.get(mType), 
								mUrl.toString(), 
								null,
								false, // do not cut stopper
								true); // follow redirect
			}
						
			// Results go into arrArticles, and this method returns nothing of its own.
			behavior.parseFeed(arrArticles, content, mType, cr, resolveFirstImage, context);
			
		} catch (ClassNotFoundException e) {
            // Reflection failures become unchecked exceptions that name the behavior class.
            throw new RuntimeException("ClassNotFoundException: can't instantiate behavior for feed ".concat(ABehavior.BEHAVIOR_CLASS.get(mType)), e);
        } catch (InstantiationException ie) {
            throw new RuntimeException("InstantiationException: can't instantiate behavior for feed ".concat(ABehavior.BEHAVIOR_CLASS.get(mType)), ie);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException: can't instantiate behavior for feed ".concat(ABehavior.BEHAVIOR_CLASS.get(mType)), e);
        } 		
	}
}

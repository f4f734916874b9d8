/*
 * Downloads a comments page and hands it to a behavior class chosen by the feed type, which fills
 * the caller's list of Comment objects. parse then sorts that list in place and returns the same
 * list.
 */
package ro.lorrerio.hotnewsro.parsers;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;

import org.xmlpull.v1.XmlPullParserException;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.behaviors.base.IBehavior;
import ro.lorrerio.hotnewsro.datamodel.Comment;

public class CommentParser extends AbstractParser {

	/**
	 * mType is the key into the ABehavior lookup tables for the behavior class name, the user
	 * agent and the redirect flag.
	 */
	private int mType;
	private String mUrl;
	private String charset;

	
	public CommentParser(String urlString, int type, String charSet) throws MalformedURLException {
		
		mType = type;
		mUrl = urlString;
		this.charset = charSet;
	}
	
	public ArrayList<Comment> parse(ArrayList<Comment> comments) throws IOException, XmlPullParserException {
		
		String content = null;
		
		try {
			
			// The behavior is created by reflection from a package prefix plus the class name
			// stored for this type, so the named class needs a public no-argument constructor.
			final IBehavior behavior = (IBehavior) Class.forName(
					"ro.lorrerio.hotnewsro.behaviors.".concat(
							ABehavior.BEHAVIOR_CLASS.get(mType))).newInstance();
			
			try {
				// No stopper is passed, so the whole page is kept. A second, identical call runs
				// only if the first one throws IOException.
				content =  
						retrieveContent(
								ABehavior.USERAGENT_COMMENTS.get(mType), 
								mUrl.toString(), 
								null,
								false, // do not cut stopper
								ABehavior.REDIRECT_COMMENTS.get(mType));			

			} catch (java.io.IOException ioe) {				

				//Try second time
				content =  
						retrieveContent(
								ABehavior.USERAGENT_COMMENTS.get(mType), 
								mUrl.toString(), 
								null,
								false, // do not cut stopper
								ABehavior.REDIRECT_COMMENTS.get(mType));
			}				
			
			behavior.parseComments(comments, content);
					
			
		} catch (ClassNotFoundException e) {
            // Reflection failures are rethrown as unchecked exceptions that name the behavior
            // class that could not be created.
            throw new RuntimeException("ClassNotFoundException: can't instantiate behavior for feed ".concat(ABehavior.BEHAVIOR_CLASS.get(mType)), e);
        } catch (InstantiationException ie) {
            throw new RuntimeException("InstantiationException: can't instantiate behavior for feed ".concat(ABehavior.BEHAVIOR_CLASS.get(mType)), ie);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("IllegalAccessException: can't instantiate behavior for feed ".concat(ABehavior.BEHAVIOR_CLASS.get(mType)), e);
        }
		
		// Sorts the whole list, as the behavior left it, using Comment's natural ordering.
		Collections.sort(comments);
		
		return comments;
	}
}

/*
 * Configures one build of the news app by subclassing HRApplication and answering each capability
 * interface with a fixed value. Only getFeedList does real work. On its first call it fills the
 * inherited mFeedList with a LinkedHashMap of seventeen feeds. Every later call returns that same
 * cached map in insertion order.
 */
package ro.lorrerio.hotnewsro.at;

import java.util.HashMap;
import java.util.LinkedHashMap;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.IAdmob;
import ro.lorrerio.hotnewsro.IAmazon;
import ro.lorrerio.hotnewsro.IAnalytics;
import ro.lorrerio.hotnewsro.ICharset;
import ro.lorrerio.hotnewsro.ICrittercism;
import ro.lorrerio.hotnewsro.IInviteable;
import ro.lorrerio.hotnewsro.IMainFeed;
import ro.lorrerio.hotnewsro.datamodel.Feed;

public class ATApplication extends HRApplication implements IMainFeed, IAdmob, ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable
{

	
	@Override
	public String getAnalyticsCode() {
		return "YOUR_ANALYTICS_CODE";
	}
	
	@Override
	public String getCritterCode() {
		return "YOUR_CRITTERCISM_CODE";
	}

	@Override
	public String getAdmobId() {
		return "YOUR_ADMOB_BANNER_ID";
	}

	@Override
	public String getAdmobInterstitialId() {
		return "YOUR_ADMOB_INTERSTITIAL_ID";
	}

	@Override
	public String getCharset() {
		// A standard Java charset name. The AU build returns UTF-8 here, so this is the per-build
		// value.
		return "ISO-8859-1";
	}

	@Override
	public String getAmazonCode() {
		return "UNKNOWN";
	}

	@Override
	public boolean allowsFacebook() {
		return true;
	}

	@Override
	public HashMap<String, Feed> getFeedList() {
		// The null check fills the map only once per application object. After that, the same
		// instance is returned, so a change one caller makes to it is seen by later callers.
		if (mFeedList == null) {
			// LinkedHashMap keeps put order, so callers iterating it see Nachrichten, then Sport,
			// then Wirtschaft. It satisfies the HashMap return type because it extends HashMap.
			mFeedList = new LinkedHashMap<String, Feed>();
	    	// Each key repeats the Feed's first argument, and the third argument is the category
	    	// group. Putting an existing key again would replace that Feed but keep its original
	    	// position.
	    	mFeedList.put("Tiroler Tageszeitung", new Feed("Tiroler Tageszeitung", "http://www.tt.com/rss/news.xml", "Nachrichten", true));
	    	mFeedList.put("Der Kurier", new Feed("Der Kurier", "http://kurier.at/xml/feed", "Nachrichten", true));
	    	mFeedList.put("Kleine Zeitung", new Feed("Kleine Zeitung", "http://www.kleinezeitung.at/rss/nachrichten", "Nachrichten", true));
	    	mFeedList.put("KZ Österreich & die Welt", new Feed("KZ Österreich & die Welt", "http://www.kleinezeitung.at/rss/chronik", "Nachrichten", true));
	    	mFeedList.put("Die Presse", new Feed("Die Presse", "http://diepresse.com/rss/home", "Nachrichten", true));
	    	mFeedList.put("Wiener Zeitung", new Feed("Wiener Zeitung", "http://www.wienerzeitung.at/_export/rss/nachrichten/schlagzeilen/index.rss", "Nachrichten", true));
	    	mFeedList.put("Der Standard", new Feed("Der Standard", "http://derstandard.at/?page=rss&ressort=seite1", "Nachrichten", true));
	    	mFeedList.put("WirtschaftsBlatt", new Feed("WirtschaftsBlatt", "http://wirtschaftsblatt.at/rss/home", "Nachrichten", true));
	    	mFeedList.put("Salzburg24",new Feed("Salzburg24", "http://www.salzburg24.at/rss.aspx/page/article-index-rss/dc/tp:salzburg24:salzburg-news","Nachrichten",true));
	    	mFeedList.put("Badener Zeitung", new Feed("Badener Zeitung", "http://www.badenerzeitung.at/feed", "Nachrichten", true));
	    	mFeedList.put("thelocal.at", new Feed("thelocal.at", "http://www.thelocal.at/feeds/rss.php", "Nachrichten", true));
	    	
	    	// Reordering these put lines changes the order callers receive.
	    	mFeedList.put("TT Sport", new Feed("TT Sport", "http://www.tt.com/rss/sport.xml", "Sport", true));
	    	mFeedList.put("Kleine Zeitung Sport", new Feed("Kleine Zeitung Sport", "http://www.kleinezeitung.at/rss/sport", "Sport", true));
	    	mFeedList.put("Die Presse Sport", new Feed("Die Presse Sport", "http://diepresse.com/rss/Sport", "Sport", true));
	    	
	    	mFeedList.put("TT Wirtschaft", new Feed("TT Wirtschaft", "http://www.tt.com/rss/wirtschaft.xml", "Wirtschaft", true));
	    	mFeedList.put("Kleine Zeitung Wirtschaft", new Feed("Kleine Zeitung Wirtschaft", "http://www.kleinezeitung.at/rss/wirtschaft", "Wirtschaft", true));
	    	mFeedList.put("Die Presse Wirtschaft", new Feed("Die Presse Wirtschaft", "http://diepresse.com/rss/Wirtschaft", "Wirtschaft", true));
	    	
		}
		return mFeedList;

	}

	@Override
	public boolean isInviteable() {
		return true;
	}

}

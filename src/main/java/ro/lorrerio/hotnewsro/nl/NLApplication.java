/*
 * Supplies this build's settings and its catalogue of news feeds, all from .nl sites. The one-line
 * overrides return fixed strings and flags through the interfaces the class implements.
 * getFeedList fills the inherited mFeedList field on its first call and returns that same map on
 * every later call. Each entry maps a display name to a Feed that carries the same name, the feed
 * address, a category label and one or two boolean flags.
 */
package ro.lorrerio.hotnewsro.nl;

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

/**
 * Every interface method here returns a constant, and none of them reads state, resources or build
 * settings.
 */
public class NLApplication extends HRApplication implements IMainFeed, IAdmob, ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable {

	/**
	 * Each key is returned as a literal, so changing a key means editing the string here.
	 */
	@Override public String getAnalyticsCode() { return "YOUR_ANALYTICS_CODE"; }
	@Override public String getCritterCode() { return "YOUR_CRITTERCISM_CODE"; }
	@Override public String getAdmobId() { return "YOUR_ADMOB_BANNER_ID"; }
	@Override public String getAdmobInterstitialId() { return "YOUR_ADMOB_INTERSTITIAL_ID"; }
	/**
	 * The charset name is returned as is; UTF-8 is one of the charsets that every Java platform
	 * must support.
	 */
	@Override public String getCharset() { return "UTF-8"; }
	@Override public String getAmazonCode() { return "YOUR_AMAZON_CODE"; }
	/**
	 * Both flags are constant true for this build.
	 */
	@Override public boolean allowsFacebook() { return true; }
	@Override public boolean isInviteable() { return true; }
	
	@Override
	public HashMap<String, Feed> getFeedList() {
		 // The map is filled only while the field is still null, so these entries are built once
		 // per application object. Because every call returns the same instance, any change a
		 // caller makes to the map is seen by later callers.
		 if (mFeedList == null) {
			 mFeedList = new LinkedHashMap<String, Feed>(); 
				
				// Each key repeats the first Feed argument. A put with an existing key replaces
				// the earlier entry, so names must stay distinct for every feed to be kept.
				// Entries that share a category label are grouped together.
				mFeedList.put("NU.nl", new Feed("NU.nl", "http://www.nu.nl/feeds/rss/algemeen.rss", "Algemeen", true));
				mFeedList.put("De Telegraaf", new Feed("De Telegraaf", "http://www.telegraaf.nl/rss", "Algemeen", true));
				mFeedList.put("NOS Algemeen", new Feed("NOS Algemeen", "http://feeds.nos.nl/nosnieuwsalgemeen", "Algemeen", true));
				// The fourth argument varies: it is true for most general feeds, and false for NOS
				// Buitenland and for many of the narrower category feeds below.
				mFeedList.put("NOS Buitenland", new Feed("NOS Buitenland", "http://feeds.nos.nl/nosnieuwsbuitenland", "Algemeen", false));
				mFeedList.put("Ad", new Feed("Ad", "http://www.ad.nl/rss.xml", "Algemeen", true));
				mFeedList.put("Elsevier", new Feed("Elsevier", "http://www.elsevier.nl/feed/", "Algemeen", true));
				// Unlike most entries, this one passes a fifth argument, false. The same
				// five-argument form is used only for De Gelderlander, De Stentor, BN DeStem and
				// Tubantia.
				mFeedList.put("De Volkskrant", new Feed("De Volkskrant", "http://www.volkskrant.nl/nieuws/rss.xml", "Algemeen", true, false));			
				mFeedList.put("NRC Nieuws", new Feed("NRC Nieuws", "http://www.nrc.nl/rss/", "Algemeen", true));			
				mFeedList.put("Trouw", new Feed("Trouw", "http://www.trouw.nl/rss.xml", "Algemeen", true));			
				mFeedList.put("Parool", new Feed("Parool", "http://www.parool.nl/rss.xml", "Algemeen", true));
				mFeedList.put("RTL Nieuws", new Feed("RTL Nieuws", "http://www.rtlnieuws.nl/service/rss/nederland/index.xml", "Algemeen", true));
				mFeedList.put("Metro Nieuws", new Feed("Metro Nieuws", "http://www.metronieuws.nl/rss.xml?c=1370307649-0", "Algemeen", true));
				mFeedList.put("Actueel Niews", new Feed("Actueel Niews", "http://www.actueelnieuwsnederland.nl/rss/", "Algemeen", true));
				mFeedList.put("De Gelderlander", new Feed("De Gelderlander", "http://www.gelderlander.nl/cmlink/1.774719", "Algemeen", true, false));
				mFeedList.put("De Stentor", new Feed("De Stentor", "http://destentor.nl/cmlink/1.3285961", "Algemeen", true, false));
				mFeedList.put("BN DeStem", new Feed("BN DeStem", "http://www.bd.nl/cmlink/1.771539", "Algemeen", true, false));
				mFeedList.put("Tubantia", new Feed("Tubantia", "http://www.tubantia.nl/cmlink/1.3279901", "Algemeen", true, false));
				// De Speld is the only entry with the Fun category label.
				mFeedList.put("De Speld", new Feed("De Speld", "http://www.speld.nl/feed/", "Fun", true));
				
				
				mFeedList.put("Nu.nl Economie", new Feed("Nu.nl Economie", "http://www.nu.nl/feeds/rss/economie.rss", "Economie", true));
				mFeedList.put("Nu.nl Beurs", new Feed("Nu.nl Beurs", "http://www.nu.nl/feeds/rss/beurs.rss", "Economie", false));
				mFeedList.put("NOS Economie", new Feed("NOS Economie", "http://feeds.nos.nl/nosnieuwseconomie", "Economie", true));
				mFeedList.put("Parool Economie", new Feed("Parool Economie", "http://www.parool.nl/economie/rss.xml", "Economie", false));
				mFeedList.put("De Ondernemer Economie", new Feed("De Ondernemer Economie", "http://feeds.depers.nl/rss/economie", "Economie", false));
				
				
				mFeedList.put("Voetbal International", new Feed("Voetbal International", "http://www.vi.nl/web/feed/nieuws", "Sport", true));
				mFeedList.put("NU.nl Sport", new Feed("NU.nl Sport", "http://www.nu.nl/feeds/rss/sport.rss", "Sport", true));
				mFeedList.put("NOS Sport", new Feed("NOS Sport", "http://feeds.feedburner.com/nossportalgemeen", "Sport", true));
				mFeedList.put("RTL Sport", new Feed("RTL Sport", "http://www.rtlnieuws.nl/service/rss/sport/algemeen/index.xml", "Sport", false));
				mFeedList.put("Parool Sport", new Feed("Parool Sport", "http://www.parool.nl/sport/rss.xml", "Sport", false));
				
				
				mFeedList.put("Tweakers", new Feed("Tweakers", "http://feeds.feedburner.com/tweakers/mixed", "Tech/Wetenschap", true));
				mFeedList.put("NU.nl Tech", new Feed("NU.nl Tech", "http://www.nu.nl/feeds/rss/tech.rss", "Tech/Wetenschap", false));
				mFeedList.put("NU.nl Wetenschap", new Feed("NU.nl Wetenschap", "http://www.nu.nl/feeds/rss/wetenschap.rss", "Tech/Wetenschap", false));
				
				// NU.nl Auto is the only feed labelled Auto.
				mFeedList.put("NU.nl Auto", new Feed("NU.nl Auto", "http://www.nu.nl/feeds/rss/auto.rss", "Auto", false));
				
				mFeedList.put("NU.nl Achterklap", new Feed("NU.nl Achterklap", "http://www.nu.nl/feeds/rss/achterklap.rss", "Lifestyle/Modieus", true));
				mFeedList.put("RTL Boulevard", new Feed("RTL Boulevard", "http://www.rtlnieuws.nl/service/rss/boulevard/entertainment/index.xml", "Lifestyle/Modieus", true));
				mFeedList.put("NU.nl Lifestyle", new Feed("NU.nl Lifestyle", "http://www.nu.nl/feeds/rss/lifestyle.rss", "Lifestyle/Modieus", true));
				
				mFeedList.put("NU.nl Opmerkelijk", new Feed("NU.nl Opmerkelijk", "http://www.nu.nl/feeds/rss/opmerkelijk.rss", "Opmerkelijk", false));
				mFeedList.put("NOS Opmerkelijk", new Feed("NOS Opmerkelijk", "http://feeds.nos.nl/nosnieuwsopmerkelijk", "Opmerkelijk", false));
				
				mFeedList.put("NU.nl Cultuur", new Feed("NU.nl Cultuur", "http://www.nu.nl/feeds/rss/cultuur.rss", "Cultuur", false));				
				mFeedList.put("NU.nl Gezondheid", new Feed("NU.nl Gezondheid", "http://www.nu.nl/feeds/rss/gezondheid.rss", "Gezondheid", false));				
		 }
		 return mFeedList;
	}
}

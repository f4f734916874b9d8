/*
 * Supplies the fixed settings for a Turkish-language variant of HRApplication, with the same shape
 * as the Russian variant: constant identifiers for analytics, ads and other services, a UTF-8
 * charset name, and true for both Facebook and invites. getFeedList fills the inherited mFeedList
 * field with 33 feeds the first time it finds the field null, then returns that one map from then
 * on. Entries are grouped by their third constructor argument, and the order of the puts is the
 * order in which the map iterates.
 */
package ro.lorrerio.hotnewsro.tr;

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

public class TRApplication extends HRApplication implements
		IMainFeed, IAdmob, ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable {

	@Override
	public String getAnalyticsCode() {
		// Differs from the Russian variant's value only in the last digit, which keeps each
		// variant's identifier distinct.
		return "UA-XXXXXXXX-2";
	}
	
	@Override
	public String getCritterCode() {
		// Returns the same string as the Russian variant.
		return "CRITTERCISM_APP_ID";
	}
	

	
	@Override
	public String getAdmobId() {
		// Distinct from the interstitial ID below and from both of the Russian variant's ad IDs.
		return "ca-app-pub-0000000000000000/0000000003";
	}

	@Override
	public String getAdmobInterstitialId() {
		return "ca-app-pub-0000000000000000/0000000004";
	}

	@Override
	public String getCharset() {
		// Returned as a name string, not a Charset object.
		return "UTF-8";
	}

	@Override
	public String getAmazonCode() {
		// Returns literal text, so callers always receive a non-null string.
		return "unknown";
	}

	@Override
	public boolean allowsFacebook() { return true; }

	/**
	 * Returns a LinkedHashMap under the declared HashMap type, so any caller that depends on
	 * iteration order relies on the runtime class.
	 */
	@Override
	public HashMap<String, Feed> getFeedList() {
		// The null check is the only guard, so the puts below run only on a call that finds the
		// field empty.
		if (mFeedList == null) {
			// A LinkedHashMap preserves put order, so the 20 "Haberler" entries come out first,
			// followed by the "Ekonomi", "Spor" and "Magazin" groups.
			mFeedList = new LinkedHashMap<String, Feed>();
			// Each key is identical to the feed's first argument, and all 33 keys differ, so the
			// map ends up with 33 entries.
			mFeedList.put("Zaman Politika", new Feed("Zaman Politika", "http://www.zaman.com.tr/politika.rss", "Haberler", true));
			mFeedList.put("Zaman Dünya", new Feed("Zaman Dünya", "http://www.zaman.com.tr/dishaberler.rss", "Haberler", true));
			mFeedList.put("Zaman AB", new Feed("Zaman AB", "http://www.zaman.com.tr/ab.rss", "Haberler", false));
			mFeedList.put("Zaman Avrupa", new Feed("Zaman Avrupa", "http://www.zaman.com.tr/avrupa.rss", "Haberler", false));
			mFeedList.put("Zaman Amerika", new Feed("Zaman Amerika", "http://www.zaman.com.tr/amerika.rss", "Haberler", false));
			mFeedList.put("Zaman Afrika", new Feed("Zaman Afrika", "http://www.zaman.com.tr/afrika.rss", "Haberler", false));
			mFeedList.put("Zaman Medya", new Feed("Zaman Medya", "http://www.zaman.com.tr/medya.rss", "Haberler", false));
			mFeedList.put("Posta", new Feed("Posta", "http://www.posta.com.tr/xml/rss/rss_1_0.xml", "Haberler", true));
			mFeedList.put("Posta Dünya", new Feed("Posta Dünya", "http://www.posta.com.tr/xml/rss/rss_5_0.xml", "Haberler", true));
			mFeedList.put("Habertürk", new Feed("Habertürk", "http://www.haberturk.com/rss", "Haberler", true));
			mFeedList.put("Türkiye Gazetesi", new Feed("Türkiye Gazetesi", "http://www.turkiyegazetesi.com.tr/rss/rss.xml", "Haberler", true));
			mFeedList.put("STAR", new Feed("STAR", "http://www.stargazete.com/rss/rss.asp", "Haberler", true));
			mFeedList.put("STAR Mansetler", new Feed("STAR Mansetler", "http://www.stargazete.com/rss/rss.asp?cid=500", "Haberler", false));
			mFeedList.put("STAR Politika", new Feed("STAR Politika", "http://www.stargazete.com/rss/rss.asp?cid=14", "Haberler", false));
			mFeedList.put("Yeni Mesaj", new Feed("Yeni Mesaj", "http://www.yenimesaj.com.tr/rss", "Haberler", true));
			mFeedList.put("Dunya", new Feed("Dunya", "http://www.dunya.com/rss/", "Haberler", true));
			mFeedList.put("Yurt Gazetesi", new Feed("Yurt Gazetesi", "http://www.yurtgazetesi.com.tr/rss.php", "Haberler", true));
			mFeedList.put("Taraf Gazetesi", new Feed("Taraf Gazetesi", "http://www.taraf.com.tr/feed/", "Haberler", true));
			// The five-argument constructor is used only here and on the next line; both pass
			// false as the extra argument.
			mFeedList.put("Vatan", new Feed("Vatan", "http://www.gazetevatan.com/rss/gundem.xml", "Haberler", true, false));
			mFeedList.put("Millyet", new Feed("Millyet", "http://www.milliyet.com.tr/D/rss/rss/Rss_2.xml", "Haberler", true, false));
			// The "Ekonomi" group starts here and runs for four entries.
			mFeedList.put("Zaman Ekonomi", new Feed("Zaman Ekonomi", "http://www.zaman.com.tr/ekonomi.rss", "Ekonomi", true));
			mFeedList.put("Posta Ekonomi", new Feed("Posta Ekonomi", "http://www.posta.com.tr/xml/rss/rss_8_0.xml", "Ekonomi", true));
			mFeedList.put("Sabah Ekonomi", new Feed("Sabah Ekonomi", "http://www.sabah.com.tr/rss/ekonomi.xml", "Ekonomi", true));
			mFeedList.put("STAR Ekonomi", new Feed("STAR Ekonomi", "http://www.stargazete.com/rss/rss.asp?cid=15", "Ekonomi", true));
			// The "Spor" group, five entries in a row.
			mFeedList.put("Fotomac", new Feed("Fotomac", "http://www.fotomac.com.tr/rss/Anasayfa.xml", "Spor", true));
			mFeedList.put("AMK Spor", new Feed("AMK Spor", "http://amkspor.com/feed/", "Spor", true));
			mFeedList.put("Posta Spor", new Feed("Posta Spor", "http://www.posta.com.tr/xml/rss/rss_7_0.xml", "Spor", true));
			mFeedList.put("Sabah Spor", new Feed("Sabah Spor", "http://www.sabah.com.tr/rss/spor.xml", "Spor", true));
			mFeedList.put("STAR Spor", new Feed("STAR Spor", "http://www.stargazete.com/rss/rss.asp?cid=16", "Spor", true));
			// The "Magazin" group, four entries, ends the map.
			mFeedList.put("Zaman Magazin", new Feed("Zaman Magazin", "http://www.zaman.com.tr/magazin.rss", "Magazin", true));
			mFeedList.put("Posta Magazin", new Feed("Posta Magazin", "http://www.posta.com.tr/xml/rss/rss_6_0.xml", "Magazin", true));
			mFeedList.put("Posta Sinema", new Feed("Posta Sinema", "http://www.posta.com.tr/xml/rss/rss_13_0.xml", "Magazin", false));
			mFeedList.put("STAR Magazin", new Feed("STAR Magazin", "http://www.stargazete.com/rss/rss.asp?cid=20", "Magazin", true));
		}
        // Hands back the shared instance itself, so any caller's changes persist across calls.
        return mFeedList;
	}

	/**
	 * A fixed true, the same as in the Russian variant.
	 */
	@Override
	public boolean isInviteable() { return true; }

}

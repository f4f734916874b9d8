/*
 * Supplies the fixed settings for a Russian-language variant of HRApplication by implementing
 * seven interfaces with constant answers: analytics, ad-unit and other service identifiers, a
 * charset name, and true for both Facebook and invites. getFeedList builds its feed map on first
 * use, stores it in the inherited mFeedList field, and returns that same map on every later call.
 */
package ro.lorrerio.hotnewsro.ru;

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

public class RUApplication extends HRApplication implements
		IMainFeed, IAdmob, ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable {

	@Override
	public String getAnalyticsCode() {
		// Each application variant returns its own constant here; the Turkish variant differs only
		// in the last digit.
		return "UA-XXXXXXXX-1";
	}
	
	@Override
	public String getCritterCode() {
		return "CRITTERCISM_APP_ID";
	}
	

	
	@Override
	public String getAdmobId() {
		// The banner ID and the interstitial ID below are separate constants.
		return "ca-app-pub-0000000000000000/0000000001";
	}

	@Override
	public String getAdmobInterstitialId() {
		return "ca-app-pub-0000000000000000/0000000002";
	}

	
	
	
	@Override
	public String getCharset() {
		// Given as a charset name string, so any caller has to resolve it to a Charset itself.
		return "UTF-8";
	}

	
	
	@Override
	public String getAmazonCode() {
		// Returns literal text rather than null, so callers always receive a non-null string.
		return "unknown";
	}
	
	@Override
	public boolean allowsFacebook() {
		return true;
	}


	/**
	 * Builds 23 feeds lazily; the declared return type is HashMap, but the object is a
	 * LinkedHashMap.
	 */
	@Override
	public HashMap<String, Feed> getFeedList() {
		// Only a call that finds the field null builds the map. Any later call skips the puts.
		if (mFeedList == null) {
			// A LinkedHashMap keeps put order, so iteration follows the listing below and entries
			// that share a third argument stay adjacent.
			mFeedList = new LinkedHashMap<String, Feed>();
			// Each key repeats the feed's first constructor argument, and no two keys repeat, so
			// no put overwrites an earlier one.
			mFeedList.put("РБК", new Feed("РБК", "http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/rbc.ru/news.rss", "Новости", true));
			mFeedList.put("РБК Политика", new Feed("РБК Политика", "http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/rbc.ru/politics.rss", "Новости", false));
			mFeedList.put("РБК Общество", new Feed("РБК Общество", "http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/rbc.ru/society.rss", "Новости", false));
			mFeedList.put("ИТАР-ТАСС", new Feed("ИТАР-ТАСС", "http://itar-tass.com/rss/v2.xml", "Новости", true));
			mFeedList.put("Аргументы и Факты", new Feed("Аргументы и Факты","http://www.aif.ru/rss/news.php","Новости", true));
			mFeedList.put("Комсомольская правда", new Feed("Комсомольская правда","http://kp.ru/rss/allsections.xml","Новости", true));
			mFeedList.put("Известия", new Feed("Известия","http://izvestia.ru/xml/rss/all.xml","Новости", true));
			mFeedList.put("Известия Политика", new Feed("Известия Политика","http://izvestia.ru/xml/rss/politics.xml","Новости", false));
			// Uses the five-argument Feed constructor; only this entry and the "Ведомости" one
			// pass the extra false.
			mFeedList.put("Московский Комсомолец", new Feed("Московский Комсомолец","http://www.mk.ru/rss/index.xml","Новости",true, false));
			mFeedList.put("Независимая газета", new Feed("Независимая газета","http://www.ng.ru/rss/","Новости", true));
			mFeedList.put("Российская газета", new Feed("Российская газета","http://www.rg.ru/xml/index.xml","Новости", true));
			mFeedList.put("Ведомости", new Feed("Ведомости","http://www.vedomosti.ru/newsline/out/rss.xml","Новости", true, false));
			// A new value of the third argument begins here; after it come the groups "Спорт",
			// "Технология", "Авто" and "Образ жизни", each kept contiguous.
			mFeedList.put("РБК Экономика", new Feed("РБК Экономика","http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/rbc.ru/economics.rss","Экономика", true));
			mFeedList.put("QUOTE.RU", new Feed("QUOTE.RU","http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/research.rbc.ru/mainnews.rss","Экономика", true));
			mFeedList.put("Известия Экономика", new Feed("Известия Экономика","http://izvestia.ru/xml/rss/economics.xml","Экономика", true));
			mFeedList.put("Советский спорт", new Feed("Советский спорт","http://www.sovsport.ru/news_rss","Спорт", true));
			mFeedList.put("РБК Спорт", new Feed("РБК Спорт","http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/sport.rbc.ru/newsline.rss","Спорт", false));
			mFeedList.put("Известия Спорт", new Feed("Известия Спорт","http://izvestia.ru/xml/rss/sports.xml","Спорт", false));
			mFeedList.put("РБК CNews", new Feed("РБК CNews","http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/cnews.ru/mainnews.rss", "Технология", true));
			mFeedList.put("Autonews.Ru", new Feed("Autonews.Ru","http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/autonews.ru/mainnews.rss", "Авто", false));
			mFeedList.put("Известия Авто", new Feed("Известия Авто","http://izvestia.ru/xml/rss/52.xml", "Авто", false));
			mFeedList.put("РБК Стиль", new Feed("РБК Стиль","http://static.feed.rbc.ru/rbc/internal/rss.rbc.ru/style.rbc.ru/mainnews.rss", "Образ жизни", false));
			mFeedList.put("РБК Звезды", new Feed("РБК Звезды","http://www.kp.ru/rss/msk-stars.xml", "Образ жизни", false));
		}
        // The same instance is returned each time, so any change a caller makes to the map is seen
        // by later callers.
        return mFeedList;
	}

	/**
	 * A fixed true for the IInviteable interface.
	 */
	@Override
	public boolean isInviteable() { return true; }

}

/*
 * Configures another build of the same news app, laid out like the AT variant. Fixed strings
 * answer the analytics, Crittercism, AdMob, Amazon and charset interfaces, and getFeedList lazily
 * fills the inherited mFeedList once. That map holds thirty feeds in insertion order, grouped as
 * Latest News, Sport, Business, Tech, Lifestyle and Magazine. Every call returns the same map
 * instance.
 */
package ro.lorrerio.hotnewsro.au;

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

public class AUApplication extends HRApplication implements IMainFeed,
		IAdmob, ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable {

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
		// UTF-8, where the AT build uses ISO-8859-1. The value is a standard Java charset name.
		return "UTF-8";
	}

	@Override
	public String getAmazonCode() {
		return "YOUR_AMAZON_APP_KEY";
	}

	@Override
	public boolean allowsFacebook() {
		return true;
	}

	@Override
	public HashMap<String, Feed> getFeedList() {
		// The map is built only while the field is still null, so the thirty put calls run once
		// per application object.
		if (mFeedList == null) {
			// LinkedHashMap iterates in put order, which keeps each category group contiguous for
			// callers. An equal key put twice would replace the Feed but keep the earlier slot.
			mFeedList = new LinkedHashMap<String, Feed>();
			mFeedList
					.put("Brisbane Times",
							new Feed(
									"Brisbane Times",
									"http://feeds.brisbanetimes.com.au/rssheadlines/national.xml",
									"Latest News", true));
			// The fourth constructor argument varies per feed: false here, while the national
			// Brisbane Times feed above passes true. In this list, false appears on the two World
			// feeds, SMH Politics, Green Left Weekly, and every Lifestyle and Magazine feed.
			mFeedList
					.put("Brisbane Times World",
							new Feed(
									"Brisbane Times World",
									"http://feeds.brisbanetimes.com.au/rssheadlines/world.xml",
									"Latest News", false));
			mFeedList
					.put("Sydney Morning Herald",
							new Feed(
									"Sydney Morning Herald",
									"http://feeds.smh.com.au/rssheadlines/top.xml",
									"Latest News", true));
			mFeedList
					.put("SMH World",
							new Feed(
									"SMH World",
									"http://www.smh.com.au/rssheadlines/world/article/rss.xml",
									"Latest News", false));
			mFeedList
					.put("SMH Politics",
							new Feed(
									"SMH Politics",
									"http://www.smh.com.au/rssheadlines/political-news/article/rss.xml",
									"Latest News", false));
			// The URL is already percent-encoded (%20 for a space, %7C for the vertical bar) and
			// is passed as-is. Encoding it again would turn each % into %25 and change the
			// address.
			mFeedList
					.put("The Mercury",
							new Feed(
									"The Mercury",
									"http://feeds.news.com.au/public/rss/2.0/The%20Mercury%20%7C%20Top%20Stories_3304.xml",
									"Latest News", true));
			mFeedList
			.put("Melbourne Age",
					new Feed(
							"Melbourne Age",
							"http://feeds.theage.com.au/rssheadlines/top.xml",
							"Latest News", true));
			mFeedList
					.put("Queensland Country Life",
							new Feed(
									"Queensland Country Life",
									"http://www.queenslandcountrylife.com.au/rss.xml",
									"Latest News", true));
			mFeedList
					.put("News.com.au",
							new Feed(
									"News.com.au",
									"http://feeds.news.com.au/public/rss/2.0/news_national_3354.xml",
									"Latest News", true));
			// Only this entry uses the five-argument Feed constructor, adding a trailing false
			// after the same four values the others pass.
			mFeedList
					.put("Herald Sun",
							new Feed(
									"Herald Sun",
									"http://feeds.news.com.au/heraldsun/rss/heraldsun_news_breakingnews_2800.xml",
									"Latest News", true, false));
			mFeedList
			.put("Green Left Weekly",
					new Feed(
							"Green Left Weekly",
							"https://www.greenleft.org.au/rss.xml",
							"Latest News", false));
			// Sport group: five feeds, each passing true as the fourth argument.
			mFeedList
					.put("Brisbane Times Sport",
							new Feed(
									"Brisbane Times Sport",
									"http://feeds.brisbanetimes.com.au/rssheadlines/sport.xml",
									"Sport", true));
			mFeedList
			.put("SMH Sport",
					new Feed(
							"SMH Sport",
							"http://feeds.smh.com.au/rssheadlines/sport.xml",
							"Sport", true));
			mFeedList
			.put("News.com.au Sport",
					new Feed(
							"News.com.au Sport",
							"http://feeds.news.com.au/public/rss/2.0/news_sport_3168.xml",
							"Sport", true));
			mFeedList
			.put("The Mercury Sport",
					new Feed(
							"The Mercury Sport",
							"http://feeds.news.com.au/public/rss/2.0/The%20Mercury%20%7C%20Sport_3305.xml",
							"Sport", true));
			mFeedList
			.put("Melbourne Age Sport",
					new Feed(
							"Melbourne Age Sport",
							"http://feeds.theage.com.au/rssheadlines/sport.xml",
							"Sport", true));
			// Business group: five feeds, each passing true.
			mFeedList
					.put("Brisbane Times Business",
							new Feed(
									"Brisbane Times Business",
									"http://www.brisbanetimes.com.au/rssheadlines/business.xml",
									"Business", true));
			mFeedList
					.put("SMH Business",
							new Feed(
									"SMH Business",
									"http://www.smh.com.au/rssheadlines/business/article/rss.xml",
									"Business", true));
			mFeedList
					.put("NT Business",
							new Feed(
									"NT Business",
									"http://feeds.news.com.au/public/rss/2.0/NT_Business_3361.xml",
									"Business", true));
			mFeedList
			.put("News.com.au Business",
					new Feed(
							"News.com.au Business",
							"http://feeds.news.com.au/public/rss/2.0/business_top_stories_346.xml",
							"Business", true));
			mFeedList
			.put("Melbourne Age Business",
					new Feed(
							"Melbourne Age Business",
							"http://www.theage.com.au/rssheadlines/business.xml",
							"Business", true));
			// Tech group: three feeds, each passing true.
			mFeedList
					.put("Brisbane Times Technology",
							new Feed(
									"Brisbane Times Technology",
									"http://feeds.brisbanetimes.com.au/rssheadlines/technology.xml",
									"Tech", true));
			mFeedList
					.put("SMH Technology",
							new Feed(
									"SMH Technology",
									"http://www.smh.com.au/rssheadlines/technology-news/article/rss.xml",
									"Tech", true));
			mFeedList
			.put("Melbourne Age Technology",
					new Feed(
							"Melbourne Age Technology",
							"http://feeds.theage.com.au/rssheadlines/technology.xml",
							"Tech", true));
			// Lifestyle and the Magazine group after it pass false for every feed, unlike the
			// Sport, Business and Tech groups.
			mFeedList
					.put("News.com.au Lifestyle",
							new Feed(
									"News.com.au Lifestyle",
									"http://feeds.news.com.au/public/rss/2.0/news_lifestyle_3171.xml",
									"Lifestyle", false));
			mFeedList
					.put("The Mercury Lifestyle",
							new Feed(
									"The Mercury Lifestyle",
									"http://feeds.news.com.au/public/rss/2.0/The%20Mercury%20%7C%20Lifestyle_3308.xml",
									"Lifestyle", false));
			// Magazine group: four entertainment feeds. The label differs from the feed titles, so
			// grouping depends on this third argument, not on the name.
			mFeedList
					.put("Brisbane Times Entertainment",
							new Feed(
									"Brisbane Times Entertainment",
									"http://feeds.brisbanetimes.com.au/rssheadlines/entertainment.xml",
									"Magazine", false));
			mFeedList
			.put("SMH Entertainment",
					new Feed(
							"SMH Entertainment",
							"http://feeds.smh.com.au/rssheadlines/entertainment.xml",
							"Magazine", false));
			mFeedList
			.put("The Mercury Entertainment",
					new Feed(
							"The Mercury Entertainment",
							"http://feeds.news.com.au/public/rss/2.0/The%20Mercury%20%7C%20Entertainment_3306.xml",
							"Magazine", false));
			mFeedList
					.put("Melbourne Age Entertainment",
							new Feed(
									"Melbourne Age Entertainment",
									"http://feeds.theage.com.au/rssheadlines/entertainment.xml",
									"Magazine", false));
		}
		// Returns the cached map itself rather than a copy, so edits by a caller persist for all
		// later calls.
		return mFeedList;
	}

	@Override
	public boolean isInviteable() {
		return true;
	}

}

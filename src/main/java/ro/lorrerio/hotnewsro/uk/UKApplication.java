/*
 * Supplies the UK edition's settings to the shared HRApplication base, one fixed answer per
 * interface it implements: tracking and ad identifiers, a text charset, Facebook and invite
 * switches, and the list of news feeds. Each getter except getFeedList returns a constant.
 * getFeedList builds a 43-entry map of Feed objects on its first call, keeps it in mFeedList, and
 * returns that same map afterwards, so callers share and see any changes made to it.
 */
package ro.lorrerio.hotnewsro.uk;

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
 * The class holds no fields of its own; its only state is mFeedList, which is filled by
 * getFeedList.
 */
public class UKApplication extends HRApplication
    implements IMainFeed, IAdmob, ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable{

    /**
     * Returns the same string literal on every call, as the analytics identifier for IAnalytics.
     */
    @Override
    public String getAnalyticsCode() {
        return "YOUR_ANALYTICS_CODE";
    }

    /**
     * Gives ICrittercism a constant application id, read fresh from the literal each time.
     */
    @Override
    public String getCritterCode() {
        return "YOUR_CRITTERCISM_APP_ID";
    }

    /**
     * The banner id and the interstitial id below are separate constants, so changing one leaves
     * the other as it is.
     */
    @Override
    public String getAdmobId() {
        return "YOUR_ADMOB_BANNER_ID";
    }

    @Override
    public String getAdmobInterstitialId() {
        return "YOUR_ADMOB_INTERSTITIAL_ID";
    }

    /**
     * Reports UTF-8 through ICharset; the name must be one the Java charset lookup accepts, or any
     * code that resolves it will throw.
     */
    @Override
    public String getCharset() {
        return "UTF-8";
    }

    /**
     * Returns the constant key that this class exposes through IAmazon.
     */
    @Override
    public String getAmazonCode() {
        return "YOUR_AMAZON_APP_KEY";
    }

    /**
     * Always true here, with no check of device or account state.
     */
    @Override
    public boolean allowsFacebook() { return true; }

    /**
     * Builds the map only when mFeedList is null, so only the first call pays for creating the 43
     * Feed objects, and later calls return the stored map unchanged.
     */
    @Override
    public HashMap<String, Feed> getFeedList() {
        if (mFeedList == null) {
            // A LinkedHashMap is stored under the HashMap return type so iteration follows
            // insertion order; the first key visited is "The Telegraph" and the last is "Daily
            // Express Comment".
            mFeedList = new LinkedHashMap<String, Feed>();

            // Each key repeats the Feed's first argument, and keys must stay unique: a repeated
            // put replaces the earlier Feed but keeps the first entry's position. The third
            // argument is the category, and the fourth flag is true for some feeds and false for
            // others.
            mFeedList.put("The Telegraph", new Feed("The Telegraph", "http://www.telegraph.co.uk/news/uknews/rss","News",true));
            mFeedList.put("BBC News",  new Feed("BBC News", "http://feeds.bbci.co.uk/news/rss.xml","News",true));
            mFeedList.put("Sky News",  new Feed("Sky News", "http://news.sky.com/feeds/rss/home.xml", "News",true));
            mFeedList.put("The Telegraph World", new Feed("The Telegraph World", "http://www.telegraph.co.uk/news/worldnews/rss","News",false));
            mFeedList.put("The Telegraph Politics", new Feed("The Telegraph Politics", "http://www.telegraph.co.uk/news/politics/rss", "News", false));
            mFeedList.put("The Guardian", new Feed("The Guardian", "http://feeds.theguardian.com/theguardian/uk-news/rss", "News", true));
            mFeedList.put("The Independent", new Feed("The Independent", "http://www.independent.co.uk/rss", "News", true));
            mFeedList.put("The Times", new Feed("The Times", "http://www.thetimes.co.uk/tto/news/rss", "News",true));
            mFeedList.put("New Statesman", new Feed("New Statesman", "http://www.newstatesman.com/feeds/site_feed.rss", "News", true));
            mFeedList.put("Daily Mail", new Feed("Daily Mail", "http://www.dailymail.co.uk/home/index.rss", "News", true));
            mFeedList.put("Daily Express", new Feed("Daily Express", "http://feeds.feedburner.com/daily-express-news-showbiz", "News", true));
            mFeedList.put("Daily Star", new Feed("Daily Star", "http://feeds.feedburner.com/daily-star-Latest-News", "News", true));


            // The six "Money" feeds follow the twelve "News" feeds, keeping each category together
            // in iteration order.
            mFeedList.put("The Telegraph Finance", new Feed("The Telegraph Finance","http://www.telegraph.co.uk/finance/rss", "Money", true));
            mFeedList.put("BBC Business", new Feed("BBC Business","http://feeds.bbci.co.uk/news/business/rss.xml", "Money", true));
            mFeedList.put("The Guardian Money", new Feed("The Guardian Money","http://www.theguardian.com/uk/money/rss", "Money",true));
            mFeedList.put("The Guardian Business", new Feed("The Guardian Business","http://feeds.theguardian.com/theguardian/uk/business/rss", "Money",false));
            mFeedList.put("Daily Mail Money", new Feed("Daily Mail Money", "http://www.dailymail.co.uk/money/index.rss", "Money", true));
            mFeedList.put("Daily Express Finance", new Feed("Daily Express Finance", "http://feeds.feedburner.com/daily-express-finance-news", "Money", true));


            // Six "Sport" feeds; the BBC address carries a query string, which stays part of the
            // stored URL.
            mFeedList.put("The Telegraph Sport", new Feed("The Telegraph Sport","http://www.telegraph.co.uk/sport/rss", "Sport", true));
            mFeedList.put("BBC Sport", new Feed("BBC Sport","http://feeds.bbci.co.uk/sport/0/rss.xml?edition=uk", "Sport", true));
            mFeedList.put("The Guardian Sport", new Feed("The Guardian Sport","http://feeds.theguardian.com/theguardian/uk/sport/rss", "Sport", true));
            mFeedList.put("Daily Mail Sport", new Feed("Daily Mail Sport", "http://www.dailymail.co.uk/sport/index.rss", "Sport", true));
            mFeedList.put("Daily Express Sport", new Feed("Daily Express Sport", "http://feeds.feedburner.com/daily-express-sport-news", "Sport", true));
            mFeedList.put("Daily Star Football", new Feed("Daily Star Football", "http://feeds.feedburner.com/daily-star-Football", "Sport", true));


            // All four "Technology" feeds pass false as the last argument.
            mFeedList.put("BBC Tech", new Feed("BBC Tech","http://feeds.bbci.co.uk/news/technology/rss.xml", "Technology",false));
            mFeedList.put("The Telegraph Tech", new Feed("The Telegraph Tech", "http://www.telegraph.co.uk/technology/news/rss", "Technology", false));
            mFeedList.put("Daily Mail Science", new Feed("Daily Mail Science","http://www.dailymail.co.uk/sciencetech/index.rss", "Technology",false));
            mFeedList.put("Daily Star Tech", new Feed("Daily Star Tech", "http://feeds.feedburner.com/daily-star-Tech", "Technology",false));


            // The three "Motoring" feeds also pass false throughout.
            mFeedList.put("The Telegraph Motoring", new Feed("The Telegraph Motoring","http://www.telegraph.co.uk/motoring/rss", "Motoring",false));
            mFeedList.put("Daily Express Cars", new Feed("Daily Express Cars", "http://feeds.feedburner.com/daily-express-cars-news", "Motoring",false));
            mFeedList.put("Daily Star Cars", new Feed("Daily Star Cars", "http://feeds.feedburner.com/daily-star-Cars", "Motoring",false));

            // Ten "Lifestyle" feeds, of which only three pass true.
            mFeedList.put("The Telegraph Travel", new Feed("The Telegraph Travel","http://www.telegraph.co.uk/travel/rss", "Lifestyle",false));
            mFeedList.put("BBC Entertainment", new Feed("BBC Entertainment","http://feeds.bbci.co.uk/news/entertainment_and_arts/rss.xml", "Lifestyle",false));
            mFeedList.put("The Guardian Lifestyle", new Feed("The Guardian Lifestyle","http://feeds.theguardian.com/theguardian/lifeandstyle/rss", "Lifestyle",true));
            mFeedList.put("Daily Mail Showbiz", new Feed("Daily Mail Showbiz", "http://www.dailymail.co.uk/tvshowbiz/index.rss", "Lifestyle",false));
            mFeedList.put("Daily Mail Travel", new Feed("Daily Mail Travel", "http://www.dailymail.co.uk/travel/index.rss", "Lifestyle",false));
            mFeedList.put("Daily Express Lifestyle", new Feed("Daily Express Lifestyle", "http://feeds.feedburner.com/daily-express-life-and-style-news", "Lifestyle",true));
            mFeedList.put("Daily Express Entertainment", new Feed("Daily Express Entertainment", "http://feeds.feedburner.com/daily-express-entertainment-news", "Lifestyle",false));
            mFeedList.put("Daily Star The Goss", new Feed("Daily Star The Goss", "http://feeds.feedburner.com/daily-star-The-Goss", "Lifestyle",true));
            mFeedList.put("Daily Star Showbiz", new Feed("Daily Star Showbiz", "http://feeds.feedburner.com/daily-star-Showbiz", "Lifestyle",false));
            mFeedList.put("Daily Star Travel", new Feed("Daily Star Travel", "http://feeds.feedburner.com/daily-star-Travel", "Lifestyle",false));

            // The two "Comments/Analysis" feeds close the map and are the last entries in
            // iteration order.
            mFeedList.put("The Telegraph Comment", new Feed("The Telegraph Comment", "http://www.telegraph.co.uk/comment/rss", "Comments/Analysis",false));
            mFeedList.put("Daily Express Comment", new Feed("Daily Express Comment", "http://feeds.feedburner.com/daily-express-comment", "Comments/Analysis",false));

        }
        // Returns the stored instance rather than a copy, so a caller that edits it changes what
        // every later caller gets.
        return mFeedList;
    }

    /**
     * Fixed at true for IInviteable, with no per-user check.
     */
    @Override
    public boolean isInviteable() {
        return true;
    }
}

/*
 * An application subclass that answers several configuration interfaces with fixed values: a
 * charset name, identifiers for ads, crash reporting, analytics and the Amazon service, flags for
 * Facebook and invites, and a catalogue of news feeds. Every method except getFeedList returns a
 * constant. getFeedList builds its map on the first call, stores it in the inherited mFeedList
 * field and returns that same instance on each later call. The catalogue is ordered by insertion
 * and grouped by category strings, so its order is the order of the put calls.
 */
package ro.lorrerio.hotnewsro.ro;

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
 * Each interface adds one or two getters, and every one is implemented here without calling the
 * superclass. Changing a value means editing the literal in the matching method.
 */
public class RoApplication extends HRApplication implements IMainFeed, IAdmob, ICrittercism, ICharset, IAnalytics, IAmazon, IInviteable
{
    /**
     * The same literal is returned on every call. UTF-8 is a standard charset name, so it can hold
     * the Romanian diacritics that appear in feed names such as "Adevărul" and "Stiri creștine".
     */
    @Override
    public String getCharset()
    {
        return "UTF-8";
    }

    /**
     * The banner id and the interstitial id are separate methods, so a caller that shows both ad
     * formats reads two independent constants.
     */
    @Override
    public String getAdmobId()
    {
        return "YOUR_ADMOB_BANNER_ID";
    }

    /**
     * Returned unchanged on every call, with no lookup or configuration read.
     */
    @Override
    public String getAdmobInterstitialId()
    {
        return "YOUR_ADMOB_INTERSTITIAL_ID";
    }

    /**
     * A fixed string with no runtime source, so the value is the same in every build of this
     * class.
     */
    @Override
    public String getCritterCode()
    {
        return "YOUR_CRITTERCISM_APP_ID";
    }

    /**
     * Like the other id getters, it returns a constant and never returns null.
     */
    @Override
    public String getAnalyticsCode()
    {
        return "YOUR_ANALYTICS_TRACKING_ID";
    }


    /**
     * A constant key that is set here in code rather than loaded from resources.
     */
    @Override
    public String getAmazonCode()
    {
        return "YOUR_AMAZON_APP_KEY";
    }

    /**
     * Hardcoded to true, so the Facebook option cannot be turned off for this application without
     * editing this method.
     */
    @Override
    public boolean allowsFacebook()
    {
        return true;
    }

    /**
     * The declared return type is HashMap, but the object is a LinkedHashMap, which is a HashMap
     * subclass, so iteration follows the order of the put calls below. Callers receive the cached
     * map itself, not a copy, so any change a caller makes to it stays in place for every later
     * call.
     */
    @Override
    public HashMap<String, Feed> getFeedList()
    {
        // mFeedList is inherited and starts out null here, so only the first call fills it. Each
        // later call skips this block and returns the stored map.
        if(mFeedList == null)
        {
            //noinspection Convert2Diamond
            mFeedList = new LinkedHashMap<String, Feed>();

            // Feeds are kept in insertion order, grouped by category

            // ACTUALITATE
            mFeedList.put("Hotnews", new Feed("Hotnews", "http://www.hotnews.ro/iphone-homepage.xml", "Hotnews", "Actualitate", 1, true));
            // The map key is the first argument and usually equals the Feed's first argument,
            // while the third argument can differ, as in "ProTV" versus "Stirile ProTV" or
            // "Adevarul" versus "Adevărul". A lookup has to use the exact key string, without
            // diacritics where the key has none.
            mFeedList.put("ProTV", new Feed("ProTV", "http://stirileprotv.ro/bin/service/mobile/feed_headlines.php?count=30&details=0", "Stirile ProTV", "Actualitate", 7, true));
            mFeedList.put("Adevarul", new Feed("Adevarul", "http://adevarul.ro/rss/", "Adevărul", "Actualitate", 8, true));
            mFeedList.put("EVZ", new Feed("EVZ", "http://www.evz.ro/rss", "Evenimentul Zilei", "Actualitate", 12, true));
            mFeedList.put("Realitatea", new Feed("Realitatea", "http://rss.realitatea.net/stiri.xml", "Realitatea", "Actualitate", 11, true));
            mFeedList.put("Republica", new Feed("Republica", "http://republica.ro/rss", "Republica", "Actualitate", 12, true));
            mFeedList.put("Biziday", new Feed("Biziday", "http://www.biziday.ro/feed/", "Biziday", "Actualitate", 12, true));
            mFeedList.put("news.ro", new Feed("news.ro", "http://www.news.ro/rss", "news.ro", "Actualitate", 12, true));
            mFeedList.put("Ziare.com", new Feed("Ziare.com", "http://www.ziare.com/rss/24h.xml", "Ziare.com", "Actualitate", 12, true));
            mFeedList.put("Romania Libera", new Feed("Romania Libera", "http://www.romanialibera.ro/rss/actualitate-162.xml", "Romania Libera", "Actualitate", 14, true));
            mFeedList.put("Digi 24", new Feed("Digi 24", "http://www.digi24.ro/rss", "Digi 24", "Actualitate", 12, true));
            // Vice, and later Click!, pass one more boolean than the other entries, so they go
            // through a seven-argument Feed constructor. The extra argument is interpreted inside
            // Feed.
            mFeedList.put("Vice", new Feed("Vice", "http://www.vice.com/ro/rss", "Vice", "Actualitate", 12, false, false));
            mFeedList.put("Antena 3", new Feed("Antena 3", "http://www.antena3.ro/rss", "Antena 3", "Actualitate", 12, true));
            mFeedList.put("Jurnalul", new Feed("Jurnalul", "http://jurnalul.ro/rss/stiri.xml", "Jurnalul National", "Actualitate", 12, true));
            mFeedList.put("PSNews", new Feed("PSNews", "http://psnews.ro/feed/", "PSNews", "Actualitate", 12, true));
            mFeedList.put("DCNews", new Feed("DCNews", "http://www.dcnews.ro/rss/news.xml", "DCNews", "Actualitate", 12, true));
            mFeedList.put("ActiveNews", new Feed("ActiveNews", "http://activenews.ro/rss", "ActiveNews", "Actualitate", 12, true));
            mFeedList.put("Stiri pe surse", new Feed("Stiri pe surse", "http://www.stiripesurse.ro/rss/stiri.xml", "Stiri pe surse", "Actualitate", 12, true));
            // The last boolean varies from entry to entry in each category, for example false here
            // and true for the entries around it, so flags are set per feed and not per group.
            mFeedList.put("BN24", new Feed("BN24", "http://bn24.ro/feed/", "BN24", "Actualitate", 12, false));
            mFeedList.put("Romania Actualitati", new Feed("Romania Actualitati", "http://www.romania-actualitati.ro/rrapages/rss/0/2.rss", "Romania Actualitati", "Actualitate", 12, true));
            mFeedList.put("B1", new Feed("B1", "http://www.b1.ro/rss", "B1 TV", "Actualitate", 12, true));
            mFeedList.put("RFI", new Feed("RFI", "http://www.rfi.ro/taxonomy/term/62/all/feed.xml", "RFI", "Actualitate", 12, true));
            mFeedList.put("Deutsche Welle Romania", new Feed("Deutsche Welle Romania", "http://rss.dw.de/xml/rss-rom-rom", "Deutsche Welle Romania", "Actualitate", 12, true));
            mFeedList.put("Europa FM", new Feed("Europa FM", "http://www.europafm.ro/feed/", "Europa FM", "Actualitate", 12, true));
            // Mediafax uses a five-argument constructor with no separate display name and no
            // numeric argument. Whatever Feed does for those two values applies only to this
            // entry.
            mFeedList.put("Mediafax", new Feed("Mediafax", "http://feeds.feedburner.com/mediafax/Qddx", "Actualitate", true, false));
            mFeedList.put("9am", new Feed("9am", "http://img.9am.ro/rss/ultima-ora.xml", "9am", "Actualitate", 12, true));
            mFeedList.put("Curierul National", new Feed("Curierul National", "http://www.curierulnational.ro/feed.xml", "Curierul National", "Actualitate", 13, false));
            mFeedList.put("Stiri creștine", new Feed("Stiri creștine", "http://www.stiricrestine.ro/feed/", "Stiri creștine", "Actualitate", 12, false));

            // FUN
            mFeedList.put("TimesNewRoman", new Feed("TimesNewRoman", "http://www.timesnewroman.ro/?act=rss", "TimesNewRoman", "Fun", 10, true));
            mFeedList.put("Kamikaze", new Feed("Kamikaze", "http://www.kmkz.ro/feed/", "Kamikaze", "Fun", 12, true));
            mFeedList.put("Catavencu", new Feed("Catavencu", "http://www.academiacatavencu.info/rss/actualitate-3.xml", "Catavencu", "Fun", 12, true));
            mFeedList.put("Catavencu Politic", new Feed("Catavencu Politic", "http://www.academiacatavencu.info/rss/politic-4.xml", "Catavencu Politic", "Fun", 12, false));
            mFeedList.put("Catavencu Cultură", new Feed("Catavencu Cultură", "http://www.academiacatavencu.info/rss/cultura-7.xml", "Catavencu Cultură", "Fun", 12, false));
            mFeedList.put("Catavencu Social", new Feed("Catavencu Social", "http://www.academiacatavencu.info/rss/social-5.xml", "Catavencu Social", "Fun", 12, false));
            mFeedList.put("Catavencu Sport", new Feed("Catavencu Sport", "http://www.academiacatavencu.info/rss/sport-8.xml", "Catavencu Sport", "Fun", 12, false));

            // SPORT
            mFeedList.put("GSP", new Feed("GSP", "http://www.gsp.ro/rss.xml", "GSP", "Sport", 14, true));
            mFeedList.put("ProSport", new Feed("ProSport", "http://feeds.feedburner.com/prosport/zWZD?format=xml", "ProSport", "Sport", 12, true));
            mFeedList.put("Sport.ro", new Feed("Sport.ro", "http://www.sport.ro/rss", "Sport.ro", "Sport", 12, false));
            mFeedList.put("DolceSport", new Feed("DolceSport", "http://www.dolce-sport.ro/rss", "DolceSport", "Sport", 12, false));
            mFeedList.put("Fanatik", new Feed("Fanatik", "http://www.fanatik.ro/feed", "Fanatik", "Sport", 12, false));
            // This URL comes from the same host as the Hotnews entry and also passes 1 as its
            // numeric argument. Its query string is fixed, so every load requests the same
            // parameters.
            mFeedList.put("HN Sport", new Feed("HN Sport", "http://www.hotnews.ro/iphone-articles-for-categories.xml?p_6252647__includedCategories=20060&p_6252647__page=1", "HN Sport", "Sport", 1, false));

            // ECONOMIE
            mFeedList.put("Profit.ro", new Feed("Profit.ro", "http://www.profit.ro/rss", "Profit.ro", "Economie", 12, true));
            mFeedList.put("Capital", new Feed("Capital", "http://www.capital.ro/rss.html", "Capital", "Economie", 12, true));
            mFeedList.put("Business Magazin", new Feed("Business Magazin", "http://www.businessmagazin.ro/rss-feed.xml", "Business Magazin", "Economie", 12, true));
            mFeedList.put("Money.ro", new Feed("Money.ro", "http://www.money.ro/feed/", "Money.ro", "Economie", 12, true));
            mFeedList.put("InCont.ro", new Feed("InCont.ro", "http://www.incont.ro/rss", "InCont.ro", "Economie", 12, true));
            mFeedList.put("Income Magazine", new Feed("Income Magazine", "http://incomemagazine.ro/rss", "Income Magazine", "Economie", 12, true));

            // MONDEN/LIFE
            mFeedList.put("Cancan", new Feed("Cancan", "http://www.cancan.ro/rss/", "Cancan", "Monden/Life", 12, true));
            mFeedList.put("Libertatea", new Feed("Libertatea", "http://www.libertatea.ro/rss.html", "Libertatea", "Monden/Life", 12, true));
            mFeedList.put("OK Magazine", new Feed("OK Magazine", "http://www.okmagazine.ro/feed", "OK Magazine", "Monden/Life", 12, true));
            mFeedList.put("Tabu", new Feed("Tabu", "http://www.tabu.ro/feed/", "Tabu", "Monden/Life", 12, true));
            mFeedList.put("One", new Feed("One", "http://feeds.feedburner.com/Onero", "One", "Monden/Life", 12, true));
            mFeedList.put("CSID", new Feed("CSID", "http://www.csid.ro/rss", "CSID", "Monden/Life", 12, true));
            mFeedList.put("Psychologies", new Feed("Psychologies", "http://www.psychologies.ro/feed", "Psychologies", "Monden/Life", 12, true));
            mFeedList.put("Click!", new Feed("Click!", "http://www.click.ro/rss.xml", "Click!", "Monden/Life", 12, false, false));
            mFeedList.put("Kudika", new Feed("Kudika", "http://www.kudika.ro/feeds/index.xml", "Kudika", "Monden/Life", 12, true));
            mFeedList.put("Foodstory.ro", new Feed("Foodstory.ro", "http://www.foodstory.ro/rss", "Foodstory.ro", "Monden/Life", 12, false));
            mFeedList.put("Bucataras.ro", new Feed("Bucataras.ro", "http://www.bucataras.ro/rss/retete/", "Bucataras.ro", "Monden/Life", 12, false));
            mFeedList.put("Sub25", new Feed("Sub25", "http://www.sub25.ro/rss", "Sub 25", "Monden/Life", 12, false));

            // TEHNOLOGIE
            mFeedList.put("ProTV ILikeIT", new Feed("ProTV ILikeIT", "http://stirileprotv.ro/bin/service/mobile/feed.php?category_id=20305&from=0&count=30&details=0", "ProTV ILikeIT", "Tehnologie", 7, true));
            mFeedList.put("Go4IT", new Feed("Go4IT", "http://feeds.feedburner.com/Go4itro-Stiri?format=xml", "Go4IT", "Tehnologie", 12, true));
            mFeedList.put("Descopera", new Feed("Descopera", "http://feeds.feedburner.com/descopera/iIyY?format=xml", "Descopera", "Tehnologie", 12, false));
            mFeedList.put("ArenaIT", new Feed("ArenaIT", "http://rss.arenait.net/arenait/stiri?format=xml", "ArenaIT", "Tehnologie", 12, false));
            mFeedList.put("Yoda", new Feed("Yoda", "http://www.yoda.ro/rss", "Yoda", "Tehnologie", 12, false));
            mFeedList.put("Mobzine", new Feed("Mobzine", "http://feeds.feedburner.com/Mobzineromania?format=xml", "Mobzine", "Tehnologie", 12, false));
            mFeedList.put("Computerblog", new Feed("Computerblog", "http://www.computerblog.ro/feed", "Computerblog", "Tehnologie", 12, false));

            // AUTO
            mFeedList.put("Promotor", new Feed("Promotor", "http://feeds.feedburner.com/promotor/VyzG", "Promotor", "Auto", 12, true));
            mFeedList.put("0-100", new Feed("0-100", "http://0-100.hotnews.ro/feed/", "0-100", "Auto", 12, true));
            mFeedList.put("AutoMarket", new Feed("AutoMarket", "http://www.automarket.ro/rss/", "AutoMarket", "Auto", 12, false));
            mFeedList.put("Autostiri.ro", new Feed("Autostiri.ro", "http://autostiri.ro/feed/", "Autostiri.ro", "Auto", 12, false));

            // BLOGURI
            mFeedList.put("TOTB", new Feed("TOTB", "http://www.totb.ro/feed", "TOTB", "Bloguri", 3, false));
            mFeedList.put("SmartWoman", new Feed("SmartWoman", "http://smartwoman.hotnews.ro/feed/rss", "SmartWoman", "Bloguri", 6, false));
            mFeedList.put("Bookblog", new Feed("Bookblog", "http://feeds.feedburner.com/bookblogro?format=xml", "Bookblog", "Bloguri", 12, false));

            // OPINII
            mFeedList.put("Republica", new Feed("Republica", "http://republica.ro/rss", "Republica", "Opinii", 12, true));
            mFeedList.put("Contributors", new Feed("Contributors", "http://www.contributors.ro/feed/", "Contributors", "Opinii", 2, false));
            mFeedList.put("Revista 22", new Feed("Revista 22", "http://www.revista22.ro/rss.xml", "Revista 22", "Opinii", 12, false));
            mFeedList.put("Dilema Veche", new Feed("Dilema Veche", "http://dilemaveche.ro/rss", "Dilema Veche", "Opinii", 12, false));
        }

        // On the first call this returns the freshly built 76-entry map. On later calls it returns
        // that same object, including any changes made to it since.
        return mFeedList;
    }

    /**
     * A constant true, so the invite feature is always reported as available for this application.
     */
    @Override
    public boolean isInviteable()
    {
        return true;
    }
}

package ro.lorrerio.hotnewsro.behaviors.base;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.datamodel.VideoInfo;
import ro.lorrerio.hotnewsro.hygiene.IPreferences;

/**
 * Code shared by the behaviors, and the per feed type settings the parsers look up.
 */
public abstract class ABehavior implements IBehavior {

    // Simple class name in the behaviors package, per feed type
    public static final SparseArray<String> BEHAVIOR_CLASS = new SparseArray<String>();
    // User agents per feed type; a missing entry (null) leaves retrieveContent's default
    public static final SparseArray<String> USERAGENT_FEED = new SparseArray<String>();
    public static final SparseArray<String> USERAGENT_ARTICLE = new SparseArray<String>();
    public static final SparseArray<String> USERAGENT_COMMENTS = new SparseArray<String>();
    // Whether article and comment downloads follow redirects, per feed type
    public static final SparseArray<Boolean> REDIRECT_ARTICLE = new SparseArray<Boolean>();
    public static final SparseArray<Boolean> REDIRECT_COMMENTS = new SparseArray<Boolean>();
    // Feed types whose main photo is shown above the article even when not marked insertable
    public static final SparseBooleanArray PHOTO_FORCE_INSERT = new SparseBooleanArray();

    static {
        BEHAVIOR_CLASS.append(1, "Hotnews");
        BEHAVIOR_CLASS.append(2, "Contributors");
        BEHAVIOR_CLASS.append(3, "Totb");
        BEHAVIOR_CLASS.append(4, "Mediafax");
        BEHAVIOR_CLASS.append(5, "Tz");
        BEHAVIOR_CLASS.append(6, "Smartwoman");
        BEHAVIOR_CLASS.append(7, "Protv");
        BEHAVIOR_CLASS.append(8, "Adevarul");
        BEHAVIOR_CLASS.append(10, "Tnr");
        BEHAVIOR_CLASS.append(11, "Real");
        BEHAVIOR_CLASS.append(12, "Scraper");
        BEHAVIOR_CLASS.append(13, "Curierul");
        BEHAVIOR_CLASS.append(14, "Rl");

        // The app's own feed service knows the app by its user agent
        USERAGENT_FEED.append(1, IPreferences.MY_APP_UA);
        USERAGENT_ARTICLE.append(1, IPreferences.MY_APP_UA);
        USERAGENT_COMMENTS.append(1, IPreferences.MY_APP_UA);

        for (int i = 0; i < BEHAVIOR_CLASS.size(); i++) {
            REDIRECT_ARTICLE.append(BEHAVIOR_CLASS.keyAt(i), Boolean.TRUE);
            REDIRECT_COMMENTS.append(BEHAVIOR_CLASS.keyAt(i), Boolean.TRUE);
        }

        PHOTO_FORCE_INSERT.append(8, true);
        PHOTO_FORCE_INSERT.append(14, true);
    }

    protected MCrypt mcrypt = new MCrypt();

    /**
     * The thumbnail service URL of url at size ("97x60" or "300px"), signed for the service to
     * check.
     */
    public static String getSignedThumb(String size, String url) {
        try {
            return IPreferences.THUMB_PREFIX.concat(size).concat("/").concat(MCrypt.sign(size.concat(url)))
                    .concat("?url=").concat(URLEncoder.encode(url, "UTF-8"));
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * The scraper service answers the page's HTML body. Without a usable answer the feed's brief
     * content stands in, marked cannot_load so a later open scrapes again.
     */
    protected void parseReadab(Article article, String content) {
        article.setRawContent(content);
        if (article.getRawContent() == null) {
            String brief = article.getBriefContent() != null ? article.getBriefContent() : "";
            article.setRawContent("<html><body><p>".concat(brief).concat("</p><p>")
                    .concat(HRApplication.sGetResources().getString(R.string.cannot_load)).concat("</p></body></html>"));
        }
    }

    /**
     * Video URLs found in page HTML, with the poster of each video as its thumbnail; null for
     * null content or no video.
     */
    public VideoInfo parseVideoGallery(String content) {
        if (content == null) {
            return null;
        }
        VideoInfo vi = new VideoInfo();
        Document doc = Jsoup.parse(content);
        for (Element e : doc.select("video[src], video source[src], a[href$=.mp4]")) {
            String src = e.hasAttr("src") ? e.attr("src") : e.attr("href");
            if (!vi.getVideoUrls().contains(src)) {
                Element video = e.tagName().equals("source") ? e.parent() : e;
                vi.getVideoUrls().add(src);
                vi.getThumbUrls().add(video.attr("poster"));
            }
        }
        return vi.getVideoUrls().size() > 0 ? vi : null;
    }

    /**
     * The text between the first from and the next to after it, "" when either is missing.
     */
    protected String extractBetween(String content, String from, String to) {
        int start = content != null ? content.indexOf(from) : -1;
        if (start < 0) {
            return "";
        }
        start += from.length();
        int end = content.indexOf(to, start);
        return end < 0 ? "" : content.substring(start, end);
    }

    /**
     * Plain RSS 2.0: one article per item of the first channel, with link, title, description,
     * pubDate and an enclosure as main photo.
     */
    protected void commonBasicRss(ArrayList<Article> arrArticles, String ctnt, int feedType) {
        Document doc = Jsoup.parse(ctnt, "", Parser.xmlParser());
        arrArticles.clear();
        Elements artSelect = doc.getElementsByTag("channel");
        if (artSelect.size() > 0) {
            Iterator<Element> i = artSelect.get(0).select("item").iterator();
            while (i.hasNext()) {
                Element e = i.next();
                Elements links = e.getElementsByTag("link");
                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);
                String link = links.size() > 0 ? links.get(0).text().trim() : null;
                // the link is the article URL unless processFullUrl sets another
                currentArticle.setUrl(link);
                if (link == null || !processFullUrl(currentArticle, link)) {
                    continue;
                }
                Elements titles = e.getElementsByTag("title");
                currentArticle.setTitle(titles.size() > 0 ? titles.get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim() : "...");
                Elements descriptions = e.getElementsByTag("description");
                currentArticle.setBriefContent(descriptions.size() > 0 ? descriptions.get(0).text() : "");
                if (e.getElementsByTag("pubDate").size() > 0) {
                    currentArticle.setDate(e.getElementsByTag("pubDate").get(0).text());
                }
                if (e.getElementsByTag("enclosure").size() > 0) {
                    String photoUrl = e.getElementsByTag("enclosure").get(0).attr("url");
                    if (photoUrl.length() > 16) {
                        MainPhoto mp = new MainPhoto();
                        mp.setMainPhotoUrl(photoUrl);
                        currentArticle.setMainPhoto(mp);
                    }
                }
                if (isValidArticle(currentArticle)) {
                    arrArticles.add(currentArticle);
                }
            }
        }
    }

    /**
     * The Mediafax feed is plain RSS.
     */
    protected void parseCommonMediafax(ArrayList<Article> arrArticles, String ctnt, int feedType, ContentResolver cr,
                                       boolean showImages, Context context) throws IOException, SQLiteDiskIOException {
        commonBasicRss(arrArticles, ctnt, feedType);
    }

    /**
     * Keeps the article body of a Mediafax page, without scripts and styles.
     */
    protected void parseCommonMediafaxArticle(Article article, String content) {
        Document doc = Jsoup.parse(content != null ? content : "");
        Element body = doc.select("[itemprop=articleBody], article").first();
        if (body == null) {
            body = doc.body();
        }
        body.select("script, style").remove();
        article.setRawContent("<html><body>".concat(body.html()).concat("</body></html>"));
    }
}

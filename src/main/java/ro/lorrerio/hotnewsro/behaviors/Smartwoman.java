/*
 * Reads an RSS feed into Article objects, one per <item> of the first <channel>, with no Atom
 * fallback and no images or video. Items missing link, description or pubDate are skipped. The
 * link text becomes the URL, full URL and comments URL through processFullUrl. Title, description
 * and the raw pubDate text are copied as they are. Article bodies come from parseReadab, and no
 * galleries or comments are produced.
 */
package ro.lorrerio.hotnewsro.behaviors;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;

public class Smartwoman extends ABehavior {

    /**
     * Empties arrArticles first, so a feed without <channel> yields an empty list.
     */
    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt, int feedType, ContentResolver cr, boolean showImages, Context context) throws IOException {
        Document doc;
        doc = Jsoup.parse(ctnt, "http://www.smartwoman.ro/", Parser.xmlParser());
        arrArticles.clear();
        String s;
        Elements titles;

        Elements artSelect = doc.getElementsByTag("channel");
        if (artSelect != null && artSelect.size() > 0) {
            Elements arts = artSelect.get(0).select("item");

            Iterator<Element> i = arts.iterator();
            while (i.hasNext()) {
                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);

                Element e = i.next();
                // Every item must have <link>, <description> and <pubDate>. An item missing one is
                // skipped, and the rest of the feed is still read.
                if (e.getElementsByTag("link").isEmpty() || e.getElementsByTag("description").isEmpty()
                        || e.getElementsByTag("pubDate").isEmpty()) {
                    continue;
                }
                processFullUrl(currentArticle, e.getElementsByTag("link").get(0).text());

                titles = e.getElementsByTag("title");
                if (titles.size() > 0) {
                    // CDATA markers left in the title text are stripped; an item without a title
                    // gets "...".
                    s = titles.get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim();
                } else {
                    s = "...";
                }
                String content = e.getElementsByTag("description").get(0).text();

                currentArticle.setTitle(s);
                currentArticle.setBriefContent(content);
                // The pubDate text is stored exactly as written, without any date parsing.
                currentArticle.setDate(e.getElementsByTag("pubDate").get(0).text());
                currentArticle.setCommentsUrl(currentArticle.getUrl());

                // Both checked fields were set from strings just above, so items that got past the
                // tag check are kept.
                if (currentArticle != null && isValidArticle(currentArticle)) {
                    arrArticles.add(currentArticle);
                }
            }
        }
    }

    @Override
    public void parseArticle(Article a, String content, boolean skipPhotoVideo) {
        parseReadab(a, content);
    }

    @Override
    public PhotoInfo parsePhotoGallery(String photoContent) {
        return null;
    }

    @Override
    public String getScraperUrl(String url) {
        String s = null;
        try {
            // The one-argument URLEncoder.encode uses the platform default charset. Any exception
            // is swallowed, and the method then returns null.
            s = "http://scraper.example/art/stiri?id=".concat(URLEncoder.encode(mcrypt.encrypt(url)));
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public void parseComments(ArrayList<Comment> comments, String content) {
        // No comments are parsed for this source: a non-null list is only cleared.
        if (comments != null) {
            comments.clear();
        } else {
            comments = new ArrayList<Comment>();
        }
    }

    @Override
    public boolean isValidArticle(Article a) {
        return a.getTitle() != null && a.getFullUrl() != null;
    }

    /**
     * Always returns true, even for a null URL; all three URL fields get the same value.
     */
    @Override
    public boolean processFullUrl(Article a, String u) {
        a.setUrl(u);
        a.setFullUrl(u);
        a.setCommentsUrl(u);
        return true;
    }
}

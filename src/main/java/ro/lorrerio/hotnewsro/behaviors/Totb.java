/*
 * Turns an RSS document into Article objects and a comment RSS feed into Comment objects, as one
 * ABehavior implementation. parseFeed reads the items of the first channel and lets processFullUrl
 * set the article URLs and a default comments feed. A commentRss element then replaces that feed
 * when present, and only items passing isValidArticle are kept. Article pages go through the
 * shared parseReadab, scraper URLs wrap the encrypted article URL, and photo galleries yield null.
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

public class Totb extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String feedContent, int feedType, ContentResolver contentResolver,
                          boolean showImages, Context activity) throws IOException {
        // The XML parser keeps RSS tags such as link and content:encoded as ordinary elements with
        // text; jsoup's HTML parser would treat link as an empty void tag.
        Document doc = Jsoup.parse(feedContent, "http://www.totb.ro/", Parser.xmlParser());

        // The caller's list is emptied first, so a document with no channel leaves it empty.
        arrArticles.clear();

        Elements artSelect = doc.getElementsByTag("channel");
        if (artSelect !=null && artSelect.size() > 0) {
            Element channel = artSelect.get(0);
            // Only the first channel is read, and select finds item elements at any depth under
            // it.
            Elements arts = channel.select("item");

            Iterator<Element> i = arts.iterator();
            while (i.hasNext()) {
                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);
                Element e = i.next();
                // link, description and pubDate are read with get(0), so an item lacking any of
                // them throws IndexOutOfBoundsException and stops the whole parse.
                String artUrl = e.getElementsByTag("link").get(0).text();
                processFullUrl(currentArticle, artUrl);

                Elements titles = e.getElementsByTag("title");
                // A missing title becomes "...", and CDATA markers left in the text are removed,
                // e.g. "<![CDATA[ Foo ]]>" becomes "Foo".
                String s = (titles.size() > 0 ? titles.get(0).text() : "...").replace("<![CDATA[", "").replace("]]>", "").trim();
                String content = e.getElementsByTag("description").get(0).text();
                currentArticle.setTitle(s);
                currentArticle.setBriefContent(content);
                currentArticle.setDate(e.getElementsByTag("pubDate").get(0).text());

                // When present, commentRss replaces the default feed/ URL set by processFullUrl.
                Elements cmtsUrl = e.getElementsByTag("commentRss");
                if (cmtsUrl.size() > 0) {
                    currentArticle.setCommentsUrl(cmtsUrl.get(0).text());
                }

                Elements rawContents = e.getElementsByTag("content:encoded");
                if (rawContents.size() > 0) {
                    currentArticle.setRawContent(rawContents.get(0).text());
                }

                if (currentArticle != null && isValidArticle(currentArticle))
                    arrArticles.add(currentArticle);
            }
        }
    }

    @Override
    public void parseArticle(Article article, String content, boolean skipPhotoVideo) {
        // The page is handled entirely by the shared parseReadab, and skipPhotoVideo is not used.
        parseReadab(article, content);
    }

    @Override
    public void parseComments(ArrayList<Comment> comments, String commentsContent) {
        // Each item becomes one Comment in document order; as in parseFeed, a missing description
        // or pubDate throws.
        Document doc = Jsoup.parse(commentsContent, "http://www.totb.ro/", Parser.xmlParser());

        comments.clear();

        if (doc != null) {
            Elements cmnts = doc.select("item");

            Iterator<Element> i = cmnts.iterator();
            while (i.hasNext()) {
                Element e = i.next();

                Elements titles = e.getElementsByTag("title");
                String s = (titles.size() > 0 ? titles.get(0).text() : "...").replace("<![CDATA[", "").replace("]]>", "").trim();
                String content = e.getElementsByTag("description").get(0).text();
                Comment crtComment = new Comment();
                crtComment.setTitle(s);
                crtComment.setContent(content);
                crtComment.setDate(e.getElementsByTag("pubDate").get(0).text());

                comments.add(crtComment);
            }
        }
    }

    @Override
    public PhotoInfo parsePhotoGallery(String photoContent) {
        return null;
    }

    @Override
    public String getScraperUrl(String articleUrl) {
        String scraperUrl = null;
        try {
            // Any exception from encryption or encoding is swallowed, leaving the result null for
            // the caller to handle.
            scraperUrl = "http://scraper.example/art/stiri?id=".concat(URLEncoder.encode(mcrypt.encrypt(articleUrl)));
        } catch (Exception e) {

        }

        return scraperUrl;
    }

    @Override
    public boolean isValidArticle(Article article) {
        return (article.getTitle() != null
                && article.getFullUrl() != null
                && article.getCommentsUrl() != null);
    }

    @Override
    public boolean processFullUrl(Article article, String url) {
        article.setUrl(url);
        article.setFullUrl(url);
        article.setCommentsUrl(url.concat("feed/"));
        return true;
    }
}

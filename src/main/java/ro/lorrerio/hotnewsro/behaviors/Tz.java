/*
 * Scrapes article teasers from an HTML ticker page, trims fetched article bodies to the part
 * between two markers, and reads comments from an RSS feed. parseFeed takes each ticker div, reads
 * the date and title at fixed child positions and the link from its anchor. It then uses
 * processFullUrl to derive the comments feed URL before isValidArticle filters the result.
 * parseArticle runs parseReadab first and then cuts the raw content that call produced.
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

public class Tz extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String feedContent, int feedType, ContentResolver contentResolver,
                          boolean showImages, Context activity) throws IOException {

        // The feed here is a web page, so the HTML parser is used.
        Document doc = Jsoup.parse(feedContent, "http://www.tz.de/", Parser.htmlParser());
        if (doc != null) {

            arrArticles.clear();
            // Each ticker div is treated as one article.
            Elements cmnts = doc.select("div.id-Teaser-el--ticker");

            Iterator<Element> i = cmnts.iterator();
            while (i.hasNext()) {
                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);

                // child(0) holds the date and the title sits four levels down under child(1); a
                // div with fewer children makes child() throw IndexOutOfBoundsException.
                Element e = i.next();

                // date
                currentArticle.setDate(e.child(0).text());

                // title
                currentArticle.setTitle(e.child(1).child(0).child(0).child(0).text());

                // full_url, comments_url
                String artUrl = "http:".concat(e.getElementsByTag("a").attr("href"));
                processFullUrl(currentArticle, artUrl);

                // brief_content
                currentArticle.setBriefContent("...");

                if (currentArticle != null && isValidArticle(currentArticle))
                    arrArticles.add(currentArticle);
            }
        }
    }

    @Override
    public void parseArticle(Article article, String content, boolean skipPhotoVideo) {
        // parseReadab must fill the raw content first, because the trimming below works on that
        // string.
        parseReadab(article, content);

        // keep only the article body between the header marker and the banner block
        String cnt = article.getRawContent();
        int pos = cnt.indexOf("<p class=\"cleared\"/>");
        // pos > 0 skips the cut when the marker is missing (-1) or already at the start, and the
        // kept part begins with the marker itself.
        if (pos > 0) {
            cnt = "<html><body>" + cnt.substring(pos);
        }

        pos = cnt.indexOf("<div class=\"bannergroup_banner\">");
        // Everything from the banner on is dropped, e.g. "<html><body><p class="cleared"/>Text<div
        // class="bannergroup_banner">Ad" becomes "<html><body><p
        // class="cleared"/>Text</body></html>".
        if (pos > 0) {
            cnt = cnt.substring(0, pos) + "</body></html>";
        }

        article.setRawContent(cnt);
    }

    @Override
    public void parseComments(ArrayList<Comment> comments, String commentsContent) {
        // Comments come from RSS, so the XML parser is used, and CDATA markers are stripped from
        // both title and description; a missing description or pubDate throws.
        Document doc = Jsoup.parse(commentsContent, "http://www.timesnewroman.ro/", Parser.xmlParser());

        comments.clear();

        if (doc != null) {
            Elements cmnts = doc.select("item");

            Iterator<Element> i = cmnts.iterator();
            while (i.hasNext()) {
                Element e = i.next();

                Elements titles = e.getElementsByTag("title");
                String s = (titles.size() > 0 ? titles.get(0).text() : "...").replace("<![CDATA[", "").replace("]]>", "").trim();
                String content = e.getElementsByTag("description").get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim();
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
            // Any exception from encryption or encoding is swallowed and null is returned.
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
        article.setCommentsUrl(url.concat("?act=rss"));
        return true;
    }
}

/*
 * Reads an RSS channel whose items carry a wfw:commentRss link, turning them into Article objects,
 * and reads the comment feed those links point to. parseFeed stores a mobile-switched link through
 * processFullUrl, fills in the title, brief text and date, and keeps an article only if
 * isValidArticle finds a title, a full URL and a comments URL. parseComments reads the comment
 * feed's items into Comment objects. Article bodies go to the inherited parseReadab, and photo
 * galleries yield nothing.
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

public class Contributors extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt,
                          int feedType, ContentResolver cr, boolean showImages,
                          Context context) throws IOException {
        Document doc = Jsoup.parse(ctnt, "http://www.contributors.ro/", Parser.xmlParser());

        String s;
        String content;
        String crtDate;

        // The caller's list is emptied first, and only the first channel element is read; a feed
        // without one leaves the list empty.
        arrArticles.clear();
        Elements artSelect = doc.getElementsByTag("channel");

        if (artSelect != null && artSelect.size() > 0) {

            Elements arts = artSelect.get(0).select("item");
            Iterator<Element> i = arts.iterator();
            Element e;
            while (i.hasNext()) {

                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);

                // Each item needs link, description and pubDate elements; a missing one makes
                // get(0) throw and stops the parse. The link gets ?wpmp_switcher=mobile appended
                // before processFullUrl stores it as both the URL and the full URL.
                e = i.next();

                // setam full url-ul si (in general) url-ul
                processFullUrl(currentArticle, e.getElementsByTag("link").get(0).text().concat("?wpmp_switcher=mobile"));

                Elements titles = e.getElementsByTag("title");

                if (titles.size() > 0) {
                    // Literal CDATA markers are stripped from the title text; an item without a
                    // title gets "...".
                    s = titles.get(0).text().replace("<![CDATA[", "")
                            .replace("]]>", "").trim();
                } else {
                    s = "...";
                }

                content = e.getElementsByTag("description").get(0).text();

                currentArticle.setTitle(s);
                currentArticle.setBriefContent(content);

                crtDate = e.getElementsByTag("pubDate").get(0).text();

                currentArticle.setDate(crtDate);

                // URL-ul comentariilor
                Elements cmtsUrl = e.getElementsByTag("wfw:commentRss");

                // isValidArticle requires a comments URL, and wfw:commentRss is the only place
                // parseFeed takes one from.
                if (cmtsUrl.size() > 0) {
                    currentArticle.setCommentsUrl(cmtsUrl.get(0).text());

                }

                // daca totul se termina cu bine il adaugam la lista de articole
                if (currentArticle != null && isValidArticle(currentArticle))
                    arrArticles.add(currentArticle);

            }
        }
    }

    @Override
    public void parseArticle(Article article, String content, boolean skipPhotoVideo) {

        parseReadab(article, content);
    }

    @Override
    public void parseComments(ArrayList<Comment> comments, String ctnt) {
        // The comment feed is parsed as XML and every item anywhere in it becomes one Comment,
        // after the list is cleared.
        Document doc = Jsoup.parse(ctnt, "http://www.contributors.ro/", Parser.xmlParser());

        String s;
        String content;
        comments.clear();

        if (doc != null) {
            Elements cmnts = doc.select("item");
            Element e;
            Iterator<Element> i = cmnts.iterator();
            while (i.hasNext()) {
                e = i.next();

                Elements titles = e.getElementsByTag("title");

                if (titles.size() > 0) {
                    s = titles.get(0).text().replace("<![CDATA[", "")
                            .replace("]]>", "").trim();
                } else {
                    s = "...";
                }

                // Each comment item needs description and pubDate elements; a missing one makes
                // get(0) throw, which leaves only the comments added so far.
                content = e.getElementsByTag("description").get(0).text();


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
    public String getScraperUrl(String url) {
        String s = null;
        try {
            // Links are passed through the inherited mcrypt.encrypt and URL-encoded into the
            // scraper's id parameter; any exception leaves the result null.
            s = "http://scraper.example/art/stiri?id=" + URLEncoder.encode(mcrypt.encrypt(url));
        } catch (Exception e) {

        }
        return s;
    }

    @Override
    public boolean isValidArticle(Article article) {
        return (article.getTitle() != null && article.getFullUrl() != null && article.getCommentsUrl() != null);
    }

    @Override
    public boolean processFullUrl(Article article, String url) {
        article.setUrl(url);
        article.setFullUrl(url);
        return true;
    }

}

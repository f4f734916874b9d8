/*
 * Supplies the source-specific hooks for feeds whose article list and article pages are parsed by
 * inherited common routines. parseFeed and parseArticle delegate to parseCommonMediafax and
 * parseCommonMediafaxArticle. processFullUrl derives a comments page URL from the article link,
 * and parseComments reads commenter names and texts from that page's comment list. isValidArticle
 * requires a title, a full URL and a comments URL, and links are used directly, without a scraper.
 */
package ro.lorrerio.hotnewsro.behaviors;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDiskIOException;

import java.io.IOException;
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

public class Mediafax extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt,
                          int feedType, ContentResolver cr, boolean showImages,
                          Context context) throws IOException, SQLiteDiskIOException {

        // parsarea comuna a feed-ului mediafax
        parseCommonMediafax(arrArticles, ctnt, feedType, cr, showImages, context);
    }

    @Override
    public void parseArticle(Article article, String content, boolean skipPhotoVideo) {
        // parsarea comuna a articolului mediafax
        parseCommonMediafaxArticle(article, content);

    }


    @Override
    public void parseComments(ArrayList<Comment> comments, String ctnt) {
        // The comment page is read with jsoup's XML parser; only the first element with class
        // comment_list is used, and each li inside it is one comment. A page without that class
        // leaves the cleared list empty.
        Document doc = Jsoup.parse(ctnt, "http://www.mediafax.ro/", Parser.xmlParser());

        String s;
        String content;

        comments.clear();

        Elements cmntSelect = doc.getElementsByClass("comment_list");
        if (cmntSelect.size() > 0) {

            Elements cmnts = cmntSelect.get(0).getElementsByTag("li");

            Iterator<Element> i = cmnts.iterator();
            while (i.hasNext()) {

                Element e = i.next();

                // The commenter's name, taken from the first element with class user, becomes the
                // title, or "..." when there is none.
                Elements titles = e.getElementsByClass("user");

                if (titles.size() > 0) {
                    s = titles.get(0).text();
                } else {
                    s = "...";
                }

                // content
                Elements paragraf = e.getElementsByTag("p");


                // textul comentariului e in al doilea <p> din elementul curent; an item without one
                // holds no comment text and is skipped
                if (paragraf.size() < 2) {
                    continue;
                }
                content = paragraf.get(1).text();


                Comment crtComment = new Comment();
                crtComment.setTitle(s);
                crtComment.setContent(content);
                // No date is read from the page; each comment shows "-".
                crtComment.setDate("-");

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
        // Links are used as they are, without the scraper.
        return url;
    }

    @Override
    public boolean isValidArticle(Article article) {
        return (article.getTitle() != null && article.getFullUrl() != null && article.getCommentsUrl() != null);
    }

    @Override
    public boolean processFullUrl(Article article, String url) {
        article.setFullUrl(url);

        // URL-ul pentru comentarii
        String commURL;
        if (url.contains("gandul")) {
            commURL = url.replace("www", "m") + "/comments";
        } else {
            commURL = url.replace("www", "m") + "/comentarii/?cp=1";
        }
        article.setCommentsUrl(commURL);
        return true;
    }

}

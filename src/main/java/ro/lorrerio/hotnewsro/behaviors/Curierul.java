/*
 * Reads an RDF (RSS 1.0) feed into Article objects for the ABehavior framework. parseFeed takes
 * each item under the rdf:RDF root, stores its link as both the URL and the full URL via
 * processFullUrl, fills in the title, description and dc:date, and keeps the articles that
 * isValidArticle accepts. Bodies are parsed by the inherited parseReadab, comments and galleries
 * yield nothing, and getScraperUrl wraps a link into an encrypted scraper request.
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

public class Curierul extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt,
                          int feedType, ContentResolver cr, boolean showImages,
                          Context context) throws IOException {
        Document doc = Jsoup.parse(ctnt, "http://www.curierul.ro/", Parser.xmlParser());

        String s;
        String content;
        String crtDate;

        arrArticles.clear();
        // Items are looked up under the first rdf:RDF element, where RSS 1.0 places them beside
        // the channel rather than inside it; a feed without that root leaves the list empty.
        Elements artSelect = doc.getElementsByTag("rdf:RDF");

        if (artSelect != null && artSelect.size() > 0) {

            Elements arts = artSelect.get(0).select("item");
            Iterator<Element> i = arts.iterator();
            Element e;
            while (i.hasNext() ) {

                Article currentArticle = new Article ();
                currentArticle.setFeedType(feedType);

                // Each item must have link, description and dc:date elements; a missing one makes
                // get(0) throw and ends the parse with only the articles read so far.
                e = i.next();

                processFullUrl(currentArticle, e.getElementsByTag("link").get(0).text());
                Elements titles = e.getElementsByTag("title");

                if (titles.size()>0) {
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

                crtDate = e.getElementsByTag("dc:date").get(0).text();
                currentArticle.setDate(crtDate);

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
    public void parseComments(ArrayList<Comment> comments, String content) {
        // Clears the caller's list and adds nothing, so this source shows no comments.
        if (comments != null) {
            comments.clear();
        } else {
            comments = new ArrayList<Comment>();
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
            // Links are passed through the inherited mcrypt.encrypt and URL-encoded into the id
            // parameter; any exception leaves s null.
            s = "http://scraper.example/art/stiri?id=" + URLEncoder.encode(mcrypt.encrypt(url));
        } catch (Exception e) {

        }
        return s;
    }

    @Override
    public boolean isValidArticle(Article article) {
        return (article.getTitle() != null && article.getFullUrl() != null);
    }

    @Override
    public boolean processFullUrl(Article article, String url) {
        article.setUrl(url);
        article.setFullUrl(url);
        return true;
    }

}

/*
 * Parses an RSS document with Jsoup's XML parser. Each item under the first channel becomes an
 * Article with its title, summary, date and an optional thumbnail from its enclosure. Article text
 * comes from the readability helper. The scraper address is the URL-encoded mcrypt.encrypt output
 * of the url. Galleries and comments are not supported.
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
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;

public class Rl extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt, int feedType, final ContentResolver cr, final boolean showImages, final Context context) throws IOException {

        Document doc = Jsoup.parse(ctnt, "http://www.romanialibera.ro/", Parser.xmlParser());

        arrArticles.clear();
        // Only the first channel is read; with no channel the list stays empty.
        Elements artSelect = doc.getElementsByTag("channel");
        if(artSelect != null && artSelect.size() > 0) {
            Elements arts = artSelect.get(0).select("item");
            for (Iterator<Element> i = arts.iterator(); i.hasNext(); ) {

                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);
                Element e = i.next();
                if (e.getElementsByTag("guid").size() > 0) {
                    processFullUrl(currentArticle, e.getElementsByTag("guid").get(0).text());
                    currentArticle.setFullUrl(e.getElementsByTag("link").get(0).text());
                } else
                    processFullUrl(currentArticle, e.getElementsByTag("link").get(0).text());
                Elements titles = e.getElementsByTag("title");
                // A missing title becomes "...". Any CDATA markers still in the text are stripped,
                // so "<![CDATA[ Titlu ]]>" gives "Titlu".
                String s = titles.size() > 0 ? titles.get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim() : "...";
                String content = e.getElementsByTag("description").get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim();
                currentArticle.setTitle(s);
                currentArticle.setBriefContent(content);
                currentArticle.setDate((e.getElementsByTag("pubDate").get(0).text()));
                if (e.getElementsByTag("enclosure").size() > 0) {
                    String photoUrl = e.getElementsByTag("enclosure").get(0).attr("url");
                    // Enclosure addresses of 16 characters or fewer are ignored.
                    if (photoUrl != null && photoUrl.length() > 16) {
                        MainPhoto mp = new MainPhoto();
                        // Rewrites the image path to a sized thumbnail, e.g. ".../imagini/a.jpg"
                        // becomes ".../thumbs/thumb_600_x_0/a.jpg".
                        mp.setMainPhotoUrl((photoUrl.replace("/imagini/", "/thumbs/thumb_600_x_0/")));
                        currentArticle.setMainPhoto(mp);
                    }
                }

                if (currentArticle != null && isValidArticle(currentArticle))
                    arrArticles.add(currentArticle);
            }
        }
    }

    @Override
    public void parseArticle(Article a, String content, boolean skipPhotoVideo) {
        parseReadab(a, content);

    }

    @Override
    public PhotoInfo parsePhotoGallery(String photoContent) {
        //This site does not use photo galleries
        return null;
    }

    @Override
    public String getScraperUrl(String url) {
        // Stays null if encryption or encoding throws.
        String s = null;

        try {
            s = "http://scraper.example/art/stiri?id=".concat(URLEncoder.encode(mcrypt.encrypt(url)));
        } catch (Exception e) {

        }
        return s;
    }

    @Override
    public void parseComments(ArrayList<Comment> comments, String content) {
        if(comments!=null)
            comments.clear();
        else
            comments = new ArrayList<Comment>();
        //Rl.ro does not use comments

    }

    @Override
    public boolean isValidArticle(Article a) {
        // Only a title and a full url are needed; a comments url is not checked.
        return a.getTitle() != null && a.getFullUrl() != null;
    }

    @Override
    public boolean processFullUrl(Article a, String u) {
        a.setUrl(u);
        a.setFullUrl(u);
        return true;
    }
}

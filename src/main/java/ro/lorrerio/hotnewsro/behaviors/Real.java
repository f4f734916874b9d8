/*
 * Reads a basic RSS feed with the shared base helper and extracts article text with the
 * readability helper. It has no photo galleries or comments. The scraper address is built from the
 * URL-encoded result of mcrypt.encrypt on the article url.
 */
package ro.lorrerio.hotnewsro.behaviors;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;

public class Real extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt, int feedType, final ContentResolver cr, final boolean showImages, final Context context) throws IOException {
        commonBasicRss(arrArticles, ctnt, feedType);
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
        // Stays null if encryption or encoding throws, so callers get null and no address.
        String s = null;

        try {
            // The one-argument URLEncoder.encode uses the platform's default charset.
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
        //Real.ro does not use comments
    }

    @Override
    public boolean isValidArticle(Article a) {
        // Unlike a comments-enabled feed, no comments url is required.
        return a.getTitle() != null && a.getFullUrl() != null;
    }

    @Override
    public boolean processFullUrl(Article a, String u) {
        // Url and full url are the same link, and that value is what gets passed to the scraper.
        a.setUrl(u);
        a.setFullUrl(u);
        return true;
    }
}

package ro.lorrerio.hotnewsro.behaviors.base;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;

/**
 * What a feed type knows about its source: how to read its feed, article pages and comments.
 * Implementations are loaded by class name from ABehavior.BEHAVIOR_CLASS.
 */
public interface IBehavior {

    /**
     * Clears arrArticles and fills it with the valid articles of the feed text.
     */
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt, int feedType, ContentResolver cr,
                          boolean showImages, Context context) throws IOException;

    /**
     * Fills the article from the text downloaded at getScraperUrl(article.getUrl()).
     */
    public void parseArticle(Article article, String content, boolean skipPhotoVideo);

    /**
     * Clears comments and fills it from the text downloaded at the comments URL.
     */
    public void parseComments(ArrayList<Comment> comments, String content);

    public PhotoInfo parsePhotoGallery(String photoContent);

    /**
     * The address to download for the article, or null when it cannot be built.
     */
    public String getScraperUrl(String url);

    public boolean isValidArticle(Article article);

    /**
     * Sets the article's URLs from the feed link; false rejects the item.
     */
    public boolean processFullUrl(Article article, String url);
}

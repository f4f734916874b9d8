/*
 * Turns a JSON array of feed items into Article objects, then fills an article's body, comment
 * count and videos from a per-article JSON object, and builds Comment objects from that object's
 * "comments" array. Each feed item's url and comments url are both set to one mobile article
 * service address built from the item id, while its web link becomes the full url. Image addresses
 * carry a "[SIZE]" placeholder that is swapped for a fixed dimension before they are stored. JSON
 * errors are logged and stop parsing, keeping whatever was already added.
 */
package ro.lorrerio.hotnewsro.behaviors;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;
import ro.lorrerio.hotnewsro.datamodel.VideoInfo;
import ro.lorrerio.hotnewsro.hygiene.UnknownURLException;

public class Protv extends ABehavior {
    public static final String IMAGE_SIZE_BODY = "150xX";
    public static final String PROTV_MAIN_IMAGE_SIZE = "300x200";
    public static final String PROTV_EXTRA_IMAGE_SIZE = "480x360";
    public static final String PROTV_CANCAN_SIZE = "680xX";
    public static final String PROTV_CANCAN_NEWSIZE = "300x";
    public static final String IMAGE_SIZE_PLACEHOLDER = "[SIZE]";

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt, int feedType, final ContentResolver cr, final boolean showImages, final Context context) throws IOException {

        // The list is emptied first, so on a JSON error it holds only the items parsed before the
        // failure.
        arrArticles.clear();
        try {

            JSONArray articles = new JSONArray(ctnt);
            int i = 0;
            int l = articles.length();
            for(i = 0; i < l; i++) {
                JSONObject item = (JSONObject) articles.get(i);
                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);
                // Only UnknownURLException is caught per item; a JSONException, such as a missing
                // "title" or "pub_date", reaches the outer catch and ends the whole loop.
                try {
                    processFullUrl(currentArticle, item.getString("web_url"));
                    // Both the url and the comments url point at this service address, e.g. id
                    // "123" gives "...article.php?article_id=123".
                    String artURL = "http://stirileprotv.ro/bin/service/mobile/article.php?article_id=".concat(item.getString("id"));
                    currentArticle.setUrl(artURL);
                    currentArticle.setCommentsUrl(artURL);
                    String title = item.getString("title");
                    String content = item.getString("summary");
                    currentArticle.setTitle(title);
                    currentArticle.setBriefContent(content);
                    currentArticle.setDate(item.getString("pub_date"));
                    if(item.has("large_image")) {
                        String photoUrl = item.getJSONObject("large_image").getString("image_url");
                        // Addresses of 16 characters or fewer are ignored. The main image address
                        // is kept as given, with no size substitution.
                        if(photoUrl != null && photoUrl.length() > 16) {
                            MainPhoto mp = new MainPhoto();
                            mp.setMainPhotoUrl((photoUrl));
                            currentArticle.setMainPhoto(mp);
                        }
                    }
                    if(item.has("extra_large_images")) {
                        JSONArray jsa = item.getJSONArray("extra_large_images");
                        if(jsa != null && jsa.length() > 0) {
                            // One PhotoInfo collects every extra image; it is set only when the
                            // array is non-empty.
                            PhotoInfo pi = new PhotoInfo();
                            for(int j = 0; j < jsa.length(); j++) {
                                JSONObject image = (JSONObject)jsa.get(j);
                                // For example ".../[SIZE]/a.jpg" becomes ".../480x360/a.jpg"; a
                                // missing "title" throws and ends the feed parse.
                                pi.addPhoto(image.getString("image_url").replace(IMAGE_SIZE_PLACEHOLDER, PROTV_EXTRA_IMAGE_SIZE), image.getString("title"));
                            }
                            currentArticle.setPhotoInfo(pi);
                        }
                    }
                    if(item.has("videos")) {
                        JSONArray vdArr = item.getJSONArray("videos");
                        int vdal = vdArr.length();
                        // Video and thumbnail lists are filled in step, so index j in one matches
                        // index j in the other.
                        ArrayList<String> vdoStrings = new ArrayList<String>(vdal);
                        ArrayList<String> thuStrings = new ArrayList<String>(vdal);
                        for(int j = 0; j < vdal; j++) {
                            JSONObject vdo = (JSONObject)vdArr.get(j);
                            vdoStrings.add(vdo.getString("video_url"));
                            thuStrings.add(vdo.getString("image_url").replace(IMAGE_SIZE_PLACEHOLDER, "97x60"));
                        }
                        VideoInfo vi = new VideoInfo();
                        vi.setThumbUrls(thuStrings);
                        vi.setVideoUrls(vdoStrings);
                        currentArticle.setVideoInfo(vi);
                    }
                }catch(UnknownURLException e) {
                    // Dropping the reference makes the check below skip this item instead of
                    // adding a half-filled article.
                    currentArticle = null;
                }
                if(currentArticle != null && isValidArticle(currentArticle))
                    arrArticles.add(currentArticle);
            }
        }
        catch(JSONException e) {
            Log.v("FeedParser.parseProtv", e.getMessage());
        }
    }

    @Override
    public void parseArticle(Article a, String content, boolean skipPhotoVideo) {
        try {
        // Expects one JSON object with a "body" string; without it, nothing on the article is
        // changed.
        JSONObject jso = new JSONObject(content);
        String parsedContent = jso.getString("body");
            // A body shorter than 32 characters is treated as having no content and stored as
            // null.
            if (parsedContent.length() < 32)
                parsedContent = null;
            a.setRawContent(parsedContent);
            if(jso.has("comments")) {
                JSONArray jsa = jso.getJSONArray("comments");
                if(jsa != null)
                    a.setCommentCount(jsa.length());
            }
            if(a.getMainPhoto() != null && parsedContent != null)
                a.getMainPhoto().setInsertable(!parsedContent.contains("img"));
            // When videos are parsed, they replace any VideoInfo set from the feed; with
            // skipPhotoVideo the feed's videos stay.
            if(!skipPhotoVideo && jso.has("videos")) {
                JSONArray jsa = jso.getJSONArray("videos");
                if (jsa != null) {
                    ArrayList<String> videos = new ArrayList<String>(jsa.length());
                    ArrayList<String> images = new ArrayList<String>(jsa.length());
                    for (int i = 0; i < jsa.length(); i++) {
                        JSONObject vdo = (JSONObject) jsa.get(i);
                        videos.add(vdo.getString("video_url"));
                        images.add(vdo.getString("image_url").replace(IMAGE_SIZE_PLACEHOLDER, "97x60"));
                    }
                    VideoInfo vi = new VideoInfo();
                    vi.setThumbUrls(images);
                    vi.setVideoUrls(videos);
                    a.setVideoInfo(vi);
                }
            }
        }catch(JSONException e) {
            Log.v("ArticleScraper.parseProtv", e.getMessage());
        }

    }

    @Override
    public PhotoInfo parsePhotoGallery(String photoContent) {
        //Protv does not use photo galleries
        return null;
    }

    @Override
    public String getScraperUrl(String url) {
        return url;
    }

    @Override
    public void parseComments(ArrayList<Comment> comments, String ctnt) {
        comments.clear();
        try {
            JSONObject jso = new JSONObject(ctnt);
            JSONArray jsa = jso.getJSONArray("comments");
            if(jsa != null) {
                for (int i = 0; i < jsa.length(); i++) {
                    JSONObject c = (JSONObject)jsa.get(i);
                    // A comment without "source" gets "..." as its title; a missing "comment" or
                    // "date" throws and stops the loop, keeping earlier comments.
                    String s = c.has("source") ? c.getString("source").trim() : "...";
                    String cmnt = c.getString("comment");
                    Comment crtComment = new Comment();
                    crtComment.setTitle(s);
                    crtComment.setContent(cmnt);
                    crtComment.setDate(c.getString("date"));
                    comments.add(crtComment);
                }
            }
        }catch(JSONException e) {
            Log.v("CommentParser.parseProtv", e.getMessage());
        }
    }

    @Override
    public boolean isValidArticle(Article a) {
        // All three addresses must be set; the title must also be non-null.
        return (a.getTitle() != null && a.getFullUrl() != null && a.getCommentsUrl() != null);
    }

    @Override
    public boolean processFullUrl(Article a, String u) {
        a.setFullUrl(u);
        return true;
    }
}

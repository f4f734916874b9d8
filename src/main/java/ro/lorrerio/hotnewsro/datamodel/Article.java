/*
 * Models one feed article and turns its stored text into HTML for display. Setters fill it from
 * parsed feed data, unescaping title entities and discarding short or moved raw content.
 * getContent then prefers raw content, then the stored content, then the brief feed text or a
 * cannot-load message. processContentForDisplay and getDecoratedContent build the final HTML:
 * theme text color, appended gallery images, rewritten and resized image sources, and a heading
 * with an optional main photo. Colors come from ThemeManager and thumbnail URLs are signed through
 * ABehavior.
 */
package ro.lorrerio.hotnewsro.datamodel;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Iterator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ro.lorrerio.hotnewsro.HRApplication;
import ro.lorrerio.hotnewsro.NewsActivity;
import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.behaviors.base.ABehavior;
import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.hygiene.IPreferences;

/**
 * Node item models.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Article extends ABaseContent implements Comparable<Article> {
    /**
     * Attribute read when an img ends up with an empty src; it is removed from the element after
     * its value is copied into src.
     */
    public static final String DATA_SRC = "data-src";

    public static int nthOccurrence(String str, char ch, int n) {
        int pos = str.indexOf(ch, 0);
        while (n-- > 0 && pos != -1) pos = str.indexOf(ch, pos+1);
        return pos;
    }

    private int feedType;

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    private boolean isFullyRetrieved;

    public boolean isFullyRetrieved() {
        return isFullyRetrieved;
    }

    public void setFullyRetrieved(boolean isFullyRetrieved) {
        this.isFullyRetrieved = isFullyRetrieved;
    }

    @Override
    public int compareTo(Article another) {
        // Orders by URL only, so two articles with the same URL compare as equal whatever their
        // titles or dates; url must be non-null on both sides.
        return url.compareTo(another.getUrl());
    }

    // --------------------------------------------------------------------------------------------

    /**
     * Read state.
     */
    private boolean read = false;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    // --------------------------------------------------------------------------------------------

    private boolean isFullContent = false;

    /**
     * Brief content from the feed.
     */
    private String briefContent;

    public String getBriefContent() {
        return briefContent;
    }

    public void setBriefContent(String briefContent) {
        this.briefContent = briefContent;
    }

    /**
     * Cached result of getBriefTitle, together with the bold flag it was built with.
     */
    private CharSequence mStyledTitle;
    private boolean isLastStyleBold = true;

    public CharSequence getBriefTitle(boolean boldForUnread){
        // Rebuilds only when nothing is cached or the requested bold flag differs from the last
        // one used, so a cached title does not reflect later changes to title or date.
        if (mStyledTitle == null || isLastStyleBold == !boldForUnread) {
            SpannableStringBuilder ssb = new SpannableStringBuilder(title != null ? title : "?");
            // The bold span covers the title, or the single "?" character when the title is null,
            // matching the text given to the builder.
            if (boldForUnread)
                ssb.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, title != null ? title.length() : 1, Spanned.SPAN_COMPOSING);

            if (date != null) {
                // The published-at line is added only when a parsed date exists, and it uses the
                // brief format from ABaseContent.
                ssb.append("\n".concat(HRApplication.sGetResources().getString(R.string.published_at)).concat(" ").concat(getBriefDate()));
            }

            mStyledTitle = ssb;
            isLastStyleBold = boldForUnread;
        }
        return mStyledTitle;
    }

    /**
     * Starts at -1, not 0, until setCommentCount stores a value.
     */
    private int commentCount = -1;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    // --------------------------------------------------------------------------------------------

    // Comments URL if any
    private String commentsUrl;

    public String getCommentsUrl() {
        return commentsUrl;
    }

    public void setCommentsUrl(String commentsUrl) {
        this.commentsUrl = commentsUrl;
    }

    /**
     * Get proper text for display.
     *
     * @return the display string
     */
    public String getContent() {
        // Raw content wins whenever it exists, even over content that is not missing, and it is
        // copied into content. Without raw content, missing content is answered with the brief
        // text or the cannot-load string; that answer is returned but not stored.
        if (missesContent() || hasRawContent()) {
            if (!hasRawContent()) {
                return getBriefContent() != null ? getBriefContent() : HRApplication.sGetResources().getString(R.string.cannot_load);
            } else
                content = getRawContent();
        }

        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    private String fullUrl;

    public String getFullUrl() {
        return fullUrl;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    // --------------------------------------------------------------------------------------------

    public String getRawContent() {
        // Raw content must be longer than 16 characters. The brief text stands in only when
        // isFullContent is set and the brief text is also longer than 16 characters. Otherwise the
        // result is null.
        return rawContent != null && rawContent.length() > 16
                ? rawContent
                : (isFullContent && briefContent != null && briefContent.length() > 16
                ? briefContent
                : null);
    }

    public void setRawContent(String rawContent) {
        // Null input, input of 15 characters or fewer, and pages containing "Content moved" are
        // stored as null.
        this.rawContent = (rawContent != null && rawContent.length() > 15 && !rawContent.contains("Content moved")
                ? rawContent
                : null);

        if (this.rawContent != null) {
            // Neutralise the view-tracking images
            this.rawContent = this.rawContent.replace("<img src=\"http://smartwoman.hotnews.ro/?ak_action=api_record_view&id=", "<span class=\"");
            this.rawContent = this.rawContent.replace("<img src=\"http://think.hotnews.ro/?ak_action=api_record_view&id=", "<span class=\"");
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null title becomes "???". The numeric entities for single curly quotes and the
        // apostrophe become a plain apostrophe, the two double-quote entities become a straight
        // double quote, and &quot; becomes an apostrophe.
        this.title = title != null
                ? title
                .replace("&#8216;", "\'")
                .replace("&#8217;", "\'")
                .replace("&#39;", "\'")
                .replace("&#8222;", "\"")
                .replace("&#8220;", "\"")
                .replaceAll("&quot;","'")

                : "???";
    }


    private String rawContent;

    // --------------------------------------------------------------------------------------------

    /**
     * The video information or null
     */
    private VideoInfo videoInfo;

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    // --------------------------------------------------------------------------------------------

    /**
     * The image information or null
     */
    private PhotoInfo photoInfo;

    public PhotoInfo getPhotoInfo() {
        return photoInfo;
    }

    public void setPhotoInfo(PhotoInfo photoInfo) {
        this.photoInfo = photoInfo;
    }

    /**
     * Uses the same thresholds as getRawContent, except that the brief text is also rejected when
     * it equals the cannot-load string. getContent relies on this check to decide whether raw
     * content replaces content.
     */
    public boolean hasRawContent() {
        return (rawContent != null && rawContent.length() > 16)
                || (isFullContent
                && briefContent != null && !briefContent.equals(HRApplication.sGetResources().getString(R.string.cannot_load)) && briefContent.length() > 16);

    }

    public boolean isEphemeral() {
        // True for untitled items and for titles containing "LIVE" or "Se actualizeaza"; the
        // matching is case-sensitive.
        return title == null || title.contains("LIVE") || title.contains("Se actualizeaza");
    }

    public boolean missesContent() {
        // Content counts as missing when it is null, equal to the cannot-load message, or shorter
        // than 16 characters.
        return content == null
                || content.equals(HRApplication.sGetResources().getString(R.string.cannot_load)) ||
                content.length() < 16;
    }

    /**
     * Get the absolute link for online preview.
     * <p/>
     * This is slightly different than {@link ro.lorrerio.hotnewsro.datamodel.Article#getFullUrl()}:
     * some hosts are mapped to www.hotnews.ro and some sites get the "?nomobile" suffix.
     *
     * @return the sanitized link
     */
    public String getFullUrlForDisplay() {
        String fl = getFullUrl();
        // A null full URL falls back to a fixed page, so the result is never null.
        if (fl == null) {
            fl = "https://www.google.com";
        }
        fl = fl.replace("life.hotnews.ro", "www.hotnews.ro");
        fl = fl.replace("revistapresei.hotnews.ro", "www.hotnews.ro");
        fl = fl.replace("economie.hotnews.ro", "www.hotnews.ro");
        fl = fl.replace("sport.hotnews.ro", "www.hotnews.ro");
        if (fl.contains("mediafax") || fl.contains("gandul") || fl.contains("prosport")) {
            fl = fl.concat("?nomobile");
        }
        return fl;
    }

    public boolean hasVideo() {
        return videoInfo != null && videoInfo.isValid();
    }

    public boolean hasAllowedPostfix(String iUrl) {
        // The last two, three and four characters are each checked against
        // IPreferences.IMG_ALLOWED_TERMINATIONS, and a match on any of these suffixes qualifies.
        // The listed hosts qualify whatever their ending. URLs of four characters or fewer never
        // qualify.
        return iUrl.length() > 4 && (IPreferences.IMG_ALLOWED_TERMINATIONS.contains(iUrl.substring(iUrl.length() - 2)) || IPreferences.IMG_ALLOWED_TERMINATIONS.contains(iUrl.substring(iUrl.length() - 3)) || IPreferences.IMG_ALLOWED_TERMINATIONS.contains(iUrl.substring(iUrl.length() - 4))
                || iUrl.contains("digi24.ro") || iUrl.contains("mpinteractiv.ro") || iUrl.contains("zougla.gr") || iUrl.contains("1616.ro") || iUrl.contains("http://s.iw.ro/thumb"));
    }

    public String getDecoratedContent(String cnt, String title, Context co, boolean allowOnline, String thumbSizeParam) {
        String c = cnt;
        // The title is HTML-encoded inside a centered heading colored with the theme's HTML text
        // color. The heading goes above the photo, or right after the body tag when there is no
        // photo.
        String t = "<h3 style=\"text-align: center; color: " + ThemeManager.getHtmlFgColor(co) + ";font-weight: bold; text-rendering: optimizeLegibility;\">" + (title != null ? TextUtils.htmlEncode(title) : null) + "</h3>";
        // The photo is inserted only when the READ_ONLINE flag is set, the caller allows online
        // use, and the main photo is insertable or forced for this feed type through
        // PHOTO_FORCE_INSERT.
        if (NewsActivity.READ_ONLINE && allowOnline && mainPhoto != null && mainPhoto.hasPhoto() && (mainPhoto.isInsertable() || ABehavior.PHOTO_FORCE_INSERT.get(feedType))) {
            String imgUrl = mainPhoto.getMainPhotoUrl();

            boolean matchesPostfix = hasAllowedPostfix(imgUrl);

            // For the first host matched, size tokens in the path are swapped for larger ones
            // instead of signing a thumbnail. URLs already under the thumbs prefix, or with no
            // allowed ending, are used as they are.
            if (imgUrl.contains("focus.de")) {
                imgUrl = imgUrl.replace("Ax80,120x80", "Ax200,300x200");
                imgUrl = imgUrl.replace("120xA,120x80", "300xA,300x200");
            } else if (!mainPhoto.getMainPhotoUrl().contains("http://1077149830.rsc.cdn77.org/thumbs/") && matchesPostfix) {
                imgUrl = ABehavior.getSignedThumb(thumbSizeParam, mainPhoto.getMainPhotoUrl());
            }

            // Opening html and body tags are removed so the content can be wrapped in a fresh pair
            // that begins with the heading and photo.
            c = c.replace("<html>", "");
            c = c.replace("<body>", "");
            String finalImgUrl = imgUrl.replace("&amp;", "&");

            // For feed type 7, the size placeholders in the image URL are filled with 300x200.
            if (feedType == 7) {
                finalImgUrl = finalImgUrl.replace("[SIZE]", "300x200").replace("150xX", "300x200");
            }

            c = "<html><body>" + t + "<p><img style=\"display: block; margin-left: auto; margin-right: auto;\" border=\"0\" src=\"" + TextUtils.htmlEncode(finalImgUrl) + "\"/></p> ".concat(c);
        } else {
            // Without a photo, the heading goes right after an existing body tag; if the content
            // has none, a body tag is prepended.
            if (c.indexOf("<body>") >= 0) {
                c = c.replace("<body>", "<body>" + t);
            } else {
                c = "<body>" + t + c;
            }
        }
        return c;
    }

    private String updatePhotoGallery(String c) {
        // Appends one centered image per gallery entry. The loop runs over the titles list, so the
        // URL list must be at least as long. Titles are HTML-encoded into alt; URLs are inserted
        // unchanged.
        if (photoInfo != null && photoInfo.hasPhotos()) {
            String image;
            String title;
            for (int k = 0, psize = photoInfo.getPhotoTitles().size(); k < psize; k++) {
                image = photoInfo.getPhotoUrls().get(k);
                title = photoInfo.getPhotoTitles().get(k);

                String imgStr = "<center><img src=\"".concat(image).concat("\" alt=\"").concat(TextUtils.htmlEncode(title));
                String imgEndStr = "\"/></center><br>";

                c = c.concat(imgStr).concat(imgEndStr);
            }
        }
        return c;
    }

    public String processContentForDisplay(Context co, String thumbSizeParam) {
        String c = getContent();

        c = updatePhotoGallery(c);

        // Content of 16 characters or fewer is returned unchanged, without the font wrapper or
        // image rewriting.
        if (c != null && c.length() > 16) {
            // Relative image paths, e.g. from capital.ro
            c = c.replace("src=\"image", "src=\"http://capital.ro/image");

            String fgColor = ThemeManager.getHtmlFgColor(co);
            String fontStart = "<font color=\"".concat(fgColor).concat("\">");
            String fontEnd = "</font>";
            // Wrapping the text in a font tag, and adding the same color to every link opening,
            // makes both text and links follow the theme.
            c = fontStart.concat(c).concat(fontEnd);
            String linkColor = "<a style=\"color:".concat(fgColor).concat("\" ");
            c = c.replace("<a ", linkColor);

            // If the thumbs prefix appears anywhere in the content, the whole Jsoup pass is
            // skipped, including the final width replacement.
            if (!c.contains("http://1077149830.rsc.cdn77.org/thumbs/")) {
                // Jsoup.parse wraps the fragment in html, head and body elements, so the outerHtml
                // written back later is a full document.
                Document doc = Jsoup.parse(c);
                Elements artSelect = doc.getElementsByTag("img");

                if (artSelect != null && artSelect.size() > 0) {
                    Iterator<Element> it = artSelect.iterator();

                    int hPos;
                    String src;
                    while (it.hasNext()) {
                        Element e = it.next();

                        // Normalizes the source: some host and path segments are remapped, spaces
                        // and plus signs are percent-encoded, and one fixed size query is removed.
                        src = e
                                .attr("src")
                                .replace("/UserFiles/image/", "http://www.deondernemer.nl/beeld/w335/")
                                .replace(" ", "%20")
                                .replace("/FrontPage-Thumb/", "/NewsFullNode/")
                                .replace("?width=100&height=100","")
                                .replace("mopo.feedsportal.com","www.mopo.de")
                                .replace("berliner-zeitung.feedsportal.com","www.berliner-zeitung.de")
                                .replace("+","%2B");
                        hPos = src.length() > 16 ? src.substring(5).indexOf("http://") : 0;
                        if (hPos > 0) {
                            src = src.substring(hPos + 5);
                        }

                        // Protocol-relative sources get http: before the root-relative check
                        // below; otherwise "//host/x" would be prefixed with the article's own
                        // host.
                        if (src.startsWith("//")){
                            src = "http:".concat(src);
                        }

                        // Root-relative paths get getFullUrl's scheme and host, cut at its third
                        // slash; paths starting with "assets" get the same prefix plus a slash.
                        // getFullUrl must be non-null here.
                        if (src.indexOf('/') == 0) {
                            int npos = nthOccurrence(getFullUrl(), '/', 2);
                            if (npos != -1) {
                                src = getFullUrl().substring(0, npos).concat(src);
                            }
                        }
                        else if (src.indexOf("assets") == 0) {
                            int npos = nthOccurrence(getFullUrl(), '/', 2);
                            if (npos != -1) {
                                src = getFullUrl().substring(0, npos).concat("/").concat(src);
                            }
                        }

                        // Fall back to the data-src attribute
                        if (src.length() == 0 && e.attr(DATA_SRC) != null) {
                            // The fallback value bypasses the normalization above, and data-src is
                            // removed from the element once copied.
                            src = e.attr(DATA_SRC);
                            e.removeAttr(DATA_SRC);
                        }

                        // Sources of four characters or fewer are left as they are, including
                        // their width and height attributes.
                        if (src.length() > 4) {
                            boolean matchesPostfix = hasAllowedPostfix(src);

                            // Feed 7 and stirileprotv.ro images carry their own size placeholders
                            if (feedType == 7 || src.contains("stirileprotv.ro")) {
                                // The placeholders are filled in directly, and no signed thumbnail
                                // is requested for these sources.
                                String thumbURL = src.replace("[SIZE]", "300x200").replace("150xX", "300x200").replace("680xX", "300x");
                                e.attr("src", thumbURL);
                            } else if (src.contains("http://1077149830.rsc.cdn77.org/thumbs/")) {
                                e.attr("src", src.replace("&amp;", "&"));
                            } else if (src.contains("focus.de")) {
                                String resizedSrc = src.replace("Ax80,120x80", "Ax200,300x200");
                                resizedSrc = resizedSrc.replace("120xA,120x80", "300xA,300x200");
                                e.attr("src", resizedSrc);
                            } else if (matchesPostfix) {
                                // Sources with an allowed ending are loaded as signed thumbnails
                                // sized by thumbSizeParam, with &amp; in the returned URL decoded.
                                e.attr("src", ABehavior.getSignedThumb(thumbSizeParam, src).replace("&amp;", "&"));
                            } else {// placeholder image for sources that can't be thumbnailed
                                e.attr("src", "http://static.example/images/one.png");
                            }

                            e.removeAttr("width");
                            e.removeAttr("height");

                            // The width is thumbSizeParam with its last two characters dropped, so
                            // "320px" gives width:320px; the parameter must have at least two
                            // characters.
                            e.attr("style", "display: block; width:".concat(thumbSizeParam.substring(0, (thumbSizeParam.length() - 2))).concat("px; margin-left: auto; margin-right: auto;"));
                        }
                    }
                }
                // The modified DOM is serialized and replaces the string built so far.
                c = doc.outerHtml();

                // Any inline width of exactly 300px left in the document is changed to the same
                // thumbnail width.
                c = c.replace("width:300px;", "width:".concat(thumbSizeParam.substring(0, (thumbSizeParam.length() - 2))).concat("px;"));
            }

        }
        return c;
    }

    public MainPhoto getMainPhoto() {
        // Returns a fresh empty MainPhoto instead of null when none is set, so callers can query
        // it without checking; the fresh instance is not stored.
        return mainPhoto != null ? mainPhoto : new MainPhoto();
    }

    public void setMainPhoto(MainPhoto mainPhoto) {
        this.mainPhoto = mainPhoto;
    }

    /**
     * Starts non-null, but setMainPhoto may still store null, which getDecoratedContent checks
     * for.
     */
    private MainPhoto mainPhoto = new MainPhoto();
}

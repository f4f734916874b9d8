/*
 * Reads the hotnews.ro XML article list, article pages, comment lists and photo galleries into the
 * app's data model. parseFeed builds an article-info URL from each article id, lets processFullUrl
 * derive the display, comments and full URLs from it, then fills in the title, lead, date,
 * comments feed and main photo, keeping only articles that isValidArticle accepts. parseArticle
 * logs a hit to a stats service, cuts the body out of the fetched page, reads the comment count
 * and, unless told to skip, fetches photo gallery and video info. parseComments turns comment
 * elements into Comment objects, and getScraperUrl passes links through unchanged.
 */
package ro.lorrerio.hotnewsro.behaviors;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import ro.lorrerio.hotnewsro.datamodel.VideoInfo;
import ro.lorrerio.hotnewsro.parsers.AbstractParser;

public class Hotnews extends ABehavior {
    /**
     * Matches gallery image tags on the media host: group 1 is the image path after the host and
     * group 2 is the alt text, which becomes the photo title. DOTALL lets the lazy groups span
     * line breaks.
     */
    private static final Pattern PHOTO_PATTERN = Pattern.compile("<img src=\"http://media.hotnews.ro/(.+?)\" style=\"border:0\" alt=\"(.+?)\"/>", Pattern.DOTALL);

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt,
                          int feedType, ContentResolver cr, boolean showImages,
                          Context context) throws IOException {

        Document doc;

        // If the first parse throws ExceptionInInitializerError, the identical parse is tried once
        // more; an error from the retry propagates.
        try {
            doc = Jsoup.parse(ctnt, "http://m.hotnews.ro/", Parser.xmlParser());
        } catch (ExceptionInInitializerError e) {
            doc = Jsoup.parse(ctnt, "http://m.hotnews.ro/", Parser.xmlParser());
        }

        String s;
        String content;
        String crtDate;

        arrArticles.clear();
        // Articles are read only from the first articles element; without one the emptied list
        // stays empty.
        Elements artSelect = doc.getElementsByTag("articles");

        if (artSelect != null && artSelect.size() > 0) {

            Elements arts = artSelect.get(0).select("article");
            Iterator<Element> i = arts.iterator();
            Element e = null;
            while (i.hasNext()) {

                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);

                e = i.next();

                // The feed gives each article only an id attribute: for example, id 123 gives an
                // iphone-articol.xml URL ending in articleId=123, which processFullUrl reduces
                // back to 123.
                String fullUrl = "http://www.hotnews.ro/iphone-articol.xml?articleId=".concat(e.id());

                if (processFullUrl(currentArticle, fullUrl)) {

                    Elements titles = e.getElementsByTag("title");

                    if (titles.size() > 0) {
                        // Literal CDATA markers and the &nbsp; and &rsquo; entity texts are
                        // cleaned out of the title; an article without a title gets "...".
                        s = titles.get(0).text().replace("<![CDATA[", "")
                                .replace("]]>", "").replace("&nbsp;", " ").replace("&rsquo;", "'").trim();
                    } else {
                        s = "...";
                    }

                    // daca nu gasim content-ul setam mesajul de default
                    Elements leads = e.getElementsByTag("lead");

                    if (leads.size() > 0) {
                        content = leads.get(0).text();
                    } else {
                        content = "Ooops! Sursa de date nu a furnizat continut. Aveti probleme de retea?";
                    }

                    currentArticle.setTitle(s);
                    currentArticle.setBriefContent(content);

                    // A date element is required; without one get(0) throws and the parse stops
                    // with only the articles read so far.
                    crtDate = e.getElementsByTag("date").get(0).text();
                    currentArticle.setDate(crtDate);

                    // URL-ul comentariilor
                    Elements cmtsUrl = e.getElementsByTag("commentRss");

                    if (cmtsUrl.size() > 0) {
                        currentArticle.setCommentsUrl(cmtsUrl.get(0).text());

                    }

                    Elements mainPhotos = e.getElementsByTag("image");

                    // Only an image URL starting with http is kept, with every -47- in it replaced
                    // by -41-; otherwise no MainPhoto is set.
                    if (mainPhotos.size() > 0) {
                        String imageUrl = mainPhotos.get(0).text();
                        if (imageUrl.startsWith("http")) {
                            MainPhoto mp = new MainPhoto();
                            mp.setMainPhotoUrl(imageUrl.replace("-47-", "-41-"));
                            currentArticle.setMainPhoto(mp);
                        }
                    }

                } else {
                    // process full url nu a reusit - articol invalid
                    currentArticle = null;


                }

                if (currentArticle != null && isValidArticle(currentArticle))
                    arrArticles.add(currentArticle);


            }

        }
    }

    @Override
    public void parseArticle(Article article, String originalContent, boolean skipPhotoVideo) {
        // statistica mobilestats

        try {
            // Sends a request to the stats service before parsing; an IOException from it is
            // ignored, so a failed log does not stop the article from being parsed.
            AbstractParser.retrieveContent(null, "http://services.mobilestats.ro/log.aspx?scd=YOUR_MOBILESTATS_SCD&sender=m.hotnews.ro&type=AndroidApplication", null, false, true);

        } catch (IOException e) {

        }
        // The body is the text extractBetween finds between the first </table> and the stats
        // tracking image tag, with an empty 290px-wide image tag removed.
        String parsedContent = extractBetween(originalContent, "</table>", "<img src=\"http://services.mobilestats.ro");
        article.setRawContent(parsedContent.replace("<img src=\"\" width=\"290px\"/>", ""));

        String numComments = extractBetween(originalContent, "<numComments>", "</numComments>");

        // A missing or empty count leaves the comment count untouched, and the catch ignores a
        // non-numeric one.
        if (numComments != null && numComments.length()>0) {
            try{article.setCommentCount(Integer.parseInt(numComments));}catch(Exception e){}

        }

        if (!skipPhotoVideo) {
            // parsePhotoGallery returns null when the fetched gallery page is missing or too
            // short; in that case the article keeps its previous photo info.
            PhotoInfo pi = parsePhotoGallery(parsedContent);
            if (pi != null) {
                article.setPhotoInfo(pi);
            }

            VideoInfo vi = parseVideoGallery(parsedContent);

            if (vi != null) {
                article.setVideoInfo(vi);
            }
        }

        // getMainPhoto is never null: an article without a feed image has an empty MainPhoto.
        article.getMainPhoto().setInsertable(true);

    }

    @Override
    public PhotoInfo parsePhotoGallery(String photoContent) {
        PhotoInfo info = null;

        try {
            // Content of 15 characters or fewer yields an empty PhotoInfo without any network
            // call.
            if (photoContent != null && photoContent.length() > 15) {
                // Skips to the end of the first popup call, then takes the text up to the next
                // single quote as the gallery path on hotnews.ro. Without a popup call substring
                // throws, giving an empty PhotoInfo.
                String s = photoContent.substring(photoContent.indexOf("javascript:openCenteredPopup('")).substring("javascript:openCenteredPopup('".length());

                // The gallery path taken from the popup call is prefixed with the site host to
                // form the page to fetch.
                String photoUrl = "http://hotnews.ro".concat(s.substring(0, s.indexOf('\'')));
                String photoImg = s.substring(s.indexOf("<img src=\"") + "<img src=\"".length());
                photoImg.substring(0, photoImg.indexOf("\""));


                // The gallery page is fetched with a fixed crawler user agent; null or very short
                // content leaves info null, which is why callers check for null.
                String galleryContent = AbstractParser.retrieveContent("Mozilla/5.0 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)", photoUrl, null, false, true);

                if (galleryContent != null && galleryContent.length() > 15) {
                    info = new PhotoInfo();
                    Matcher m = PHOTO_PATTERN.matcher(galleryContent);

                    // Each match is a gallery image: paths already containing -42- are skipped,
                    // and the others are added with their first -43- turned into -42-. For
                    // example, a-43-b.jpg is added as a-42-b.jpg under the media host, while
                    // a-42-b.jpg is dropped.
                    while (m.find()) {

                        String photoFullUrl = m.group(1);
                        String photoTitle = m.group(2);
                        // daca photoFullUrl nu contine "-42-" il adaugam in lista cu imagini
                        if (!photoFullUrl.contains("-42-")) {
                            info.addPhoto("http://media.hotnews.ro/".concat(photoFullUrl.replaceFirst("-43-", "-42-")), photoTitle);
                        }

                    }
                }
            } else {
                info = new PhotoInfo();
            }
        } catch (Exception e) {
            // Any failure, including a page without a popup call, yields an empty PhotoInfo rather
            // than null.
            info = new PhotoInfo();
        }

        return info;
    }

    @Override
    public String getScraperUrl(String url) {
        return url; // nu folosim de loc scraper-ul pentru hotnews
    }

    @Override
    public boolean isValidArticle(Article article) {
        boolean valid = true;

        // acceptam doar articolele care se termina cu cifre
        // excludem articolele fara titlu, cele cu AUDIO sau Bancul Zilei in titlu
        // excludem articolele din smartwoman

        String url = article.getUrl();
        String title = article.getTitle();
        String fullUrl = article.getFullUrl();

        // Precondition: url is non-empty and fullUrl is non-null, as processFullUrl leaves them.
        // Because url ends with the article id, an id ending in a non-digit is rejected.
        char lastChar = url.charAt(url.length() - 1);

        boolean endsWithFigure = (lastChar >= '0' && lastChar <= '9');

        boolean isUnsupported = (title == null || title.contains("AUDIO") || title.contains("Bancul Zilei") || title.contains("Bancul Zilei") || fullUrl.contains("smartwoman"));

        // An article is accepted only if its id ends in a digit and none of the title or URL
        // exclusions applies.
        return (!endsWithFigure || isUnsupported ? false : valid);
    }

    @Override
    public boolean processFullUrl(Article article, String url) {
        // For the feed URL, splitting on '-' gives two parts (iphone and
        // articol.xml?articleId=123), so the id is taken after '=' as 123; a page link like
        // stiri-esential-123-a.htm splits into four parts, and part 2 is 123.
        String[] splitDash = url.split("-");

        String s;

        if (splitDash.length > 2) {
            s = splitDash[2];
        } else {
            // url-ul nu are forma stiri-...-id, luam id-ul de dupa '='
            String[] splitEqual = url.split("=");
            // Without the dashed form, the id must follow an '=' and any '&' is removed from it; a
            // URL with no '=' throws ArrayIndexOutOfBoundsException.
            s = splitEqual[1].replace("&", "").trim();
        }

        // The display URL and the comments URL both point at the same per-article XML for the id.
        article.setUrl("http://www.hotnews.ro/iphone-articol.xml?articleId=".concat(s));

        // Setam si URL-ul feed-ului comentariilor
        article.setCommentsUrl("http://www.hotnews.ro/iphone-articol.xml?articleId=".concat(s));

        // The full URL is the site page for the id; for example, id 123 gives a page ending in
        // stiri-esential-123-a.htm.
        article.setFullUrl("http://www.hotnews.ro/stiri-esential-".concat(s).concat("-a.htm"));

        return true;
    }

    @Override
    public void parseComments(ArrayList<Comment> comments, String cnt) {

        // Comment elements anywhere in the document are read; each needs content and date
        // elements, or get(0) throws and only the comments added so far remain.
        Document doc = Jsoup.parse(cnt, "http://m.hotnews.ro/", Parser.xmlParser());

        String s;
        String content;

        comments.clear();

        if (doc != null) {
            Elements cmnts = doc.select("comment");

            for (Element e : cmnts) {

                Elements titles = e.getElementsByTag("title");

                if (titles.size() > 0) {
                    s = titles.get(0).text().replace("<![CDATA[", "")
                            .replace("]]>", "").trim();
                } else {
                    s = "...";
                }

                content = e.getElementsByTag("content").get(0).text();
                Comment crtComment = new Comment();
                crtComment.setTitle(s);
                crtComment.setContent(content);
                crtComment.setDate(e.getElementsByTag("date").get(0).text());

                comments.add(crtComment);
            }

        }

    }

}

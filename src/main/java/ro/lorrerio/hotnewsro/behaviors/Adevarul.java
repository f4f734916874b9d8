/*
 * Parses an RSS channel into Article objects and supplies the per-source hooks that the ABehavior
 * base calls. parseFeed walks each item, calls processFullUrl to store the link, then fills in the
 * title, brief text, date and an optional enclosure photo, and keeps the article only if
 * isValidArticle accepts it. Article bodies go to the inherited parseReadab, comments and photo
 * galleries yield nothing, and getScraperUrl builds an encrypted scraper request for a link.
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

public class Adevarul extends ABehavior {

    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt,
                          int feedType, ContentResolver cr, boolean showImages,
                          Context context) throws IOException {
        // The feed is read with jsoup's XML parser, with the mobile host as the base URI for
        // resolving relative links.
        Document doc = Jsoup.parse(ctnt, "http://m.adevarul.ro", Parser.xmlParser());
        String s;
        String fullURL;

        // The caller's list is emptied before refilling, so a parse that throws midway leaves only
        // the items read up to that point.
        arrArticles.clear();
        // Only the first channel is read; a feed without one leaves the list empty.
        Elements artSelect = doc.getElementsByTag("channel");

        if (artSelect != null && artSelect.size() > 0) {

            Elements arts = artSelect.get(0).select("item");
            Iterator<Element> i = arts.iterator();
            Element e;
            String content;
            String crtDate;
            while (i.hasNext()) {

                Article currentArticle = new Article();
                currentArticle.setFeedType(feedType);

                e = i.next();

                // Every item needs a link and a description element: a missing one makes get(0)
                // throw, which ends the whole parse.
                fullURL = e.getElementsByTag("link").get(0).text();

                // processFullUrl stores the raw link as the full URL; the display URL is set
                // separately, with the plain and www hosts rewritten to the m. host and the path
                // kept.
                if (processFullUrl(currentArticle, fullURL)) {
                    // setam url-ul in general url si full url
                    currentArticle.setUrl(fullURL.replace("http://adevarul.ro", "http://m.adevarul.ro")
                            .replace("http://www.adevarul.ro", "http://m.adevarul.ro"));
                    Elements titles = e.getElementsByTag("title");

                    if (titles.size() > 0) {
                        // Literal CDATA markers and bold tags that survive as text are stripped
                        // from the title; an item without a title gets "...".
                        s = titles.get(0).text().replace("<![CDATA[", "")
                                .replace("]]>", "").replace("<b>", "").replace("</b>", "").trim();
                    } else {
                        s = "...";
                    }

                    // Items whose title marks an infographic placeholder or a CLICK.RO promotion
                    // are skipped before anything is added.
                    if (s.contains("Title infografie") || s.contains("CLICK.RO")) {
                        continue;
                    }

                    content = e.getElementsByTag("description").get(0).text();

                    currentArticle.setTitle(s);
                    currentArticle.setBriefContent(content);

                    // pubDate is optional here; without it no date is set on the article.
                    if (e.getElementsByTag("pubDate").size() > 0) {
                        crtDate = e.getElementsByTag("pubDate").get(0).text();
                        currentArticle.setDate(crtDate);
                    }

                    if (e.getElementsByTag("enclosure").size() > 0) {
                        String photoUrl = e.getElementsByTag("enclosure").get(0).attr("url");

                        // jsoup returns an empty string for a missing url attribute, so this
                        // length test drops absent photo URLs as well as very short ones, and no
                        // MainPhoto is set for them.
                        if (photoUrl != null && photoUrl.length() > 16) {
                            MainPhoto mp = new MainPhoto();
                            mp.setMainPhotoUrl(photoUrl);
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
        // No photo galleries are extracted for this source.
        return null;
    }

    @Override
    public String getScraperUrl(String url) {
        String s = null;
        try {
            String subUrl = url.substring(20);
            String targetUrl;
            if (subUrl.startsWith("http://")) {
                targetUrl = subUrl;
            } else {
                targetUrl = url;
            }
            // The chosen URL is passed through the inherited mcrypt.encrypt and URL-encoded into
            // the id query parameter; any exception from these steps leaves s null.
            s = "http://scraper.example/art/stiri?id=" + URLEncoder.encode(mcrypt.encrypt(targetUrl));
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
        article.setFullUrl(url);
        return true;
    }

}

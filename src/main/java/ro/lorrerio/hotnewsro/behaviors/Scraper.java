/*
 * Turns an RSS or Atom feed string into Article objects, and later fills in article bodies.
 * parseFeed walks each item and drops one category. It resolves the article URL from link text,
 * guid or link href, and makes root-relative paths absolute. It then sets title, summary and date,
 * and picks a main photo and video list from several tag layouts or from the first img in the
 * description. processFullUrl rejects a null URL and derives the display URL, and isValidArticle
 * decides which items reach the list. parseArticle relies on the base class's parseReadab and
 * parseVideoGallery, and getScraperUrl builds a request URL from an mcrypt-encrypted form of the
 * article URL.
 */
package ro.lorrerio.hotnewsro.behaviors;

import android.content.ContentResolver;
import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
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
import ro.lorrerio.hotnewsro.datamodel.VideoInfo;

public class Scraper extends ABehavior {

    /**
     * Empties arrArticles before reading, so if the feed has neither a channel nor a feed element,
     * the list ends up empty. The cr, showImages and context parameters are not read here.
     */
    @Override
    public void parseFeed(ArrayList<Article> arrArticles, String ctnt,
                          int feedType, ContentResolver cr, boolean showImages, Context context) throws IOException {
        Document doc;
        doc = Jsoup.parse(ctnt, "http://google.com", Parser.xmlParser());
        arrArticles.clear();
        String categ;
        String title;
        String fullUrl;
        String content;

        // RSS keeps items under <channel>; when there is none, the Atom root <feed> is tried. Only
        // the first match is used.
        Elements artSelect = doc.getElementsByTag("channel");
        if (artSelect.size() == 0) {
            artSelect = doc.getElementsByTag("feed"); //atom
        }
        if (artSelect != null && artSelect.size() > 0) {
            // RSS <item> elements are read first; only when there are none are Atom <entry>
            // elements used.
            Elements arts = artSelect.get(0).select("item");
            if (arts.size() == 0) {
                arts = artSelect.get(0).select("entry"); //atom
            }

            Iterator<Element> i = arts.iterator();
            while (i.hasNext()) {
                Element e = i.next();
                // Only the first <category> counts, and CDATA markers left in its text are
                // stripped. An item without a category gets "...", which never equals the excluded
                // category, so it is kept.
                Elements categs = e.getElementsByTag("category");
                if (categs.size() > 0) {
                    categ = categs.get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim();
                } else {
                    categ = "...";
                }

                Article currentArticle = null;
                // Items in the "Stiri capital" category, compared case-insensitively, are skipped:
                // currentArticle stays null and the check at the end of the loop adds nothing.
                if (!categ.equalsIgnoreCase("Stiri capital")) {
                    currentArticle = new Article();
                    currentArticle.setFeedType(feedType);

                    // The URL comes from the first <link> text, else the first <guid> text. If an
                    // item has neither tag, get(0) throws IndexOutOfBoundsException and the whole
                    // parse stops with nothing further added.
                    if (e.getElementsByTag("link").size() > 0) {
                        fullUrl = e.getElementsByTag("link").get(0).text();
                    } else {
                        fullUrl = e.getElementsByTag("guid").get(0).text();
                    }
                    // An Atom <link href="..."/> has empty text, so the href of the first link is
                    // used instead. If the empty text came from a guid and there is no link,
                    // get(0) throws.
                    if (fullUrl.length() == 0) {
                        fullUrl = e.getElementsByTag("link").get(0).attr("href");
                    }

                    // For URLs on this one host, the article URL is replaced by the link inside
                    // the item's <image>. With no <image> it becomes null, which processFullUrl
                    // rejects, so the item is dropped.
                    if (fullUrl.contains("utusan.com.my")) {
                        if (e.getElementsByTag("image").size() > 0) {
                            fullUrl = e.getElementsByTag("image").get(0).getElementsByTag("link").get(0).text();
                        } else {
                            fullUrl = null;
                        }
                    }

                    // A root-relative URL is prefixed with the start of the document's first
                    // <link> text, cut at the index Article.nthOccurrence returns for the third
                    // '/'. When that index is not positive, the URL stays relative.
                    if (fullUrl != null && fullUrl.startsWith("/")) {
                        String feedUrl = doc.getElementsByTag("link").get(0).text();
                        int pos = Article.nthOccurrence(feedUrl, '/', 2);
                        if (pos > 0) {
                            fullUrl = doc.getElementsByTag("link").get(0).text().substring(0, pos).concat(fullUrl);
                        }
                    }

                    // processFullUrl returns false only for a null URL, and in that case the item
                    // is discarded in the else branch below.
                    if (processFullUrl(currentArticle, fullUrl)) {
                        Elements titles = e.getElementsByTag("title");
                        if (titles.size() > 0) {
                            title = titles.get(0).text().replace("<![CDATA[", "").replace("]]>", "").trim();
                        } else {
                            title = "...";
                        }

                        // For titles from these hosts, the title is turned into bytes in the named
                        // charset and then rebuilt with the platform default charset.
                        if(fullUrl.contains("elperiodico.com") || fullUrl.contains("elperiodico.com")) {
                            title = new String(title.getBytes("ISO-8859-15"));
                        }

                        if(fullUrl.contains("noen.at")) {
                            title = new String(title.getBytes("UTF-8"));
                        }

                        if(fullUrl.contains("kommersant.ru") || fullUrl.contains("novayagazeta.ru")) {
                            title = new String(title.getBytes("Windows-1251"));
                        }

                        // The brief content is the first <description> text, or "-" when the item
                        // has none.
                        if (e.getElementsByTag("description").size() > 0) {
                            content = e.getElementsByTag("description").get(0).text();
                        } else {
                            content = "-";
                        }

                        // A <summary> (Atom) overrides <description>. "-" is used only when
                        // neither exists.
                        if (e.getElementsByTag("summary").size() > 0) {
                            content = e.getElementsByTag("summary").get(0).text();
                        }

                        currentArticle.setTitle(title);
                        currentArticle.setBriefContent(content);
                        // Date comes from pubDate with "GMT+00:00" and "Europe/Bucharest" removed.
                        // Otherwise the text of Atom's <updated> is used, and otherwise the current
                        // time's toString().
                        currentArticle.setDate((e.getElementsByTag("pubDate").size() > 0) ?
                                e.getElementsByTag("pubDate").get(0).text()
                                        .replace("GMT+00:00", "")
                                        .replace("Europe/Bucharest", "").trim()
                                : e.getElementsByTag("updated").size() > 0 ?
                                e.getElementsByTag("updated").get(0).text()
                                : (new Date()).toString()
                        );

                        String photoUrl;
                        // Among media:content entries, the last one whose url passes
                        // hasAllowedPostfix wins, because the loop keeps overwriting photoUrl.
                        // URLs of 16 characters or fewer are ignored, and "_s_" is swapped for
                        // "_xl_".
                        if (e.getElementsByTag("media:content").size() > 0) {
                            Elements encs = e.getElementsByTag("media:content");
                            photoUrl = "";
                            Iterator<Element> itr = encs.iterator();
                            while (itr.hasNext()) {
                                Element nxt = itr.next();
                                String iUrl = nxt.attr("url");
                                if (currentArticle.hasAllowedPostfix(iUrl)) {
                                    photoUrl = nxt.attr("url");
                                }
                            }
                            if (photoUrl != null && photoUrl.length() > 16) {
                                MainPhoto mp = new MainPhoto();
                                mp.setMainPhotoUrl(photoUrl.replace("_s_", "_xl_"));
                                currentArticle.setMainPhoto(mp);
                            }

                            // vds and tbs are parallel lists: for each index i, tbs.get(i) is the
                            // thumbnail for video vds.get(i). The thumbnail is the main photo URL
                            // when one is set, otherwise a fixed icon URL.
                            ArrayList<String> vds = new ArrayList<String>();
                            ArrayList<String> tbs = new ArrayList<String>();

                            itr = encs.iterator();
                            while (itr.hasNext()) {
                                Element nxt = itr.next();
                                if (nxt.attr("type").equals("video/mp4")) {
                                    String iUrl = nxt.attr("url");
                                    // Video URLs of 5 characters or fewer are skipped. For the one
                                    // host in the check, only URLs containing "android" are taken.
                                    if (iUrl != null && iUrl.length() > 5) {
                                        if ((!iUrl.contains("digi24.ro") || iUrl.contains("android"))) {
                                            vds.add(iUrl);
                                            if (currentArticle.getMainPhoto() != null && currentArticle.getMainPhoto().getMainPhotoUrl() != null) {
                                                tbs.add(currentArticle.getMainPhoto().getMainPhotoUrl());
                                            } else {
                                                tbs.add("http://files.softicons.com/download/android-icons/flat-icons-by-martz90/png/256x256/google%20play.png");
                                            }
                                        }
                                    }
                                }
                            }

                            // Video info is attached only when at least one mp4 URL passed the
                            // filters.
                            if (vds.size() > 0) {
                                VideoInfo vi = new VideoInfo();
                                vi.setVideoUrls(vds);
                                vi.setThumbUrls(tbs);
                                currentArticle.setVideoInfo(vi);
                            }
                        }

                        // This chain runs even after the media:content block, so an enclosure
                        // photo replaces one set there. The branches after it form an else-if
                        // chain: only the first tag kind present is tried, even if it yields no
                        // photo.
                        if (e.getElementsByTag("enclosure").size() > 0) {
                            Elements encs = e.getElementsByTag("enclosure");
                            photoUrl = "";
                            Iterator<Element> itr = encs.iterator();
                            while (itr.hasNext()) {
                                Element nxt = itr.next();
                                String iUrl = nxt.attr("url");
                                if (currentArticle.hasAllowedPostfix(iUrl)) {
                                    photoUrl = nxt.attr("url");
                                }
                            }

                            if (photoUrl != null && photoUrl.length() > 16) {
                                MainPhoto mp = new MainPhoto();
                                // indexOf > 0 keeps enclosure URLs of this host unchanged. All
                                // others go through fixed size rewrites, and '$', '~' and '+' are
                                // percent-encoded.
                                if (photoUrl.indexOf("thestar.com.my") > 0) {
                                    mp.setMainPhotoUrl(photoUrl);
                                } else {
                                    mp.setMainPhotoUrl(photoUrl
                                                    .replace("/left/", "/big/")
                                                    .replace("!0", "")
                                                    .replace("/w100/", "/w335/")
                                                    .replace("_landscape-small.jpg", "_landscape-large.jpg")
                                                    .replace("_M.jpg", "_XL.jpg")
                                                    .replace("/thumbnails2/", "/images2/")
                                                    .replace("$", "%24")
                                                    .replace("-thumbsmall-", "-breitwandaufmacher-")
                                                    .replace("/media_thumbnail/", "/landscape/")
                                                    .replace("_thumb.jpg", ".jpg")
                                                    .replace("_75_50.jpg", "_150_100.jpg")
                                                    .replace("-format3.jpg", "-format1.jpg")
                                                    .replace("~", "%7E")
                                                    .replace("+", "%2B")
                                    );
                                }
                                currentArticle.setMainPhoto(mp);
                            }
                        } else if (e.getElementsByTag("image").size() > 0) {
                            // The text of the first <image> is used as the photo URL as it stands,
                            // if it is longer than 16 characters.
                            photoUrl = e.getElementsByTag("image").get(0).text();

                            if (photoUrl != null && photoUrl.length() > 16) {
                                MainPhoto mp = new MainPhoto();
                                mp.setMainPhotoUrl(photoUrl);
                                currentArticle.setMainPhoto(mp);
                            }
                        } else if (e.getElementsByTag("link").size() > 1) {
                            // Only the second <link> is checked, and only when it has
                            // rel="enclosure" and type "image/jpeg"; its href becomes the photo.
                            Element imgElm = e.getElementsByTag("link").get(1);
                            if (imgElm.attr("rel").equals("enclosure")
                                    && imgElm.attr("type").equals("image/jpeg")) {
                                photoUrl = imgElm.attr("href");
                                if (photoUrl != null && photoUrl.length() > 16) {
                                    MainPhoto mp = new MainPhoto();
                                    mp.setMainPhotoUrl(photoUrl);
                                    currentArticle.setMainPhoto(mp);
                                }
                            }
                        } else if (e.getElementsByTag("url").size() > 0) {
                            photoUrl = e.getElementsByTag("url").get(0).text();

                            if (photoUrl != null && photoUrl.length() > 16) {
                                MainPhoto mp = new MainPhoto();
                                mp.setMainPhotoUrl(photoUrl);
                                currentArticle.setMainPhoto(mp);
                            }
                        } else if (content.contains("<img")) {
                            // The description is parsed as HTML and only the first img is
                            // considered. If its src matches any of the icon or sharing patterns
                            // below, or ends with "xml", the item gets no photo from this branch.
                            Document d = Jsoup.parse(content, "http://google.ro/", Parser.htmlParser());
                            Elements imgs = d.select("img");
                            if (!imgs.isEmpty()) {
                                photoUrl = imgs.first().attr("src");
                                if (photoUrl.indexOf("/a2.img") == -1 &&
                                        photoUrl.indexOf("/a2t.img") == -1 &&
                                        photoUrl.indexOf("/rc.img") == -1 &&
                                        photoUrl.indexOf("/linkedin.png") == -1 &&
                                        photoUrl.indexOf("/twitter.png") == -1 &&
                                        photoUrl.indexOf("/email.png") == -1 &&
                                        photoUrl.indexOf("/facebook.png") == -1 &&
                                        photoUrl.indexOf("/googleplus.png") == -1 &&
                                        photoUrl.indexOf("/mf.gif") == -1 &&
                                        photoUrl.indexOf("tinypic.com") == -1 &&
                                        photoUrl.indexOf("~") == -1 &&
                                        photoUrl.indexOf("/googleplus.png") == -1 &&
                                        photoUrl.indexOf("/mf.gif") == -1 &&
                                        photoUrl.indexOf("/emailthis_ru.gif") == -1 &&
                                        photoUrl.indexOf("/bookmark_ru.gif") == -1 &&
                                        photoUrl.indexOf("ico-tag.png") == -1 &&
                                        photoUrl.indexOf("tweet.png") == -1 &&
                                        photoUrl.indexOf("facebook_icon.png") == -1 &&
                                        photoUrl.indexOf("tick.png") == -1 &&
                                        !photoUrl.endsWith("xml")
                                        ) {
                                    if (photoUrl.startsWith("//")) {
                                        photoUrl = "http:".concat(photoUrl);
                                    }

                                    // A root-relative src is made absolute the same way as the
                                    // article URL above, from the document's first <link>.
                                    if (photoUrl.startsWith("/")) {
                                        String feedUrl = doc.getElementsByTag("link").get(0).text();
                                        int pos = Article.nthOccurrence(feedUrl, '/', 2);
                                        if (pos > 0) {
                                            photoUrl = doc.getElementsByTag("link").get(0).text().substring(0, pos).concat(photoUrl);
                                        }
                                    }
                                    MainPhoto mp = new MainPhoto();
                                    // Which size rewrite applies depends on a host substring found
                                    // after position 0. Any other URL gets the general
                                    // thumbnail-to-large rewrites, and '!' is encoded as "%21".
                                    if (photoUrl.indexOf("audvoci") > 0) {
                                        mp.setMainPhotoUrl(photoUrl
                                                        .replace("_size3.jpg", "_size1.jpg")
                                        );
                                        currentArticle.setMainPhoto(mp);
                                    } else if (photoUrl.indexOf("incont") > 0) {
                                        mp.setMainPhotoUrl(photoUrl
                                                        .replace("_size3.jpg", "_size7.jpg")
                                        );
                                        currentArticle.setMainPhoto(mp);
                                    } else {
                                        mp.setMainPhotoUrl(photoUrl
                                                        .replace("_size4.jpg", "_size1.jpg")
                                                        .replace("_XS.jpg", "_XL.jpg")
                                                        .replace("/article_thumb_nocrop/", "/article_full_610x343/")
                                                        .replace("/thumbnail/", "/foto/")
                                                        .replace("/135x135/", "/300x300/")
                                                        .replace("-format3.jpg", "-format1.jpg")
                                                        .replace("format7", "format1")
                                                        .replace("!","%21")
                                        );
                                        currentArticle.setMainPhoto(mp);
                                    }
                                }
                            }
                        }
                    } else {
                        currentArticle = null;
                    }
                }

                // Only articles whose title and full URL are both longer than 3 characters are
                // added.
                if (currentArticle != null && isValidArticle(currentArticle)) {
                    arrArticles.add(currentArticle);
                }
            }
        }
    }

    /**
     * skipPhotoVideo is not read. A video gallery found in the page replaces the feed's video
     * info; when none is found, the feed's video info stays.
     */
    @Override
    public void parseArticle(Article a, String content, boolean skipPhotoVideo) {
        parseReadab(a, content);

        VideoInfo vi = parseVideoGallery(content);
        if (vi != null) {
            a.setVideoInfo(vi);
        }
    }

    /**
     * No photo galleries are parsed for this source; the result is always null.
     */
    @Override
    public PhotoInfo parsePhotoGallery(String photoContent) {
        return null;
    }

    /**
     * Characters outside printable ASCII (0x20 to 0x7E) are removed before mcrypt.encrypt, and the
     * result is URL-encoded as UTF-8. Any exception, including a null url, is swallowed and null
     * is returned.
     */
    @Override
    public String getScraperUrl(String url) {
        String s = null;
        try {
            s = "http://scraper.example/art/stiri?id=".concat(URLEncoder.encode(mcrypt.encrypt(url.replaceAll("[^\\x20-\\x7e]", "")), "UTF-8"));
        } catch (Exception e) {
        }
        return s;
    }

    /**
     * No comments are parsed: a non-null list is only cleared.
     */
    @Override
    public void parseComments(ArrayList<Comment> comments, String content) {
        if (comments != null) {
            comments.clear();
        } else {
            comments = new ArrayList<Comment>();
        }
    }

    @Override
    public boolean isValidArticle(Article a) {
        return
                a.getTitle() != null && a.getFullUrl() != null
                        && a.getTitle().length() > 3 && a.getFullUrl().length() > 3;
    }

    @Override
    public boolean processFullUrl(Article a, String u) {
        if(u == null) {
            return false;
        }
        a.setFullUrl(u);
        a.setUrl(u
                        .replace("www.ziare.com", "m.ziare.com")
                        .replace("www.sport.ro", "m.sport.ro")
                        .replace("www.kapanlagi.com", "m.kapanlagi.com")
                        .replace("musik.kapanlagi.com/berita", "m.kapanlagi.com/musik/berita")
                        .replace("www.bola.net", "m.bola.net")
                        .replace("www.antaranews.com", "m.antaranews.com")
                        .replace("www.tempo.co", "m.tempo.co")
        );
        return true;
    }


}

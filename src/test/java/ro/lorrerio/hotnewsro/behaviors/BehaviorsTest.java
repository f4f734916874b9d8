/*
 * Runs each IBehavior implementation on short hand-written samples of its feed, article page and
 * comments formats, and checks the Article and Comment fields it fills. Feeds are parsed through
 * feed() and comments through comments(). Both helpers seed the target list with an entry first,
 * so every size check also proves the list was cleared. rss(), item() and ticker() compose the
 * inputs, and assertUrls, assertVideos, assertComment and assertDate compare the results. setUp
 * clears the HTTP proxy properties before each test.
 */
package ro.lorrerio.hotnewsro.behaviors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ro.lorrerio.hotnewsro.R;
import ro.lorrerio.hotnewsro.behaviors.base.IBehavior;
import ro.lorrerio.hotnewsro.behaviors.base.MCrypt;
import ro.lorrerio.hotnewsro.datamodel.ABaseContent;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.datamodel.MainPhoto;
import ro.lorrerio.hotnewsro.datamodel.VideoInfo;

/**
 * Each feed type's behavior on a short sample of its own feed, article and comments formats.
 */
@RunWith(RobolectricTestRunner.class)
public class BehaviorsTest {
    /**
     * Every scraper URL must start with this prefix; what follows it is the URL-encoded, encrypted
     * article address that scraperId cuts out and decodes.
     */
    private static final String SCRAPER = "http://scraper.example/art/stiri?id=";
    /**
     * This is an RFC 822 pubDate element shared by most RSS items; it goes in through item()'s
     * extra part.
     */
    private static final String PUB = "<pubDate>Tue, 10 Jun 2014 12:00:00 +0000</pubDate>";
    /**
     * The Scraper behavior uses this thumbnail for a video that comes without its own image.
     */
    private static final String FALLBACK_THUMB =
            "http://files.softicons.com/download/android-icons/flat-icons-by-martz90/png/256x256/google%20play.png";

    /**
     * The application context; parseFeed receives both it and its content resolver.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Hotnews.parseArticle calls services.mobilestats.ro first: no proxy, so it fails at once
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void parseFeedReadsEachFormat() throws Exception {
        // 1 Hotnews: urls rebuilt from the id, commentRss kept, -47- image becomes -41-, AUDIO skipped
        List<Article> l = feed(new Hotnews(), 1, "<articles>"
                + "<article id=\"123\"><title>Guvernul decide</title><lead>Lead unu</lead>"
                + "<date>Tue, 10 Jun 2014 12:00:00 +0000</date><commentRss>http://www.hotnews.ro/c.xml?id=123</commentRss>"
                + "<image>http://media.hotnews.ro/media_server1/image-2014-06-10-17-47-01.jpg</image></article>"
                + "<article id=\"124\"><title>AUDIO Interviu</title><lead>x</lead><date>Tue, 10 Jun 2014 12:00:00 +0000</date></article>"
                + "<article id=\"125\"><title>Fara lead</title><date>Wed, 11 Jun 2014 12:00:00 +0000</date></article>"
                + "</articles>");
        // Two of the three articles remain: the AUDIO one is dropped, and the one without a lead
        // is kept.
        assertEquals(2, l.size());
        // For the first article the comments URL is the commentRss value; the second has no
        // commentRss, so its comments URL is the same address as its url.
        assertUrls(l.get(0), "http://www.hotnews.ro/iphone-articol.xml?articleId=123",
                "http://www.hotnews.ro/stiri-esential-123-a.htm", "http://www.hotnews.ro/c.xml?id=123");
        assertEquals("Guvernul decide", l.get(0).getTitle());
        assertEquals("Lead unu", l.get(0).getBriefContent());
        // Only the -47- part of the image name changes to -41-; the rest of the URL is kept.
        assertEquals("http://media.hotnews.ro/media_server1/image-2014-06-10-17-41-01.jpg", l.get(0).getMainPhoto().getMainPhotoUrl());
        assertDate("2014-06-10 12:00", l.get(0));
        assertUrls(l.get(1), "http://www.hotnews.ro/iphone-articol.xml?articleId=125",
                "http://www.hotnews.ro/stiri-esential-125-a.htm", "http://www.hotnews.ro/iphone-articol.xml?articleId=125");
        // A missing lead is replaced by a text beginning "Ooops!", so the brief content is never
        // empty.
        assertTrue(l.get(1).getBriefContent().startsWith("Ooops!"));
        assertDate("2014-06-11 12:00", l.get(1));

        // 2 Contributors: mobile switch appended to the link, an item without wfw:commentRss skipped
        l = feed(new Contributors(), 2, rss(
                item("Opinie unu", "http://www.contributors.ro/a/", "Rezumat unu", PUB
                        + "<wfw:commentRss>http://www.contributors.ro/a/feed/</wfw:commentRss>"),
                item("Opinie doi", "http://www.contributors.ro/b/", "Rezumat doi", PUB)));
        // Only the item carrying wfw:commentRss survives, and that element's value becomes its
        // comments URL.
        assertEquals(1, l.size());
        assertUrls(l.get(0), "http://www.contributors.ro/a/?wpmp_switcher=mobile",
                "http://www.contributors.ro/a/?wpmp_switcher=mobile", "http://www.contributors.ro/a/feed/");
        assertEquals("Opinie unu", l.get(0).getTitle());
        assertEquals("Rezumat unu", l.get(0).getBriefContent());
        assertDate("2014-06-10 12:00", l.get(0));

        // 3 Totb: comments feed derived from the link, content:encoded becomes the raw content
        l = feed(new Totb(), 3, rss(item("Bucuresti", "http://www.totb.ro/bucuresti/", "Pe scurt", PUB
                + "<content:encoded><![CDATA[<p>Tot articolul despre Bucuresti</p>]]></content:encoded>")));
        assertEquals(1, l.size());
        assertUrls(l.get(0), "http://www.totb.ro/bucuresti/", "http://www.totb.ro/bucuresti/", "http://www.totb.ro/bucuresti/feed/");
        // The content:encoded value is stored without its CDATA wrapper as the raw content.
        assertEquals("<p>Tot articolul despre Bucuresti</p>", l.get(0).getRawContent());

        // 6 Smartwoman: url, full url and comments url are the link; an item without pubDate skipped
        l = feed(new Smartwoman(), 6, rss(item("Fara data", "http://www.smartwoman.ro/x", "x", ""),
                item("Moda", "http://www.smartwoman.ro/moda/1", "Despre moda", "<pubDate>mar., 10 iun. 2014, 12:00</pubDate>")));
        // The item with an empty extra part has no pubDate and is dropped; the other item's date
        // uses Romanian abbreviations and still parses.
        assertEquals(1, l.size());
        assertUrls(l.get(0), "http://www.smartwoman.ro/moda/1", "http://www.smartwoman.ro/moda/1", "http://www.smartwoman.ro/moda/1");
        assertEquals("Despre moda", l.get(0).getBriefContent());
        assertDate("2014-06-10 12:00", l.get(0)); // Romanian day and month names

        // 8 Adevarul: mobile url, full url kept, bold stripped from the title, CLICK.RO skipped
        l = feed(new Adevarul(), 8, rss(
                item("<![CDATA[<b>Alegeri</b> locale]]>", "http://www.adevarul.ro/news/alegeri.html", "Vot", PUB
                        + "<enclosure url=\"http://storage0.adevarul.ro/a/alegeri.jpg\" type=\"image/jpeg\"/>"),
                item("Vedete CLICK.RO", "http://adevarul.ro/click/x.html", "Click", PUB),
                item("Sport", "http://adevarul.ro/sport/meci.html", "Meci", PUB)));
        assertEquals(2, l.size());
        // The url moves the link to the mobile host, the full url keeps the link as given, and no
        // comments URL is set.
        assertUrls(l.get(0), "http://m.adevarul.ro/news/alegeri.html", "http://www.adevarul.ro/news/alegeri.html", null);
        assertEquals("Alegeri locale", l.get(0).getTitle());
        assertEquals("http://storage0.adevarul.ro/a/alegeri.jpg", l.get(0).getMainPhoto().getMainPhotoUrl());
        // The link without www still gets the mobile host in its url.
        assertEquals("http://m.adevarul.ro/sport/meci.html", l.get(1).getUrl());
        // Without an enclosure the photo object exists, but its URL is null.
        assertNull(l.get(1).getMainPhoto().getMainPhotoUrl());

        // 14 Rl: the guid is the url and the link the full url; /imagini/ thumbs at 600
        l = feed(new Rl(), 14, rss(
                item("Cu guid", "http://www.romanialibera.ro/a-1.html", "Unu", PUB
                        + "<guid>http://www.romanialibera.ro/?p=1</guid>"
                        + "<enclosure url=\"http://cdn.romanialibera.ro/imagini/a.jpg\"/>"),
                item("Fara guid", "http://www.romanialibera.ro/b-2.html", "Doi", PUB)));
        assertEquals(2, l.size());
        // With a guid the url is the guid and the full url is the link; without one, both are the
        // link.
        assertUrls(l.get(0), "http://www.romanialibera.ro/?p=1", "http://www.romanialibera.ro/a-1.html", null);
        // An image under /imagini/ is rewritten to the thumbs/thumb_600_x_0 path of the same file
        // name.
        assertEquals("http://cdn.romanialibera.ro/thumbs/thumb_600_x_0/a.jpg", l.get(0).getMainPhoto().getMainPhotoUrl());
        assertUrls(l.get(1), "http://www.romanialibera.ro/b-2.html", "http://www.romanialibera.ro/b-2.html", null);

        // 7 Protv: JSON; the service url from the id serves article and comments, [SIZE] -> 97x60
        l = feed(new Protv(), 7, "[{\"id\":\"101\",\"web_url\":\"http://stirileprotv.ro/a.html\",\"title\":\"Stire\","
                + "\"summary\":\"Rezumat\",\"pub_date\":\"2014-06-10 12:00:00\","
                + "\"large_image\":{\"image_url\":\"http://img.protv.ro/300x200/a.jpg\"},"
                + "\"videos\":[{\"video_url\":\"http://v.protv.ro/a.mp4\",\"image_url\":\"http://img.protv.ro/[SIZE]/v.jpg\"}]},"
                + "{\"id\":\"102\",\"web_url\":\"http://stirileprotv.ro/b.html\",\"title\":\"Alta\",\"summary\":\"S\","
                + "\"pub_date\":\"2014-06-11 12:00:00\"}]");
        assertEquals(2, l.size());
        // Both the url and the comments URL are this service address followed by the JSON id,
        // while the full url is web_url.
        String service = "http://stirileprotv.ro/bin/service/mobile/article.php?article_id=";
        assertUrls(l.get(0), service + "101", "http://stirileprotv.ro/a.html", service + "101");
        assertEquals("Rezumat", l.get(0).getBriefContent());
        assertEquals("http://img.protv.ro/300x200/a.jpg", l.get(0).getMainPhoto().getMainPhotoUrl());
        // The [SIZE] placeholder in the video thumbnail becomes 97x60, while the large image URL
        // is kept as given.
        assertVideos(l.get(0).getVideoInfo(), "http://v.protv.ro/a.mp4", "http://img.protv.ro/97x60/v.jpg");
        assertDate("2014-06-10 12:00", l.get(0));
        assertEquals(service + "102", l.get(1).getUrl());
        // An entry without a videos array gets no VideoInfo at all, not an empty one.
        assertNull(l.get(1).getVideoInfo());

        // 10 Tnr: common RSS; a link ending in five digits is dropped, four digits kept
        l = feed(new Tnr(), 10, rss(
                item("Cinci", "http://www.timesnewroman.ro/stire-12345", "x", PUB),
                item("Patru", "http://www.timesnewroman.ro/stire-1234", "Satira", PUB)));
        // The link ending in five digits is dropped, so only the four-digit one is left.
        assertEquals(1, l.size());
        // The comments URL is the link with ?act=rss appended.
        assertUrls(l.get(0), "http://www.timesnewroman.ro/stire-1234", "http://www.timesnewroman.ro/stire-1234",
                "http://www.timesnewroman.ro/stire-1234?act=rss");
        assertEquals("Satira", l.get(0).getBriefContent());

        // 11 Real: common RSS; no link skipped, a missing title becomes "...", short enclosure ignored
        l = feed(new Real(), 11, rss(
                "<item><title>Fara link</title><description>x</description>" + PUB + "</item>",
                "<item><link>http://www.real.ro/1</link><description>Corp</description>" + PUB
                        + "<enclosure url=\"/poze/1.jpg\"/></item>",
                item("Cu poza", "http://www.real.ro/2", "Doi", PUB + "<enclosure url=\"http://img.real.ro/poze/2.jpg\"/>")));
        // The item without a link is dropped; the other kept item has no title, so its title
        // becomes "...".
        assertEquals(2, l.size());
        assertUrls(l.get(0), "http://www.real.ro/1", "http://www.real.ro/1", null);
        assertEquals("...", l.get(0).getTitle());
        // A relative enclosure URL is ignored, which leaves the photo URL null.
        assertNull(l.get(0).getMainPhoto().getMainPhotoUrl());
        assertEquals("http://img.real.ro/poze/2.jpg", l.get(1).getMainPhoto().getMainPhotoUrl());
        assertDate("2014-06-10 12:00", l.get(1));

        // 12 Scraper, RSS: "Stiri capital" skipped, mobile url, mp4 media:content as video, enclosure photo
        l = feed(new Scraper(), 12, rss(
                item("Bursa azi", "http://www.capital.ro/bursa.html", "x", PUB + "<category>Stiri Capital</category>"),
                item("Ziare unu", "http://www.ziare.com/stire-1", "Ziare rezumat", PUB
                        + "<media:content url=\"http://video.ziare.com/v1.mp4\" type=\"video/mp4\"/>"
                        + "<enclosure url=\"http://img.ziare.com/poza_M.jpg\" type=\"image/jpeg\"/>"),
                item("Ziare doi", "http://www.ziare.com/stire-2", "<![CDATA[<img src=\"//img.ziare.com/b.jpg\"/>Doi]]>", PUB)));
        // The first item is dropped by its Stiri Capital category, so two of the three remain.
        assertEquals(2, l.size());
        // a protocol-relative image of the description gets http:
        assertEquals("http://img.ziare.com/b.jpg", l.get(1).getMainPhoto().getMainPhotoUrl());
        assertUrls(l.get(0), "http://m.ziare.com/stire-1", "http://www.ziare.com/stire-1", null);
        assertEquals("Ziare rezumat", l.get(0).getBriefContent());
        // The _M suffix of the enclosure image becomes _XL.
        assertEquals("http://img.ziare.com/poza_XL.jpg", l.get(0).getMainPhoto().getMainPhotoUrl());
        // The mp4 media:content becomes the only video, and since it has no image of its own the
        // fallback thumbnail fills in.
        assertVideos(l.get(0).getVideoInfo(), "http://video.ziare.com/v1.mp4", FALLBACK_THUMB);
        assertDate("2014-06-10 12:00", l.get(0));
        // Atom: the url is the link's href, the summary the brief content, the date from <updated>
        l = feed(new Scraper(), 12, "<feed><title>Atom</title><link href=\"http://www.sport.ro/\"/><entry><title>Meci mare</title>"
                + "<link href=\"http://www.sport.ro/fotbal/meci-1\"/><summary>Scor</summary><updated>2014-06-10T12:00:00Z</updated></entry></feed>");
        assertDate("2014-06-10 12:00", l.get(0));
        assertEquals(1, l.size());
        assertUrls(l.get(0), "http://m.sport.ro/fotbal/meci-1", "http://www.sport.ro/fotbal/meci-1", null);
        assertEquals("Meci mare", l.get(0).getTitle());
        assertEquals("Scor", l.get(0).getBriefContent());

        // 13 Curierul: RSS 1.0, items beside the channel, dates from dc:date
        l = feed(new Curierul(), 13, "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>Curierul</title><link>http://www.curierul.ro/</link></channel>"
                + "<item><title>Local</title><link>http://www.curierul.ro/local/1</link><description>Din oras</description>"
                + "<dc:date>2014-06-10T12:00:00+01:00</dc:date></item></rdf:RDF>");
        assertEquals(1, l.size());
        assertUrls(l.get(0), "http://www.curierul.ro/local/1", "http://www.curierul.ro/local/1", null);
        assertEquals("Din oras", l.get(0).getBriefContent());
        assertDate("2014-06-10 12:00", l.get(0));

        // 4 Mediafax: common RSS; comments on the mobile host, gandul's at /comments
        l = feed(new Mediafax(), 4, rss(
                item("Politic", "http://www.mediafax.ro/politic/stire-1", "Mfax", PUB),
                item("Gandul", "http://www.gandul.info/stiri/stire-2", "G", PUB)));
        assertEquals(2, l.size());
        // A Mediafax link gets a comments URL with the mobile host and the comentarii page; a
        // gandul link gets /comments on its mobile host.
        assertUrls(l.get(0), "http://www.mediafax.ro/politic/stire-1", "http://www.mediafax.ro/politic/stire-1",
                "http://m.mediafax.ro/politic/stire-1/comentarii/?cp=1");
        assertEquals("Mfax", l.get(0).getBriefContent());
        assertEquals("http://m.gandul.info/stiri/stire-2/comments", l.get(1).getCommentsUrl());

        // 5 Tz: HTML ticker; date, title four levels down, protocol-relative href made http:
        l = feed(new Tz(), 5, "<html><body><div class=\"other\"><a href=\"//www.tz.de/x\">x</a></div>"
                + ticker("10/06/2014 12:00", "Erste Meldung", "//www.tz.de/muenchen/a-1.html")
                + ticker("11/06/2014 12:00", "Zweite Meldung", "//www.tz.de/bayern/b-2.html") + "</body></html>");
        assertEquals(2, l.size());
        assertUrls(l.get(0), "http://www.tz.de/muenchen/a-1.html", "http://www.tz.de/muenchen/a-1.html",
                "http://www.tz.de/muenchen/a-1.html?act=rss");
        assertEquals("Erste Meldung", l.get(0).getTitle());
        // A ticker has no summary, so the brief content is "...".
        assertEquals("...", l.get(0).getBriefContent());
        assertDate("2014-06-10 12:00", l.get(0));
        assertEquals("Zweite Meldung", l.get(1).getTitle());
        // The earlier ticker date must come first.
        assertTrue(l.get(0).getRawDate().before(l.get(1).getRawDate()));

        // a list given with articles in it keeps only the feed's
        ArrayList<Article> given = new ArrayList<Article>(Collections.singletonList(new Article()));
        // An empty channel with a seeded list shows the clearing on its own: the seeded article is
        // removed and nothing is added.
        new Curierul().parseFeed(given, "<rss><channel></channel></rss>", 13, context.getContentResolver(), true, context);
        assertTrue(given.isEmpty());
    }

    @Test
    public void parseArticleForEachSource() throws Exception {
        // Hotnews: body between </table> and the stats image, empty 290px image dropped, comment count
        Article a = new Article();
        // The article already has a photo, and after parsing that photo must be insertable.
        a.setMainPhoto(photo("http://media.hotnews.ro/a.jpg"));
        long start = System.currentTimeMillis();
        // Only the part between the closing table and the stats image is kept, and the 290px image
        // with an empty src is removed.
        new Hotnews().parseArticle(a, "<article><numComments>7</numComments><table><tr><td>t</td></tr></table>"
                + "<p>Corpul articolului Hotnews</p><img src=\"\" width=\"290px\"/>"
                + "<img src=\"http://services.mobilestats.ro/t.gif\"/></article>", false);
        // The call is timed because, with no proxy set, the stats request it makes must fail
        // instead of blocking the test.
        assertTrue("stats call must not hang", System.currentTimeMillis() - start < 20000);
        assertEquals("<p>Corpul articolului Hotnews</p>", a.getRawContent());
        // The comment count is read from numComments, here 7.
        assertEquals(7, a.getCommentCount());
        assertTrue(a.getMainPhoto().isInsertable());
        assertNull(a.getVideoInfo());

        // Protv: JSON body, comment count from the array, videos with 97x60 thumbs
        a = new Article();
        new Protv().parseArticle(a, "{\"body\":\"<p>Corpul articolului Protv, destul de lung.</p>\","
                + "\"comments\":[{},{},{}],\"videos\":[{\"video_url\":\"http://v.protv.ro/b.mp4\","
                + "\"image_url\":\"http://img.protv.ro/[SIZE]/b.jpg\"}]}", false);
        assertEquals("<p>Corpul articolului Protv, destul de lung.</p>", a.getRawContent());
        // The comment count is the length of the comments array: three empty objects give 3.
        assertEquals(3, a.getCommentCount());
        assertTrue(a.getMainPhoto().isInsertable());
        assertVideos(a.getVideoInfo(), "http://v.protv.ro/b.mp4", "http://img.protv.ro/97x60/b.jpg");
        a = new Article();
        // A body this short, parsed with the last argument true, leaves no raw content, a comment
        // count of 0 and a photo that is not insertable.
        new Protv().parseArticle(a, "{\"body\":\"<p>Prea scurt</p>\",\"comments\":[]}", true);
        assertNull(a.getRawContent());
        assertEquals(0, a.getCommentCount());
        assertFalse(a.getMainPhoto().isInsertable());

        // Scraper (parseReadab): the answer is the raw content and its <video><source> a video
        String page = "<html><body><p>Textul intreg al articolului</p>"
                + "<video poster=\"http://x.ro/p.jpg\"><source src=\"http://x.ro/v.mp4\"></video></body></html>";
        a = new Article();
        new Scraper().parseArticle(a, page, false);
        // The whole page is stored unchanged as raw content, and only its video source and poster
        // are taken out.
        assertEquals(page, a.getRawContent());
        assertVideos(a.getVideoInfo(), "http://x.ro/v.mp4", "http://x.ro/p.jpg");
        // an empty answer falls back to the brief content, marked cannot_load
        a = new Article();
        a.setBriefContent("Rezumatul din feed");
        new Scraper().parseArticle(a, "", false);
        // The fallback is a minimal page with two paragraphs: the brief content, then the
        // cannot_load string.
        assertEquals("<html><body><p>Rezumatul din feed</p><p>" + context.getString(R.string.cannot_load)
                + "</p></body></html>", a.getRawContent());
        assertNull(a.getVideoInfo());

        // Tnr and Tz: cut from <p class="cleared"/> to the banner group
        for (IBehavior b : new IBehavior[] {new Tnr(), new Tz()}) {
            a = new Article();
            // Everything before the cleared paragraph and everything from the banner div on is
            // cut, and both behaviors must give the same page.
            b.parseArticle(a, "<html><body><div>meniu</div><p class=\"cleared\"/><p>Textul satirei de azi</p>"
                    + "<div class=\"bannergroup_banner\">reclama</div></body></html>", false);
            assertEquals(b.getClass().getSimpleName(),
                    "<html><body><p class=\"cleared\"/><p>Textul satirei de azi</p></body></html>", a.getRawContent());
        }

        // Mediafax: keeps [itemprop=articleBody], else <article>, without scripts
        a = new Article();
        // The articleBody div is kept without its script.
        new Mediafax().parseArticle(a, "<html><body><div>meniu</div><div itemprop=\"articleBody\">"
                + "<p>Textul Mediafax</p><script>var x = 1;</script></div></body></html>", false);
        assertEquals("<html><body><p>Textul Mediafax</p></body></html>", a.getRawContent());
        a = new Article();
        // Without articleBody the article element is used, and its style element is removed.
        new Mediafax().parseArticle(a, "<html><body><div>meniu</div><article><p>Textul Gandul</p>"
                + "<style>p {}</style></article></body></html>", false);
        assertEquals("<html><body><p>Textul Gandul</p></body></html>", a.getRawContent());

        // getScraperUrl: the readab behaviors send the URL encrypted to the scraper
        String url = "http://www.example.ro/stiri/articol-1.html?x=1&y=2";
        MCrypt crypt = new MCrypt();
        for (IBehavior b : new IBehavior[] {new Contributors(), new Totb(), new Tz(), new Smartwoman(), new Adevarul(),
                new Tnr(), new Real(), new Scraper(), new Curierul(), new Rl()}) {
            // For each of these behaviors, decrypting the id must give back exactly the URL that
            // was passed in.
            assertEquals(b.getClass().getSimpleName(), url, crypt.decrypt(scraperId(b.getScraperUrl(url))));
        }
        // Adevarul sends the URL embedded after its 20 character mobile prefix; Scraper drops non-ASCII
        assertEquals("http://adevarul.ro/a.html",
                crypt.decrypt(scraperId(new Adevarul().getScraperUrl("http://m.adevarul.rohttp://adevarul.ro/a.html"))));
        assertEquals("http://www.ziare.com/tiri/a",
                crypt.decrypt(scraperId(new Scraper().getScraperUrl("http://www.ziare.com/\u0219tiri/a"))));
        // Hotnews, Protv and Mediafax download the URL itself
        for (IBehavior b : new IBehavior[] {new Hotnews(), new Protv(), new Mediafax()}) {
            // These behaviors return the URL unchanged, so no encryption is involved.
            assertEquals(b.getClass().getSimpleName(), url, b.getScraperUrl(url));
        }
    }

    @Test
    public void parseCommentsForEachSource() throws Exception {
        // Hotnews: <comment> with title, content and date; "..." without a title
        List<Comment> c = comments(new Hotnews(), "<comments><comment><title>Ion</title><content>Bun articol</content>"
                + "<date>Tue, 10 Jun 2014 12:00:00 +0000</date></comment>"
                + "<comment><content>Anonim aici</content><date>Wed, 11 Jun 2014 12:00:00 +0000</date></comment></comments>");
        assertEquals(2, c.size());
        // The comment without a title element gets "..." as its title, and the two dates stay in
        // input order.
        assertComment(c.get(0), "Ion", "Bun articol");
        assertDate("2014-06-10 12:00", c.get(0));
        assertComment(c.get(1), "...", "Anonim aici");
        assertTrue(c.get(0).getRawDate().before(c.get(1).getRawDate()));

        // Contributors, Totb, Tnr, Tz: comments RSS items
        String commentsRss = rss(item("De la Maria", "http://a.ro/c1", "Sunt de acord", PUB),
                item("De la Dan", "http://a.ro/c2", "Nu sunt de acord", "<pubDate>Wed, 11 Jun 2014 12:00:00 +0000</pubDate>"));
        // The same two-item RSS goes through each behavior, and each must return both comments in
        // feed order with the item title and description.
        for (IBehavior b : new IBehavior[] {new Contributors(), new Totb(), new Tnr(), new Tz()}) {
            c = comments(b, commentsRss);
            String name = b.getClass().getSimpleName();
            assertEquals(name, 2, c.size());
            assertEquals(name, "De la Maria", c.get(0).getTitle());
            assertEquals(name, "Sunt de acord", c.get(0).getContent());
            assertEquals(name, "Nu sunt de acord", c.get(1).getContent());
            assertDate("2014-06-10 12:00", c.get(0));
            assertTrue(name, c.get(0).getRawDate().before(c.get(1).getRawDate()));
        }

        // Protv: JSON comments with source (trimmed), comment and date
        c = comments(new Protv(), "{\"comments\":[{\"source\":\" Ana \",\"comment\":\"Foarte bine\","
                + "\"date\":\"2014-06-10 12:00:00\"}]}");
        assertEquals(1, c.size());
        // The source " Ana " is trimmed to Ana, and comment becomes the content.
        assertComment(c.get(0), "Ana", "Foarte bine");
        assertDate("2014-06-10 12:00", c.get(0));

        // Mediafax: the first comment_list, user as title, text in the second <p>, no date; an item
        // without a second <p> is skipped
        c = comments(new Mediafax(), "<html><body><ul class=\"comment_list\"><li><p>acum un minut</p></li>"
                + "<li><span class=\"user\">Vasile</span><p>acum o ora</p><p>Comentariul lui Vasile</p></li>"
                + "<li><p>ieri</p><p>Fara nume</p></li></ul></body></html>");
        // The first li has a single paragraph and is skipped; the third has no user span, so its
        // title becomes "...".
        assertEquals(2, c.size());
        assertComment(c.get(0), "Vasile", "Comentariul lui Vasile");
        // With no date in the HTML, the string date is "-".
        assertEquals("-", c.get(0).getStrDate());
        assertComment(c.get(1), "...", "Fara nume");

        // the sources without comments only empty the list
        for (IBehavior b : new IBehavior[] {new Smartwoman(), new Adevarul(), new Real(), new Scraper(), new Curierul(), new Rl()}) {
            // Each of these starts from a seeded comment and ends with an empty list, which shows
            // that it clears the list.
            assertTrue(b.getClass().getSimpleName(), comments(b, commentsRss).isEmpty());
        }
    }

    // --------------------------------------------------------------------------------------------

    /**
     * Parses a feed into a list that held a stale article, so every size also checks the clearing.
     */
    private List<Article> feed(IBehavior b, int feedType, String ctnt) throws Exception {
        // A stale article is seeded, so any behavior that appends without clearing fails the
        // contains check below.
        Article stale = new Article();
        stale.setTitle("stale");
        ArrayList<Article> list = new ArrayList<Article>(Collections.singletonList(stale));
        b.parseFeed(list, ctnt, feedType, context.getContentResolver(), true, context);
        assertFalse(list.contains(stale));
        for (Article a : list) {
            // Every returned article must carry the feed type that was passed in, so a behavior
            // that forgets to set it fails here.
            assertEquals(feedType, a.getFeedType());
        }
        return list;
    }

    private static List<Comment> comments(IBehavior b, String ctnt) {
        // The blank comment seeded here lets callers check that parseComments cleared the list
        // before filling it.
        ArrayList<Comment> list = new ArrayList<Comment>(Collections.singletonList(new Comment()));
        b.parseComments(list, ctnt);
        return list;
    }

    private static String rss(String... items) {
        // The wfw and media namespaces are declared on the root, so commentRss and media:content
        // items parse as namespaced elements.
        return "<?xml version=\"1.0\"?><rss xmlns:wfw=\"http://wellformedweb.org/CommentAPI/\" "
                + "xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Feed</title><link>http://feed.example/</link>"
                + String.join("", items) + "</channel></rss>";
    }

    private static String item(String title, String link, String description, String extra) {
        // extra is appended after the description as raw XML, for a pubDate, an enclosure or other
        // elements; an empty extra gives an item without a date.
        return "<item><title>" + title + "</title><link>" + link + "</link><description>" + description
                + "</description>" + extra + "</item>";
    }

    private static String ticker(String date, String title, String href) {
        // This builds the nesting the Tz behavior reads: a ticker div holding the date span first,
        // then a div, an h3 and a link whose span holds the title.
        return "<div class=\"id-Teaser-el--ticker\"><span>" + date + "</span><div><h3><a href=\"" + href
                + "\"><span>" + title + "</span></a></h3></div></div>";
    }

    private static MainPhoto photo(String url) {
        MainPhoto mp = new MainPhoto();
        mp.setMainPhotoUrl(url);
        return mp;
    }

    private static String scraperId(String scraperUrl) throws Exception {
        // The prefix is checked first, so a behavior that skips the scraper fails here instead of
        // at decryption.
        assertTrue(scraperUrl, scraperUrl.startsWith(SCRAPER));
        return URLDecoder.decode(scraperUrl.substring(SCRAPER.length()), "UTF-8");
    }

    private static void assertUrls(Article a, String url, String fullUrl, String commentsUrl) {
        assertEquals(url, a.getUrl());
        assertEquals(fullUrl, a.getFullUrl());
        assertEquals(commentsUrl, a.getCommentsUrl());
    }

    private static void assertVideos(VideoInfo vi, String video, String thumb) {
        assertEquals(Arrays.asList(video), vi.getVideoUrls());
        assertEquals(Arrays.asList(thumb), vi.getThumbUrls());
    }

    private static void assertComment(Comment c, String title, String content) {
        assertEquals(title, c.getTitle());
        assertEquals(content, c.getContent());
    }

    /**
     * The date was parsed to the given UTC time, give or take the widest zone offset (feeds
     * without a zone are read in the default one).
     */
    private static void assertDate(String utc, ABaseContent c) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Worked example: the tolerance is 14 × 3600 × 1000 = 50 400 000 ms; a zone-less date read
        // in UTC+3 is 10 800 000 ms off and passes, while a date one day off does not.
        long diff = Math.abs(c.getRawDate().getTime() - f.parse(utc).getTime());
        assertTrue(utc + " vs " + c.getRawDate(), diff <= 14 * 3600 * 1000L);
    }
}

/*
 * Robolectric tests that drive one article from a feed row to what the reader sees. A served page
 * feeds the in-app detail WebView, the browser, or the video player, and the read flag is stored.
 * The static helpers `readOnline`, `clickRow` and `shownHtml` are meant to be called in that
 * order, and CommentsTest and OfflineTest reuse them. The last two tests call `ArticleExtractor`,
 * `Hotnews` and `Article` directly. Each test serves its URLs first, so every screen works from
 * those bodies and not from the network.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

import ro.lorrerio.hotnewsro.behaviors.Hotnews;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.PhotoInfo;
import ro.lorrerio.hotnewsro.extractors.ArticleExtractor;
import ro.lorrerio.hotnewsro.fragments.ArticleDetailFragment;
import ro.lorrerio.hotnewsro.fragments.ArticleListFragment;
import ro.lorrerio.hotnewsro.hygiene.NullProgressListener;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest extends TestSupport {
    /**
     * The EVZ feed address, used here and in FeedsTest and OfflineTest to serve the RSS that EVZ
     * rows are built from.
     */
    static final String EVZ = "http://www.evz.ro/rss";
    /**
     * Drop-down index that `readOnline` selects to switch the news screen from the first feed to
     * EVZ.
     */
    static final int EVZ_POSITION = 3;

    /**
     * Builds a minimal RSS body from alternating link and title arguments, so the arguments must
     * come in pairs or `linksAndTitles[i + 1]` overruns the array. Pair k gets the pubDate hour
     * "1" followed by k, so two pairs give 10:00 for the first item and 11:00 for the second. The
     * later item is therefore the newer one, which decides the list order in the landscape test.
     */
    static String rss(String... linksAndTitles) {
        StringBuilder sb = new StringBuilder("<rss><channel><link>http://site.example</link>");
        for (int i = 0; i < linksAndTitles.length; i += 2) {
            sb.append("<item><title>").append(linksAndTitles[i + 1]).append("</title><link>").append(linksAndTitles[i])
                    .append("</link><description>Pe scurt despre ").append(linksAndTitles[i + 1])
                    .append("</description><pubDate>Wed, 16 Dec 2026 1").append(i / 2).append(":00:00 +0200</pubDate></item>");
        }
        return sb.append("</channel></rss>").toString();
    }

    /** Splash, "read online", then the feed at position in the drop-down. */
    static ArticleListFragment readOnline(int position) throws Exception {
        // `setup()` drives the splash through create, start and resume, so its button is laid out
        // and clickable.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.findViewById(R.id.btnMainReadOnline).performClick();
        // The intent the splash button fired is replayed into a real `NewsActivity`, so the news
        // screen is opened exactly as the button asked.
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        ArticleListFragment alf = FeedsTest.listOf(news);
        // Position 0 is the feed shown on opening, so only other positions need a selection
        // followed by a wait for that feed's load.
        if (position > 0) {
            news.getActionBar().setSelectedNavigationItem(position);
            waitForTasks();
        }
        return alf;
    }

    /**
     * Builds a fresh row view (null convertView) and clicks its first child, which is the
     * clickable part of the row. Executing pending transactions attaches the fragment the click
     * added, so a caller's `findFragmentByTag` right after sees it.
     */
    static void clickRow(ArticleListFragment alf, int row) {
        ((ViewGroup) alf.getListAdapter().getView(row, null, alf.getListView())).getChildAt(0).performClick();
        alf.getFragmentManager().executePendingTransactions();
    }

    /** The HTML the detail fragment's WebView was given, once it has one. */
    static String shownHtml(ArticleDetailFragment adf) throws Exception {
        // Waits for two things, the fragment view existing and the WebView having received
        // `loadDataWithBaseURL`, because the article is extracted asynchronously.
        waitFor(() -> adf.getView() != null && shadowOf((WebView) adf.getView().findViewById(R.id.articleWebView)).getLastLoadDataWithBaseURL() != null);
        return shadowOf((WebView) adf.getView().findViewById(R.id.articleWebView)).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Reads the article row by URL through `ArticleDao` and counts it as read only when a row
     * exists and the value at column index 10 is 1. A missing row gives false instead of an
     * exception, and the cursor is closed either way.
     */
    static boolean storedAsRead(String url) {
        Cursor c = new ArticleDao(RuntimeEnvironment.getApplication()).getArticleCursor(url, RuntimeEnvironment.getApplication().getContentResolver());
        boolean read = c.moveToFirst() && c.getInt(10) == 1;
        c.close();
        return read;
    }

    @Test
    public void scrapedFeedOpensTheArticleInTheAppFromTheScraperService() throws Exception {
        // The article page carries a style block and a script, so the assertions below can check
        // that the script text does not reach the shown HTML.
        serve(EVZ, rss("http://www.evz.ro/stire-1.html", "Stirea zilei"));
        serve("http://www.evz.ro/stire-1.html", "<html><head><style>p{}</style></head><body><script>track()</script><p>Textul intreg al stirii de azi.</p></body></html>");
        ArticleListFragment alf = readOnline(EVZ_POSITION);
        NewsActivity news = (NewsActivity) alf.getActivity();
        clickRow(alf, 0);

        ArticleDetailFragment adf = (ArticleDetailFragment) news.getFragmentManager().findFragmentByTag("detail");
        String html = shownHtml(adf);
        assertTrue(html.contains("Stirea zilei</h3>"));
        assertTrue(html.contains("<font color=\"#111111\">")); // the light theme's text colour
        assertTrue(html.contains("Textul intreg al stirii de azi."));
        assertFalse(html.contains("track()"));
        assertEquals(14, ((WebView) adf.getView().findViewById(R.id.articleWebView)).getSettings().getDefaultFontSize());
        assertTrue(storedAsRead("http://www.evz.ro/stire-1.html"));
        assertEquals("http://www.evz.ro/stire-1.html", news.getLastArticleRead().getUrl());
    }

    /**
     * The land qualifier selects the layout with a detail pane beside the list, so the detail
     * fragment is found by id instead of by the "detail" tag.
     */
    @Test
    @Config(qualifiers = "land")
    public void wideScreenShowsTheArticleInTheDetailPane() throws Exception {
        // The second pair gets the 11:00 pubDate and sorts first, so row 0 is b.html and row 1 is
        // a.html.
        serve(EVZ, rss("http://www.evz.ro/a.html", "Prima", "http://www.evz.ro/b.html", "A doua"));
        serve("http://www.evz.ro/a.html", "<html><body><p>Corpul primei stiri, destul de lung.</p></body></html>");
        serve("http://www.evz.ro/b.html", "<html><body><p>Corpul celei de-a doua stiri, lung.</p></body></html>");
        ArticleListFragment alf = readOnline(EVZ_POSITION);
        ArticleDetailFragment adf = (ArticleDetailFragment) alf.getFragmentManager().findFragmentById(R.id.fragdetail);
        // the empty pane takes the first article of the list
        assertTrue(shownHtml(adf).contains("Corpul celei de-a doua stiri"));

        // Row 1 is a.html, the older item, so the pane must switch from the second story's body to
        // the first's.
        clickRow(alf, 1);
        // `shownHtml` would return at once because the pane already holds HTML, so this waits on
        // the non-waiting `shownHtml0` until the content changes.
        waitFor(() -> shownHtml0(adf).contains("Corpul primei stiri"));
        assertTrue(((Article) alf.getListAdapter().getItem(1)).isRead());
    }

    /**
     * Reads the last loaded HTML without waiting. It needs a load to have happened already, or
     * `getLastLoadDataWithBaseURL()` is null.
     */
    private static String shownHtml0(ArticleDetailFragment adf) {
        return shadowOf((WebView) adf.getView().findViewById(R.id.articleWebView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void feedWithoutScrapeOpensTheArticleInTheBrowser() throws Exception {
        // Feeds are switched on through a boolean preference keyed by feed name, so "Vice" is
        // enabled before the news screen builds its drop-down.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Vice", true).commit();
        serve("http://www.vice.com/ro/rss", rss("http://www.vice.com/ro/read/ceva", "Un articol Vice"));
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.findViewById(R.id.btnMainReadOnline).performClick();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Vice's drop-down position depends on which feeds are enabled, so it is looked up by name
        // rather than fixed like `EVZ_POSITION`.
        int vice = FeedsTest.navigationItems(news).indexOf("Vice");
        ArticleListFragment alf = FeedsTest.listOf(news);
        news.getActionBar().setSelectedNavigationItem(vice);
        waitForTasks();
        clickRow(alf, 0);

        // This feed opens the article as an ACTION_VIEW intent for its URL instead of a detail
        // fragment, yet the article is still stored as read.
        Intent browser = shadowOf(news).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.vice.com/ro/read/ceva", browser.getDataString());
        assertTrue(storedAsRead("http://www.vice.com/ro/read/ceva"));
    }

    @Test
    public void articleVideoPlaysInVideoActivityKeepingItsPlace() throws Exception {
        // Adds a `media:content` video element after the pubDate of the single item, giving the
        // article one video.
        String feed = rss("http://www.evz.ro/video.html", "Stire cu video").replace("</pubDate>",
                "</pubDate><media:content url=\"http://video.evz.ro/clip.mp4\" type=\"video/mp4\"/>");
        serve(EVZ, feed);
        serve("http://www.evz.ro/video.html", "<html><body><p>O stire care are si un video.</p></body></html>");
        ArticleListFragment alf = readOnline(EVZ_POSITION);
        NewsActivity news = (NewsActivity) alf.getActivity();
        clickRow(alf, 0);
        ArticleDetailFragment adf = (ArticleDetailFragment) news.getFragmentManager().findFragmentByTag("detail");
        shownHtml(adf);
        ViewGroup actions = adf.getView().findViewById(R.id.articleActions);
        // The video button is expected as the second child of the action bar under the article,
        // labelled with its 1-based number.
        Button video = (Button) actions.getChildAt(1);
        assertEquals("Video 1", video.getText().toString());
        video.performClick();

        Intent play = shadowOf(news).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The play intent is replayed into a real `VideoActivity` through a controller, so
        // `recreate()` can later rebuild it as a configuration change would.
        ActivityController<VideoActivity> player = Robolectric.buildActivity(VideoActivity.class, play).setup();
        VideoView vv = player.get().findViewById(R.id.VideoView);
        assertEquals("http://video.evz.ro/clip.mp4", shadowOf(vv).getVideoPath());
        // After recreation the new `VideoView` must be back at 4200 ms and playing, so the
        // position and play state survive the activity being rebuilt.
        vv.seekTo(4200);
        player.recreate();
        VideoView again = player.get().findViewById(R.id.VideoView);
        assertEquals(4200, again.getCurrentPosition());
        assertTrue(again.isPlaying());
    }

    /**
     * One `ArticleExtractor` is used against the same URL four times: offline with nothing stored,
     * online and scraped, online with a stored body, and online with a stored failure body.
     */
    @Test
    public void extractorTakesAUsableStoredBodyAndScrapesOtherwise() throws Exception {
        String url = "http://www.evz.ro/ramuri.html";
        serve(url, "<html><body><p>Prima forma a paginii de stiri.</p></body></html>");
        ArticleExtractor extractor = new ArticleExtractor(RuntimeEnvironment.getApplication().getContentResolver());

        Article offline = scraperArticle(url);
        // The second argument is the only one that varies across these calls: false here leaves no
        // raw content, and true makes it download.
        extractor.extractOrRetrieve(offline, false, false, false, new NullProgressListener(), false, false, RuntimeEnvironment.getApplication(), "UTF-8");
        assertFalse(offline.hasRawContent()); // nothing stored and no connection

        Article first = scraperArticle(url);
        extractor.extractOrRetrieve(first, true, false, false, new NullProgressListener(), false, false, RuntimeEnvironment.getApplication(), "UTF-8");
        assertTrue(first.getContent().contains("Prima forma"));

        serve(url, "<html><body><p>A doua forma a paginii de stiri.</p></body></html>");
        // A fresh `Article` with the same URL gets the first stored body even though the served
        // page has changed, so a usable stored body wins over scraping.
        Article stored = scraperArticle(url);
        extractor.extractOrRetrieve(stored, true, false, false, new NullProgressListener(), false, false, RuntimeEnvironment.getApplication(), "UTF-8");
        assertTrue(stored.getContent().contains("Prima forma"));

        // a stored body that says it could not be loaded is scraped again
        stored.setRawContent("<p>" + RuntimeEnvironment.getApplication().getString(R.string.cannot_load) + "</p>");
        // The body is persisted as exactly the app's `cannot_load` string in a paragraph, so the
        // next call treats it as unusable and scrapes the second page.
        new ArticleDao(RuntimeEnvironment.getApplication()).updateArticleRawContent(stored, RuntimeEnvironment.getApplication().getContentResolver());
        Article again = scraperArticle(url);
        extractor.extractOrRetrieve(again, true, false, false, new NullProgressListener(), false, false, RuntimeEnvironment.getApplication(), "UTF-8");
        assertTrue(again.getContent().contains("A doua forma"));
    }

    @Test
    public void bodyGalleryAndImageLinksResolve() throws Exception {
        // the Hotnews gallery page is the one the body's popup link opens
        serve("http://hotnews.ro/galerie.htm?id=7", "<img src=\"http://media.hotnews.ro/g/poza-43-1.jpg\" style=\"border:0\" alt=\"Prima\"/>");
        PhotoInfo pi = new Hotnews().parsePhotoGallery("<p>Textul articolului cu galerie</p><a href=\"javascript:openCenteredPopup('/galerie.htm?id=7')\"><img src=\"x.jpg\"/></a>");
        assertEquals(List.of("http://media.hotnews.ro/g/poza-42-1.jpg"), pi.getPhotoUrls());
        // a protocol-relative image of the body is read over http:
        Article a = scraperArticle("http://www.evz.ro/poze.html");
        // The image source has no scheme. `processContentForDisplay` must turn it into an http URL
        // and URL-encode it into a `url=` parameter, so `//img.evz.ro/a.jpg` becomes
        // `url=http%3A%2F%2Fimg.evz.ro%2Fa.jpg`.
        a.setRawContent("<p>Articol cu o poza</p><img src=\"//img.evz.ro/a.jpg\"/>");
        assertTrue(a.processContentForDisplay(RuntimeEnvironment.getApplication(), "300px").contains("url=http%3A%2F%2Fimg.evz.ro%2Fa.jpg"));
    }

    /**
     * Builds an unsaved `Article` with feed type 12 and the same URL as both short and full URL,
     * the minimum the extractor and the display code use in these tests.
     */
    private static Article scraperArticle(String url) {
        Article a = new Article();
        a.setFeedType(12);
        a.setUrl(url);
        a.setFullUrl(url);
        a.setTitle("Ramuri");
        return a;
    }
}

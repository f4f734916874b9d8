/*
 * Robolectric tests for reading offline. The loading screen and `OfflineLoaderService` download
 * every enabled feed, with its articles, comments and thumbnails, into the content provider, and
 * the read-offline path then shows them without a server. `enableOnly` picks the feeds through
 * their name-keyed preferences, and `count` checks the stored tables. One test drives the
 * service's notification, whose dismissal asks a running load to stop through the static
 * `STOP_REQUESTED` flag. The last test runs date parsing and formatting on several threads at
 * once.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.imageio.ImageIO;

import ro.lorrerio.hotnewsro.customviews.ProgressCircle;
import ro.lorrerio.hotnewsro.customviews.SecondaryProgressBar;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Feed;
import ro.lorrerio.hotnewsro.fragments.ArticleListFragment;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest extends TestSupport {
    static final String TOTB = "http://www.totb.ro/feed";

    /** Only the named feeds stay enabled. */
    static void enableOnly(String... names) {
        // Writes a preference for every feed in the app's list, true only for the given names.
        // Calling it with no names turns every feed off.
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        for (Feed f : ((IMainFeed) RuntimeEnvironment.getApplication()).getFeedList().values()) {
            e.putBoolean(f.getName(), List.of(names).contains(f.getName()));
        }
        e.commit();
    }

    static int count(String table) {
        // Queries the app's content provider for the named table with no filter, and returns its
        // row count after closing the cursor.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://ro.lorrerio.hotnewsro/" + table), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void loadingScreenStoresEveryEnabledFeedForReadingOffline() throws Exception {
        // Comment downloading is a separate preference, so it is switched on for the comments
        // table to fill.
        enableOnly("EVZ", "TOTB");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("offlineComments", true).commit();
        serve(ArticlesTest.EVZ, ArticlesTest.rss("http://www.evz.ro/o1.html", "Stire de citit offline"));
        serve("http://www.evz.ro/o1.html", "<html><body><p>Textul stirii pentru drum, fara retea.</p></body></html>");
        // TOTB's item carries its full text as `content:encoded` inside the feed, unlike EVZ,
        // whose text comes from its served page.
        serve(TOTB, ArticlesTest.rss("http://www.totb.ro/oras/", "Despre oras").replace("</description>",
                "</description><content:encoded>Tot textul despre oras, din feed.</content:encoded>"));
        // The one comment row expected below matches the single item served under the TOTB
        // article's address.
        serve("http://www.totb.ro/oras/feed/", "<rss><channel><item><title>Ana</title><description>Bun articol</description>"
                + "<pubDate>Wed, 16 Dec 2026 12:00:00 +0200</pubDate></item></channel></rss>");

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.findViewById(R.id.btnMainLoad).performClick();
        OfflineLoadingActivity loading = Robolectric.buildActivity(OfflineLoadingActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        waitForTasks();
        // Once the tasks finish, the screen shows the `done` text, and both progress views stand
        // at exactly 1.
        assertEquals(loading.getString(R.string.done), ((TextView) loading.findViewById(R.id.progressText)).getText().toString());
        assertEquals(1f, ((ProgressCircle) loading.findViewById(R.id.progress_circle)).getProgress(), 0f);
        assertEquals(1f, ((SecondaryProgressBar) loading.findViewById(R.id.progress_bar)).getProgress(), 0f);
        // Progress values above 1 are rejected with `IllegalArgumentException`.
        try {
            ((ProgressCircle) loading.findViewById(R.id.progress_circle)).setProgress(1.01f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // One stored row per enabled feed, one article from each feed, and the single served
        // comment.
        assertEquals(2, count("feeds"));
        assertEquals(2, count("articles"));
        assertEquals(1, count("comments"));

        // With the server stopped, the read-offline button must list the two loaded feeds and open
        // the stored EVZ article text.
        stopServer();
        splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.findViewById(R.id.btnMainReadOffline).performClick();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        assertEquals(List.of("EVZ", "TOTB"), FeedsTest.navigationItems(news));
        ArticleListFragment alf = FeedsTest.listOf(news);
        ArticlesTest.clickRow(alf, 0);
        assertTrue(ArticlesTest.shownHtml((ro.lorrerio.hotnewsro.fragments.ArticleDetailFragment)
                news.getFragmentManager().findFragmentByTag("detail")).contains("Textul stirii pentru drum"));
    }

    @Test
    public void splashLongPressLoadsInTheBackgroundUntilTheNotificationIsDismissed() throws Exception {
        ShadowPausedAsyncTask.reset(); // the service's own thread pool, which a stop shuts down
        // Five feeds give the run enough queued work for a stop to take effect before all of them
        // are stored.
        String[] feeds = {"Hotnews", "EVZ", "Realitatea", "Republica", "Biziday"};
        enableOnly(feeds);
        serve(FeedsTest.HOTNEWS, FeedsTest.hotnewsFeed("Titlu", "2026-12-10 08:00:00"));
        for (String u : new String[] {ArticlesTest.EVZ, "http://rss.realitatea.net/stiri.xml", "http://republica.ro/rss", "http://www.biziday.ro/feed/"}) {
            serve(u, ArticlesTest.rss(u + "/a1", "Unu", u + "/a2", "Doi"));
        }
        // The same service instance is returned by binding, so the splash's bind and the test's
        // checks act on one object.
        OfflineLoaderService service = Robolectric.setupService(OfflineLoaderService.class);
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), OfflineLoaderService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name, service.onBind(null));
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        View load = splash.findViewById(R.id.btnMainLoad);

        load.performLongClick();
        // started as well as bound, so that the run outlives the splash's binding
        assertEquals(name, shadowOf(splash).getNextStartedService().getComponent());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The main looper is idled so that work posted to the main thread has run, including the
        // posting of the downloading notification.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(service.getString(R.string.downloading), shadowOf(n).getContentText().toString());

        // Sending the notification's delete intent is how a user dismissal is simulated.
        n.deleteIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // the receiver asks for a stop; the next progress update cancels the notification and
        // shuts the service's pool down, so the feeds still queued are never loaded
        waitFor(() -> !OfflineLoaderService.STOP_REQUESTED);
        // The pause and the following empty wait let work already in flight end, so the table
        // count reflects a stopped run.
        Thread.sleep(1500);
        waitFor(() -> true);
        // Fewer than five stored feeds proves the stop cut the run short.
        assertTrue(count("feeds") < feeds.length);

        // the next long press runs to the end
        load.performLongClick();
        // A finished run leaves one notification whose icon is `ic_action_tick`, and every enabled
        // feed is then stored.
        waitFor(() -> shadowOf(nm).size() == 1 && shadowOf(nm).getAllNotifications().get(0).icon == R.drawable.ic_action_tick);
        assertEquals(feeds.length, count("feeds"));

        // dismissing a finished run's notification leaves no stop for the next run
        shadowOf(nm).getAllNotifications().get(0).deleteIntent.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        load.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // `STOP_REQUESTED` is static and outlives each run, so it must be clear when the next run
        // starts, or that run would stop at once.
        assertFalse(OfflineLoaderService.STOP_REQUESTED);
        waitFor(() -> shadowOf(nm).size() == 1 && shadowOf(nm).getAllNotifications().get(0).icon == R.drawable.ic_action_tick);
    }

    @Test
    public void backgroundLoadingFetchesTheThumbnailsOfTheArticles() throws Exception {
        enableOnly("Hotnews");
        serve(FeedsTest.HOTNEWS, FeedsTest.hotnewsFeed("Titlu", "2026-12-10 08:00:00"));
        // A real 120×80 image file is written under the served sites' root, so the thumbnail
        // request gets a decodable image.
        File photo = new File(sites.getRoot(), "media.hotnews.ro/poza-41-1.jpg");
        photo.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB), "png", photo);
        OfflineLoaderService service = Robolectric.setupService(OfflineLoaderService.class);
        // The download count is read before the run, so the wait below passes only on a new
        // download.
        int downloaded = Picasso.with(service).getSnapshot().downloadCount;
        // `MSG_START_LOADING` is sent through a `Messenger` on the service's binder, as a bound
        // client would send it, without the splash.
        new Messenger(service.onBind(null)).send(Message.obtain(null, OfflineLoaderService.MSG_START_LOADING));
        waitFor(() -> Picasso.with(service).getSnapshot().downloadCount > downloaded);
    }

    @Test
    public void backgroundLoadingWithEveryFeedTurnedOffEndsWithoutAnError() throws Exception {
        // With no names, every feed preference is false, so the run has nothing to load.
        enableOnly();
        OfflineLoaderService service = Robolectric.setupService(OfflineLoaderService.class);
        List<Throwable> errors = new ArrayList<>();
        // Errors on any thread go to this handler instead of killing the run, and the handler is
        // reset afterwards so other tests are not affected.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        new Messenger(service.onBind(null)).send(Message.obtain(null, OfflineLoaderService.MSG_START_LOADING));
        waitForTasks();
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), errors);
    }

    @Test
    public void datesParsedAndFormattedFromSeveralLoadingThreadsAtOnceAllComeBackRight() throws Exception {
        // the loading pools parse and format dates on several threads through shared formatters
        String date = "Thu, 04 Mar 2027 10:15:00 +0200";
        Article one = new Article();
        one.setDate(date);
        // The expected value comes from a single-threaded conversion of the same date.
        String expected = one.getSQLiteDate();
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<Set<String>>> threads = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            threads.add(pool.submit(() -> {
                // Each thread collects every distinct result, so a set equal to the expected
                // single string means all 500 conversions on that thread matched.
                Set<String> seen = new HashSet<>();
                Article a = new Article();
                for (int i = 0; i < 500; i++) {
                    a.setDate(date);
                    seen.add(a.getSQLiteDate());
                }
                return seen;
            }));
        }
        // `f.get()` also rethrows any exception a thread hit, so a parse failure fails the test as
        // well.
        for (Future<Set<String>> f : threads) {
            assertEquals(Set.of(expected), f.get());
        }
        pool.shutdown();
    }
}

/*
 * Robolectric tests for loading feed lists on the news screen. They cover newest-first order, the
 * stored feed cache, switching feeds, remembering the last feed, offline mode, pull-to-refresh and
 * a corrupt cached feed. The static helpers open `NewsActivity`, wait for the list fragment, and
 * read titles and drop-down entries. ArticlesTest, CommentsTest, EditionsTest and OfflineTest
 * reuse these helpers. Drop-down entries are read through reflection into the action bar's
 * spinner, because the action bar does not expose their text.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.fragments.ArticleListFragment;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

@RunWith(RobolectricTestRunner.class)
public class FeedsTest extends TestSupport {
    static final String HOTNEWS = "http://www.hotnews.ro/iphone-homepage.xml";

    /**
     * Builds Hotnews XML from title/date pairs. Each item's id is "10" followed by the pair's
     * array index, so the pairs get 100, 102 and so on. Only the first pair gets an image, which
     * lets the list test tell rows apart by their photo.
     */
    static String hotnewsFeed(String... titlesAndDates) {
        StringBuilder sb = new StringBuilder("<articles>");
        for (int i = 0; i < titlesAndDates.length; i += 2) {
            sb.append("<article id=\"10").append(i).append("\"><title>").append(titlesAndDates[i])
                    .append("</title><lead>Rezumatul articolului ").append(i).append("</lead><date>")
                    .append(titlesAndDates[i + 1]).append("</date>")
                    .append(i == 0 ? "<image>http://media.hotnews.ro/poza-47-1.jpg</image>" : "")
                    .append("</article>");
        }
        return sb.append("</articles>").toString();
    }

    /**
     * The `conn_mode` extra selects online (true) or offline (false) reading, which
     * `MainActivity`'s buttons otherwise set.
     */
    static NewsActivity openNews(boolean online) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("conn_mode", online);
        return Robolectric.buildActivity(NewsActivity.class, i).setup().get();
    }

    /**
     * Waits for pending tasks before looking up the list fragment, so its adapter already holds
     * the loaded feed.
     */
    static ArticleListFragment listOf(NewsActivity news) throws InterruptedException {
        waitForTasks();
        return (ArticleListFragment) news.getFragmentManager().findFragmentById(R.id.fraglist);
    }

    /**
     * Reads titles through the adapter's items, not the views, in the order the list shows them.
     */
    static List<String> titles(ArticleListFragment alf) {
        List<String> t = new ArrayList<>();
        for (int i = 0; i < alf.getListAdapter().getCount(); i++) {
            t.add(((Article) alf.getListAdapter().getItem(i)).getTitle());
        }
        return t;
    }

    @Test
    public void readOnlineListsTheChosenFeedNewestFirstAndCachesIt() throws Exception {
        // "Mai vechi" is the first pair, so it gets the image, yet its earlier date puts it in row
        // 1.
        serve(HOTNEWS, hotnewsFeed("Mai vechi", "2026-12-10 08:00:00", "Cel mai nou", "2026-12-11 09:30:00"));
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        splash.findViewById(R.id.btnMainReadOnline).performClick();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();

        assertEquals(0, news.getActionBar().getSelectedNavigationIndex()); // Hotnews, the first feed
        ArticleListFragment alf = listOf(news);
        assertEquals(List.of("Cel mai nou", "Mai vechi"), titles(alf));
        ListView lv = alf.getListView();
        // Rows are built with a null convertView, so each call makes a new view and the two rows
        // can be compared.
        View newest = alf.getListAdapter().getView(0, null, lv);
        View older = alf.getListAdapter().getView(1, null, lv);
        assertTrue(((TextView) newest.findViewById(R.id.articleTitle)).getText().toString().endsWith("publicat la 11/12 09:30"));
        // The newest row came from the second pair, which has no image, so its photo view is GONE.
        // The older row carries the image and shows it.
        assertEquals(View.GONE, newest.findViewById(R.id.articleMainPhoto).getVisibility());
        assertEquals(View.VISIBLE, older.findViewById(R.id.articleMainPhoto).getVisibility());

        // The stored feed row is found by its feed address in `type`, and column index 3 must hold
        // the downloaded text containing the newest title.
        Cursor c = news.getContentResolver().query(new ArticleDao(news).getFeedUri(), null, "type=?", new String[] {HOTNEWS}, null);
        assertTrue(c.moveToFirst());
        assertTrue(c.getString(3).contains("Cel mai nou"));
        c.close();

        // another feed loads off the UI thread without touching the list the screen shows
        serve(ArticlesTest.EVZ, ArticlesTest.rss("http://www.evz.ro/a1.html", "Din EVZ"));
        // Calls the listener directly instead of going through the action bar, with EVZ's position
        // looked up by name.
        news.onNavigationItemSelected(navigationItems(news).indexOf("EVZ"), 0);
        waitForBackground();
        // After the background step the adapter is still empty. The EVZ titles appear only once
        // the main-thread work has run.
        assertEquals(0, alf.getListAdapter().getCount());
        waitForTasks();
        assertEquals(List.of("Din EVZ"), titles(alf));

        // the feed chosen last is chosen again at the next start
        int romaniaLibera = 9;
        serve("http://www.romanialibera.ro/rss/actualitate-162.xml", "<rss><channel></channel></rss>");
        news.getActionBar().setSelectedNavigationItem(romaniaLibera);
        // The selection is stored under `lastSource` as the feed name. The next online start reads
        // it back and selects index 9.
        waitFor(() -> "Romania Libera".equals(PreferenceManager.getDefaultSharedPreferences(news).getString("lastSource", "")));
        assertEquals(romaniaLibera, openNews(true).getActionBar().getSelectedNavigationIndex());
    }

    @Test
    public void readOfflineListsOnlyScrapedFeedsFromTheCache() throws Exception {
        // Vice is enabled so the test can check that an enabled feed is dropped from the offline
        // drop-down.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Vice", true).commit();
        serve(HOTNEWS, hotnewsFeed("Din cache", "2026-12-10 08:00:00"));
        NewsActivity online = openNews(true);
        listOf(online);
        assertTrue(navigationItems(online).contains("Vice"));
        // Stopping the server leaves the stored cache as the only source for the offline screen.
        stopServer();

        // Offline, the drop-down lists only feeds that can be read from the store, with Hotnews
        // still first, and its list comes from the cached body.
        NewsActivity offline = openNews(false);
        List<String> feeds = navigationItems(offline);
        assertFalse(feeds.contains("Vice"));
        assertEquals("Hotnews", feeds.get(0));
        assertEquals(List.of("Din cache"), titles(listOf(offline)));
    }

    @Test
    public void pullToRefreshReloadsPastTheCache() throws Exception {
        // The first opening stores this version. The second opening a moment later must reuse it
        // rather than download the new one.
        serve(HOTNEWS, hotnewsFeed("Prima versiune", "2026-12-10 08:00:00"));
        listOf(openNews(true));
        serve(HOTNEWS, hotnewsFeed("A doua versiune", "2026-12-10 09:00:00"));
        NewsActivity news = openNews(true);
        ArticleListFragment alf = listOf(news);
        assertEquals(List.of("Prima versiune"), titles(alf)); // the cache is still fresh

        SwipeRefreshLayout swipe = news.findViewById(R.id.swipe_container);
        // `SwipeRefreshLayout` keeps its listener in the private field `mListener`, so the test
        // fetches it by reflection and calls `onRefresh` as a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitForTasks();
        assertEquals(List.of("A doua versiune"), titles(alf));
    }

    @Test
    public void unreadableCachedFeedIsDownloadedAgain() throws Exception {
        // The stored Hotnews body is text that cannot be parsed, so opening the screen must
        // discard it and download the served feed.
        new ArticleDao(RuntimeEnvironment.getApplication()).persistFeed(HOTNEWS, "[{nu e json", RuntimeEnvironment.getApplication().getContentResolver());
        serve(HOTNEWS, hotnewsFeed("Descarcat din nou", "2026-12-10 08:00:00"));
        assertEquals(List.of("Descarcat din nou"), titles(listOf(openNews(true))));
    }

    /**
     * Returns the drop-down entries as strings in position order, using `String.valueOf` so any
     * adapter item type reads as text.
     */
    static List<String> navigationItems(NewsActivity news) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < news.getActionBar().getNavigationItemCount(); i++) {
            items.add(String.valueOf(getNavigationAdapterItem(news, i)));
        }
        return items;
    }

    /**
     * Reaches the spinner behind the action bar's list navigation through the private fields
     * `mDecorToolbar` and `mSpinner`. Any missing field or access failure becomes an
     * `AssertionError`, so the test fails instead of skipping the check.
     */
    static Object getNavigationAdapterItem(NewsActivity news, int i) {
        try {
            Object bar = news.getActionBar();
            Field f = bar.getClass().getDeclaredField("mDecorToolbar");
            f.setAccessible(true);
            Object toolbar = f.get(bar);
            Field s = toolbar.getClass().getDeclaredField("mSpinner");
            s.setAccessible(true);
            return ((android.widget.Spinner) s.get(toolbar)).getAdapter().getItem(i);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}

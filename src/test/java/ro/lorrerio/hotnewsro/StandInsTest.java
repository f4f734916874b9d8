/*
 * Checks the ads, analytics and rating libraries by driving the app screens that call them. Each
 * test first resets or seeds what the library records: the static InterstitialAd load count, the
 * GoogleAnalytics sent hits, or the AppRate preference keys. It then opens MainActivity or
 * NewsActivity and its fragments through the FeedsTest, ArticlesTest and CommentsTest helpers, and
 * afterwards reads the load count, each AdView's last request or the shown dialog. Feeds and
 * articles are served through TestSupport, and waitForTasks lets their background loads finish.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.tjeannin.apprate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;


import ro.lorrerio.hotnewsro.fragments.ArticleListFragment;
import ro.lorrerio.hotnewsro.fragments.CommentListFragment;

/**
 * The ads, analytics and rating stand-ins, reached the way the app reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInsTest extends TestSupport {

    @Test
    public void interstitialIsAskedForPast30RunsOnlyInTabletMode() {
        // The load count is static, so it is reset first; 31 stored runs is above the threshold of
        // 30 named by the test.
        InterstitialAd.resetLoadAdCount();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("numRuns", 31).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, InterstitialAd.getLoadAdCount()); // a phone, and the RO database
        // Landscape qualifiers give the layout in which the splash asks for an interstitial, so
        // the second launch raises the count from 0 to 1.
        RuntimeEnvironment.setQualifiers("+land");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, InterstitialAd.getLoadAdCount());
    }

    /**
     * Returns the first direct child that is an AdView, or null; a null makes the callers fail on
     * getLastRequest() with a NullPointerException.
     */
    private static AdView bannerIn(ViewGroup layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof AdView) {
                return (AdView) layout.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void bannersAndAnalyticsFollowOnlineReading() throws Exception {
        // The analytics instance is shared, so hits from earlier tests are cleared and cannot
        // satisfy the checks below.
        GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).clearSentHits();
        serve(FeedsTest.HOTNEWS, FeedsTest.hotnewsFeed("Bugetul pe 2027", "2026-12-10 08:00:00"));
        serve(CommentsTest.ARTICLE, CommentsTest.hotnewsArticle(1, CommentsTest.comment("Ion", "Un comentariu", "2026-12-10 10:00:00")));
        ArticleListFragment alf = ArticlesTest.readOnline(0);
        // The list's banner sits two parents above the ListView; a recorded request shows that an
        // ad was asked for while reading online.
        assertNotNull(bannerIn((ViewGroup) alf.getListView().getParent().getParent()).getLastRequest());

        ArticlesTest.clickRow(alf, 0);
        // Each waitForTasks drains the background loads and the main looper, first for the opened
        // article and then for the comments, before the next step reads their views.
        waitForTasks();
        alf.getActivity().findViewById(R.id.btnComments).performClick();
        alf.getFragmentManager().executePendingTransactions();
        waitForTasks();
        CommentListFragment clf = (CommentListFragment) alf.getFragmentManager().findFragmentByTag("comments");
        assertNotNull(bannerIn((ViewGroup) clf.getView()).getLastRequest());

        String hits = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getSentHits().toString();
        // Each expected part is found as a substring of the hits' toString, so field order and
        // extra fields do not matter.
        for (String hit : new String[] {"label=isOnline", "label=phone", "screenName=Hotnews", "category=feed_load"}) {
            assertTrue(hit, hits.contains(hit));
        }
    }

    @Test
    public void ratingPromptAppearsOnceLaunchAndDayThresholdsAreMet() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("Vice", true).commit();
        serve("http://www.vice.com/ro/rss", ArticlesTest.rss("http://www.vice.com/ro/read/unu", "Un articol"));
        SharedPreferences rate = RuntimeEnvironment.getApplication().getSharedPreferences(AppRate.PREFS_NAME, 0);
        // One day in milliseconds: 24 × 3600 × 1000 = 86 400 000.
        long day = 24L * 3600 * 1000;
        // Together with the launch made by readViceArticle, 29 stored launches reach the launch
        // threshold, while a first use 10 days back stays below the day threshold.
        rate.edit().putInt(AppRate.KEY_LAUNCH_COUNT, 29).putLong(AppRate.KEY_FIRST_USE_MILLIS, System.currentTimeMillis() - 10 * day).commit();

        readViceArticle();
        assertFalse(ratingPromptShown()); // 30 launches, but only 10 days

        // Moving the first use 16 days back meets the day threshold as well, so the next read
        // shows the prompt.
        rate.edit().putLong(AppRate.KEY_FIRST_USE_MILLIS, System.currentTimeMillis() - 16 * day).commit();
        readViceArticle();
        assertTrue(ratingPromptShown());
    }

    private static boolean ratingPromptShown() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A ProgressDialog is also an AlertDialog, so it is excluded; otherwise a loading dialog
        // would count as the rating prompt.
        return d != null && !(d instanceof ProgressDialog) && d.isShowing();
    }

    private void readViceArticle() throws Exception {
        NewsActivity news = FeedsTest.openNews(true);
        // The Vice entry is selected by its position in the action bar list, and then the first
        // article of that feed is opened.
        news.getActionBar().setSelectedNavigationItem(FeedsTest.navigationItems(news).indexOf("Vice"));
        ArticlesTest.clickRow(FeedsTest.listOf(news), 0);
    }
}

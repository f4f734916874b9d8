/*
 * Robolectric tests that run once per edition, with `@Config` making that edition's `Application`
 * subclass the running app. For each one, the shared check compares the edition's own feed list
 * with the news drop-down and with the preference screen. All eight tests run the same checks and
 * differ only in the `Application` class.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import ro.lorrerio.hotnewsro.at.ATApplication;
import ro.lorrerio.hotnewsro.au.AUApplication;
import ro.lorrerio.hotnewsro.datamodel.Feed;
import ro.lorrerio.hotnewsro.es.ESApplication;
import ro.lorrerio.hotnewsro.nl.NLApplication;
import ro.lorrerio.hotnewsro.ro.RoApplication;
import ro.lorrerio.hotnewsro.ru.RUApplication;
import ro.lorrerio.hotnewsro.tr.TRApplication;
import ro.lorrerio.hotnewsro.uk.UKApplication;

/**
 * Each edition's Application, when it is the app, lists its own feeds.
 */
@RunWith(RobolectricTestRunner.class)
public class EditionsTest {

    /**
     * First confirms that the configured `Application` is really the edition under test, so the
     * later checks read that edition's feeds.
     */
    private static void assertEditionListsItsFeeds(Class<? extends Application> edition) {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(edition, app.getClass());
        List<String> enabled = new ArrayList<>();
        // Collects the names of feeds marked for default display, in the order of
        // `getFeedList().values()`. The drop-down must follow that order, because the comparison
        // is between lists.
        for (Feed f : ((IMainFeed) app).getFeedList().values()) {
            if (f.isDefaultDisplay()) {
                enabled.add(f.getName());
            }
        }
        // The news screen is opened online with fresh preferences, so only default-display feeds
        // should be in the drop-down.
        assertEquals(enabled, FeedsTest.navigationItems(FeedsTest.openNews(true)));

        // Each feed must have a checkbox keyed by its name, whose initial state is the feed's
        // default-display flag, so unchecked feeds are exactly the ones missing from the
        // drop-down.
        PreferenceScreen prefs = Robolectric.buildActivity(EditPreferences.class).setup().get().getPreferenceScreen();
        for (Feed f : ((IMainFeed) app).getFeedList().values()) {
            CheckBoxPreference cb = (CheckBoxPreference) prefs.findPreference(f.getName());
            assertNotNull(f.getName(), cb);
            assertEquals(f.isDefaultDisplay(), cb.isChecked());
        }
        // Requires more than 7 preferences on the screen, a lower bound checked for every edition.
        assertTrue(prefs.getPreferenceCount() > 7);
    }

    @Test @Config(application = RoApplication.class)
    public void ro() { assertEditionListsItsFeeds(RoApplication.class); }

    @Test @Config(application = ATApplication.class)
    public void at() { assertEditionListsItsFeeds(ATApplication.class); }

    @Test @Config(application = AUApplication.class)
    public void au() { assertEditionListsItsFeeds(AUApplication.class); }

    @Test @Config(application = ESApplication.class)
    public void es() { assertEditionListsItsFeeds(ESApplication.class); }

    @Test @Config(application = NLApplication.class)
    public void nl() { assertEditionListsItsFeeds(NLApplication.class); }

    @Test @Config(application = RUApplication.class)
    public void ru() { assertEditionListsItsFeeds(RUApplication.class); }

    @Test @Config(application = TRApplication.class)
    public void tr() { assertEditionListsItsFeeds(TRApplication.class); }

    @Test @Config(application = UKApplication.class)
    public void uk() { assertEditionListsItsFeeds(UKApplication.class); }
}

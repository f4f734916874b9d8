/*
 * Checks that the preferences screen lists its settings and feed checkboxes, and that stored
 * settings reach the screens that read them. The first test builds EditPreferences and walks its
 * PreferenceScreen. The second test writes the default shared preferences and serves one feed
 * through the server set up by TestSupport. It then opens MainActivity and NewsActivity through
 * FeedsTest helpers and reads colours, orientation, navigation entries and the first list row.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ro.lorrerio.hotnewsro.fragments.ArticleListFragment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest extends TestSupport {

    @Test
    public void screenShowsTheSettingsAndOneCheckboxPerFeedUnderItsCategory() {
        PreferenceScreen screen = Robolectric.buildActivity(EditPreferences.class).setup().get().getPreferenceScreen();
        // Each key must resolve to a preference, and the key is the assertion message, so a
        // failure names the one that is missing.
        for (String key : new String[] {"appTheme", "fontSize", "showImages", "alwaysOnline", "offlineComments", "sendLog", "appOrientation"}) {
            assertNotNull(key, screen.findPreference(key));
        }
        PreferenceCategory opinions = null;
        // The category is found by its displayed title; if no entry is titled "Opinii", opinions
        // stays null and the next line fails with a NullPointerException instead of an assertion.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if ("Opinii".equals(String.valueOf(screen.getPreference(i).getTitle()))) {
                opinions = (PreferenceCategory) screen.getPreference(i);
            }
        }
        CheckBoxPreference contributors = (CheckBoxPreference) opinions.findPreference("Contributors");
        // The two feeds differ in default state, one unchecked and one checked, so both defaults
        // are checked.
        assertFalse(contributors.isChecked());
        assertTrue(((CheckBoxPreference) opinions.findPreference("Republica")).isChecked());
        assertEquals(4, opinions.getPreferenceCount());
    }

    @Test
    public void settingsTakeEffectWhereTheyAreRead() throws Exception {
        android.content.SharedPreferences.Editor e = android.preference.PreferenceManager
                .getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // commit() writes synchronously, so the activities built below already read theme "3",
        // font size "20", images off, orientation "1" and the one feed switched off.
        e.putString("appTheme", "3").putString("fontSize", "20").putBoolean("showImages", false)
                .putString("appOrientation", "1").putBoolean("ProTV", false).commit();
        serve(FeedsTest.HOTNEWS, FeedsTest.hotnewsFeed("Cu poza", "2026-12-10 08:00:00"));

        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        int darkBg = splash.getResources().getColor(R.color.dark_bg);
        int darkFg = splash.getResources().getColor(R.color.dark_fg);
        assertEquals(darkBg, ((ColorDrawable) splash.findViewById(R.id.splashLayout).getBackground()).getColor());
        assertEquals(darkFg, ((Button) splash.findViewById(R.id.btnMainRate)).getCurrentTextColor());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());

        NewsActivity news = FeedsTest.openNews(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, news.getRequestedOrientation());
        assertFalse(FeedsTest.navigationItems(news).contains("ProTV"));
        ArticleListFragment alf = FeedsTest.listOf(news);
        View row = alf.getListAdapter().getView(0, null, alf.getListView());
        TextView title = row.findViewById(R.id.articleTitle);
        // The stored size of 20 shows up as 21 px on the title view; the delta only absorbs float
        // rounding.
        assertEquals(21f, title.getTextSize(), 0.01f);
        assertEquals(darkBg, ((ColorDrawable) title.getBackground()).getColor());
        // With showImages false, the photo view is taken out of the layout (GONE), not merely made
        // invisible.
        assertEquals(View.GONE, row.findViewById(R.id.articleMainPhoto).getVisibility());
    }
}

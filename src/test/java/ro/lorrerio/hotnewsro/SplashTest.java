/*
 * Exercises MainActivity as the first screen: its buttons and theme colours, its offline mode, the
 * permission request, the reset, the rate button's fallbacks, the alwaysOnline redirect and the
 * run counter. Most tests start it through launch(), which builds the activity from the package's
 * launcher intent. The tests drive it through Robolectric shadows of the connectivity manager,
 * package manager, toasts and started activities. HRProvider.sInterrupted is a static field, so
 * the @After hook sets it back to false; otherwise a value left by one test would remain for the
 * next.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ro.lorrerio.hotnewsro.providers.HRProvider;
import ro.lorrerio.hotnewsro.ro.RoApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * These are the five splash buttons, checked together for visibility, enabled state and
     * colours.
     */
    private static final int[] BUTTONS = {R.id.btnMainReadOnline, R.id.btnMainLoad, R.id.btnMainReadOffline, R.id.btnMainReset, R.id.btnMainRate};

    @After
    public void storeAgain() {
        HRProvider.sInterrupted = false;
    }

    private static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("ro.lorrerio.hotnewsro");
        // setup() runs create, start, postCreate and resume, so the returned activity has already
        // run its whole start-up path.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    @Test
    public void launcherStartsWithFiveButtonsInThemeColours() {
        MainActivity splash = launch();

        assertTrue(splash.getApplication() instanceof RoApplication);
        assertEquals("Versiunea 1.0", ((TextView) splash.findViewById(R.id.textVersion)).getText().toString());
        int fg = splash.getResources().getColor(R.color.light_fg);
        int bg = splash.getResources().getColor(R.color.light_bg_read);
        // With no theme stored, every button has the light foreground text and the light_bg_read
        // background.
        for (int id : BUTTONS) {
            Button b = splash.findViewById(id);
            assertEquals(View.VISIBLE, b.getVisibility());
            assertTrue(b.isEnabled());
            assertEquals(fg, b.getCurrentTextColor());
            assertEquals(bg, ((ColorDrawable) b.getBackground()).getColor());
        }
        // the preferences entry of the menu
        RoboMenu menu = new RoboMenu(splash);
        // The first menu item must name EditPreferences as its explicit component.
        splash.onCreateOptionsMenu(menu);
        assertEquals(EditPreferences.class.getName(), menu.getItem(0).getIntent().getComponent().getClassName());
    }

    @Test
    public void offlineTheSplashOffersOnlyOfflineReading() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline before the activity is created, so
        // onCreate takes its offline path.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity splash = c.get();

        // Both buttons that need the network must be hidden and disabled, and a toast reports the
        // offline mode.
        for (int id : new int[] {R.id.btnMainReadOnline, R.id.btnMainLoad}) {
            assertEquals(View.GONE, splash.findViewById(id).getVisibility());
            assertFalse(splash.findViewById(id).isEnabled());
        }
        assertEquals(splash.getString(R.string.offline_running), ShadowToast.getTextOfLatestToast());
        // resumed once the network is back, the splash offers reading online again
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network and cycling pause and resume shows that the buttons are
        // re-evaluated on resume, not only in onCreate.
        c.pause().resume();
        for (int id : new int[] {R.id.btnMainReadOnline, R.id.btnMainLoad}) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
            assertTrue(splash.findViewById(id).isEnabled());
        }
        splash.findViewById(R.id.btnMainReadOffline).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // conn_mode false marks offline reading; the default of true in getBooleanExtra makes the
        // check fail if the extra is missing.
        assertFalse(next.getBooleanExtra("conn_mode", true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionsEndTheApp() {
        MainActivity splash = launch();
        // Both permissions come in one request, and their order matters because the grant results
        // below are matched to them by index.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, asked[1]);

        // Replays the same request code with the first permission granted and the second denied;
        // this one denial is enough to show the toast and finish the activity.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("App cannot function without storage permission"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void resetDeletesTheDatabaseAndTheAppFolder() {
        // Inserting a feed through the content provider makes the database file exist on external
        // storage before the reset, so its removal together with the whole files folder can be
        // checked.
        ContentValues feed = new ContentValues();
        feed.put("type", "http://news.example/rss");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://ro.lorrerio.hotnewsro/feeds"), feed);
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/ro.lorrerio.hotnewsro/files");
        assertTrue(new File(files, "hotnewsro.db").isFile());

        MainActivity splash = launch();
        splash.findViewById(R.id.btnMainReset).performClick();
        assertFalse(files.exists());
        assertEquals("HotNews RO a fost reinitializata.", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void cacheFolderThatCannotBeMadeOnTheCardFallsBackToTheInternalOneForGood() throws Exception {
        File files = new File(Environment.getExternalStorageDirectory(), "Android/data/ro.lorrerio.hotnewsro/files");
        // Only the parent folders are created; a plain file then takes the files path, so no
        // directory can be made there.
        files.getParentFile().mkdirs();
        assertTrue(files.createNewFile()); // a file stands where the folders should be made
        HRApplication app = (HRApplication) RuntimeEnvironment.getApplication();
        // The cache folder is writable even though the card path is blocked, and it stays writable
        // after the blocking file is gone, so the fallback chosen first is kept.
        assertTrue(app.getCacheDir().canWrite());
        assertTrue(files.delete());
        assertTrue(app.getCacheDir().canWrite());
    }

    @Test
    public void rateOpensTheStoreAppThenTheStorePageThenGivesUp() {
        MainActivity splash = launch();
        shadowOf(splash).clearNextStartedActivities(); // the permission request
        // With checkActivities on, startActivity throws for any intent that no registered activity
        // resolves, which drives the rate button through its fallbacks.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Button rate = splash.findViewById(R.id.btnMainRate);

        // First click: neither the market URI nor the web page resolves, so nothing is started and
        // only the toast appears.
        rate.performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=ro.lorrerio.hotnewsro"));
        // Once a browser resolves the web page, the second click falls back to that page.
        shadowOf(splash.getPackageManager()).addResolveInfoForIntent(web, browser("com.browser"));
        rate.performClick();
        assertEquals(web.getData(), shadowOf(splash).getNextStartedActivity().getData());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ro.lorrerio.hotnewsro"));
        // Once an app also resolves the market URI, the third click prefers it over the web page.
        shadowOf(splash.getPackageManager()).addResolveInfoForIntent(market, browser("com.store"));
        rate.performClick();
        assertEquals(market.getData(), shadowOf(splash).getNextStartedActivity().getData());
    }

    /**
     * Builds the smallest ResolveInfo the shadow package manager needs to resolve an intent, with
     * the activity named as the package plus ".Main".
     */
    private static ResolveInfo browser(String pkg) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        return ri;
    }

    @Test
    public void alwaysOnlineGoesStraightToTheOnlineNews() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("alwaysOnline", true).commit();
        // Only create() runs, because the redirect to the news screen happens in onCreate, before
        // the splash would be shown.
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // conn_mode must be true for online reading; the default of false makes the check fail if
        // the extra is missing.
        assertTrue(next.getBooleanExtra("conn_mode", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void finishedSplashesAreCounted() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is finished before its lifecycle is ended, and the main looper is idled so
        // that any posted work has run before numRuns is read; starting from empty preferences,
        // one finished splash gives 1.
        c.get().finish();
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("numRuns", 0));
    }
}

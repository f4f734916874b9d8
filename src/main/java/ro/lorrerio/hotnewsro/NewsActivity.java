/*
 * Main news screen: it picks a portrait or landscape layout, fills the action bar's drop-down list
 * with feed codes, and drives the article list fragment in fraglist and, when the layout has one,
 * the detail pane in fragdetail. Choosing a feed stores it as lastSource, sends an analytics
 * screen view and reloads the list. The fragments call back through the listener interfaces to
 * open articles in the browser or in the app, show comments or videos, and update read marks and
 * comment counts. Preference changes only raise a flag, and onResume then reloads the typeface,
 * list settings and source menu. The tracker is created in onStart, so the callbacks that use it
 * rely on onStart having run.
 */
package ro.lorrerio.hotnewsro;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tjeannin.apprate.AppRate;

import java.util.ArrayList;

import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.datamodel.Article;
import ro.lorrerio.hotnewsro.datamodel.Feed;
import ro.lorrerio.hotnewsro.fragments.ArticleDetailFragment;
import ro.lorrerio.hotnewsro.fragments.ArticleListFragment;
import ro.lorrerio.hotnewsro.fragments.CommentListFragment;
import ro.lorrerio.hotnewsro.hygiene.FontFactory;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

public class NewsActivity extends Activity implements ActionBar.OnNavigationListener, IAnalyticsTracker, OnArticleSelectedListener, OnCommentsSelectedListener, OnArticleReadListener, OnCommentsCountedListener, OnEmptyInitializerListener, OnVideoSelectedListener, SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Feed codes in menu order; a drop-down position is used directly as an index here, so this
     * list must match the adapter built in updateSources.
     */
    private ArrayList<String> mSources = new ArrayList<String>();
    private Tracker mTracker;
    private Article mLastArticleRead;
    private static final String FRAGMENT_DETAIL_NAME = "detail";
    private static final String FRAGMENT_COMMENTS_NAME = "comments";
    private static final String FRAGMENT_VIDEO_NAME = "video";
    /**
     * Feed code restored from preferences; an empty string means no feed was saved.
     */
    private String mLastSource;
    /**
     * Set by the preference listener and cleared by onResume once the menu and list have been
     * rebuilt.
     */
    private boolean mIsPrefChanged = false;
    /**
     * Static, so every instance shares the mode from the launching intent's "conn_mode" extra
     * (true when the extra is absent); updateSources reads it to decide which feeds are offered.
     */
    static public boolean READ_ONLINE;
    /**
     * Limits the rating prompt setup to once per activity instance; it starts false again after
     * the activity is recreated.
     */
    private boolean mIsReviewBoxShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved state is not passed to the superclass, so the framework does not restore
        // earlier fragments from it.
        super.onCreate(null);

        READ_ONLINE = getIntent().getBooleanExtra("conn_mode", true);

        // An instance that was only brought to the front finishes at once, before any theme,
        // listener or layout work is done.
        if (0 != (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)) {
            finish();
            return;
        }

        // The theme is set before setContentView so that the inflated views use it.
        setTheme(ThemeManager.getTheme(this));

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Registered so that any preference change, including the lastSource writes below, marks
        // the screen for a refresh in onResume.
        settings.registerOnSharedPreferenceChangeListener(this);

        // 0 = automatic, 1 = portrait only, 2 = landscape only
        int userRequestedOrientation = Integer.valueOf(settings.getString("appOrientation", "0"));
        if (userRequestedOrientation == 1) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (userRequestedOrientation == 2) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width;
        int height;
        boolean isTablet = false;

        width = size.x;
        height = size.y;

        // Forced landscape, or automatic mode with a wider-than-tall display, selects the
        // landscape layout. For example, 1280x800 in automatic mode gives landscape; portrait-only
        // mode always gives portrait.
        if (userRequestedOrientation == 2 || (width > height && userRequestedOrientation == 0)) {
            isTablet = true;
        }

        if (isTablet) {
            setContentView(R.layout.newlayout_landscape);
        } else {
            setContentView(R.layout.newlayout_portrait);
        }

        setupMenu();

        mLastSource = settings.getString("lastSource", "");
        if (!mLastSource.equals("")) {
            int lastPos = mSources.indexOf(mLastSource);
            // A code that is missing from the menu (-1) is ignored, and position 0 is left as the
            // action bar's own selection.
            if (lastPos > 0) {
                getActionBar().setSelectedNavigationItem(lastPos);
            }
        }

    }

    /**
     * Estimates the screen diagonal in inches from pixel size and density. For example, 1920x1200
     * at 320 dpi gives sqrt(3686400+1440000)/320 ≈ 7.08, which is above 6.5 and so counts as a
     * tablet. This is separate from the layout choice made in onCreate.
     */
    public boolean isTablet() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        double diagonalInches = Math.sqrt((metrics.widthPixels*metrics.widthPixels) + (metrics.heightPixels*metrics.heightPixels))/metrics.densityDpi;
        return diagonalInches > 6.5;
    }


    private void setupMenu() {
        ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        // List navigation is switched on before the adapter and callbacks are attached.
        updateSources();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Deferred work for preference changes, so edits made on the preferences screen take
        // effect when the user returns here.
        if (this.mIsPrefChanged) {
            //reload the typeface
            FontFactory.getTypeface(getApplication(), this, true);

            //refresh the list from the preferences
            FragmentManager fgm = getFragmentManager();
            Fragment f = fgm.findFragmentById(R.id.fraglist);
            if (f != null && f instanceof ArticleListFragment) {
                ((ArticleListFragment) f).updateFromPrefs();
            }

            // The menu is rebuilt before the saved source is looked up again, so the index matches
            // the new list.
            this.updateSources();

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            this.mLastSource = settings.getString("lastSource", "");
            if (!mLastSource.equals("")) {
                int lastPos = mSources.indexOf(mLastSource);
                if (lastPos > 0) {
                    getActionBar().setSelectedNavigationItem(lastPos);
                }
            }


            this.mIsPrefChanged = false;
        }
    }

    /**
     * Rebuilds the feed menu from the application's feed map in its key order. Online, every feed
     * is a candidate; offline, only scrape feeds are. Each candidate is then kept or dropped by
     * addItemToSourceMenu.
     */
    private void updateSources() {
        this.mSources.clear();
        Object ta[] = ((IMainFeed) getApplication()).getFeedList().keySet().toArray();
        for (int i = 0; i < ta.length; i++) {
            String ti = (String) ta[i];

            boolean scrape = ((IMainFeed) getApplication()).getFeedList().get(ti).isScrape();
            if (READ_ONLINE || scrape) {
                addItemToSourceMenu(ti);
            }
        }

        Context context = getActionBar().getThemedContext();
        ArrayAdapter<CharSequence> list = new ArrayAdapter<CharSequence>(context, android.R.layout.simple_spinner_item, mSources.toArray(new String[]{})
        );
        list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Replacing the adapter and callbacks makes drop-down positions index the freshly filled
        // mSources.
        getActionBar().setListNavigationCallbacks(list, this);
    }


    private boolean addItemToSourceMenu(String code) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // A boolean preference keyed by the feed code decides visibility, falling back to the
        // feed's own default-display setting when the user never changed it.
        boolean enabled = settings.getBoolean(code, ((IMainFeed) this.getApplication()).getFeedList().get(code).isDefaultDisplay());
        if (enabled) {
            mSources.add(code);
            return true;
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Get an instance of the Google Analytics tracker.
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // A new tracker is created on every start, so getTracker returns null until the first
        // onStart.
        mTracker = analytics.newTracker(((IAnalytics) this.getApplication()).getAnalyticsCode());
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.enableAutoActivityTracking(false);
        mTracker.enableExceptionReporting(true);
        // The session timeout is given in seconds: 5 * 60 = 300 seconds.
        mTracker.setSessionTimeout(5 * 60l);
        PreferenceManager.getDefaultSharedPreferences(this);
        // The label comes from the diagonal check in isTablet, not from the layout chosen in
        // onCreate.
        mTracker.send(new HitBuilders.EventBuilder().setCategory("start").setAction("format").setLabel(this.isTablet() ? "tablet" : "phone").build());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item carries its own intent, so the menu system starts EditPreferences when the
        // activity does not consume the selection.
        menu.add(getResources().getString(R.string.prefs))
                .setIntent(new Intent(this, EditPreferences.class))
                .setIcon(R.drawable.ic_menu_preferences)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up pops one back stack entry; there is no break, so the item then also passes to
                // the superclass.
                getFragmentManager().popBackStackImmediate();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The position indexes mSources, which must be the list last given to the adapter.
        String t = mSources.get(itemPosition);
        //save last source
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastSource", t);
        // commit writes synchronously, and because this activity listens for preference changes,
        // the write also raises mIsPrefChanged.
        editor.commit();

        //send the screen change to analytics
        mTracker.setScreenName(t);
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        FragmentManager fgm = getFragmentManager();

        // Pops the back stack until fraglist holds the article list again, replacing any detail or
        // comments fragment shown there on small screens. Pop failures are ignored and the lookup
        // repeats.
        Fragment f = fgm.findFragmentById(R.id.fraglist);
        while (!(f instanceof ArticleListFragment)) {
            try {
                fgm.popBackStackImmediate();
            } catch (IllegalStateException ise) {}
            f = fgm.findFragmentById(R.id.fraglist);
        }
        ArticleListFragment alf = (ArticleListFragment) fgm.findFragmentById(R.id.fraglist);
        Feed fd = ((IMainFeed) getApplication()).getFeedList().get(t);
        // The feed's URL, type and scrape flag are set first; population and the progress dialog
        // only follow once the feed is configured.
        alf.changeCurrentFeedURLAndInitialize(fd.getUrl(), fd.getType(), fd.isScrape());
        alf.populateArticles(false);
        alf.showProgressDialog();

        f = fgm.findFragmentById(R.id.fragdetail);
        // Clears the detail pane so that it does not keep showing an article from the previous
        // feed.
        if (f != null && f instanceof ArticleDetailFragment) {
            ((ArticleDetailFragment) f).setArticle(null);
        }

        return true;
    }

    @Override
    public void onCommentsSelected(Article a) {
        int containerId = R.id.fraglist;
        // In the two-pane layout, comments go into the detail pane; otherwise they replace the
        // list.
        if (findViewById(R.id.fragdetail) != null) {
            containerId = R.id.fragdetail;
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment newFragDetail = new CommentListFragment(a);

        transaction.replace(containerId, newFragDetail, FRAGMENT_COMMENTS_NAME);

        // Add this transaction to the back stack so the user can navigate back
        transaction.addToBackStack(FRAGMENT_DETAIL_NAME);

        transaction.commit();
    }

    @Override
    public void onArticleSelected(Article a, boolean scrape) {
        // Non-scrape feeds are opened in the browser after the article has been stored as read.
        if (scrape == false) { //open the original article in the browser
            if (a != null) {
                String fullUrl = a.getFullUrlForDisplay();
                a.setRead(true);

                String bc = a.getBriefContent();
                // A null brief content becomes an empty string, so the database always receives
                // non-null content.
                bc = (bc == null) ? "" : bc;
                a.setContent(bc); //make sure we are writing something in the db
                ContentResolver cr = this.getContentResolver();
                //update the article in the database or write it
                ArticleDao dao = new ArticleDao(this.getApplication());
                // Already stored articles get their content updated and their read mark set; new
                // ones are inserted.
                if (dao.isArticleStored(a, cr)) {
                    dao.updateArticleRawContent(a, cr);
                    dao.markAsRead(a, cr);
                } else {
                    dao.insertArticle(a, cr);
                }
                // Read marks and the rating prompt are handled before the browser starts.
                onArticleRead(a);

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fullUrl));
                startActivity(intent);
            }

        } else { // show the article inside the app
            if (findViewById(R.id.fragdetail) != null) {
                FragmentManager fgm = getFragmentManager();
                Fragment f = fgm.findFragmentById(R.id.fragdetail);
                // Pops the back stack until the detail pane holds a detail fragment again, for
                // example after comments replaced it, and then reuses that fragment.
                while (!(f instanceof ArticleDetailFragment)) {
                    fgm.popBackStackImmediate();
                    f = fgm.findFragmentById(R.id.fragdetail);
                }
                ArticleDetailFragment adf = (ArticleDetailFragment) fgm.findFragmentById(R.id.fragdetail);
                adf.changeArticleAndInitialize(a);
            } else { //smaller device                
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();

                Fragment newFragDetail = new ArticleDetailFragment(a);

                transaction.replace(R.id.fraglist, newFragDetail, FRAGMENT_DETAIL_NAME);

                // Add this transaction to the back stack so the user can navigate back
                transaction.addToBackStack(FRAGMENT_COMMENTS_NAME);
                // Any exception from committing the transaction is ignored, so the screen simply
                // stays on the list.
                try {
                    transaction.commit();
                } catch (Exception ise) {}
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Adds an entry before the superclass saves its state, so the bundle never leaves this
        // method empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onArticleRead(Article a) {
        // Remembered so that forceUpdate and getLastArticleRead can reapply or report the latest
        // read.
        this.mLastArticleRead = a;
        Fragment fgmt = this.getFragmentManager().findFragmentById(R.id.fraglist);
        if (fgmt instanceof ArticleListFragment) {
            ((ArticleListFragment) fgmt).markArticleRead(a);
        }
        this.displayRatingDialog();
    }

    private void displayRatingDialog() {
        if (!this.mIsReviewBoxShown) {
            // The prompt waits for at least 15 days and 30 launches, the social prompt for 20 days
            // and 40 launches, and it stays hidden after a crash.
            new AppRate(this).setMinDaysUntilPrompt(15).setMinLaunchesUntilPrompt(30).setMinDaysUntilSocial(20).setMinLaunchesUntilSocial(40).setShowIfAppHasCrashed(false).init();
            this.mIsReviewBoxShown = true;
        }
    }

    public Article getLastArticleRead() {
        return this.mLastArticleRead;
    }

    /**
     * Reapplies the last read mark to the list; this passes null when no article has been read in
     * this instance.
     */
    @Override
    public void forceUpdate() {
        Fragment fgmt = this.getFragmentManager().findFragmentById(R.id.fraglist);
        if (fgmt instanceof ArticleListFragment) {
            ((ArticleListFragment) fgmt).markArticleRead(this.mLastArticleRead);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only a flag is set here; the heavy refresh waits for onResume.
        this.mIsPrefChanged = true;
    }

    @Override
    public void onCommentsCounted(int cc) {
        // The count only reaches a detail fragment that is currently in the detail pane; in the
        // single-pane layout it is dropped.
        Fragment fgmt = this.getFragmentManager().findFragmentById(R.id.fragdetail);
        if (fgmt != null && fgmt instanceof ArticleDetailFragment) {
            ArticleDetailFragment adf = (ArticleDetailFragment) fgmt;
            adf.setCommentCount(cc);
        }
    }


    @Override
    public void onEmptyInitialize() {
        Fragment fgmt = this.getFragmentManager().findFragmentById(R.id.fraglist);
        if (fgmt != null && fgmt instanceof ArticleListFragment) {
            ArticleListFragment alf = (ArticleListFragment) fgmt;
            Article a = alf.getRememberedArticle();
            if (a != null) {
                fgmt = this.getFragmentManager().findFragmentById(R.id.fragdetail);
                if (fgmt != null && fgmt instanceof ArticleDetailFragment) {
                    ArticleDetailFragment adf = (ArticleDetailFragment) fgmt;
                    if (adf.getArticle() == null) {
                        adf.changeArticleAndInitialize(a);
                    }
                }
            }
        }
    }

    @Override
    public Tracker getTracker() {
        return this.mTracker;
    }

    @Override
    public void onVideoSelected(String v) {
        // Videos are played in a separate activity that receives the URL in the "videoUrl" extra.
        Intent i = new Intent(this, VideoActivity.class);
        i.putExtra("videoUrl", v);
        startActivity(i);
    }
}

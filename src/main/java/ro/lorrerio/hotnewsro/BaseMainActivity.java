/*
 * Drives the app's start screen: onCreate applies theme and orientation from preferences, styles
 * the splash buttons, and either opens the news screen at once or, after enough counted runs,
 * loads an interstitial ad. onStart builds the analytics tracker and requests missing storage and
 * location permissions, finishing if they are refused. Each onResume binds OfflineLoaderService
 * and rewires the buttons to the current network state, using the tracker from onStart; onPause,
 * onStop and onDestroy unbind. Subclasses give the database name used by the ad check and the
 * reset button.
 */
package ro.lorrerio.hotnewsro;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.util.LinkedList;

import ro.lorrerio.hotnewsro.behaviors.base.ThemeManager;
import ro.lorrerio.hotnewsro.datamodel.AppSingleton;
import ro.lorrerio.hotnewsro.providers.AbstractHRProvider;
import ro.lorrerio.hotnewsro.providers.HRProvider;

/**
 * Subclasses supply only getDatabaseName; the application object must implement IAnalytics and
 * IAdmob, since onStart and onCreate cast it to both.
 */
public abstract class BaseMainActivity extends Activity {
    /**
     * The callbacks fill mMessenger and mIsBound when OfflineLoaderService binds, and
     * sendOfflineLoadingMessage reads both. Android calls onServiceDisconnected when the service
     * connection is lost, not when unbindService is called, so these fields are cleared only in
     * that case.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the service's binder so Message objects can be sent to it.
            mMessenger = new Messenger(service);
            mIsBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessenger = null;
            mIsBound = false;
        }
    };
    /**
     * Null until the service connects; sendOfflineLoadingMessage sends through it.
     */
    private Messenger mMessenger;
    /**
     * HRApplication.getCacheDir appends this to the external files path to form the cache
     * directory.
     */
    public static final String SDCARD_CACHE = "/cache";


    // Feed ids without comments
    public static LinkedList<Integer> NOCOMMENT_LIST = new LinkedList<Integer>();
    {
        NOCOMMENT_LIST.add(6);
        NOCOMMENT_LIST.add(11);
        NOCOMMENT_LIST.add(12);
        NOCOMMENT_LIST.add(8);
        NOCOMMENT_LIST.add(13);
        NOCOMMENT_LIST.add(14);
    }

    /**
     * Set true by onServiceConnected; it gates the unbinding in onPause and onDestroy and the send
     * in sendOfflineLoadingMessage.
     */
    private boolean mIsBound = false;
    /**
     * Created in onStart; updateButtons, run from onResume, sends events through it, so onStart
     * must come first, which the Android lifecycle ensures.
     */
    private Tracker mTracker;

    /**
     * One request code covers all three permission requests in onStart; onRequestPermissionsResult
     * finishes the activity on any other code.
     */
    private static final int PERMISSIONS_RQST_WRITE_STORAGE = 222;

    /**
     * Unbinds without checking mIsBound; unbinding a connection that is not bound throws
     * IllegalArgumentException, which is swallowed here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (mConnection != null)
                unbindService(mConnection);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * Builds a fresh tracker on every start, then asks for whichever of storage and coarse
     * location permission is still missing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Set up the analytics tracker.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // The cast throws ClassCastException unless the application implements IAnalytics.
        mTracker = analytics.newTracker(((IAnalytics) getApplication()).getAnalyticsCode());
        mTracker.enableAdvertisingIdCollection(true);
        // Automatic screen tracking is off, so only the explicit events sent from updateButtons
        // are recorded.
        mTracker.enableAutoActivityTracking(false);
        mTracker.enableExceptionReporting(true);
        // The timeout is in seconds: 5 * 60 = 300, so five idle minutes end a session.
        mTracker.setSessionTimeout(5 * 60);
        // Request whichever permissions are still missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_RQST_WRITE_STORAGE);
            // The callback method gets the result of the request.

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                ) {
            // Here location is already granted and only storage is requested.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_RQST_WRITE_STORAGE);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ) {
            // Here storage is already granted and only location is requested.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    PERMISSIONS_RQST_WRITE_STORAGE);
        }
    }

    /**
     * Finishes the activity if the request was cancelled, any result is not granted, or the code
     * is not PERMISSIONS_RQST_WRITE_STORAGE.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // If request is cancelled, the result arrays are empty.
        if (permissions.length == 0) {
            toastAndFinish();
        }
        // Starts true, so an empty result array counts as granted; the cancelled case is handled
        // above.
        boolean grant = true;
        for (final int i : grantResults) {
            // ANDs each result into the flag; for example, results {GRANTED, DENIED} give true &
            // false = false.
            grant &= i == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode != PERMISSIONS_RQST_WRITE_STORAGE || !grant) {
            toastAndFinish();
        }
    }

    /**
     * Shows the long toast, then finishes; because the activity is finishing, onDestroy also
     * counts this as a run.
     */
    private void toastAndFinish() {
        Toast.makeText(this, "App cannot function without storage permission and coarse localization", Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Button handlers are not set here; updateButtons wires them on each resume.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A nonzero bitwise AND means FLAG_ACTIVITY_BROUGHT_TO_FRONT is set on the launching
        // intent.
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Brought to front while already running: finish this instance.
            finish();
            // Returning before setContentView means none of the view setup below runs for this
            // instance.
            return;
        }
        // The theme must be set before setContentView so that the inflated views use it.
        setTheme(ThemeManager.getTheme(this));

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Stored as a string: 0 leaves orientation free, 1 forces portrait and 2 forces landscape.
        // A non-numeric value makes Integer.valueOf throw NumberFormatException.
        final int orientation = Integer.valueOf(prefs.getString("appOrientation", "0"));


        if (orientation == 1)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (orientation == 2)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        final ActionBar bar = getActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowHomeEnabled(true);
        // The splash layout supplies every view that is looked up below.
        setContentView(R.layout.splash);
        final boolean alwaysOnline = prefs.getBoolean("alwaysOnline", false);
        // Stays empty if the package lookup fails, leaving the version line blank.
        String versionTxt = "";
        try {
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Joins the version resource text, a space and versionName; for example, "X" and "Y"
            // give "X Y".
            versionTxt = getResources().getString(R.string.version).concat(" ") + pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // The colors are read once here; updateButtons re-applies the foreground color on each
        // resume.
        final int bgColor = ThemeManager.getThemeBgColor(this);
        final int fgColor = ThemeManager.getThemeFgColor(this);
        // Used as the background of all five buttons.
        final int bColor = ThemeManager.getThemeReadBgColor(this);

        final View ll = findViewById(R.id.splashLayout);
        ll.setBackgroundColor(bgColor);
        TextView tv = (TextView) findViewById(R.id.textVersion);
        tv.setText(versionTxt);
        tv.setTextColor(fgColor);

        Button bRead = (Button) findViewById(R.id.btnMainReadOnline);
        bRead.setTextColor(fgColor);
        bRead.setBackgroundColor(bColor);
        Button bLoad = (Button) findViewById(R.id.btnMainLoad);
        bLoad.setTextColor(fgColor);
        bLoad.setBackgroundColor(bColor);
        Button bOff = (Button) findViewById(R.id.btnMainReadOffline);
        bOff.setTextColor(fgColor);
        bOff.setBackgroundColor(bColor);
        Button bReset = (Button) findViewById(R.id.btnMainReset);
        bReset.setTextColor(fgColor);
        bReset.setBackgroundColor(bColor);
        Button bRate = (Button) findViewById(R.id.btnMainRate);
        bRate.setTextColor(fgColor);
        bRate.setBackgroundColor(bColor);

        // With alwaysOnline set, startNewsActivity opens online news and finishes this activity,
        // so no ad is considered.
        if (alwaysOnline) {
            startNewsActivity(true);
        } else {
            //check if we should run ads
            int numRuns = prefs.getInt("numRuns", 0);
            // The screen size decides tablet mode when the orientation preference is free.
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            Point outSize = new Point();
            display.getSize(outSize);
            // Tablet mode means forced landscape (2), or free orientation (0) with width above
            // height. For example, 1280x800 with orientation 0 is tablet mode; with orientation 1
            // it never is.
            boolean isTabletMode = (outSize.x > outSize.y && orientation == 0) || orientation == 2;

            // An ad is tried at most once per process, only after more than 30 counted runs, and
            // only in tablet mode or when the subclass database name lacks "ro.db". For example,
            // numRuns 31 with orientation 2 qualifies.
            if (!adShown && numRuns > 30 && (isTabletMode || (!getDatabaseName().contains("ro.db")))) {
                // Set before loading, so a recreated instance in the same process does not request
                // again.
                adShown = true;
                interstitial = new InterstitialAd(this);
                interstitial.setAdUnitId(((IAdmob) getApplication()).getAdmobInterstitialId());
                // Location is optional: any exception leaves lm null, and the request is then
                // built without it.
                Location lm = null;
                try {
                    lm = AppSingleton.getInstance().getLastKnownLocation(this);
                } catch (Exception e) {

                }
                AdRequest re;
                if (lm != null)
                    re = new AdRequest.Builder().setLocation(lm).build();
                else
                    re = new AdRequest.Builder().build();
                interstitial.loadAd(re);
                // The listener shows the ad as soon as it finishes loading.
                interstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        interstitial.show();
                    }
                });
            }
        }
    }

    /**
     * Created only when the ad conditions in onCreate hold.
     */
    private InterstitialAd interstitial;

    /**
     * Static, so it spans every instance in the process; nothing here resets it.
     */
    private static boolean adShown = false;

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume, which always follows, updates the buttons.
    }

    /**
     * Undoes the bind made in onResume; IllegalArgumentException from a connection that is not
     * bound is ignored.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mIsBound) {
            try {
                if (mConnection != null)
                    unbindService(mConnection);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    /**
     * Runs after onStart, so mTracker exists when updateButtons sends events.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Bound while in front; onPause unbinds.
        bindService(new Intent(this, OfflineLoaderService.class), mConnection, BIND_AUTO_CREATE);
        updateButtons();
    }

    /**
     * Used by the ad check in onCreate and by closeDB during reset.
     */
    public abstract String getDatabaseName();

    /**
     * Online, the read-online and load buttons get click handlers and are shown enabled. Offline,
     * both are disabled and hidden, and a toast is shown. Offline reading, reset and rate are
     * wired in both cases.
     */
    private void updateButtons() {
        // Online means an active network that reports connected; no active network counts as
        // offline.
        ConnectivityManager connMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connMan.getActiveNetworkInfo() != null && connMan.getActiveNetworkInfo().isConnected()) {
            // Each resume sends one network event, labelled isOnline or isOffline.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("main")
                    .setAction("network")
                    .setLabel("isOnline")
                    .build());
            // Listeners are set again on every resume, and each one replaces the previous listener
            // on that button.
            findViewById(R.id.btnMainReadOnline).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            startNewsActivity(true);
                        }
                    });
            ((Button) findViewById(R.id.btnMainReadOnline)).setTextColor(ThemeManager.getThemeFgColor(this));
            // An earlier offline resume disabled and hid both buttons.
            findViewById(R.id.btnMainReadOnline).setEnabled(true);
            findViewById(R.id.btnMainReadOnline).setVisibility(View.VISIBLE);
            // A short press opens OfflineLoadingActivity in the foreground instead of using the
            // service.
            findViewById(R.id.btnMainLoad).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final Intent intent = new Intent(BaseMainActivity.this, OfflineLoadingActivity.class);
                            startActivity(intent);
                        }
                    });
            // A long press loads in the background. The service is started as well as bound, so
            // that its run goes on after the splash unbinds.
            findViewById(R.id.btnMainLoad).setOnLongClickListener(
                    new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(final View v) {
                            startService(new Intent(BaseMainActivity.this, OfflineLoaderService.class));
                            // The message goes out only if the connection has already delivered a
                            // messenger; otherwise the started service gets no message from here.
                            sendOfflineLoadingMessage();
                            // Returning true consumes the long press, so no click follows.
                            return true;
                        }
                    });

            ((Button) findViewById(R.id.btnMainLoad)).setTextColor(ThemeManager.getThemeFgColor(this));
            findViewById(R.id.btnMainLoad).setEnabled(true);
            findViewById(R.id.btnMainLoad).setVisibility(View.VISIBLE);
        } else {
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("main")
                    .setAction("network")
                    .setLabel("isOffline")
                    .build());
            final Button bmro = (Button) findViewById(R.id.btnMainReadOnline);
            bmro.setEnabled(false);
            // GONE also removes the buttons from the layout, not just from view.
            bmro.setVisibility(View.GONE);
            final Button bml = (Button) findViewById(R.id.btnMainLoad);
            bml.setEnabled(false);
            bml.setVisibility(View.GONE);

            Toast.makeText(this, getResources().getString(R.string.offline_running), Toast.LENGTH_LONG).show();
        }

        // Offline reading stays available in both states: it opens NewsActivity with conn_mode
        // false and finishes.
        findViewById(R.id.btnMainReadOffline).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        startNewsActivity(false);
                    }
                });
        ((Button) findViewById(R.id.btnMainReadOffline)).setTextColor(ThemeManager.getThemeFgColor(this));
        findViewById(R.id.btnMainReset).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("main")
                                .setAction("button")
                                .setLabel("reset")
                                .build());
                        // Closes the database and deletes the external files tree; the activity
                        // then finishes, which onDestroy counts as a run.
                        goNuclearOnDB();
                        Toast.makeText(BaseMainActivity.this, getResources().getString(R.string.app_name).concat(" ").concat(getResources().getString(R.string.db_init)), Toast.LENGTH_LONG).show();
                        finish();

                    }
                });
        ((Button) findViewById(R.id.btnMainReset)).setTextColor(ThemeManager.getThemeFgColor(this));
        findViewById(R.id.btnMainRate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent me = new Intent(Intent.ACTION_VIEW);

                String pName = BaseMainActivity.this.getPackageName();
                // Tries the store app first, through a market: URI for this package.
                me.setData(Uri.parse("market://details?id=" + pName));

                // If no activity handles the market URI, the web store page is tried; the toast
                // shows only when neither opens.
                if (!MyStartActivity(me)) {
                    me.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pName));
                    if (!MyStartActivity(me)) {
                        Toast.makeText(BaseMainActivity.this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ((Button) findViewById(R.id.btnMainRate)).setTextColor(ThemeManager.getThemeFgColor(this));
    }

    /**
     * Sends MSG_START_LOADING with both arguments 0 to the messenger; nothing happens unless the
     * activity is bound and has a messenger.
     */
    private void sendOfflineLoadingMessage() {
        if (!mIsBound)
            return;
        if (mMessenger != null) {
            // Both integer arguments are 0; the what code is
            // OfflineLoaderService.MSG_START_LOADING.
            final Message msg = Message.obtain(null, OfflineLoaderService.MSG_START_LOADING, 0, 0);
            try {
                // RemoteException, raised when the service has died, is ignored along with
                // NullPointerException.
                mMessenger.send(msg);
            } catch (RemoteException | NullPointerException e) {
            }
        }
    }

    /**
     * Returns false instead of throwing when no activity matches, so the rate handler can try the
     * next URI.
     */
    private boolean MyStartActivity(Intent aIntent) {
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public static final int REQUEST_INVITE = 1;

    /**
     * Depth-first: children are deleted before their directory, because File.delete removes only
     * empty directories. When listFiles returns null, only the entry itself is tried.
     */
    private void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles()) {
                DeleteRecursive(child);
            }
        // The boolean result is ignored, so an entry that fails to delete stays.
        fileOrDirectory.delete();
    }

    /**
     * Closes the subclass database, deletes the external files directory, including the cache
     * directory HRApplication.getCacheDir builds inside it, and then sets HRProvider.sInterrupted.
     */
    private void goNuclearOnDB() {
        AbstractHRProvider.closeDB(this, getDatabaseName());
        File file = new File(Environment.getExternalStorageDirectory().getPath()
                .concat(File.separator).concat("Android").concat(File.separator)
                .concat("data").concat(File.separator).concat("ro.lorrerio.hotnewsro").concat(File.separator)
                .concat("files").concat(File.separator));
        DeleteRecursive(file);
        HRProvider.sInterrupted = true;
    }

    /**
     * Passes the mode as the boolean extra conn_mode and finishes, so Back from the news screen
     * does not return here; the finish also counts a run.
     */
    private void startNewsActivity(final boolean online) {
        final Intent intent = new Intent(BaseMainActivity.this, NewsActivity.class);
        intent.putExtra("conn_mode", online);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Because the item carries an intent and no onOptionsItemSelected override is present
        // here, selecting it starts EditPreferences.
        menu.add(getResources().getString(R.string.prefs))
                .setIntent(new Intent(this, EditPreferences.class))
                .setIcon(R.drawable.ic_menu_preferences)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }


    //BUG 19917 workaround
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Writes one entry into the bundle before the superclass call.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
                "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    //End 19917 workaround


    @Override
    protected void onDestroy() {
        // Counts a run only when the activity is finishing, not on a configuration-change destroy.
        super.onDestroy();
        if (isFinishing()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            int numRuns = prefs.getInt("numRuns", 0);
            // The pre-increment stores the new count, for example 30 becomes 31, which lets the
            // next onCreate pass the numRuns > 30 ad check; commit writes synchronously.
            prefs.edit().putInt("numRuns", ++numRuns).commit();
            Log.w("Runs ", Integer.toString(numRuns));
        }
        if (mIsBound) {
            try {
                if (mConnection != null) {
                    unbindService(mConnection);
                    // With the connection nulled, the checks in onPause and onStop skip unbinding
                    // later.
                    mConnection = null;
                }

            } catch (IllegalArgumentException e) {
            }
        }
    }
}

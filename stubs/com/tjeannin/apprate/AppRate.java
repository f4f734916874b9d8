// Stand-in for the AppRate library: a small working "rate this app" prompt, plus a one-time share
// prompt, driven by launch counts and days since first use kept in SharedPreferences.
package com.tjeannin.apprate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once the thresholds are reached, asks the user to rate the app. After the
 * user has rated, and once the social thresholds are reached, offers once to share the store link.
 */
public class AppRate {

    public static final String PREFS_NAME = "apprate_prefs";
    public static final String KEY_LAUNCH_COUNT = "launch_count";          // int, init() calls
    public static final String KEY_FIRST_USE_MILLIS = "first_use_millis";  // long, first init()
    public static final String KEY_RATED = "rated";                        // boolean, chose "Rate"
    public static final String KEY_DECLINED = "declined";                  // boolean, "No, thanks"
    public static final String KEY_SOCIAL_SHOWN = "social_shown";          // boolean, share offered
    public static final String KEY_APP_CRASHED = "app_crashed";            // boolean, crash seen

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /** Context used by the crash handler; refreshed by every init(). */
    private static volatile Context sAppContext;
    private static boolean sCrashHandlerInstalled;

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private long mMinDaysUntilPrompt;
    private int mMinLaunchesUntilPrompt;
    private long mMinDaysUntilSocial = Long.MAX_VALUE;
    private int mMinLaunchesUntilSocial = Integer.MAX_VALUE;
    private boolean mShowIfAppHasCrashed = true;

    public AppRate(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public AppRate setMinDaysUntilPrompt(long days) {
        mMinDaysUntilPrompt = days;
        return this;
    }

    public AppRate setMinLaunchesUntilPrompt(int launches) {
        mMinLaunchesUntilPrompt = launches;
        return this;
    }

    public AppRate setMinDaysUntilSocial(long days) {
        mMinDaysUntilSocial = days;
        return this;
    }

    public AppRate setMinLaunchesUntilSocial(int launches) {
        mMinLaunchesUntilSocial = launches;
        return this;
    }

    public AppRate setShowIfAppHasCrashed(boolean show) {
        mShowIfAppHasCrashed = show;
        return this;
    }

    /** Counts one launch, then shows the rate or the share prompt if one is due. */
    public void init() {
        installCrashHandler(mActivity.getApplicationContext());
        long now = System.currentTimeMillis();
        long firstUse = mPrefs.getLong(KEY_FIRST_USE_MILLIS, 0);
        if (firstUse == 0) {
            firstUse = now;
        }
        int launches = mPrefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        mPrefs.edit().putInt(KEY_LAUNCH_COUNT, launches).putLong(KEY_FIRST_USE_MILLIS, firstUse).apply();

        if (mActivity.isFinishing()
                || (!mShowIfAppHasCrashed && mPrefs.getBoolean(KEY_APP_CRASHED, false))) {
            return;
        }
        long days = (now - firstUse) / DAY_MILLIS;
        boolean rated = mPrefs.getBoolean(KEY_RATED, false);
        if (!rated && !mPrefs.getBoolean(KEY_DECLINED, false)) {
            if (launches >= mMinLaunchesUntilPrompt && days >= mMinDaysUntilPrompt) {
                showRateDialog();
            }
        } else if (rated && !mPrefs.getBoolean(KEY_SOCIAL_SHOWN, false)
                && launches >= mMinLaunchesUntilSocial && days >= mMinDaysUntilSocial) {
            mPrefs.edit().putBoolean(KEY_SOCIAL_SHOWN, true).apply();
            showShareDialog();
        }
    }

    private void showRateDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle("Rate " + appName())
                .setMessage("If you enjoy " + appName() + ", please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    mPrefs.edit().putBoolean(KEY_RATED, true).apply();
                    openStorePage();
                })
                .setNeutralButton("Later", (dialog, which) -> dialog.dismiss())
                .setNegativeButton("No, thanks", (dialog, which) ->
                        mPrefs.edit().putBoolean(KEY_DECLINED, true).apply())
                .show();
    }

    private void showShareDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle("Share " + appName())
                .setMessage("Would you like to tell your friends about " + appName() + "?")
                .setPositiveButton("Share", (dialog, which) -> {
                    Intent send = new Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, webStoreUrl());
                    mActivity.startActivity(Intent.createChooser(send, "Share " + appName()));
                })
                .setNegativeButton("No, thanks", (dialog, which) -> dialog.dismiss())
                .show();
    }

    private void openStorePage() {
        String pkg = mActivity.getPackageName();
        try {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException noMarket) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webStoreUrl())));
            } catch (ActivityNotFoundException noBrowser) {
                // Nowhere to open the store page.
            }
        }
    }

    private String webStoreUrl() {
        return "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
    }

    private String appName() {
        return String.valueOf(mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager()));
    }

    /** Installs, once per process, a handler that records a crash and then delegates. */
    private static synchronized void installCrashHandler(Context appContext) {
        sAppContext = appContext;
        if (sCrashHandlerInstalled) {
            return;
        }
        sCrashHandlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            try {
                Context context = sAppContext;
                if (context != null) {
                    context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                            .edit().putBoolean(KEY_APP_CRASHED, true).commit();
                }
            } finally {
                if (previous != null) {
                    previous.uncaughtException(thread, error);
                }
            }
        });
    }
}

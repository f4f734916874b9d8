/*
 * Sets preference defaults at startup, keeps a static reference for resource access, and moves the
 * cache directory to an external files path. Subclasses supply the feed list that IMainFeed
 * requires.
 */
package ro.lorrerio.hotnewsro;

import android.app.Application;
import android.content.res.Resources;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.HashMap;

import ro.lorrerio.hotnewsro.datamodel.Feed;

public abstract class HRApplication extends Application implements IMainFeed {
    /**
     * Set in onCreate; sGetResources needs it to be set first.
     */
    private static HRApplication mApp = null;
    protected HashMap<String, Feed> mFeedList = null;

    public static Resources sGetResources() {
        return mApp.getApplicationContext().getResources();
    }

    @Override
    public void onCreate() {
        // With false, defaults are applied only if this has not run before, which leaves values
        // the user changed as they are.
        PreferenceManager.setDefaultValues(this, R.xml.prefs, false);
        mApp = this;
        super.onCreate();
    }

    private File cachedir = null;

    @Override
    public File getCacheDir() {
        // Built once. If the external directory is not writable when first built, the internal
        // cache is kept instead.
        if (cachedir == null) {
            cachedir = new File(Environment.getExternalStorageDirectory().getPath()
                    .concat(File.separator).concat("Android").concat(File.separator)
                    .concat("data").concat(File.separator).concat("ro.lorrerio.hotnewsro").concat(File.separator)
                    .concat("files").concat(BaseMainActivity.SDCARD_CACHE));
            // Creates any missing parent directories; canWrite then decides whether this path is
            // kept.
            cachedir.mkdirs();
            if (!cachedir.canWrite()) {
                cachedir = super.getCacheDir();
            }
        }
        return cachedir;
    }
}

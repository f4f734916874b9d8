/*
 * Shared constants: preference keys and their defaults, content URL prefixes, the user agent
 * string, image extensions and build switches.
 */
package ro.lorrerio.hotnewsro.hygiene;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface IPreferences {
    String MY_APP_UA = "Android app - Mar 2016";
    String READAB_PREFIX = "http://cdn.newsreader.example/art/stiri?id=";
    String THUMB_PREFIX = "http://cdn.newsreader.example/thumbs/";
    String[] IMG_ALLOWED_TERMINATIONS_RAW = { "png", "jpg", "gif", "jpeg"};
    /**
     * HashSet lookups are case-sensitive, so only these lowercase extensions match.
     */
    Set<String> IMG_ALLOWED_TERMINATIONS = new HashSet<String>(Arrays.asList(IMG_ALLOWED_TERMINATIONS_RAW));
    String KEY_APPTHEME = "appTheme";
    String KEY_ALWAYSONLINE = "alwaysOnline";
    String KEY_FONTSIZE = "fontSize";
    String KEY_SHOWIMAGES = "showImages";
    String KEY_COMMENTS_OFFLINE = "offlineComments";
    String KEY_SENDLOG = "sendLog";
    String KEY_ORIENTATION = "appOrientation";
    /**
     * Kept as a string because preferences store the font size as text; callers parse it with
     * Float.
     */
    String DEFAULT_FONTSIZE = "14";
    String KEY_LASTSOURCE = "lastSource";

    String KEY_NUMRUNS = "numRuns";
    int DATABASE_VERSION = 40;
    boolean AMAZON_MODE = false;
    boolean DISPLAY_ADS = true;
    int INTERSTITIAL_PERIOD = 30;
    int INTERSTITIAL_OFFSET = 30;
    boolean DEBUG_MODE = false;
    boolean DEBUG_APPRATE = false;
    int MODE_SEPIA = 2;
    int MODE_DARK = 3;
    int MODE_BLACK = 4;
    /**
     * Key of the boolean intent extra that CommentListFragment reads as its connection mode.
     */
    final String CONN_MODE = "conn_mode";
}

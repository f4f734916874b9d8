/*
 * Maps the user's "appTheme" preference, a numeric string in the default shared preferences, to
 * display values: a platform theme style id, resource colors for background, foreground and
 * read-item background, and a hex text color for HTML content. Every method re-reads the
 * preference on each call and keeps no state, so a changed setting applies on the next call. A
 * failed read keeps the default "1". In the color methods, any number other than 2, 3 or 4, or
 * text that fails to parse, ends in the light branch.
 */
package ro.lorrerio.hotnewsro.behaviors.base;

import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import ro.lorrerio.hotnewsro.R;

/**
 * Automagically painting the theme where required based on settings.
 */
public abstract class ThemeManager {
    /**
     * The parsed preference is compared against these constants in each color method. There is no
     * constant for light, because light is the fallback for everything else.
     */
    private static final int SEPIA = 2;
    private static final int DARK = 3;
    private static final int BLACK = 4;

    /**
     * Used as the preference default and when reading fails; it parses to 1, which matches none of
     * the constants above, so the color methods pick their light values.
     */
    private static final String DEFAULT_THEME = "1";

    /**
     * Starts from the Material light theme with a dark action bar and switches to the Holo
     * equivalent on devices older than Lollipop, where Material styles are not available.
     */
    public static int getTheme(Context c) {
        int theme = android.R.style.Theme_Material_Light_DarkActionBar;

        String th = DEFAULT_THEME;
        // Any exception while reading leaves the default in place, for example the
        // ClassCastException that getString throws when a non-string value is stored under this
        // key.
        try {
            th = PreferenceManager.getDefaultSharedPreferences(c).getString("appTheme", DEFAULT_THEME);
        } catch (Exception e) {
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Integer.valueOf(th);
            } catch (NumberFormatException e) {
            }
        }
        else {
            theme = android.R.style.Theme_Holo_Light_DarkActionBar;
            try {
                int themeId = Integer.valueOf(th);
                theme = (themeId == DARK || themeId == BLACK) ? android.R.style.Theme_Holo_Light_DarkActionBar : android.R.style.Theme_Holo_Light_DarkActionBar;
            } catch (NumberFormatException e) {

            }
        }

        return theme;
    }

    /**
     * Picks the screen background color resource for the current theme. A non-numeric preference
     * reaches the catch and gets the light background, the same as an unknown number.
     */
    public static int getThemeBgColor(Context c) {
        int color;

        String th = DEFAULT_THEME;
        try {
            th = PreferenceManager.getDefaultSharedPreferences(c).getString("appTheme", DEFAULT_THEME);
        } catch (Exception e) {
        }

        try {
            int theme = Integer.valueOf(th);
            if (theme == DARK) {
                color = c.getResources().getColor(R.color.dark_bg);
            } else if (theme == SEPIA) {
                color = c.getResources().getColor(R.color.sepia_bg);
            } else if (theme == BLACK) {
                color = c.getResources().getColor(R.color.black_bg);
            } else { // LIGHT
                color = c.getResources().getColor(R.color.light_bg);
            }
        } catch (NumberFormatException e) {
            color = c.getResources().getColor(R.color.light_bg);
        }

        return color;
    }

    /**
     * Mirrors getThemeBgColor branch for branch but returns the foreground (text) color resource
     * for each theme.
     */
    public static int getThemeFgColor(Context c) {
        int color;

        String th = DEFAULT_THEME;
        try {
            th = PreferenceManager.getDefaultSharedPreferences(c).getString("appTheme", DEFAULT_THEME);
        } catch (Exception e) {
        }

        try {
            int theme = Integer.valueOf(th);
            if (theme == DARK) {
                color = c.getResources().getColor(R.color.dark_fg);
            } else if (theme == SEPIA) {
                color = c.getResources().getColor(R.color.sepia_fg);
            } else if (theme == BLACK) {
                color = c.getResources().getColor(R.color.black_fg);
            } else { // LIGHT
                color = c.getResources().getColor(R.color.light_fg);
            }
        } catch (NumberFormatException e) {
            color = c.getResources().getColor(R.color.light_fg);
        }

        return color;
    }

    /**
     * Returns a hex color string rather than a resource id, for embedding in HTML styles built by
     * Article. The dark and black themes share one value; light, unknown and unparseable values
     * share another.
     */
    public static String getHtmlFgColor(Context c) {
        String color;

        String th = DEFAULT_THEME;
        try {
            th = PreferenceManager.getDefaultSharedPreferences(c).getString("appTheme", DEFAULT_THEME);
        } catch (Exception e) {
        }

        try {
            int theme = Integer.valueOf(th);
            if (theme == DARK) {
                color = "#C2C2C2";
            } else if (theme == SEPIA) {
                color = "#5B4636";
            } else if (theme == BLACK) {
                color = "#C2C2C2";
            } else { // LIGHT
                color = "#111111";
            }
        } catch (NumberFormatException e) {
            color = "#111111";
        }

        return color;
    }

    /**
     * Background color for items already read, chosen exactly like getThemeBgColor but from the
     * read-variant color resources.
     */
    public static int getThemeReadBgColor(Context c) {
        int color;

        String th = DEFAULT_THEME;
        try {
            th = PreferenceManager.getDefaultSharedPreferences(c).getString("appTheme", DEFAULT_THEME);
        } catch (Exception e) {
        }

        try {
            int theme = Integer.valueOf(th);
            if (theme == DARK) {
                color = c.getResources().getColor(R.color.dark_bg_read);
            } else if (theme == SEPIA) {
                color = c.getResources().getColor(R.color.sepia_bg_read);
            } else if (theme == BLACK) {
                color = c.getResources().getColor(R.color.black_bg_read);
            } else { // LIGHT
                color = c.getResources().getColor(R.color.light_bg_read);
            }
        } catch (NumberFormatException e) {
            color = c.getResources().getColor(R.color.light_bg_read);
        }

        return color;
    }
}

/*
 * Hands out one shared typeface, the platform default at normal style, created on first use or
 * rebuilt whenever forced is true.
 */
package ro.lorrerio.hotnewsro.hygiene;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;

/**
 * provides the reading typeface
 */

public abstract class FontFactory {
    
    public static final String DEFAULT_FONT = "default";
    private static Typeface msTypeface = null;

    public static Typeface getTypeface(Application application, Context context, boolean forced) {
        // Only the first call and forced calls create a new Typeface; all others return the cached
        // one.
        if (msTypeface == null || forced) {
            msTypeface = Typeface.create((Typeface)null, Typeface.NORMAL);
        }
        
        return msTypeface; 
    }
}

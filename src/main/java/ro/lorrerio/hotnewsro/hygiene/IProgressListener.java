package ro.lorrerio.hotnewsro.hygiene;

import android.os.Bundle;

/**
 * Receives progress bundles: an int under "prog_value" (-1 leaves the progress unchanged) and a
 * String under "prog_text".
 */
public interface IProgressListener {
    public void listenForProgress(Bundle b);
}

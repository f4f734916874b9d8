/*
 * Progress listener that drops every update it gets.
 */
package ro.lorrerio.hotnewsro.hygiene;

import android.os.Bundle;

public class NullProgressListener implements IProgressListener {
    @Override
    public void listenForProgress(Bundle b) {}
}

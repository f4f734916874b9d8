package ro.lorrerio.hotnewsro;

/**
 * Implemented by the activity that fills an empty detail pane once the list is shown.
 */
public interface OnEmptyInitializerListener {
    public void onEmptyInitialize();
}

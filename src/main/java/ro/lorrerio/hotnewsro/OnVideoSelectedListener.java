package ro.lorrerio.hotnewsro;

/**
 * Implemented by the activity that plays the video at the given URL.
 */
public interface OnVideoSelectedListener {
    public void onVideoSelected(String v);
}

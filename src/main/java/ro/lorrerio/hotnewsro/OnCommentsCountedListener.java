package ro.lorrerio.hotnewsro;

/**
 * Implemented by the activity that receives the comment count when the comments close.
 */
public interface OnCommentsCountedListener {
    public void onCommentsCounted(int cc);
}

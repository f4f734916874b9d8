package ro.lorrerio.hotnewsro;

import ro.lorrerio.hotnewsro.datamodel.Article;

/**
 * Implemented by the activity that shows the comments of an article.
 */
public interface OnCommentsSelectedListener {
    public void onCommentsSelected(Article a);
}

package ro.lorrerio.hotnewsro;

import ro.lorrerio.hotnewsro.datamodel.Article;

/**
 * Implemented by the activity hosting the article list, so a read article is shaded there.
 */
public interface OnArticleReadListener {
    public void onArticleRead(Article a);

    public void forceUpdate();
}

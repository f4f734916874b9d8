package ro.lorrerio.hotnewsro;

import ro.lorrerio.hotnewsro.datamodel.Article;

/**
 * Implemented by the activity hosting the article list: scrape true shows the article in the app,
 * false opens it in the browser.
 */
public interface OnArticleSelectedListener {
    public void onArticleSelected(Article a, boolean scrape);
}

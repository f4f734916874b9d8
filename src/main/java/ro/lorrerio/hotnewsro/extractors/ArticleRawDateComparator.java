package ro.lorrerio.hotnewsro.extractors;

import java.util.Comparator;

import ro.lorrerio.hotnewsro.datamodel.Article;

/**
 * Orders newest first by raw date. Articles without a date come last, equal among themselves.
 */
public class ArticleRawDateComparator implements Comparator<Article>
{
	@Override
	public int compare(final Article article1, final Article article2)
	{
		if ((article1.getRawDate() != null) && (article2.getRawDate() != null)) {
			return article2.getRawDate().compareTo(article1.getRawDate());
		} else {
			return (article1.getRawDate() == null ? 1 : 0) - (article2.getRawDate() == null ? 1 : 0);
		}
	}
}

package ro.lorrerio.hotnewsro.extractors;

import java.util.Comparator;

import ro.lorrerio.hotnewsro.datamodel.Article;

/**
 * Orders newest first by raw date. If either date is null, the two compare as equal.
 */
public class ArticleRawDateComparator implements Comparator<Article>
{
	@Override
	public int compare(final Article article1, final Article article2)
	{
		if ((article1.getRawDate() != null) && (article2.getRawDate() != null)) {
			return article2.getRawDate().compareTo(article1.getRawDate());
		} else {
			return 0;
		}
	}
}

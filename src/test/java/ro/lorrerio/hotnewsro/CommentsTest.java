/*
 * Robolectric tests for article comments in the app. One test follows the detail pane's comments
 * button into the comment list and back, checking order, formatting and the count stored in the
 * article row. The other calls `CommentExtractor` directly to show when stored comments are reused
 * and when they are downloaded again. `comment` and `hotnewsArticle` build the served article XML
 * that both tests parse.
 */
package ro.lorrerio.hotnewsro;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import ro.lorrerio.hotnewsro.datamodel.Comment;
import ro.lorrerio.hotnewsro.extractors.CommentExtractor;
import ro.lorrerio.hotnewsro.fragments.ArticleDetailFragment;
import ro.lorrerio.hotnewsro.fragments.ArticleListFragment;
import ro.lorrerio.hotnewsro.fragments.CommentListFragment;
import ro.lorrerio.hotnewsro.hygiene.NullProgressListener;
import ro.lorrerio.hotnewsro.providers.ArticleDao;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest extends TestSupport {
    /**
     * The `articleId` matches the id "100" that `FeedsTest.hotnewsFeed` gives its first item, so
     * the first Hotnews row leads to this address.
     */
    static final String ARTICLE = "http://www.hotnews.ro/iphone-articol.xml?articleId=100";

    /**
     * One comment element, with the author in `title`, the text in `content` and a `yyyy-MM-dd
     * HH:mm:ss` style date.
     */
    static String comment(String author, String text, String date) {
        return "<comment><title>" + author + "</title><content>" + text + "</content><date>" + date + "</date></comment>";
    }

    /**
     * `announced` goes into `numComments` and may differ from the number of comment elements. The
     * tests use this to tell the announced count from the counted one.
     */
    static String hotnewsArticle(int announced, String comments) {
        return "<articol><table></table><p>Corpul articolului despre buget, destul de lung.</p>"
                + "<img src=\"http://services.mobilestats.ro/t.gif\"/><numComments>" + announced + "</numComments>" + comments + "</articol>";
    }

    /**
     * Landscape keeps the detail pane on screen, and the comment list replaces the article in that
     * same container.
     */
    @Test
    @Config(qualifiers = "land")
    public void commentsOfAnArticleAreListedNewestFirstAndTheirCountReachesTheArticle() throws Exception {
        serve(FeedsTest.HOTNEWS, FeedsTest.hotnewsFeed("Bugetul pe 2027", "2026-12-10 08:00:00"));
        serve(ARTICLE, hotnewsArticle(5, comment("Ion", "Primul comentariu", "2026-12-10 10:00:00")
                + comment("Maria", "Al doilea, mai nou", "2026-12-11 10:00:00")));
        ArticleListFragment alf = ArticlesTest.readOnline(0);
        NewsActivity news = (NewsActivity) alf.getActivity();
        ArticleDetailFragment adf = (ArticleDetailFragment) news.getFragmentManager().findFragmentById(R.id.fragdetail);
        ArticlesTest.shownHtml(adf);
        Button comments = adf.getView().findViewById(R.id.btnComments);
        // Before the comments are opened, the button shows the 5 announced in the article XML.
        assertEquals("Comentarii (5)", comments.getText().toString());

        comments.performClick();
        news.getFragmentManager().executePendingTransactions();
        waitForTasks();
        // The comment list takes the `fragdetail` container that the article detail held.
        CommentListFragment clf = (CommentListFragment) news.getFragmentManager().findFragmentById(R.id.fragdetail);
        ListAdapter rows = clf.getListAdapter();
        assertEquals(2, rows.getCount());
        CharSequence newest = ((TextView) ((android.view.ViewGroup) rows.getView(0, null, clf.getListView())).getChildAt(0)).getText();
        // Maria's comment dated 2026-12-11 is newer than Ion's 2026-12-10, so it is row 0. The row
        // shows the author, "publicat la", the date as day/month hour:minute, a newline, then the
        // text.
        assertEquals("Maria publicat la 11/12 10:00\nAl doilea, mai nou", newest.toString());
        // The first 5 characters are "Maria", and the span found there must be bold, so the author
        // name is styled.
        StyleSpan bold = ((Spanned) newest).getSpans(0, 5, StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals("Ion", ((Comment) rows.getItem(1)).getTitle());
        Cursor c = new ArticleDao(news).getArticleCursor(ARTICLE, news.getContentResolver());
        c.moveToFirst();
        // Column index 11 of the article row now holds 2, the number of comments actually parsed,
        // not the announced 5.
        assertEquals(2, c.getInt(11));
        c.close();

        // Popping the back stack restores the detail fragment, whose button must now show the
        // stored 2 instead of the XML's 5.
        news.getFragmentManager().popBackStackImmediate();
        ArticleDetailFragment back = (ArticleDetailFragment) news.getFragmentManager().findFragmentById(R.id.fragdetail);
        waitForTasks();
        assertEquals("Comentarii (2)", ((Button) back.getView().findViewById(R.id.btnComments)).getText().toString());
    }

    /**
     * The stored comments are reused until their stored date is pushed 20 minutes back. After that
     * an online load downloads again, but an offline load still serves the stored copy.
     */
    @Test
    public void storedCommentsServeFor15MinutesAndAlwaysOffline() throws Exception {
        serve(ARTICLE, hotnewsArticle(1, comment("Ion", "Prima versiune", "2026-12-10 10:00:00")));
        CommentExtractor ce = new CommentExtractor(RuntimeEnvironment.getApplication().getContentResolver());
        assertEquals("Prima versiune", load(ce, true).get(0).getContent());

        serve(ARTICLE, hotnewsArticle(1, comment("Ion", "A doua versiune", "2026-12-10 11:00:00")));
        // The served text has changed, but the stored copy is still recent, so the online load
        // returns the first version.
        assertEquals("Prima versiune", load(ce, true).get(0).getContent());

        // 20 minutes later the stored answer is stale online, but still served offline
        ContentValues old = new ContentValues();
        // The date is written with the app's own `LIST_FORMATTER`, so the extractor can parse it
        // back when judging freshness.
        old.put("date", ro.lorrerio.hotnewsro.datamodel.IArticleConstants.LIST_FORMATTER.format(new java.util.Date(System.currentTimeMillis() - 20 * 60000)));
        RuntimeEnvironment.getApplication().getContentResolver().update(new ArticleDao(RuntimeEnvironment.getApplication()).getCommentUri(), old, "url=?", new String[] {ARTICLE});
        assertEquals("Prima versiune", load(ce, false).get(0).getContent());
        assertEquals("A doua versiune", load(ce, true).get(0).getContent());
    }

    /**
     * Runs the extractor for `ARTICLE` with the given online flag and returns the list it filled,
     * which starts empty on each call.
     */
    private static ArrayList<Comment> load(CommentExtractor ce, boolean online) {
        ArrayList<Comment> comments = new ArrayList<>();
        ce.extractOrRetrieve(ARTICLE, ARTICLE, 1, comments, online, new NullProgressListener(), false, false, false,
                RuntimeEnvironment.getApplication(), "UTF-8");
        return comments;
    }
}

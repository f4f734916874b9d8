/*
 * Exercises HRProvider through the Robolectric application's ContentResolver on its feeds,
 * comments and articles URIs. One test runs insert, update, query and delete on each table and
 * checks the counts and returned URIs. The other checks that an unknown path throws
 * IllegalArgumentException and that setting the static HRProvider.sInterrupted flag makes insert
 * store nothing. That flag is static and shared, so the @After method clears it after each test.
 */
package ro.lorrerio.hotnewsro.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HRProviderTest {
    private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri feeds = Uri.parse("content://ro.lorrerio.hotnewsro/feeds");
    private final Uri comments = Uri.parse("content://ro.lorrerio.hotnewsro/comments");
    private final Uri articles = Uri.parse("content://ro.lorrerio.hotnewsro/articles");

    @After
    public void resume() {
        HRProvider.sInterrupted = false;
    }

    /**
     * Every row gets the same date, so rows sorted by date keep their insertion order, which the
     * moveToLast check below relies on.
     */
    private static ContentValues row(String url, String content) {
        ContentValues v = new ContentValues();
        v.put("url", url);
        v.put("date", "16/12/2026 10:00");
        v.put("content", content);
        return v;
    }

    @Test
    public void answersTheResolverOnEachTable() {
        Uri inserted = cr.insert(comments, row("http://a.example/c", "[]"));
        // The returned URI's first path segment names the table the row went into.
        assertEquals("comments", inserted.getPathSegments().get(0));
        cr.insert(comments, row("http://b.example/c", "[1]"));

        // Only the row whose url matches the selection changes, so the count is 1.
        assertEquals(1, cr.update(comments, row("http://b.example/c", "[2]"), "url=?", new String[] {"http://b.example/c"}));
        Cursor c = cr.query(comments, null, null, null, null);
        // The update changed one row's content but not the number of rows, so both inserted
        // comments remain.
        assertEquals(2, c.getCount());
        c.moveToLast(); // default order: by date, then as inserted
        // Column index 3 holds the content value here, so the last row shows the updated "[2]".
        assertEquals("[2]", c.getString(3));
        c.close();

        // a delete without a selection deletes nothing, one with a selection its rows
        assertEquals(0, cr.delete(comments, null, null));
        assertEquals(1, cr.delete(comments, "url=?", new String[] {"http://a.example/c"}));

        ContentValues feed = new ContentValues();
        feed.put("type", "http://news.example/rss");
        feed.put("content", "[]");
        cr.insert(feeds, feed);
        ContentValues article = new ContentValues();
        article.put("url", "http://news.example/a1");
        article.put("title", "Titlu");
        Uri row = cr.insert(articles, article);
        Cursor a = cr.query(articles, null, "url=?", new String[] {"http://news.example/a1"}, null);
        assertTrue(a.moveToFirst());
        // In the articles table, column index 3 holds the title.
        assertEquals("Titlu", a.getString(3));
        a.close();
        // an article row is deleted by its id, the URI that insert hands back
        assertEquals(1, cr.delete(row, null, null));
        a = cr.query(articles, null, null, null, null);
        assertEquals(0, a.getCount());
        a.close();
        assertEquals(1, cr.delete(feeds, "type=?", new String[] {"http://news.example/rss"}));
    }

    @Test
    public void refusesUnknownUrisAndStoresNothingOnceInterrupted() {
        Uri unknown = Uri.parse("content://ro.lorrerio.hotnewsro/photos");
        try {
            cr.delete(unknown, null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            cr.update(unknown, row("u", "c"), null, null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            cr.getType(unknown);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // Even the table URI, not a single-row URI, gets the item MIME type.
        assertEquals("vnd.android.cursor.item/hotnewsro.comment", cr.getType(comments));

        HRProvider.sInterrupted = true;
        // While interrupted, insert hands back the table URI itself instead of a row URI, and the
        // query below finds no stored row.
        assertEquals(comments, cr.insert(comments, row("http://a.example/c", "[]")));
        Cursor c = cr.query(comments, null, null, null, null);
        assertFalse(c.moveToFirst());
        c.close();
    }
}

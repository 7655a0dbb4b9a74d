/*
 * Checks that FeedParser maps a WordPress posts array and a single Blogger post object onto
 * SortedItem entries that keep the feed's page size and title.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.config.Preferences;
import app.config.SortedItem;

/** Deep-linked blog posts become entries of their feed. */
@RunWith(RobolectricTestRunner.class)
public class FeedParserTest {
    private static ByteArrayInputStream json(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void postsOfBothApisBecomeEntriesOfTheFeed() {
        Preferences feed = new Preferences();
        feed.pageSize = 4;
        feed.title = "World";
        // The entity in the rendered title is expected decoded and the paragraph tags of the
        // content stripped, while the image comes from the first embedded featured media.
        SortedItem wp = FeedParser.parseWordPress(null, feed, json("[{\"id\":12,\"link\":\"http://s/a/\","
                + "\"title\":{\"rendered\":\"Fair &amp; rain\"},\"content\":{\"rendered\":\"<p>Body</p>\"},"
                + "\"date_gmt\":\"2024-01-10T10:00:00\",\"_embedded\":{\"wp:featuredmedia\":[{\"source_url\":\"http://s/i.jpg\"}]}}]")).get(0);
        assertEquals(4, wp.pageSize);
        assertEquals("World", wp.title);
        assertEquals("12", wp.postId);
        assertEquals("Fair & rain", wp.description);
        assertEquals("Body", wp.content);
        assertEquals("http://s/i.jpg", wp.imageUrl);
        // sortMode is expected to hold date_gmt as Unix seconds, read as UTC.
        assertEquals(1704880800, wp.sortMode);

        List<SortedItem> blogger = FeedParser.parseBlogger(null, feed, json("{\"id\":\"81\",\"url\":\"http://b/p.html\","
                + "\"title\":\"Night\",\"content\":\"x\",\"published\":\"2024-01-10T10:00:00Z\"}"));
        assertEquals("http://b/p.html", blogger.get(0).link);
        // A Blogger post without an image gives an empty string, not null.
        assertEquals("", blogger.get(0).imageUrl);
        // An error object in place of a post yields no entries.
        assertTrue(FeedParser.parseBlogger(null, feed, json("{\"error\":{}}")).isEmpty());
    }
}

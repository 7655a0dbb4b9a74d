/*
 * Starts one StandInServer for the whole class with port 0, fetches paths under its baseUrl and
 * checks the paging and error rules of its WordPress and Google API routes. get keeps each
 * connection in last, so the status and headers a test reads after a call belong to the response
 * that call just parsed.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The paging and filtering rules of the stand-in server that the app's workers rely on. */
public class StandInServerTest {
    private static StandInServer server;
    private HttpURLConnection last;

    @BeforeClass
    public static void start() throws IOException {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    private JsonElement get(String path) throws IOException {
        last = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        // Statuses of 400 and up are read from the error stream, since getInputStream throws for
        // them, and their bodies are parsed as JSON like any other.
        try (InputStream in = last.getResponseCode() < 400 ? last.getInputStream() : last.getErrorStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void wordPressPagesWithTotalPagesAndRejectsPagesPastTheLast() throws IOException {
        String posts = "wp/mav/wp-json/wp/v2/posts?per_page=3&page=";
        assertEquals(3, get(posts + 1).getAsJsonArray().size());
        // Three per page gives two pages, so page 3 below is past the last one.
        assertEquals("2", last.getHeaderField("X-WP-TotalPages"));
        assertEquals(103, get(posts + 2).getAsJsonArray().get(0).getAsJsonObject().get("id").getAsInt());
        JsonObject error = get(posts + 3).getAsJsonObject();
        assertEquals(400, last.getResponseCode());
        assertEquals("rest_post_invalid_page_number", error.get("code").getAsString());
        // Category 2 with an empty exclude returns ids 103 then 101; dropping spaces turns the
        // printed list into [103,101].
        assertEquals("[103,101]", get("wp/mav/wp-json/wp/v2/posts?categories=2&exclude=&_embed").getAsJsonArray()
                .asList().stream().map(p -> p.getAsJsonObject().get("id")).toList().toString().replace(" ", ""));
        // A search matching nothing gives an empty array on page 1, not the invalid-page error.
        assertTrue(get("wp/mav/wp-json/wp/v2/posts?search=nothing-like-this&page=1").getAsJsonArray().isEmpty());
    }

    @Test
    public void googleApisPageByTokenUntilTheLastPage() throws IOException {
        // Pages chain by nextPageToken: the first page of three has one, and the page it leads to
        // starts with "Night Run" and has none.
        String blog = "blogger/v3/blogs/7000000000000000001/posts?key=k&maxResults=3";
        JsonObject first = get(blog).getAsJsonObject();
        assertEquals(3, first.getAsJsonArray("items").size());
        JsonObject second = get(blog + "&pageToken=" + first.get("nextPageToken").getAsString()).getAsJsonObject();
        assertEquals("Night Run", second.getAsJsonArray("items").get(0).getAsJsonObject().get("title").getAsString());
        assertFalse(second.has("nextPageToken"));
        get(blog + "&pageToken=bogus");
        assertEquals(400, last.getResponseCode());

        // Playlist items page the same way, and the second page of two is the last.
        String playlist = "youtube/v3/playlistItems?playlistId=PLstandin01&key=k&maxResults=2";
        JsonObject page = get(playlist).getAsJsonObject();
        page = get(playlist + "&pageToken=" + page.get("nextPageToken").getAsString()).getAsJsonObject();
        assertEquals("vid00000007", page.getAsJsonArray("items").get(0).getAsJsonObject()
                .getAsJsonObject("contentDetails").get("videoId").getAsString());
        assertFalse(page.has("nextPageToken"));
    }
}

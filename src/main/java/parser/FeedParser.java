/*
 * Turns a blog API response into SortedItem rows. parseBlogger reads a single post object and
 * parseWordPress reads an array of posts. Both hand their fields to entry, which copies the feed
 * id and name from config, strips HTML from the title and content with Jsoup, and stores the
 * publish time in seconds. The string, rendered and first helpers give empty strings for absent
 * keys or JSON null. A wrong top-level JSON type still throws from Gson.
 */
package parser;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jsoup.Jsoup;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ads.TimeUtils;
import app.config.Preferences;
import app.config.SortedItem;

/**
 * Feed entries from a post of a blog's JSON API: a Blogger v3 post (bypath) or a WordPress v2
 * post list (_embed). Each entry belongs to the feed in config (its id in pageSize, name in title).
 */
public final class FeedParser {

    /**
     * Returns at most one entry, and an empty list when the body has no id.
     */
    public static List<SortedItem> parseBlogger(Context context, Preferences config, InputStream json) {
        List<SortedItem> entries = new ArrayList<>();
        JsonObject post = JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonObject();
        if (!post.has("id")) return entries;
        // Missing arrays act as empty, and only the first image and first label are used.
        JsonArray images = post.has("images") ? post.getAsJsonArray("images") : new JsonArray();
        JsonArray labels = post.has("labels") ? post.getAsJsonArray("labels") : new JsonArray();
        // Blogger has no separate category field, so the first label becomes the category.
        entries.add(entry(config, string(post, "id"), string(post, "title"), string(post, "url"),
                string(post, "content"), string(post, "published"),
                images.isEmpty() ? "" : string(images.get(0).getAsJsonObject(), "url"),
                post.has("author") ? string(post.getAsJsonObject("author"), "displayName") : "",
                labels.isEmpty() ? "" : labels.get(0).getAsString()));
        return entries;
    }

    public static List<SortedItem> parseWordPress(Context context, Preferences config, InputStream json) {
        List<SortedItem> entries = new ArrayList<>();
        // getAsJsonArray throws when the body is not a JSON array, such as an error object.
        for (JsonElement element : JsonParser.parseReader(new InputStreamReader(json, StandardCharsets.UTF_8)).getAsJsonArray()) {
            JsonObject post = element.getAsJsonObject();
            // A request without _embed has no _embedded object, so the image and author come back
            // empty.
            JsonObject embedded = post.has("_embedded") ? post.getAsJsonObject("_embedded") : new JsonObject();
            // WordPress title and content are objects holding rendered HTML, and the category is
            // left empty.
            entries.add(entry(config, string(post, "id"), rendered(post, "title"), string(post, "link"),
                    rendered(post, "content"), string(post, "date_gmt"),
                    first(embedded, "wp:featuredmedia", "source_url"), first(embedded, "author", "name"), ""));
        }
        return entries;
    }

    private static SortedItem entry(Preferences config, String id, String title, String link, String html,
                                    String date, String image, String author, String category) {
        SortedItem entry = new SortedItem();
        entry.pageSize = config.pageSize;
        entry.title = config.title;
        entry.postId = id;
        // Jsoup text decodes entities and drops tags, so "A &amp; <b>B</b>" becomes "A & B".
        entry.description = Jsoup.parse(title).text();
        entry.link = link;
        entry.content = Jsoup.parse(html).text();
        // source keeps the raw date text, and sortMode keeps its parsed value.
        entry.source = date;
        // The parsed value is divided by 1000 and then cast to int, so 1700000000000 gives
        // 1700000000.
        entry.sortMode = (int) (TimeUtils.parsePublishedAt(date, true) / 1000);
        entry.imageUrl = image;
        entry.author = author;
        entry.category = category;
        return entry;
    }

    private static String string(JsonObject object, String key) {
        // Returns empty for a missing key or JSON null; a value that is not a primitive makes
        // getAsString throw.
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static String rendered(JsonObject post, String key) {
        // Reads key.rendered, and returns empty when the key is absent or is not an object.
        return post.has(key) && post.get(key).isJsonObject() ? string(post.getAsJsonObject(key), "rendered") : "";
    }

    private static String first(JsonObject embedded, String key, String field) {
        // Reads the field from the first element of the array, such as
        // wp:featuredmedia[0].source_url, and returns empty when the array is absent or empty.
        JsonArray list = embedded.has(key) ? embedded.getAsJsonArray(key) : new JsonArray();
        return list.isEmpty() ? "" : string(list.get(0).getAsJsonObject(), field);
    }
}

/*
 * Loads per-module settings from bundled JSON files, and turns Blogger items or WordPress posts
 * into a Bundle with one fixed set of keys that toPost and toBundle copy to and from a
 * StreamPlayerFragment. Each module getter that finds its module also saves a base URL in the
 * default shared preferences, under a blogger_ or wp_ key depending on whether the module has a
 * blog id. getPostBundle pulls a stream-data script out of the post HTML, parses it as JSON,
 * strips it from the stored content and fills the media fields from it, with fallbacks. With
 * restriction checks on, isExcluded reloads the module file to test the post's categories.
 */
package ads;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.model.modules.mav.ModuleMav;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.model.modules.mic.ModuleMic;
import com.jalnenex.app.model.modules.mub.ModuleMub;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import model.StreamPlayerFragment;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * Module configs from the bundled module JSON, and Blogger or WordPress posts as the Bundle that
 * workers and screens read. A module post carries its stream data as JSON in a script tag of its
 * content.
 */
public class ModuleUtils {
    /**
     * Default CSS selector, used when the remote stream_data_css_query is empty. It matches the
     * first script with that exact id, or one whose src contains x_stream_data.
     */
    private static final String STREAM_DATA_QUERY = "script[id=__STR34M_X_D4T4__],script[src*=x_stream_data]";

    /**
     * Null when the file is missing or unparsable, or when its module field is null. storeBaseUrl
     * runs only for a non-null result, so each successful call rewrites the saved base URL.
     */
    public static SubModuleMav getSubModuleMav(Context context) {
        ModuleMav mav = readModule(context, "mav", ModuleMav.class);
        SubModuleMav module = mav == null || mav.module == null ? null : mav.module.subModuleMav;
        if (module != null) storeBaseUrl(context, "mav", module.url, module.googleBlogId);
        return module;
    }

    public static ModuleMic getModuleMic(Context context) {
        ModuleMic module = readModule(context, "mic", ModuleMic.class);
        if (module != null) storeBaseUrl(context, "mic", module.url, module.googleBlogId);
        return module;
    }

    public static ModuleMub getModuleMub(Context context) {
        ModuleMub module = readModule(context, "mub", ModuleMub.class);
        if (module != null) storeBaseUrl(context, "mub", module.url, module.googleBlogId);
        return module;
    }

    public static ModuleMuv getModuleMuv(Context context) {
        ModuleMuv module = readModule(context, "muv", ModuleMuv.class);
        if (module != null) storeBaseUrl(context, "muv", module.url, module.googleBlogId);
        return module;
    }

    /**
     * A new Gson per call. Any exception from loading or parsing yields null instead of
     * propagating, and a null or empty file also gives null from Gson.
     */
    private static <T> T readModule(Context context, String name, Class<T> type) {
        try {
            return new Gson().fromJson(ActivityUtils.loadJsonFile(context, "module_" + name + ".json"), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The module url is the blog (with a blog id) or the WordPress site the REST clients are built on.
     */
    private static void storeBaseUrl(Context context, String name, String url, String blogId) {
        // The module counts as Blogger only when both url and blogId have non-blank text. For
        // example, with url set and blogId blank, the mic module writes wp_mic_api_base_url
        // instead of blogger_mic_api_base_url and leaves the other key as it was. A null url is
        // stored as an empty string.
        boolean isBlogger = url != null && blogId != null && !url.trim().isEmpty() && !blogId.trim().isEmpty();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString((isBlogger ? "blogger_" : "wp_") + name + "_api_base_url", url == null ? "" : url).apply();
    }

    public static Bundle getBloggerItemBundle(Context context, Item item, boolean isCheckRestrictions) {
        // Only the first image is used; with none, the thumbnail fallback is empty. Labels are
        // joined with commas and become the categories, and the tags are always empty.
        String image = item.images == null || item.images.isEmpty() ? "" : item.images.get(0).url;
        return getPostBundle(context, item.id, item.title, item.published, item.content, item.url,
                item.labels == null ? "" : TextUtils.join(",", item.labels), "", image, isCheckRestrictions);
    }

    public static Bundle getWordpressItemBundle(Context context, Post post, boolean isCheckRestrictions) {
        // Each nested level is null-checked, so a post without featured media falls back to an
        // empty image. Category and tag ids are joined with commas in their string form.
        String image = post.embedded == null || post.embedded.featuredMedia == null || post.embedded.featuredMedia.isEmpty()
                ? "" : post.embedded.featuredMedia.get(0).sourceUrl;
        return getPostBundle(context, String.valueOf(post.id), post.title == null ? "" : post.title.rendered, post.date,
                post.content == null ? "" : post.content.rendered, post.link,
                post.categories == null ? "" : TextUtils.join(",", post.categories),
                post.tags == null ? "" : TextUtils.join(",", post.tags), image, isCheckRestrictions);
    }

    /**
     * An empty bundle for a post without an id. With isCheckRestrictions the bundle also says
     * whether the post is country-blocked (unsafe words in a country that is not safe) or in one of
     * its module's excluded categories.
     */
    private static Bundle getPostBundle(Context context, String id, String title, String date, String html,
                                        String url, String categories, String tags, String image, boolean isCheckRestrictions) {
        Bundle bundle = new Bundle();
        // Without an id nothing is parsed and every key is absent, so readers fall back to their
        // own defaults.
        if (TextUtils.isEmpty(id)) return bundle;
        Document doc = Jsoup.parseBodyFragment(html == null ? "" : html);
        // A non-empty remote selector replaces STREAM_DATA_QUERY entirely.
        String query = FirebaseRemoteConfig.getInstance().getString("stream_data_css_query");
        Element script = doc.selectFirst(TextUtils.isEmpty(query) ? STREAM_DATA_QUERY : query);
        JsonObject data = new JsonObject();
        if (script != null) {
            try {
                // script.data() is the raw script text. Text that is not a JSON object leaves data
                // as the empty object, and the script is still removed below.
                data = JsonParser.parseString(script.data()).getAsJsonObject();
            } catch (Exception ignored) {
            }
            // Removing the script keeps its JSON out of the stored content and out of the
            // doc.text() checked for unsafe words, since both are read after this point.
            script.remove();
        }
        JsonArray servers = data.has("servers") ? data.getAsJsonArray("servers") : new JsonArray();
        String module = string(data, "module", "");
        long millis = TimeUtils.parsePublishedAt(date, false);
        String thumb = string(data, "thumb", image);
        bundle.putString("post_id", id);
        bundle.putString("m_module", module);
        // The player comes from the top-level player field, else from the first server's player,
        // else an empty string. For example, {"servers":[{"player":"x"}]} gives x.
        bundle.putString("m_module_player", string(data, "player", servers.isEmpty() ? "" : string(servers.get(0).getAsJsonObject(), "player", "")));
        bundle.putString("title", title);
        // A millis value of 0 is treated as no date, so date is empty while date_millis stays 0.
        // Otherwise the date uses the default locale's medium format.
        bundle.putString("date", millis == 0 ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(millis));
        bundle.putLong("date_millis", millis);
        bundle.putString("content", doc.body().html());
        // When the data has no format field, format becomes video if servers is non-empty and an
        // empty string otherwise.
        bundle.putString("format", string(data, "format", servers.isEmpty() ? "" : "video"));
        bundle.putString("duration", string(data, "duration", ""));
        // poster and thumbFull fall back to thumb, which itself falls back to the post image. So a
        // post with no stream data gives all three the post image.
        bundle.putString("poster", string(data, "poster", thumb));
        bundle.putString("thumb", thumb);
        bundle.putString("thumbFull", string(data, "thumbAlt", thumb));
        // Empty when no script was found. Otherwise it holds the parsed object serialised again,
        // which is {} if the script text failed to parse.
        bundle.putString("stream_data", script == null ? "" : data.toString());
        bundle.putString("b_url", url);
        bundle.putString("b_categories", categories);
        bundle.putString("b_tags", tags);
        // Writes badge1 to badge3, each empty when absent.
        for (int i = 1; i <= 3; i++) bundle.putString("badge" + i, string(data, "badge" + i, ""));
        if (isCheckRestrictions) {
            // The post is blocked only when the country is not safe and the title or visible text
            // contains an unsafe word. The word check is skipped for safe countries.
            bundle.putBoolean("is_country_blocked", !AppPrefs.isSafeCountry(context)
                    && ActivityUtils.containsUnsafeWord(title + " " + doc.text(), AppConfigs.getAppUnsafeWordsJson()));
            // isExcluded may reload the module JSON and rewrite its base URL preference as a side
            // effect.
            bundle.putBoolean("is_excluded", isExcluded(context, module, categories));
        }
        return bundle;
    }

    /** The post columns from a post bundle; the post keeps its postId and timestamp. */
    public static <T extends StreamPlayerFragment> T toPost(Bundle bundle, T post) {
        // Reads the keys that getPostBundle and toBundle write. A missing string becomes null,
        // except module and player, which default to an empty string; a missing date_millis gives
        // 0.
        post.module = bundle.getString("m_module", "");
        post.player = bundle.getString("m_module_player", "");
        post.title = bundle.getString("title");
        post.date = bundle.getString("date");
        post.dateMillis = bundle.getLong("date_millis");
        post.content = bundle.getString("content");
        post.format = bundle.getString("format");
        post.duration = bundle.getString("duration");
        post.poster = bundle.getString("poster");
        post.thumb = bundle.getString("thumb");
        post.thumbFull = bundle.getString("thumbFull");
        post.streamData = bundle.getString("stream_data");
        post.url = bundle.getString("b_url");
        post.categories = bundle.getString("b_categories");
        post.tags = bundle.getString("b_tags");
        post.badge1 = bundle.getString("badge1");
        post.badge2 = bundle.getString("badge2");
        post.badge3 = bundle.getString("badge3");
        return post;
    }

    /** The post bundle (the keys the players and the detail screen read) of a stored post; toPost's reverse. */
    public static Bundle toBundle(StreamPlayerFragment post) {
        Bundle bundle = new Bundle();
        // post_id is written here, but toPost does not read it back.
        bundle.putString("post_id", post.postId);
        bundle.putString("m_module", post.module);
        bundle.putString("m_module_player", post.player);
        bundle.putString("title", post.title);
        bundle.putString("duration", post.duration);
        bundle.putString("date", post.date);
        bundle.putLong("date_millis", post.dateMillis);
        bundle.putString("content", post.content);
        bundle.putString("format", post.format);
        bundle.putString("poster", post.poster);
        bundle.putString("thumb", post.thumb);
        bundle.putString("thumbFull", post.thumbFull);
        bundle.putString("stream_data", post.streamData);
        bundle.putString("b_url", post.url);
        bundle.putString("b_categories", post.categories);
        bundle.putString("b_tags", post.tags);
        bundle.putString("badge1", post.badge1);
        bundle.putString("badge2", post.badge2);
        bundle.putString("badge3", post.badge3);
        return bundle;
    }

    /**
     * The module name is matched ignoring case. Any other module leaves exclude empty, so the post
     * is never excluded.
     */
    private static boolean isExcluded(Context context, String module, String categories) {
        String exclude = "";
        if ("MAV".equalsIgnoreCase(module)) {
            SubModuleMav mav = getSubModuleMav(context);
            exclude = mav == null ? "" : mav.exclude;
        } else if ("MIC".equalsIgnoreCase(module)) {
            ModuleMic mic = getModuleMic(context);
            exclude = mic == null ? "" : mic.exclude;
        } else if ("MUB".equalsIgnoreCase(module)) {
            ModuleMub mub = getModuleMub(context);
            exclude = mub == null ? "" : mub.exclude;
        } else if ("MUV".equalsIgnoreCase(module)) {
            ModuleMuv muv = getModuleMuv(context);
            exclude = muv == null ? "" : muv.exclude;
        }
        if (TextUtils.isEmpty(exclude) || TextUtils.isEmpty(categories)) return false;
        // Splitting on commas drops the spaces around each comma, and matching is case-sensitive.
        // For example, exclude "News, Sport" with categories "Sport,Music" returns true on Sport.
        List<String> excluded = Arrays.asList(exclude.split("\\s*,\\s*"));
        for (String category : categories.split(",")) {
            if (excluded.contains(category.trim())) return true;
        }
        return false;
    }

    private static String string(JsonObject object, String key, String def) {
        JsonElement value = object.get(key);
        // An absent key or a JSON null gives def. A number or boolean comes back as its text.
        return value == null || value.isJsonNull() ? def : value.getAsString();
    }
}

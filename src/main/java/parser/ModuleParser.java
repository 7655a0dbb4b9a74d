/*
 * Each module parse reads one JSON asset with Gson and writes that module's version and base-URL
 * preferences through saveSettings. It then builds one row per enabled category via row, with
 * titles chosen for the device language by title. parseMavModules also adds one row per enabled
 * YouTube kind. The mic, mub and muv parsers share parse and differ only in name and row class.
 * These rows are returned, not inserted. parseFeedModules differs: it inserts each feed category
 * at once and returns Feed objects that point at those new rows.
 */
package parser;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.feed.DefaultFeeds;
import com.jalnenex.app.model.feed.DefaultsFeed;
import com.jalnenex.app.model.modules.Locale;
import com.jalnenex.app.model.modules.mav.Kind;
import com.jalnenex.app.model.modules.mav.MavCategory;
import com.jalnenex.app.model.modules.mav.ModuleMav;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.model.modules.mic.MicCategory;
import com.jalnenex.app.model.modules.mic.ModuleMic;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import feeds.Category;
import feeds.Feed;
import modules.MicSubModule;
import modules.MubSubModule;
import modules.MuvSubModule;
import modules.SubModule;

/**
 * Turns the bundled module JSON files into rows for the module tables, and stores each module's
 * JSON version and server base URL in the default preferences, where the clients read them.
 */
public final class ModuleParser {
    /**
     * A single Gson instance is shared by every method, since Gson is thread-safe.
     */
    private static final Gson GSON = new Gson();

    /** Stores the categories of the device language's feed set (else the first set); returns its feeds. */
    public static ArrayList<Feed> parseFeedModules(Context context, AppDatabase database, String json) {
        DefaultFeeds defaults = GSON.fromJson(json, DefaultFeeds.class);
        // The first set is the fallback, and any later set whose _native matches the device
        // language replaces it, so the last match wins. An empty list throws here.
        DefaultsFeed set = defaults.defaultFeedList.get(0);
        for (DefaultsFeed candidate : defaults.defaultFeedList) {
            if (java.util.Locale.getDefault().getLanguage().equals(candidate._native)) set = candidate;
        }
        ArrayList<Feed> feeds = new ArrayList<>();
        for (com.jalnenex.app.model.feed.Category source : set.categories) {
            Category category = new Category();
            category.title = source.title;
            category.isExpanded = source.isExpanded;
            // The category is inserted first because each feed below must carry the id this insert
            // returns.
            int categoryId = (int) database.feedCategoryDao().insert(category);
            for (com.jalnenex.app.model.feed.Feed item : source.feeds) {
                // Converts the asset feed into the stored Feed class by going through a JSON tree,
                // so fields are matched by name.
                Feed feed = GSON.fromJson(GSON.toJsonTree(item), Feed.class);
                feed.categoryId = categoryId;
                feeds.add(feed);
            }
        }
        return feeds;
    }

    /** MAV categories (type sub_module_mav) and YouTube kinds (type sub_module_youtube). */
    public static ArrayList<SubModule> parseMavModules(Context context, AppDatabase database, String json) {
        ModuleMav mav = GSON.fromJson(json, ModuleMav.class);
        SubModuleMav sub = mav.module.subModuleMav;
        // The MAV categories and the YouTube kinds share a single set of mav settings keys.
        saveSettings(context, "mav", mav.version, sub.url, sub.googleBlogId);
        ArrayList<SubModule> rows = new ArrayList<>();
        for (MavCategory c : sub.categories) {
            // Disabled categories are skipped, and index keeps the JSON order value, so the stored
            // indexes can have gaps such as 1 and 3.
            if (c.isEnabled) rows.add(row(SubModule::new, "sub_module_mav", c.catId, title(c.title, c.locales), c.layout, c.orderBy, c.order));
        }
        for (Kind kind : mav.module.subModuleYoutube.kinds) {
            if (!kind.isEnabled) continue;
            // Kinds get no layout or sort order, and their title is not localized.
            SubModule row = row(SubModule::new, "sub_module_youtube", kind.kindId, kind.title, null, null, kind.order);
            // Channel ids start with UC; playlist ids do not.
            row.isChannel = kind.kindId.startsWith("UC") ? 1 : 0;
            rows.add(row);
        }
        return rows;
    }

    public static ArrayList<MicSubModule> parseMicModules(Context context, String json) {
        return parse(context, "mic", json, MicSubModule::new);
    }

    public static ArrayList<MubSubModule> parseMubModules(Context context, String json) {
        return parse(context, "mub", json, MubSubModule::new);
    }

    public static ArrayList<MuvSubModule> parseMuvModules(Context context, String json) {
        return parse(context, "muv", json, MuvSubModule::new);
    }

    /**
     * The settings are saved before the categories are read, so they are written even when no
     * category is enabled.
     */
    private static <T extends SubModule> ArrayList<T> parse(Context context, String name, String json, Supplier<T> factory) {
        ModuleMic module = GSON.fromJson(json, ModuleMic.class);
        saveSettings(context, name, module.version, module.url, module.googleBlogId);
        ArrayList<T> rows = new ArrayList<>();
        for (MicCategory c : module.categories) {
            // type is the module name with a prefix, so "mic" gives "sub_module_mic".
            if (c.isEnabled) rows.add(row(factory, "sub_module_" + name, c.catId, title(c.title, c.locales), c.layout, c.orderBy, c.order));
        }
        return rows;
    }

    private static <T extends SubModule> T row(Supplier<T> factory, String type, String catId, String title, String layout, String orderBy, int index) {
        // moduleId is left at 0, which Room treats as unset and replaces with a generated id on
        // insert.
        T row = factory.get();
        row.type = type;
        row.catId = catId;
        row.title = title;
        row.layout = layout;
        row.orderBy = orderBy;
        row.index = index;
        return row;
    }

    /** The title for the device language when the category has one, else its own title. */
    private static String title(String title, List<Locale> locales) {
        // Only language codes are compared, so "de" matches a device set to de-AT, and the first
        // matching locale wins.
        if (locales != null) {
            for (Locale locale : locales) {
                if (java.util.Locale.getDefault().getLanguage().equals(locale.language)) return locale.title;
            }
        }
        return title;
    }

    /** A module with a Blogger blog id is served by Blogger, any other by WordPress at its url. */
    private static void saveSettings(Context context, String name, String version, String url, String googleBlogId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // For example, the name mic gives the key module_mic_json_version.
        editor.putString("module_" + name + "_json_version", version);
        // An empty blog id for mic writes wp_mic_api_base_url, and a non-empty one writes
        // blogger_mic_api_base_url; the other key is left as it was.
        editor.putString((TextUtils.isEmpty(googleBlogId) ? "wp_" : "blogger_") + name + "_api_base_url", url);
        // apply updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }
}

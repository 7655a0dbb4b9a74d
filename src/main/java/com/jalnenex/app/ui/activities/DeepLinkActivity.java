/*
 * Turns an incoming deep link into a bundle that describes one post. The activity first asks
 * Firebase Dynamic Links for a pending link. resolveIntent takes the URI of a VIEW intent, strips
 * the video and app scheme prefixes, and hands the rest to DeepLinkResolver. startResolve
 * classifies the host against the stored Blogger and WordPress base URLs, records the result in
 * isBlogger and isWordPress, and submits a TaskRunnable on a worker pool. resolveContent reads
 * those flags to choose a route: a Blogger lookup by path, a WordPress lookup by id, or a fallback
 * that scrapes the page and either calls the REST clients or downloads JSON and stores its first
 * entry in the local database.
 */
package com.jalnenex.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.c1_2;


import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.WPRestClient;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.model.modules.mic.ModuleMic;
import com.jalnenex.app.model.modules.mub.ModuleMub;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import app.listeners.UpdateBaseActivity;

import app.dispatch2.SwitchCallback;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ActivityUtils;
import ads.ModuleUtils;
import ads.HttpHelper;

import app.config.Preferences;
import app.config.SortedItem;

import feeds.Feed;

import app.dispatch.TaskRunnable;

import data.AppContainer;

import parser.FeedParser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

/**
 * Handles VIEW intents carrying deep links.
 * Shows a loading spinner while the link is resolved and calls goHome when there is nothing to resolve.
 */
public class DeepLinkActivity extends UpdateBaseActivity {

    // Set when the link comes from a screen of this app: the router then goes back, not home.
    public static boolean isInternalLink;

    /**
     * Set in onCreate. startResolve shows it only when it is non-null, so a layout without this
     * view still resolves links.
     */
    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading_center);
        progressBar = findViewById(R.id.progress);

        FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
        // The lookup completes asynchronously. Both listeners are registered with this activity,
        // so the Task API drops them when the activity stops.
        dynamicLinks
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new SwitchCallback(this, 7))
                .addOnFailureListener(this, new c1_2(this, 5));
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // Coming back to this screen after it was stopped always leaves through goHome; the link
        // is not resolved again.
        goHome(this);
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return DeepLinkActivity.class;
    }

    /**
     * Reads the link only from ACTION_VIEW intents, comparing the action case-insensitively. For
     * any other action, a missing URI or an empty URI string, uriText stays empty and goHome is
     * called. Any exception thrown on the way also ends in goHome.
     */
    public final void resolveIntent() {
        try {
            Intent intent = getIntent();
            String uriText = "";

            if (intent != null && intent.getAction() != null
                    && intent.getAction().equalsIgnoreCase(Intent.ACTION_VIEW)) {
                Uri uri = intent.getData();
                if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                    uriText = uri.toString();
                }
            }

            if (!TextUtils.isEmpty(uriText)) {
                // Each prefix is removed only when the text starts with it, and the video prefix
                // is checked first. A link carrying the video prefix followed by the app prefix
                // therefore loses both.
                String youtubeScheme = getString(R.string.scheme_youtube) + "://";
                if (uriText.startsWith(youtubeScheme)) {
                    uriText = uriText.substring(youtubeScheme.length());
                }
                String appScheme = getString(R.string.scheme_my_app) + "://";
                if (uriText.startsWith(appScheme)) {
                    uriText = uriText.substring(appScheme.length());
                }
                // The resolver holds this activity only weakly, so an activity that finishes
                // during the request can still be collected.
                new DeepLinkResolver(this, uriText).startResolve();
            } else {
                goHome(this);
            }
        } catch (Exception e) {
            goHome(this);
        }
    }

    /**
     * Resolves a deep-link URL into a bundle describing the linked post.
     */
    public static final class DeepLinkResolver {

        /**
         * Weak, so the background work does not keep a finished activity alive. Every use reads it
         * again and checks for null, destroyed or finishing.
         */
        public final WeakReference<DeepLinkActivity> activityRef;
        /**
         * The link after its scheme prefixes are stripped. It must parse as java.net.URL:
         * otherwise startResolve goes home and resolveContent returns null.
         */
        public final String url;
        /**
         * Set in startResolve from the host match and read by resolveContent to choose a route.
         * The fallback route can also set isBlogger or isWordPress to true when the page turns out
         * to be a module page.
         */
        public boolean isWordPress;
        public boolean isBlogger;

        public DeepLinkResolver(DeepLinkActivity activity, String url) {
            this.activityRef = new WeakReference<>(activity);
            this.url = url;
        }

        /**
         * Runs on the caller's thread. It checks the activity, shows the spinner, classifies the
         * host, then submits one TaskRunnable carrying this resolver and the activity.
         */
        public final void startResolve() {
            try {
                DeepLinkActivity activity = activityRef.get();
                if (activity == null || activity.isDestroyed() || activity.isFinishing())
                    return;

                if (activity.progressBar != null) activity.progressBar.setVisibility(View.VISIBLE);

                URL parsedUrl = new URL(url);
                String host = parsedUrl.getHost();

                isBlogger = AppPrefs.getBloggerMavApiBaseUrl(activity).contains(host)
                        || AppPrefs.getBloggerMicApiBaseUrl(activity).contains(host)
                        || AppPrefs.getBloggerMubApiBaseUrl(activity).contains(host)
                        || AppPrefs.getBloggerMuvApiBaseUrl(activity).contains(host);

                isWordPress = AppPrefs.getWpMavApiBaseUrl(activity).contains(host)
                        || AppPrefs.getWpMicApiBaseUrl(activity).contains(host)
                        || AppPrefs.getWpMubApiBaseUrl(activity).contains(host)
                        || AppPrefs.getWpMuvApiBaseUrl(activity).contains(host);

                // shutdown lets the submitted task finish but accepts no new work, so the pool's
                // threads end once the task completes.
                ExecutorService executor = Executors.newFixedThreadPool(3);
                executor.execute(new TaskRunnable(this, 7, activity));
                executor.shutdown();
            } catch (Exception e) {
                // A malformed URL or a preference error lands here. goHome runs only while the
                // activity still exists and is not finishing.
                DeepLinkActivity a = activityRef.get();
                if (a != null && !a.isFinishing()) a.goHome(a);
            }
        }

        /**
         * Makes blocking calls (Retrofit execute, Jsoup, OkHttp), so it must run off the main
         * thread. It returns null for a gone activity, an empty url, a failed or empty reply, an
         * empty bundle, or any exception. Otherwise it returns the bundle built by ModuleUtils or
         * by buildBundleFromResponse.
         */
        public final Bundle resolveContent() {
            try {
                DeepLinkActivity activity = activityRef.get();
                if (activity == null || activity.isDestroyed() || activity.isFinishing())
                    return null;

                Context context = activity.getApplicationContext();
                if (TextUtils.isEmpty(url)) return null;
                URL parsedUrl = new URL(url);
                String scheme = parsedUrl.toString().startsWith("https://") ? "https" : "http";
                String host = parsedUrl.getHost();

                // ── Blogger URL ──
                if (isBlogger) {
                    String blogBaseUrl;
                    String googleBlogId;
                    String apiKey;
                    String path = parsedUrl.getPath();

                    // Checks the four base URLs in the same order as startResolve, so the first
                    // stored base that contains the host decides the blog id and API key. If the
                    // matching module is missing, the blog id is empty.
                    if (AppPrefs.getBloggerMavApiBaseUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getBloggerMavApiBaseUrl(context);
                        apiKey = AppConfigs.getMavApiKey();
                        SubModuleMav mav = ModuleUtils.getSubModuleMav(context);
                        googleBlogId = mav == null ? "" : mav.googleBlogId;
                    } else if (AppPrefs.getBloggerMicApiBaseUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getBloggerMicApiBaseUrl(context);
                        apiKey = AppConfigs.getMicApiKey();
                        ModuleMic mic = ModuleUtils.getModuleMic(context);
                        googleBlogId = mic == null ? "" : mic.googleBlogId;
                    } else if (AppPrefs.getBloggerMubApiBaseUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getBloggerMubApiBaseUrl(context);
                        apiKey = AppConfigs.getMubApiKey();
                        ModuleMub mub = ModuleUtils.getModuleMub(context);
                        googleBlogId = mub == null ? "" : mub.googleBlogId;
                    } else if (AppPrefs.getBloggerMuvApiBaseUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getBloggerMuvApiBaseUrl(context);
                        apiKey = AppConfigs.getMuvApiKey();
                        ModuleMuv muv = ModuleUtils.getModuleMuv(context);
                        googleBlogId = muv == null ? "" : muv.googleBlogId;
                    } else {
                        blogBaseUrl = "";
                        apiKey = "";
                        googleBlogId = "";
                    }
                    // Stores the chosen base as the module base before the request. It is written
                    // even when no base matched and the value is empty.
                    AppPrefs.setModuleApiBaseUrl(context, blogBaseUrl);

                    // Synchronous lookup of the post by the link's path within the chosen blog,
                    // run on the current worker thread.
                    retrofit2.Response<Item> resp = BloggerRestClient.getBloggerInterface()
                            .getPostByPath(googleBlogId, path, apiKey).execute();

                    if (resp.isSuccessful()) {
                        Item item = resp.body();
                        if (item != null) {
                            Bundle bundle = ModuleUtils.getBloggerItemBundle(activity, item, false);
                            // An empty bundle is treated the same as no result.
                            return bundle == null || bundle.isEmpty() ? null : bundle;
                        }
                    }
                    return null;
                }

                // ── WordPress URL ──
                if (isWordPress) {
                    // WordPress links need a post id, and it is read from the page itself. A
                    // failed scrape gives an empty bundle, so wpPostId stays null and the method
                    // returns null.
                    Bundle scraped = scrapePageMeta();
                    String wpPostId = scraped.isEmpty() ? null : scraped.getString("post_id");

                    if (TextUtils.isEmpty(wpPostId)) return null;

                    AppPrefs.setModuleApiBaseUrl(context, resolveWpBaseUrl(context, scheme, host));
                    // Called after the new base URL is stored and before getWpInterface. The
                    // module branch below uses the same order.
                    WPRestClient.reset();

                    retrofit2.Response<Post> resp = WPRestClient.getWpInterface(context)
                            .getPostById(wpPostId).execute();

                    if (resp.isSuccessful()) {
                        Post post = resp.body();
                        if (post != null) {
                            Bundle bundle = ModuleUtils.getWordpressItemBundle(activity, post, false);
                            return bundle == null || bundle.isEmpty() ? null : bundle;
                        }
                    }
                    return null;
                }

                // ── Default fallback ──
                AppContainer container = ((MyApplication) context).getRepository();
                // Used only by the two raw-download branches below.
                OkHttpClient client = HttpHelper.createHttpClient(10L, 10L, true);

                String googleBlogId = null;
                String postId = null;
                boolean isModule = false;

                // Keys are read only when the scrape produced something, and each may still be
                // absent. A missing key leaves null for the ids and false for is_module.
                Bundle scraped = scrapePageMeta();
                if (!scraped.isEmpty()) {
                    googleBlogId = scraped.getString("google_blog_id");
                    postId = scraped.getString("post_id");
                    isModule = scraped.getBoolean("is_module");
                }

                if (!TextUtils.isEmpty(googleBlogId)) {
                    String path = parsedUrl.getPath();
                    String apiKey = AppConfigs.getBloggerApiKey();

                    // A module page on an unknown host is fetched like a known Blogger link. Its
                    // base URL is built from the host by resolveBlogBaseUrl.
                    if (isModule) {
                        isBlogger = true;
                        AppPrefs.setModuleApiBaseUrl(context, resolveBlogBaseUrl(context, scheme, host));
                        retrofit2.Response<Item> resp = BloggerRestClient.getBloggerInterface()
                                .getPostByPath(googleBlogId, path, apiKey).execute();

                        if (resp.isSuccessful()) {
                            Item item = resp.body();
                            if (item != null) {
                                Bundle bundle = ModuleUtils.getBloggerItemBundle(activity, item, false);
                                return bundle == null || bundle.isEmpty() ? null : bundle;
                            }
                        }
                        return null;
                    }

                    String apiVersion = FirebaseRemoteConfig.getInstance().getString("blogger_json_api_version");
                    // The host comes from the remote-config setting api_blogger_base_url.
                    Uri apiBase = Uri.parse(FirebaseRemoteConfig.getInstance().getString("api_blogger_base_url"));
                    // Builds the bypath URL from the scheme and authority of the remote base. The
                    // result has the form
                    // /blogger/v3/blogs/<id>/posts/bypath?path=<path>&fetchBodies=true&key=<key>.
                    // "v3" is used only when the remote version setting is empty.
                    String googleJsonUrl = new Uri.Builder()
                            .scheme(apiBase.getScheme())
                            .encodedAuthority(apiBase.getEncodedAuthority())
                            .appendPath("blogger")
                            .appendPath(TextUtils.isEmpty(apiVersion) ? "v3" : apiVersion)
                            .appendPath("blogs")
                            .appendPath(googleBlogId)
                            .appendPath("posts")
                            .appendPath("bypath")
                            .appendQueryParameter("path", path)
                            .appendQueryParameter("fetchBodies", "true")
                            .appendQueryParameter("key", apiKey)
                            .build().toString();

                    // buildBundleFromResponse closes the response body when it is done.
                    Response resp = executeRequest(client, googleJsonUrl);
                    return buildBundleFromResponse(context, resp, container, true);
                }

                // With no blog id, the page must have produced a WordPress post id; otherwise
                // there is nothing to look up.
                if (TextUtils.isEmpty(postId)) return null;

                if (!isModule) {
                    String wpApiUrl = String.format("%s://%s/wp-json/wp/v2/posts?_embed&include=%s",
                            parsedUrl.getProtocol(), host, postId);
                    Response resp = executeRequest(client, wpApiUrl);
                    return buildBundleFromResponse(context, resp, container, false);
                }

                // isModule — re-resolve via WP REST
                isWordPress = true;
                // Same order as the WordPress branch above: store the base URL, reset the client,
                // then fetch by id.
                AppPrefs.setModuleApiBaseUrl(context, resolveWpBaseUrl(context, scheme, host));
                WPRestClient.reset();
                retrofit2.Response<Post> resp = WPRestClient.getWpInterface(context)
                        .getPostById(postId).execute();

                if (resp.isSuccessful()) {
                    Post post = resp.body();
                    if (post != null) {
                        Bundle bundle = ModuleUtils.getWordpressItemBundle(activity, post, false);
                        return bundle == null || bundle.isEmpty() ? null : bundle;
                    }
                }
                return null;
            } catch (Exception e) {
                // Any failure, including a malformed URL or a network error, gives null rather
                // than an exception.
                return null;
            }
        }

        /**
         * Fetches and parses the page with Jsoup and records is_module first, so any page that
         * loads gives a non-empty bundle. Ids are searched in a fixed order: WordPress shortlink,
         * then body class, then Blogger feed link. A later source is read only when the earlier
         * ones found no post id. On failure it returns whatever was gathered so far, possibly an
         * empty bundle.
         */
        public final Bundle scrapePageMeta() {
            Bundle data = new Bundle();
            try {
                Document doc = Jsoup.connect(url).get();

                // Remote config can replace the selector, and an empty setting falls back to the
                // built-in one. is_module is true when the selector matches at least one element.
                String query = FirebaseRemoteConfig.getInstance().getString("stream_data_css_query");
                query = TextUtils.isEmpty(query)
                        ? "script[id=__STR34M_X_D4T4__],script[src*=x_stream_data]"
                        : query;
                data.putBoolean("is_module", !doc.select(query).isEmpty());

                // WordPress shortlink of the form ".../?p=<id>"
                Element shortlink = doc.selectFirst("link[rel=shortlink]");
                String postId = null;
                if (shortlink != null && shortlink.hasAttr("href")) {
                    String href = shortlink.attr("href");
                    if (!TextUtils.isEmpty(href) && href.contains("/?p=")) {
                        String[] parts = TextUtils.split(href, "=");
                        if (!TextUtils.isEmpty(parts[1])) {
                            postId = parts[1];
                            data.putString("post_id", postId);
                        }
                    }
                }

                // WordPress body class "postid-<id>"
                if (TextUtils.isEmpty(postId)) {
                    // A body with classes "single postid-42" gives the id "42". The first matching
                    // class with a non-empty remainder wins.
                    Set<String> classes = doc.body().classNames();
                    if (!classes.isEmpty()) {
                        for (String cls : classes) {
                            if (cls.startsWith("postid-")) {
                                String id = cls.replace("postid-", "");
                                if (!TextUtils.isEmpty(id)) {
                                    postId = id;
                                    data.putString("post_id", postId);
                                    break;
                                }
                            }
                        }
                    }
                }

                // Blogger feed link ".../feeds/<blogId>/posts..."
                if (TextUtils.isEmpty(postId)) {
                    // The id sits between "feeds/" and "/posts": an href ending in
                    // "/feeds/123/posts/default" gives the blog id "123".
                    Element en = doc.selectFirst("link[rel=service.post]");
                    if (en != null && en.hasAttr("href")) {
                        String ext = en.attr("href");
                        if (!TextUtils.isEmpty(ext) && ext.contains("feeds/")
                                && ext.contains("/posts")) {
                            int start = ext.indexOf("feeds/") + "feeds/".length();
                            // The search for "/posts" starts at start, so the id stops at the
                            // first "/posts" that follows "feeds/".
                            int end = ext.indexOf("/posts", start);
                            String id = ext.substring(start, end);
                            if (!TextUtils.isEmpty(id))
                                data.putString("google_blog_id", id);
                        }
                    }
                }

            } catch (Exception e) {
                // Silent
            }
            return data;
        }

        /**
         * HttpUrl.get throws on a malformed URL. The caller owns the returned Response and must
         * close it.
         */
        public static Response executeRequest(OkHttpClient client, String url) throws IOException {
            return client.newCall(new Request.Builder().url(HttpUrl.get(url)).build()).execute();
        }

        /**
         * Parses the body with the Blogger or the WordPress feed parser and keeps only the first
         * parsed entry. It returns null for an unsuccessful reply, an empty parse, a missing row,
         * or any exception.
         */
        public static Bundle buildBundleFromResponse(Context context, Response resp,
                                                     AppContainer container, boolean isBlogger) {
            Bundle bundle = null;
            ResponseBody body = null;
            try {
                body = resp.body();
                if (resp.isSuccessful()) {
                    AppDatabase db = (AppDatabase) container.database;
                    List<SortedItem> items;

                    try {
                        // The entry belongs to the feed of this blog (Blogger id or site host).
                        Feed feed = findFeed(db, resp.request().url());
                        // When no stored feed matches, these preferences keep their default
                        // values.
                        Preferences pref = new Preferences();
                        if (feed != null) {
                            pref.pageSize = feed.id;
                            pref.title = feed.name;
                        }
                        items = isBlogger
                                ? FeedParser.parseBlogger(context, pref, body.byteStream())
                                : FeedParser.parseWordPress(context, pref, body.byteStream());

                        if (items.isEmpty()) return null;

                        // The first entry's link is the lookup key. An existing row is reused;
                        // otherwise only that one entry is inserted and read back, so the bundle
                        // gets the stored sequence.
                        String sid = items.get(0).link;
                        SortedItem item = db.logDao().getByUrl(sid);
                        if (item == null) {
                            db.logDao().insertAll(items.subList(0, 1));
                            item = db.logDao().getByUrl(sid);
                        }
                        if (item == null) return null;

                        bundle = new Bundle();
                        // cat_id is 0 when no stored feed matched.
                        bundle.putInt("cat_id", feed == null ? 0 : feed.categoryId);
                        bundle.putInt("entry_id", item.sequence);
                        bundle.putString("post_id", item.postId);
                        bundle.putString("title", item.description);
                        bundle.putString("thumb_url", item.imageUrl);
                        bundle.putString("b_url", item.link);
                    } finally {
                        body.byteStream().close();
                    }
                }
            } catch (Exception e) {
                // Silent
            } finally {
                // The body is closed whether or not parsing succeeded, and errors from close are
                // ignored.
                if (body != null) try {
                    body.close();
                } catch (Exception ignored) {
                }
            }
            return bundle;
        }

        /** The stored feed of the requested blog: same Blogger id, or its site on the same host. */
        public static Feed findFeed(AppDatabase db, HttpUrl url) {
            for (Feed feed : db.feedDao().getAll()) {
                if (!TextUtils.isEmpty(feed.googleBlogId) ? url.pathSegments().contains(feed.googleBlogId)
                        : feed.url != null && url.host().equals(Uri.parse(feed.url).getHost())) {
                    return feed;
                }
            }
            return null;
        }

        public static String resolveBlogBaseUrl(Context ctx, String scheme, String host) {
            String bu;
            if (AppPrefs.getBloggerMavApiBaseUrl(ctx).contains(host)) {
                bu = AppPrefs.getBloggerMavApiBaseUrl(ctx);
            } else if (AppPrefs.getBloggerMicApiBaseUrl(ctx).contains(host)) {
                bu = AppPrefs.getBloggerMicApiBaseUrl(ctx);
            } else if (AppPrefs.getBloggerMubApiBaseUrl(ctx).contains(host)) {
                bu = AppPrefs.getBloggerMubApiBaseUrl(ctx);
            } else if (AppPrefs.getBloggerMuvApiBaseUrl(ctx).contains(host)) {
                bu = AppPrefs.getBloggerMuvApiBaseUrl(ctx);
            } else {
                Uri.Builder build = new Uri.Builder()
                        .scheme(scheme).authority(host);
                bu = build.build().toString();
                if (!bu.endsWith("/")) bu += "/";
            }
            return bu;
        }

        /**
         * Same rule as resolveBlogBaseUrl, applied to the four WordPress base URLs, with the same
         * fallback to a URL built from the scheme and host.
         */
        public static String resolveWpBaseUrl(Context ctx, String scheme, String host) {
            String wu;
            if (AppPrefs.getWpMavApiBaseUrl(ctx).contains(host)) {
                wu = AppPrefs.getWpMavApiBaseUrl(ctx);
            } else if (AppPrefs.getWpMicApiBaseUrl(ctx).contains(host)) {
                wu = AppPrefs.getWpMicApiBaseUrl(ctx);
            } else if (AppPrefs.getWpMubApiBaseUrl(ctx).contains(host)) {
                wu = AppPrefs.getWpMubApiBaseUrl(ctx);
            } else if (AppPrefs.getWpMuvApiBaseUrl(ctx).contains(host)) {
                wu = AppPrefs.getWpMuvApiBaseUrl(ctx);
            } else {
                Uri.Builder build = new Uri.Builder()
                        .scheme(scheme).authority(host);
                wu = build.build().toString();
                if (!wu.endsWith("/")) wu += "/";
            }
            return wu;
        }
    }

}

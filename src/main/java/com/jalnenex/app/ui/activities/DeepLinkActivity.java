package com.jalnenex.app.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.c1_2;

import bc.e_2;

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

import gh.f_2;
import gh.l_2;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kh.a0_2;

import pg.c0_2;
import pg.d0;
import pg.r;
import pg.w_2;
import pg.y_2;

import app.listeners.UpdateBaseActivity;

import app.dispatch2.SwitchCallback;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ActivityUtils;
import ads.ModuleUtils;
import ads.HttpHelper;

import app.config.Preferences;
import app.config.SortedItem;

import app.dispatch.TaskRunnable;

import data.AppContainer;

import parser.FeedParser;

/**
 * Handles VIEW intents carrying deep links.
 * Shows a loading spinner while the link is resolved and calls goHome when there is nothing to resolve.
 */
public class DeepLinkActivity extends UpdateBaseActivity {

    public static boolean resolving;

    public ProgressBar progressBar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_loading_center);
        progressBar = findViewById(R.id.progress);

        xc.a_2 dynamicLinks;
        synchronized (xc.a_2.class) {
            dynamicLinks = xc.a_2.c(e_2.c());
        }
        dynamicLinks
                .b(getIntent())
                .addOnSuccessListener(this, new SwitchCallback(this, 7))
                .addOnFailureListener(this, new c1_2(this, 5));
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        goHome(this);
    }

    @Override
    public final Class<?> getMainActivityClass() {
        return DeepLinkActivity.class;
    }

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
                String youtubeScheme = getString(R.string.scheme_youtube) + "://";
                if (uriText.startsWith(youtubeScheme)) {
                    uriText = uriText.substring(youtubeScheme.length());
                }
                String appScheme = getString(R.string.scheme_my_app) + "://";
                if (uriText.startsWith(appScheme)) {
                    uriText = uriText.substring(appScheme.length());
                }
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

        public final WeakReference<DeepLinkActivity> activityRef;
        public final String url;
        public boolean isWordPress;
        public boolean isBlogger;

        public DeepLinkResolver(DeepLinkActivity activity, String url) {
            this.activityRef = new WeakReference<>(activity);
            this.url = url;
        }

        public final void startResolve() {
            try {
                DeepLinkActivity activity = activityRef.get();
                if (activity == null || activity.isDestroyed() || activity.isFinishing())
                    return;

                if (activity.progressBar != null) activity.progressBar.setVisibility(View.VISIBLE);

                URL parsedUrl = new URL(url);
                String host = parsedUrl.getHost();

                isBlogger = AppPrefs.getMavBlogUrl(activity).contains(host)
                        || AppPrefs.getMicBlogUrl(activity).contains(host)
                        || AppPrefs.getMubBlogUrl(activity).contains(host)
                        || AppPrefs.getMuvBlogUrl(activity).contains(host);

                isWordPress = AppPrefs.getMavWpUrl(activity).contains(host)
                        || AppPrefs.getMicWpUrl(activity).contains(host)
                        || AppPrefs.getMubWpUrl(activity).contains(host)
                        || AppPrefs.getMuvWpUrl(activity).contains(host);

                Executors.newSingleThreadExecutor();
                Executor executor = Executors.newFixedThreadPool(3);
                new Handler(Looper.getMainLooper());
                executor.execute(new TaskRunnable(this, 7, activity));
            } catch (Exception e) {
                // Ignored
            }
        }

        public final Bundle resolveContent() {
            try {
                DeepLinkActivity activity = activityRef.get();
                if (activity == null || activity.isDestroyed() || activity.isFinishing())
                    return null;

                Context context = activity.getApplicationContext();
                if (ActivityUtils.isEmpty(url)) return null;
                URL parsedUrl = new URL(url);
                String scheme = parsedUrl.toString().startsWith("https://") ? "https" : "http";
                String host = parsedUrl.getHost();

                // ── Blogger URL ──
                if (isBlogger) {
                    String blogBaseUrl;
                    String googleBlogId;
                    String apiKey;
                    String path = parsedUrl.getPath();

                    if (AppPrefs.getMavBlogUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getMavBlogUrl(context);
                        apiKey = AppConfigs.getMavApiKey();
                        SubModuleMav mav = ModuleUtils.getSubModuleMav(context);
                        googleBlogId = mav == null ? "" : mav.googleBlogId;
                    } else if (AppPrefs.getMicBlogUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getMicBlogUrl(context);
                        apiKey = AppConfigs.getMicApiKey();
                        ModuleMic mic = ModuleUtils.getModuleMic(context);
                        googleBlogId = mic == null ? "" : mic.googleBlogId;
                    } else if (AppPrefs.getMubBlogUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getMubBlogUrl(context);
                        apiKey = AppConfigs.getMubApiKey();
                        ModuleMub mub = ModuleUtils.getModuleMub(context);
                        googleBlogId = mub == null ? "" : mub.googleBlogId;
                    } else if (AppPrefs.getMuvBlogUrl(context).contains(host)) {
                        blogBaseUrl = AppPrefs.getMuvBlogUrl(context);
                        apiKey = AppConfigs.getMuvApiKey();
                        ModuleMuv muv = ModuleUtils.getModuleMuv(context);
                        googleBlogId = muv == null ? "" : muv.googleBlogId;
                    } else {
                        blogBaseUrl = "";
                        apiKey = "";
                        googleBlogId = "";
                    }
                    AppPrefs.setBaseUrl(context, blogBaseUrl);

                    a0_2 resp = BloggerRestClient.getBloggerInterface()
                            .getPostByPath(googleBlogId, path, apiKey).execute();

                    if (resp.a()) {
                        Item item = (Item) resp.b;
                        if (item != null) {
                            Bundle bundle = ModuleUtils.bundleFromItem(activity, item, false);
                            return bundle == null || bundle.isEmpty() ? null : bundle;
                        }
                    }
                    return null;
                }

                // ── WordPress URL ──
                if (isWordPress) {
                    Bundle scraped = scrapePageMeta();
                    String wpPostId = scraped.isEmpty() ? null : scraped.getString("post_id");

                    if (TextUtils.isEmpty(wpPostId)) return null;

                    AppPrefs.setBaseUrl(context, resolveWpBaseUrl(context, scheme, host));
                    WPRestClient.reset();

                    a0_2 resp = WPRestClient.getWpInterface(context)
                            .getPostById(wpPostId).execute();

                    if (resp.a()) {
                        Post post = (Post) resp.b;
                        if (post != null) {
                            Bundle bundle = ModuleUtils.bundleFromPost(activity, post, false);
                            return bundle == null || bundle.isEmpty() ? null : bundle;
                        }
                    }
                    return null;
                }

                // ── Default fallback ──
                AppContainer container = ((MyApplication) context).getRepository();
                w_2 client = HttpHelper.createHttpClient(10L, 10L, true);

                String googleBlogId = null;
                String postId = null;
                boolean isModule = false;

                Bundle scraped = scrapePageMeta();
                if (!scraped.isEmpty()) {
                    googleBlogId = scraped.getString("google_blog_id");
                    postId = scraped.getString("post_id");
                    isModule = scraped.getBoolean("is_module");
                }

                if (!TextUtils.isEmpty(googleBlogId)) {
                    String path = parsedUrl.getPath();
                    String apiKey = AppConfigs.getBloggerApiKey();

                    if (isModule) {
                        isBlogger = true;
                        AppPrefs.setBaseUrl(context, resolveBlogBaseUrl(context, scheme, host));
                        a0_2 resp = BloggerRestClient.getBloggerInterface()
                                .getPostByPath(googleBlogId, path, apiKey).execute();

                        if (resp.a()) {
                            Item item = (Item) resp.b;
                            if (item != null) {
                                Bundle bundle = ModuleUtils.bundleFromItem(activity, item, false);
                                return bundle == null || bundle.isEmpty() ? null : bundle;
                            }
                        }
                        return null;
                    }

                    String apiVersion = qd.d_2.d().f("blogger_json_api_version");
                    String googleJsonUrl = new Uri.Builder()
                            .scheme("https")
                            .authority("www.googleapis.com")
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

                    c0_2 resp = executeRequest(client, googleJsonUrl);
                    return buildBundleFromResponse(context, resp, container, true);
                }

                if (TextUtils.isEmpty(postId)) return null;

                if (!isModule) {
                    String wpApiUrl = String.format("%s://%s/wp-json/wp/v2/posts?_embed&include=%s",
                            parsedUrl.getProtocol(), host, postId);
                    c0_2 resp = executeRequest(client, wpApiUrl);
                    return buildBundleFromResponse(context, resp, container, false);
                }

                // isModule — re-resolve via WP REST
                isWordPress = true;
                AppPrefs.setBaseUrl(context, resolveWpBaseUrl(context, scheme, host));
                WPRestClient.reset();
                a0_2 resp = WPRestClient.getWpInterface(context)
                        .getPostById(postId).execute();

                if (resp.a()) {
                    Post post = (Post) resp.b;
                    if (post != null) {
                        Bundle bundle = ModuleUtils.bundleFromPost(activity, post, false);
                        return bundle == null || bundle.isEmpty() ? null : bundle;
                    }
                }
                return null;
            } catch (Exception e) {
                return null;
            }
        }

        public final Bundle scrapePageMeta() {
            Bundle data = new Bundle();
            try {
                f_2 doc = dh.d_2.b(url).a();

                String query = qd.d_2.d().f("stream_data_css_query");
                query = TextUtils.isEmpty(query)
                        ? "script[id=__STR34M_X_D4T4__],script[src*=x_stream_data]"
                        : query;
                data.putBoolean("is_module", !doc.k0(query).isEmpty());

                // WordPress shortlink of the form ".../?p=<id>"
                l_2 shortlink = doc.l0("link[rel=shortlink]");
                String postId = null;
                if (shortlink != null && shortlink.q("href")) {
                    String href = shortlink.e("href");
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
                    Set<String> classes = doc.r0().T();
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
                    l_2 en = doc.l0("link[rel=service.post]");
                    if (en != null && en.q("href")) {
                        String ext = en.e("href");
                        if (!TextUtils.isEmpty(ext) && ext.contains("feeds/")
                                && ext.contains("/posts")) {
                            int start = ext.indexOf("feeds/") + "feeds/".length();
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

        public static c0_2 executeRequest(w_2 client, String url) throws IOException {
            y_2.a_2 builder = new y_2.a_2();
            builder.a = r.f(url);
            return new tg.e_2(client, builder.a(), false).f();
        }

        public static Bundle buildBundleFromResponse(Context context, c0_2 resp,
                                                     AppContainer container, boolean isBlogger) {
            Bundle bundle = null;
            d0 body = null;
            try {
                body = resp.g;
                if (resp.b()) {
                    AppDatabase db = (AppDatabase) container.database;
                    List<SortedItem> items;

                    try {
                        Preferences pref = db.feedDao().getPreferences();
                        items = isBlogger
                                ? FeedParser.parseBlogger(context, pref, body.a())
                                : FeedParser.parseWordPress(context, pref, body.a());

                        if (items.isEmpty()) return null;

                        String sid = items.get(0).blogUrl;
                        SortedItem item = db.logDao().findByUrl(sid);
                        if (item == null) {
                            int row = (int) db.logDao().insert(items.get(0));
                            item = db.logDao().findById(row);
                        }
                        if (item == null) return null;

                        bundle = new Bundle();
                        bundle.putInt("cat_id", pref.categoryId);
                        bundle.putInt("entry_id", item.sequence);
                        bundle.putString("post_id", item.postId);
                        bundle.putString("title", item.title);
                        bundle.putString("thumb_url", item.thumbUrl);
                        bundle.putString("b_url", item.blogUrl);
                    } finally {
                        body.a().close();
                    }
                }
            } catch (Exception e) {
                // Silent
            } finally {
                if (body != null) try {
                    body.close();
                } catch (Exception ignored) {
                }
            }
            return bundle;
        }

        public static String resolveBlogBaseUrl(Context ctx, String scheme, String host) {
            String bu;
            if (AppPrefs.getMavBlogUrl(ctx).contains(host)) {
                bu = AppPrefs.getMavBlogUrl(ctx);
            } else if (AppPrefs.getMicBlogUrl(ctx).contains(host)) {
                bu = AppPrefs.getMicBlogUrl(ctx);
            } else if (AppPrefs.getMubBlogUrl(ctx).contains(host)) {
                bu = AppPrefs.getMubBlogUrl(ctx);
            } else if (AppPrefs.getMuvBlogUrl(ctx).contains(host)) {
                bu = AppPrefs.getMuvBlogUrl(ctx);
            } else {
                Uri.Builder build = new Uri.Builder()
                        .scheme(scheme).authority(host);
                bu = build.build().toString();
                if (!bu.endsWith("/")) bu += "/";
            }
            return bu;
        }

        public static String resolveWpBaseUrl(Context ctx, String scheme, String host) {
            String wu;
            if (AppPrefs.getMavWpUrl(ctx).contains(host)) {
                wu = AppPrefs.getMavWpUrl(ctx);
            } else if (AppPrefs.getMicWpUrl(ctx).contains(host)) {
                wu = AppPrefs.getMicWpUrl(ctx);
            } else if (AppPrefs.getMubWpUrl(ctx).contains(host)) {
                wu = AppPrefs.getMubWpUrl(ctx);
            } else if (AppPrefs.getMuvWpUrl(ctx).contains(host)) {
                wu = AppPrefs.getMuvWpUrl(ctx);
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

/*
 * Runs a search query in the background against either a Blogger blog or a WordPress site and
 * caches the matching posts as IxraRenSearch rows. doWork reads "search_query" and "is_load_more"
 * from its input and uses Blogger only when the module has both a non-blank url and a non-blank
 * google blog id; otherwise it uses WordPress. Blogger pages follow a stored next-page token, and
 * WordPress pages follow a stored page number. The response body goes to cacheBloggerItems or
 * cacheWordpressPosts, which turn each post into a bundle through ModuleUtils, drop blocked posts
 * and insert the survivors in one batch through AppContainer. The outcome is reported as Data
 * flags: "is_has_failed" true on request errors or exceptions, "no_results_found" when nothing was
 * cached, and "is_has_failed" false on success.
 */
package com.jalnenex.app.service.modules.muv;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.BloggerPost;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.api.wordpress.muv.WPMuvRestClient;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

import app.ixraren.model.IxraRenSearch;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ModuleUtils;

import data.AppContainer;

/**
 * WorkManager Worker whose doWork runs synchronously on a background thread, which is why the
 * Retrofit calls below use execute() rather than enqueue().
 */
public class IxraRenSearchWorker extends Worker {
    public IxraRenSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context ctx = getApplicationContext();
        Data inputData = getInputData();
        try {
            // Requires the application context to be a MyApplication; a ClassCastException here is
            // caught below and reported as "is_has_failed".
            AppContainer appContainer = ((MyApplication) ctx).getRepository();

            String search_query = inputData.getString("search_query");
            boolean is_load_more = inputData.getBoolean("is_load_more", false);

            // Defaults of 15 per page and "relevance" order apply when no module is configured;
            // url then stays empty, so the WordPress branch is taken.
            int per_page = 15;
            String url = "", google_blog_id = "", sort = "relevance", include = "", api_key = "";
            ModuleMuv m = ModuleUtils.getModuleMuv(ctx);
            if (m != null) {
                url = m.url;
                google_blog_id = m.googleBlogId;
                api_key = AppConfigs.getBloggerMuvApiKey();
                include = m.include;
                // A null or empty include is normalised to "" so the request always gets a
                // non-null argument.
                if (TextUtils.isEmpty(include)) include = "";
                sort = m.searchOrderBy;
                per_page = m.postPerPage;
                // Page size has a floor of 15: a postPerPage of 10 becomes 15, while 30 stays 30.
                if (per_page < 15) per_page = 15;
            }

            // Both values must be non-blank; for example, a url with a blank blog id selects the
            // WordPress branch.
            boolean is_blogger = (!TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(google_blog_id.trim()));
            if (is_blogger) {
                String previousNextPageToken;
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                // The stored token holds the position reached in the current search; an empty
                // value means no further page is known.
                previousNextPageToken = preferences.getString("blogger_muv_next_page_token_search", "");
                // A request is only made when the stored token fits the kind of load
                Response<BloggerPost> response = null;
                // Load-more with an empty token sends no request, so response stays null and the
                // worker fails with "is_has_failed". A first load while a token is still stored
                // also sends no request.
                if (is_load_more) {
                    if (!TextUtils.isEmpty(previousNextPageToken)) {
                        response = BloggerRestClient.getBloggerInterface().searchPost(google_blog_id, search_query, include, sort, previousNextPageToken, per_page, api_key).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(previousNextPageToken)) {
                        response = BloggerRestClient.getBloggerInterface().searchPost(google_blog_id, search_query, include, sort, per_page, api_key).execute();
                    }
                }

                // A null response (no request made) and a non-2xx response are handled the same
                // way.
                if (response == null || !response.isSuccessful()) {
                    Map<String, Boolean> map = new HashMap<>();
                    map.put("is_has_failed", true);
                    Data data = new Data(map);
                    Data.toByteArrayInternal(data);
                    return new Result.Failure(data);
                }
                else {
                    BloggerPost myPosts = response.body();
                    boolean is_contain_items = false;
                    // A null body is treated like an empty item list.
                    List<Item> items = myPosts == null ? null : myPosts.items;
                    if (items != null && !items.isEmpty()) {
                        String nextPageToken = myPosts.nextPageToken;
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                        String oldNextPageToken = sharedPreferences.getString("blogger_muv_next_page_token_search", "");

                        // The token is rewritten only when it changed. An empty next token clears
                        // the stored one, so later load-more calls skip the request.
                        if (!TextUtils.isEmpty(nextPageToken)) {
                            if (!oldNextPageToken.equalsIgnoreCase(nextPageToken)) {
                                AppPrefs.setBloggerMuvSearchNextPageToken(ctx, nextPageToken);
                            }
                        } else {
                            AppPrefs.setBloggerMuvSearchNextPageToken(ctx, "");
                        }
                        // True only if at least one item survived conversion and filtering and was
                        // inserted.
                        is_contain_items = cacheBloggerItems(appContainer, myPosts.items);
                    }

                    // Reached with an empty page or with every item filtered out. This failure
                    // carries only "no_results_found", with no "is_has_failed" key.
                    if (!is_contain_items) {
                        Map<String, Boolean> map = new HashMap<>();
                        map.put("no_results_found", true);
                        Data data = new Data(map);
                        Data.toByteArrayInternal(data);
                        return new Result.Failure(data);
                    }
                }
            }
            else {
                // WordPress pages are 1-based, and a first load always asks for page 1.
                int page_number = 1;

                if (is_load_more) {
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx);
                    // The stored page defaults to 1, so the first load-more asks for page 2; a
                    // stored 3 makes the request ask for page 4.
                    page_number = sharedPreferences.getInt("wp_muv_page_number_search", 1);

                    page_number += 1;
                }

                Response<List<Post>> response = WPMuvRestClient.getWpMuvInterface(ctx).searchPost(search_query, sort, include, page_number, per_page).execute();

                if (!response.isSuccessful()) {
                    Map<String, Boolean> map = new HashMap<>();
                    map.put("is_has_failed", true);
                    Data data = new Data(map);
                    Data.toByteArrayInternal(data);
                    return new Result.Failure(data);
                }
                else {
                    List<Post> posts = response.body();
                    boolean is_contain_items = false;
                    if (posts != null && !posts.isEmpty()) {
                        // The page number is saved only after a non-empty load-more page, so an
                        // empty page leaves it unchanged and the next load-more retries the same
                        // page. A first load never touches it.
                        if (is_load_more) {
                            AppPrefs.setWpMuvPageNumberSearch(ctx, page_number);
                        }
                        is_contain_items = cacheWordpressPosts(appContainer, posts);
                    }

                    if (!is_contain_items) {
                        Map<String, Boolean> map = new HashMap<>();
                        map.put("no_results_found", true);
                        Data data = new Data(map);
                        Data.toByteArrayInternal(data);
                        return new Result.Failure(data);
                    }
                }
            }
        }
        catch (Exception e) {
            Map<String, Boolean> map = new HashMap<>();
            map.put("is_has_failed", true);
            Data data = new Data(map);
            Data.toByteArrayInternal(data);
            return new Result.Failure(data);
        }

        // Success output carries "is_has_failed" false, so callers can read the flag on both
        // outcomes.
        return new Result.Success(buildResult(false));
    }

    /**
     * Converts WordPress posts into search rows, inserts them in one batch and returns whether
     * anything was written.
     */
    public final boolean cacheWordpressPosts(AppContainer appContainer, List<Post> wpPosts) {
        List<IxraRenSearch> ixraRenSearches = new ArrayList<>();
        for (Post wpPost : wpPosts) {
            try {
                // Each post is flattened into a bundle, and an empty bundle means the post is
                // skipped.
                BaseBundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), wpPost, true);
                if (!bundle.isEmpty()) {
                    boolean is_country_blocked = bundle.getBoolean("is_country_blocked", false);
                    // Country-blocked posts are dropped only when the search restriction check is
                    // turned on in AppConfigs.
                    if (AppConfigs.shouldCheckCountryRestrictionSearch() && is_country_blocked) {
                        continue;
                    }

                    IxraRenSearch ixraRenSearch = new IxraRenSearch();
                    // The numeric WordPress id is stored as a string so it matches the string ids
                    // of Blogger rows.
                    ixraRenSearch.postId = String.valueOf(wpPost.id);
                    ixraRenSearch.module = bundle.getString("m_module", "");
                    ixraRenSearch.player = bundle.getString("m_module_player", "");
                    ixraRenSearch.title = bundle.getString("title");
                    ixraRenSearch.date = bundle.getString("date");
                    ixraRenSearch.dateMillis = bundle.getLong("date_millis");
                    ixraRenSearch.content = bundle.getString("content");
                    ixraRenSearch.format = bundle.getString("format");
                    ixraRenSearch.duration = bundle.getString("duration");
                    ixraRenSearch.poster = bundle.getString("poster");
                    ixraRenSearch.thumb = bundle.getString("thumb");
                    ixraRenSearch.thumbFull = bundle.getString("thumbFull");
                    ixraRenSearch.streamData = bundle.getString("stream_data");
                    ixraRenSearch.url = bundle.getString("b_url");
                    ixraRenSearch.categories = bundle.getString("b_categories");
                    ixraRenSearch.tags = bundle.getString("b_tags");
                    ixraRenSearch.badge1 = bundle.getString("badge1");
                    ixraRenSearch.badge2 = bundle.getString("badge2");
                    ixraRenSearch.badge3 = bundle.getString("badge3");

                    // Each row gets the wall-clock time at which it was built, not the post date.
                    ixraRenSearch.timestamp = System.currentTimeMillis();

                    ixraRenSearches.add(ixraRenSearch);
                }
            } catch (Exception ignored) {}
        }
        if (!ixraRenSearches.isEmpty()) {
            // One insert per page rather than one per post.
            appContainer.insertSearchResults(ixraRenSearches);
            return true;
        }

        return false;
    }

    /**
     * Same conversion for Blogger items, except that the item id is already a string and is used
     * as it is.
     */
    public final boolean cacheBloggerItems(AppContainer appContainer, List<Item> items) {
        List<IxraRenSearch> ixraRenSearches = new ArrayList<>();
        for (Item item : items) {
            try {
                BaseBundle bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (!bundle.isEmpty()) {
                    boolean is_country_blocked = bundle.getBoolean("is_country_blocked", false);
                    if (AppConfigs.shouldCheckCountryRestrictionSearch() && is_country_blocked) {
                        continue;
                    }

                    IxraRenSearch ixraRenSearch = new IxraRenSearch();
                    ixraRenSearch.postId = item.id;
                    ixraRenSearch.module = bundle.getString("m_module", "");
                    ixraRenSearch.player = bundle.getString("m_module_player", "");
                    ixraRenSearch.title = bundle.getString("title");
                    ixraRenSearch.date = bundle.getString("date");
                    ixraRenSearch.dateMillis = bundle.getLong("date_millis");
                    ixraRenSearch.content = bundle.getString("content");
                    ixraRenSearch.format = bundle.getString("format");
                    ixraRenSearch.duration = bundle.getString("duration");
                    ixraRenSearch.poster = bundle.getString("poster");
                    ixraRenSearch.thumb = bundle.getString("thumb");
                    ixraRenSearch.thumbFull = bundle.getString("thumbFull");
                    ixraRenSearch.streamData = bundle.getString("stream_data");
                    ixraRenSearch.url = bundle.getString("b_url");
                    ixraRenSearch.categories = bundle.getString("b_categories");
                    ixraRenSearch.tags = bundle.getString("b_tags");
                    ixraRenSearch.badge1 = bundle.getString("badge1");
                    ixraRenSearch.badge2 = bundle.getString("badge2");
                    ixraRenSearch.badge3 = bundle.getString("badge3");

                    ixraRenSearch.timestamp = System.currentTimeMillis();

                    ixraRenSearches.add(ixraRenSearch);
                }
            } catch (Exception ignored) {}
        }
        if (!ixraRenSearches.isEmpty()) {
            appContainer.insertSearchResults(ixraRenSearches);
            return true;
        }

        return false;
    }

    // Output data holding only the failure flag
    public final Data buildResult(boolean is_failed) {
        // is_failed maps straight to the "is_has_failed" key.
        Map<String, Boolean> map = new HashMap<>();
        map.put("is_has_failed", is_failed);
        Data data = new Data(map);
        Data.toByteArrayInternal(data);
        return data;
    }
}

/*
 * Fetches one page of posts for a category of a given module in the background, from Blogger or
 * WordPress, and stores them as IxraRen rows tagged with that module id. doWork reads "module_id",
 * "cat_id" and "is_load_more", looks up the module's orderBy through the muv module DAO and sends
 * it as the include argument. Paging state is kept per module through AppPrefs, as a next-page
 * token for Blogger or a page number for WordPress. Every return path first clears that module's
 * current-page-loading flag. Failures return Data with "is_has_failed" true, and success returns
 * no output data even when no rows were cached.
 */
package com.jalnenex.app.service.modules.muv;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.BloggerPost;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.api.wordpress.muv.WPMuvRestClient;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.muv.ModuleMuv;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

import app.ixraren.model.IxraRen;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ModuleUtils;

import data.AppContainer;

/**
 * WorkManager Worker that runs its blocking Retrofit and DAO calls directly on the worker thread.
 */
public class IxraRenWorker extends Worker {
    public IxraRenWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context ctx = getApplicationContext();
        Data inputData = getInputData();

        // Defaults to -1 when absent. The same id keys the DAO lookup, the paging preferences, the
        // loading flag and the muvModuleId of every cached row.
        int module_id = inputData.getInt("module_id", -1);
        HashMap<String, Object> map = new HashMap<>();
        // Shared failure payload returned by every failure path.
        Data data = new Data.Builder().putBoolean("is_has_failed", true).build();
        try {
            AppContainer appContainer = ((MyApplication) ctx).getRepository();
            String cat_id = inputData.getString("cat_id");
            // The module's orderBy value is what both requests receive as include; an exception
            // from this lookup lands in the catch and fails the work.
            String include = ((AppDatabase) appContainer.database).muvModuleDao().getModule(module_id).orderBy;
            boolean is_load_more = inputData.getBoolean("is_load_more", false);

            int per_page = 15;
            String url = "", google_blog_id = "", exclude = "", api_key = "";
            ModuleMuv m = ModuleUtils.getModuleMuv(ctx);
            if (m != null) {
                url = m.url;
                google_blog_id = m.googleBlogId;
                api_key = AppConfigs.getBloggerMuvApiKey();
                exclude = m.exclude;
                per_page = m.postPerPage;
                // Page size has a floor of 15, so for example 5 becomes 15.
                if (per_page < 15) per_page = 15;
            }

            // Blogger is used only when both the url and the blog id are non-blank.
            boolean is_blogger = (!TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(google_blog_id.trim()));
            if (is_blogger) {
                // The token is per module, so paging one module never moves another.
                String previousNextPageToken = AppPrefs.getBloggerMuvNextPageToken(ctx, module_id);
                // A request is only made when the stored token fits the kind of load
                Response<BloggerPost> response = null;
                // Load-more needs a stored token, and a first load needs an empty one; any other
                // combination sends no request and ends in failure.
                if (is_load_more) {
                    if (!TextUtils.isEmpty(previousNextPageToken)) {
                        response = BloggerRestClient.getBloggerInterface().getPostsByCategories(google_blog_id, cat_id, include, previousNextPageToken, per_page, api_key).execute();
                    }
                }
                else {
                    if (TextUtils.isEmpty(previousNextPageToken)) {
                        response = BloggerRestClient.getBloggerInterface().getPostsByCategories(google_blog_id, cat_id, include, per_page, api_key).execute();
                    }
                }

                if (response == null || !response.isSuccessful()) {
                    // The loading flag is cleared before each return so the module is not left
                    // marked as loading.
                    AppPrefs.setCurrentMuvPageLoading(ctx, module_id, false);
                    return new Result.Failure(data);
                }
                else {
                    BloggerPost myPosts = response.body();
                    List<Item> items = myPosts == null ? null : myPosts.items;
                    // An empty or null page leaves the token untouched and still ends in success.
                    if (items != null && !items.isEmpty()) {
                        String nextPageToken = myPosts.nextPageToken;
                        String oldNextPageToken = AppPrefs.getBloggerMuvNextPageToken(ctx, module_id);

                        // A non-empty next token is written only when it differs from the stored
                        // one. An empty next token clears the stored one, which stops further
                        // load-more requests.
                        if (!TextUtils.isEmpty(nextPageToken)) {
                            if (!oldNextPageToken.equalsIgnoreCase(nextPageToken)) {
                                AppPrefs.setBloggerMuvNextPageToken(ctx, nextPageToken, module_id);
                            }
                        }
                        else {
                            AppPrefs.setBloggerMuvNextPageToken(ctx, "", module_id);
                        }
                        // The return value is void, so the worker cannot tell whether any rows
                        // were inserted.
                        cacheBloggerPosts(module_id, appContainer, myPosts.items);
                    }
                }
            }
            else {
                int page_number = 1;

                if (is_load_more) {
                    // The stored page number plus one; for example, a stored 2 fetches page 3.
                    page_number = AppPrefs.getWpMuvPageNumber(ctx, module_id);
                    page_number += 1;
                }

                // exclude comes from the module, and include is the orderBy value read above.
                Response<List<Post>> response = WPMuvRestClient.getWpMuvInterface(ctx).getPostsByCategories(cat_id, exclude, include, page_number, per_page).execute();

                if (!response.isSuccessful()) {
                    AppPrefs.setCurrentMuvPageLoading(ctx, module_id, false);
                    return new Result.Failure(data);
                }
                else {
                    List<Post> posts = response.body();
                    if (posts != null && !posts.isEmpty()) {
                        if (is_load_more) {
                            // Saved only after a non-empty load-more page, so an empty page leaves
                            // it unchanged and the next load-more retries the same number.
                            AppPrefs.setWpMuvPageNumber(ctx, module_id, page_number);
                        }
                        cacheWordpressPosts(module_id, appContainer, posts);
                    }
                }
            }
        }
        catch (Exception e) {
            // Any exception, including IO from execute(), clears the flag and fails with the
            // shared payload.
            AppPrefs.setCurrentMuvPageLoading(ctx, module_id, false);
            return new Result.Failure(data);
        }

        // Success is reported even when the page was empty or every post was filtered out.
        AppPrefs.setCurrentMuvPageLoading(ctx, module_id, false);
        return new Result.Success();
    }

    /**
     * Builds IxraRen rows tagged with module_id and inserts them in one batch. Nothing is written
     * when every post is dropped.
     */
    public final void cacheWordpressPosts(int module_id, AppContainer appContainer, List<Post> wpPosts) {
        List<IxraRen> muvPosts = new ArrayList<>();
        for (Post wpPost : wpPosts) {
            try {
                BaseBundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), wpPost, true);
                if (!bundle.isEmpty()) {
                    boolean is_country_blocked = bundle.getBoolean("is_country_blocked", false);
                    boolean is_excluded = bundle.getBoolean("is_excluded", false);
                    // Unlike search caching, blocked and excluded posts are always dropped, with
                    // no configuration check.
                    if (is_country_blocked || is_excluded) {
                        continue;
                    }

                    IxraRen ixraRen = new IxraRen();
                    // The numeric WordPress id is stored as a string, matching the string ids of
                    // Blogger rows.
                    ixraRen.postId = String.valueOf(wpPost.id);
                    ixraRen.muvModuleId = module_id;
                    ixraRen.module = bundle.getString("m_module", "");
                    ixraRen.player = bundle.getString("m_module_player", "");
                    ixraRen.title = bundle.getString("title");
                    ixraRen.date = bundle.getString("date");
                    ixraRen.dateMillis = bundle.getLong("date_millis");
                    ixraRen.content = bundle.getString("content");
                    ixraRen.format = bundle.getString("format");
                    ixraRen.duration = bundle.getString("duration");
                    ixraRen.poster = bundle.getString("poster");
                    ixraRen.thumb = bundle.getString("thumb");
                    ixraRen.thumbFull = bundle.getString("thumbFull");
                    ixraRen.streamData = bundle.getString("stream_data");
                    ixraRen.url = bundle.getString("b_url");
                    ixraRen.categories = bundle.getString("b_categories");
                    ixraRen.tags = bundle.getString("b_tags");
                    ixraRen.badge1 = bundle.getString("badge1");
                    ixraRen.badge2 = bundle.getString("badge2");
                    ixraRen.badge3 = bundle.getString("badge3");

                    // The timestamp records when the row was built, not the post date.
                    ixraRen.timestamp = System.currentTimeMillis();

                    muvPosts.add(ixraRen);
                }
            } catch (Exception ignored) {}
        }
        if (!muvPosts.isEmpty()) {
            ((AppDatabase) appContainer.database).ixraRenDao().insertAll(muvPosts);
        }
    }

    /**
     * Same as cacheWordpressPosts but for Blogger items, whose id is already a string; nothing is
     * inserted when every item is dropped.
     */
    public final void cacheBloggerPosts(int module_id, AppContainer appContainer, List<Item> items) {
        List<IxraRen> muvPosts = new ArrayList<>();
        for (Item item : items) {
            try {
                BaseBundle bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (!bundle.isEmpty()) {
                    boolean is_country_blocked = bundle.getBoolean("is_country_blocked", false);
                    boolean is_excluded = bundle.getBoolean("is_excluded", false);
                    if (is_country_blocked || is_excluded) {
                        continue;
                    }

                    IxraRen ixraRen = new IxraRen();
                    ixraRen.postId = item.id;
                    ixraRen.muvModuleId = module_id;
                    ixraRen.module = bundle.getString("m_module", "");
                    ixraRen.player = bundle.getString("m_module_player", "");
                    ixraRen.title = bundle.getString("title");
                    ixraRen.date = bundle.getString("date");
                    ixraRen.dateMillis = bundle.getLong("date_millis");
                    ixraRen.content = bundle.getString("content");
                    ixraRen.format = bundle.getString("format");
                    ixraRen.duration = bundle.getString("duration");
                    ixraRen.poster = bundle.getString("poster");
                    ixraRen.thumb = bundle.getString("thumb");
                    ixraRen.thumbFull = bundle.getString("thumbFull");
                    ixraRen.streamData = bundle.getString("stream_data");
                    ixraRen.url = bundle.getString("b_url");
                    ixraRen.categories = bundle.getString("b_categories");
                    ixraRen.tags = bundle.getString("b_tags");
                    ixraRen.badge1 = bundle.getString("badge1");
                    ixraRen.badge2 = bundle.getString("badge2");
                    ixraRen.badge3 = bundle.getString("badge3");

                    ixraRen.timestamp = System.currentTimeMillis();

                    muvPosts.add(ixraRen);
                }
            } catch (Exception ignored) {}
        }
        // Rows from a page are written in one insertAll call.
        if (!muvPosts.isEmpty()) {
            ((AppDatabase) appContainer.database).ixraRenDao().insertAll(muvPosts);
        }
    }
}

/*
 * Loads one page of posts for a MAV category module and stores them as records tagged with that
 * module id. doWork reads module_id, cat_id and is_load_more from its input. It fetches from
 * Blogger when the sub-module has a URL and Google blog id, and from WordPress otherwise, paging
 * with a per-module token or page counter held through AppPrefs. A first page deletes the module's
 * stored posts before saveBloggerPosts or saveWordpressPosts inserts the new ones. Every return
 * from doWork clears the module's page-loading flag through AppPrefs.setCurrentMavPageLoading.
 */
package com.jalnenex.app.service.modules.mav;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.model.settings.SettingsRecordA;

import ads.AppConfigs;
import ads.AppPrefs;
import ads.ModuleUtils;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.BloggerPost;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.mav.WPMavRestClient;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.mav.SubModuleMav;

import retrofit2.Response;

import data.AppContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MavPostWorker extends Worker {
    public MavPostWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The failure Data is built once, before the try. Every failure path, thrown exceptions
     * included, therefore returns is_has_failed true, while success returns no output data.
     */
    @NonNull
    @Override
    public final Result doWork() {
        final Context context = getApplicationContext();
        // -1 is the fallback when the input has no "module_id". It is still passed to the DAO
        // lookup and to every AppPrefs call below.
        final int moduleId = getInputData().getInt("module_id", -1);

        HashMap<String, Object> resultData = new HashMap<>();
        resultData.put("is_has_failed", Boolean.TRUE);
        Data errorData = new Data(resultData);
        Data.toByteArrayInternal(errorData);
        try {

            final AppContainer appContainer = ((MyApplication) context).getRepository();
            String moduleUrl = "";
            String bloggerApiKey = "";
            final String categoryId = getInputData().getString("cat_id");
            // The order value stored on the module's row is passed as the third request argument.
            // An exception from this lookup lands in the catch and fails the run.
            final String categoryName = ((AppDatabase) appContainer.database).mavModuleDao().getById(moduleId).orderBy;
            String googleBlogId = "", exclude = "";
            int pageNumber = 1, postPerPage = 15;
            final boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            SubModuleMav module = ModuleUtils.getSubModuleMav(context);
            if (module != null) {
                moduleUrl = module.url;
                googleBlogId = module.googleBlogId;
                bloggerApiKey = AppConfigs.getBloggerApiKey();
                exclude = module.exclude;
                postPerPage = module.postPerPage;
                // Page size has a floor of 15: a module value of 10 becomes 15.
                if (postPerPage < 15) postPerPage = 15;
            }

            // trim() on a null module url or blog id throws and ends in the catch.
            if (!TextUtils.isEmpty(moduleUrl.trim()) && !TextUtils.isEmpty(googleBlogId.trim())) {
                final String pageToken = AppPrefs.getBloggerMavNextPageToken(context, moduleId);
                Response<BloggerPost> postResponse = null;
                // Loading more needs a stored page token, a first load needs none
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(pageToken)) {
                        postResponse = BloggerRestClient.getBloggerInterface().getPostsByCategories(googleBlogId, categoryId, categoryName, pageToken, postPerPage, bloggerApiKey).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(pageToken)) {
                        postResponse = BloggerRestClient.getBloggerInterface().getPostsByCategories(googleBlogId, categoryId, categoryName, postPerPage, bloggerApiKey).execute();
                    }
                }

                // No request is made for a load-more without a token, or for a first load while a
                // token is still stored. In both cases postResponse is null and the run fails
                // after clearing the loading flag.
                if (postResponse == null || !postResponse.isSuccessful()) {
                    AppPrefs.setCurrentMavPageLoading(context, moduleId, false);
                    return new Result.Failure(errorData);
                }
                BloggerPost bloggerPost = postResponse.body();
                // An empty page changes nothing: no token update, no deletion and no insert, and
                // the run still returns success.
                if (bloggerPost != null && bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                    final String nextPageToken = bloggerPost.nextPageToken;
                    final String currentPageToken = AppPrefs.getBloggerMavNextPageToken(context, moduleId);
                    // A non-empty next token is saved only when it differs, ignoring case, from
                    // the stored one. An empty next token clears the store, so a following
                    // load-more makes no request.
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        if (!currentPageToken.equalsIgnoreCase(nextPageToken)) {
                            AppPrefs.setBloggerMavNextPageToken(context, nextPageToken, moduleId);
                        }
                    } else {
                        AppPrefs.setBloggerMavNextPageToken(context, "", moduleId);
                    }
                    // A first page replaces the category's stored posts: a second first-page run
                    // (a refresh queued while the list was empty) would list them twice.
                    if (!isLoadMore) ((AppDatabase) appContainer.database).mavPostDao().deleteByModule(moduleId);
                    saveBloggerPosts(moduleId, appContainer, bloggerPost.items);
                }
            } else {
                // A first load requests page 1. A load-more requests the module's stored counter
                // plus one, e.g. a stored 2 gives page 3.
                pageNumber = isLoadMore ? AppPrefs.getWpMavPageNumber(context, moduleId) + 1 : 1;
                Response<List<Post>> response = WPMavRestClient.getWpInterface(context).getPostsByCategories(categoryId, exclude, categoryName, pageNumber, postPerPage).execute();
                if (!response.isSuccessful()) {
                    AppPrefs.setCurrentMavPageLoading(context, moduleId, false);
                    return new Result.Failure(errorData);
                }
                List<Post> listData = response.body();
                if (listData != null && !listData.isEmpty()) {
                    // The counter moves only after a load-more that returned posts, so a failed
                    // page is retried with the same number.
                    if (isLoadMore) {
                        AppPrefs.setWpMavPageNumber(getApplicationContext(), moduleId, pageNumber);
                    }
                    // A first page replaces the category's stored posts, as above.
                    if (!isLoadMore) ((AppDatabase) appContainer.database).mavPostDao().deleteByModule(moduleId);
                    saveWordpressPosts(moduleId, appContainer, listData);
                }
            }
        } catch (Exception e) {
            // The loading flag is cleared here too, so an exception cannot leave the module marked
            // as loading.
            AppPrefs.setCurrentMavPageLoading(context, moduleId, false);
            return new Result.Failure(errorData);
        }

        // Also reached when the response held no posts.
        AppPrefs.setCurrentMavPageLoading(context, moduleId, false);
        return new Result.Success();
    }

    /**
     * Maps Blogger items to records that carry mavModuleId, then inserts them in one call. An item
     * is skipped when its bundle is empty, when it is flagged country-blocked or excluded, or when
     * mapping it throws. Unlike the search worker, the blocked flag counts here whatever the
     * country-block setting is. Nothing is inserted when no item survives.
     */
    public final void saveBloggerPosts(int moduleId, AppContainer appContainer, List<Item> list) {
        List<SettingsRecordA> records = new ArrayList<>();
        for (Item item : list) {
            try {
                BaseBundle bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (bundle.isEmpty()) {
                    continue;
                }

                boolean isCountryBlocked = bundle.getBoolean("is_country_blocked", false), isExcluded = bundle.getBoolean("is_excluded", false);
                if (isCountryBlocked || isExcluded) continue;

                SettingsRecordA recordA = new SettingsRecordA();
                recordA.postId = item.id;
                // Every record of this page gets the module id taken from the worker input.
                recordA.mavModuleId = moduleId;
                recordA.module = bundle.getString("m_module", "");
                recordA.player = bundle.getString("m_module_player", "");
                recordA.title = bundle.getString("title");
                recordA.date = bundle.getString("date");
                recordA.dateMillis = bundle.getLong("date_millis");
                recordA.content = bundle.getString("content");
                recordA.format = bundle.getString("format");
                recordA.duration = bundle.getString("duration");
                recordA.poster = bundle.getString("poster");
                recordA.thumb = bundle.getString("thumb");
                recordA.thumbFull = bundle.getString("thumbFull");
                recordA.streamData = bundle.getString("stream_data");
                recordA.url = bundle.getString("b_url");
                recordA.categories = bundle.getString("b_categories");
                recordA.tags = bundle.getString("b_tags");
                recordA.badge1 = bundle.getString("badge1");
                recordA.badge2 = bundle.getString("badge2");
                recordA.badge3 = bundle.getString("badge3");
                recordA.timestamp = System.currentTimeMillis();
                records.add(recordA);
            } catch (Exception e) {
                // skip items that cannot be parsed
            }
        }

        if (!records.isEmpty()) {
            ((AppDatabase) appContainer.database).mavPostDao().insertAll(records);
        }
    }

    /**
     * Same mapping and skip rules as saveBloggerPosts, applied to WordPress posts.
     */
    public final void saveWordpressPosts(int moduleId, AppContainer appContainer, List<Post> list) {
        List<SettingsRecordA> records = new ArrayList<>();
        for (Post post : list) {
            try {
                BaseBundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), post, true);
                if (bundle.isEmpty()) {
                    continue;
                }

                boolean isCountryBlocked = bundle.getBoolean("is_country_blocked", false), isExcluded = bundle.getBoolean("is_excluded", false);
                if (isCountryBlocked || isExcluded) continue;

                SettingsRecordA recordA = new SettingsRecordA();
                // The numeric WordPress id is stored as a string, matching the Blogger item ids.
                recordA.postId = String.valueOf(post.id);
                recordA.mavModuleId = moduleId;
                recordA.module = bundle.getString("m_module", "");
                recordA.player = bundle.getString("m_module_player", "");
                recordA.title = bundle.getString("title");
                recordA.date = bundle.getString("date");
                recordA.dateMillis = bundle.getLong("date_millis");
                recordA.content = bundle.getString("content");
                recordA.format = bundle.getString("format");
                recordA.duration = bundle.getString("duration");
                recordA.poster = bundle.getString("poster");
                recordA.thumb = bundle.getString("thumb");
                recordA.thumbFull = bundle.getString("thumbFull");
                recordA.streamData = bundle.getString("stream_data");
                recordA.url = bundle.getString("b_url");
                recordA.categories = bundle.getString("b_categories");
                recordA.tags = bundle.getString("b_tags");
                recordA.badge1 = bundle.getString("badge1");
                recordA.badge2 = bundle.getString("badge2");
                recordA.badge3 = bundle.getString("badge3");
                recordA.timestamp = System.currentTimeMillis();
                records.add(recordA);
            } catch (Exception e) {
                // skip posts that cannot be parsed
            }
        }

        if (!records.isEmpty()) {
            ((AppDatabase) appContainer.database).mavPostDao().insertAll(records);
        }
    }
}

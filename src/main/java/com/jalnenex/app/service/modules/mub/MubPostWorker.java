/*
 * Loads one page of posts for a given module and category from either a Blogger blog or a
 * WordPress site and inserts them as MubPostRecord rows tagged with the module id. doWork chooses
 * the backend from the module configuration, fetches synchronously, and tracks paging through
 * AppPrefs with the module id: a next-page token for Blogger, a page number for WordPress.
 * saveBloggerItems and saveWordpressItems convert responses through ModuleUtils, drop excluded or
 * country-blocked posts and insert the rest through trackDao. Each exit from doWork clears the
 * module's page-loading flag in AppPrefs.
 */
package com.jalnenex.app.service.modules.mub;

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
import com.jalnenex.app.api.wordpress.mub.WPMubRestClient;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.mub.ModuleMub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

import entity.MubPostRecord;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ModuleUtils;

import data.AppContainer;

/**
 * WorkManager worker that takes module_id, cat_id and is_load_more as input.
 */
public class MubPostWorker extends Worker {

    public MubPostWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        // A missing module_id reads as -1, and that value is still passed to the DAO lookup and to
        // every AppPrefs call.
        int moduleId = getInputData().getInt("module_id", -1);
        // The failure output, with is_has_failed set to true, is built before the try so that
        // every failure return shares it; success returns no output data.
        HashMap<String, Object> values = new HashMap<>();
        values.put("is_has_failed", true);
        Data outputData = new Data(values);
        Data.toByteArrayInternal(outputData);
        try {
            AppContainer container = ((MyApplication) context).getRepository();
            String catId = getInputData().getString("cat_id");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
            // The orderBy field of the module's stored row is sent to both APIs as the categoryIds
            // argument. If the lookup throws, the catch below returns failure.
            String categoryIds = ((AppDatabase) container.database).mubModuleDao().getByModuleId(moduleId).orderBy;
            ModuleMub moduleMub = ModuleUtils.getModuleMub(context);

            String url = "";
            String googleBlogId = "";
            String blogApiKey = "";
            String exclude = "";
            int perPage = 15;
            if (moduleMub != null) {
                url = moduleMub.url;
                googleBlogId = moduleMub.googleBlogId;
                blogApiKey = AppConfigs.getBloggerMubApiKey();
                exclude = moduleMub.exclude;
                // Page size has a floor of 15: 8 becomes 15, and 20 stays 20.
                perPage = moduleMub.postPerPage >= 15 ? moduleMub.postPerPage : 15;
            }
            // Blogger is used only when url and blog id are both non-blank. The exclude value is
            // passed only to the WordPress call.
            boolean isBlogger = !TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(googleBlogId.trim());

            if (isBlogger) {
                Response<BloggerPost> apiResponse = null;

                String nextPageToken = AppPrefs.getBloggerMubNextPageToken(context, moduleId);

                // As in the search worker, load-more requires a stored token and a fresh load
                // requires none. Otherwise no request is sent, apiResponse stays null and the
                // worker fails.
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        apiResponse = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(googleBlogId, catId, categoryIds, nextPageToken, perPage, blogApiKey).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(nextPageToken)) {
                        apiResponse = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(googleBlogId, catId, categoryIds, perPage, blogApiKey).execute();
                    }
                }

                if (apiResponse != null && apiResponse.isSuccessful()) {
                    BloggerPost bloggerPost = apiResponse.body();
                    if (bloggerPost != null && bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                        // update next page token
                        nextPageToken = bloggerPost.nextPageToken;
                        String prefNextPageToken = AppPrefs.getBloggerMubNextPageToken(context, moduleId);
                        // A non-empty token that differs from the stored one replaces it. An
                        // absent token clears it, so further load-mores send no request.
                        if (!TextUtils.isEmpty(nextPageToken)) {
                            if (!prefNextPageToken.equalsIgnoreCase(nextPageToken)) {
                                AppPrefs.setBloggerMubNextPageToken(context, nextPageToken, moduleId);
                            }
                        } else {
                            AppPrefs.setBloggerMubNextPageToken(context, "", moduleId);
                        }

                        // An empty page still ends in success: nothing is saved and the token is
                        // left unchanged.
                        saveBloggerItems(moduleId, container, bloggerPost.items);
                    }
                } else {
                    // has failed
                    AppPrefs.setCurrentMubPageLoading(context, moduleId, false);
                    return Result.failure(outputData);
                }
            } else { // wordpress
                // A fresh load fetches page 1, and a load-more fetches the stored page plus one,
                // so stored 3 gives page 4. The stored number advances only after a non-empty
                // load-more page.
                int page = 1;
                if (isLoadMore) {
                    int currentPage = AppPrefs.getWpMubPageNumber(context, moduleId);
                    page = currentPage + 1;
                }
                Response<List<Post>> apiResponse = WPMubRestClient.getWpMubInterface(context)
                        .getPostsByCategories(catId, exclude, categoryIds, page, perPage).execute();

                if (apiResponse.isSuccessful()) {
                    List<Post> posts = apiResponse.body();
                    if (posts != null && !posts.isEmpty()) {
                        if (isLoadMore) {
                            AppPrefs.setWpMubPageNumber(context, moduleId, page);
                        }

                        saveWordpressItems(moduleId, container, posts);
                    }
                } else {
                    AppPrefs.setCurrentMubPageLoading(context, moduleId, false);
                    return Result.failure(outputData);
                }
            }
        } catch (Exception e) {
            AppPrefs.setCurrentMubPageLoading(context, moduleId, false);
            return Result.failure(outputData);
        }

        // This is reached after a successful fetch whether or not any posts were saved, and the
        // loading flag is cleared here as on the failure paths.
        AppPrefs.setCurrentMubPageLoading(context, moduleId, false);

        return Result.success();
    }

    /**
     * Builds one MubPostRecord per Blogger item with the module id attached. Items are skipped
     * when their bundle is empty, when conversion throws, or when they carry is_country_blocked or
     * is_excluded, regardless of any AppConfigs setting.
     */
    public final void saveBloggerItems(int moduleId, AppContainer container, List<Item> items) {
        List<MubPostRecord> mubPostRecords = new ArrayList<>();
        for (Item item : items) {
            try {
                BaseBundle itemBundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean isCountryBlocked = itemBundle.getBoolean("is_country_blocked", false);
                boolean isExcluded = itemBundle.getBoolean("is_excluded", false);
                if (isCountryBlocked || isExcluded) {
                    continue;
                }

                MubPostRecord mubPostRecord = new MubPostRecord();

                mubPostRecord.postId = item.id;
                mubPostRecord.mubModuleId = moduleId;
                mubPostRecord.module = itemBundle.getString("m_module", "");
                mubPostRecord.player = itemBundle.getString("m_module_player", "");
                mubPostRecord.title = itemBundle.getString("title");
                mubPostRecord.date = itemBundle.getString("date");
                mubPostRecord.dateMillis = itemBundle.getLong("date_millis");
                mubPostRecord.content = itemBundle.getString("content");
                mubPostRecord.format = itemBundle.getString("format");
                mubPostRecord.duration = itemBundle.getString("duration");
                mubPostRecord.poster = itemBundle.getString("poster");
                mubPostRecord.thumb = itemBundle.getString("thumb");
                mubPostRecord.thumbFull = itemBundle.getString("thumbFull");
                mubPostRecord.streamData = itemBundle.getString("stream_data");
                mubPostRecord.url = itemBundle.getString("b_url");
                mubPostRecord.categories = itemBundle.getString("b_categories");
                mubPostRecord.tags = itemBundle.getString("b_tags");
                mubPostRecord.badge1 = itemBundle.getString("badge1");
                mubPostRecord.badge2 = itemBundle.getString("badge2");
                mubPostRecord.badge3 = itemBundle.getString("badge3");

                // The timestamp is the time the record was built, separate from the post's own
                // date in dateMillis.
                mubPostRecord.timestamp = System.currentTimeMillis(); // created_at

                mubPostRecords.add(mubPostRecord);
            } catch (Exception e) {
                // skip this item
            }
        }

        // Nothing is inserted when every item was skipped, and the caller is not told how many
        // were saved.
        if (!mubPostRecords.isEmpty()) {
            ((AppDatabase) container.database).trackDao().insertAll(mubPostRecords);
        }
    }

    /**
     * WordPress counterpart of saveBloggerItems; numeric post ids are turned into strings for
     * postId.
     */
    public final void saveWordpressItems(int moduleId, AppContainer container, List<Post> items) {
        List<MubPostRecord> mubPostRecords = new ArrayList<>();
        for (Post post : items) {
            try {
                BaseBundle itemBundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), post, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean isCountryBlocked = itemBundle.getBoolean("is_country_blocked", false);
                boolean isExcluded = itemBundle.getBoolean("is_excluded", false);
                if (isCountryBlocked || isExcluded) {
                    continue;
                }

                MubPostRecord mubPostRecord = new MubPostRecord();

                mubPostRecord.postId = String.valueOf(post.id);
                mubPostRecord.mubModuleId = moduleId;
                mubPostRecord.module = itemBundle.getString("m_module", "");
                mubPostRecord.player = itemBundle.getString("m_module_player", "");
                mubPostRecord.title = itemBundle.getString("title");
                mubPostRecord.date = itemBundle.getString("date");
                mubPostRecord.dateMillis = itemBundle.getLong("date_millis");
                mubPostRecord.content = itemBundle.getString("content");
                mubPostRecord.format = itemBundle.getString("format");
                mubPostRecord.duration = itemBundle.getString("duration");
                mubPostRecord.poster = itemBundle.getString("poster");
                mubPostRecord.thumb = itemBundle.getString("thumb");
                mubPostRecord.thumbFull = itemBundle.getString("thumbFull");
                mubPostRecord.streamData = itemBundle.getString("stream_data");
                mubPostRecord.url = itemBundle.getString("b_url");
                mubPostRecord.categories = itemBundle.getString("b_categories");
                mubPostRecord.tags = itemBundle.getString("b_tags");
                mubPostRecord.badge1 = itemBundle.getString("badge1");
                mubPostRecord.badge2 = itemBundle.getString("badge2");
                mubPostRecord.badge3 = itemBundle.getString("badge3");

                mubPostRecord.timestamp = System.currentTimeMillis(); // created_at

                mubPostRecords.add(mubPostRecord);
            } catch (Exception e) {
                // skip this item
            }
        }

        if (!mubPostRecords.isEmpty()) {
            ((AppDatabase) container.database).trackDao().insertAll(mubPostRecords);
        }
    }
}

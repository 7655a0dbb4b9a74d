/*
 * Runs a background search for module posts against either a Blogger blog or a WordPress site,
 * converts each returned post into a MubPostItem and hands the batch to the application container.
 * doWork picks the backend from the module configuration, calls the search endpoint synchronously,
 * and keeps paging state in shared preferences: a next-page token for Blogger, a page number for
 * WordPress. saveBloggerItems and saveWordpressItems convert the posts and report whether any were
 * stored. doWork turns that into one of three outcomes: success, failure with is_has_failed, or
 * failure with no_results_found.
 */
package com.jalnenex.app.service.modules.mub;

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
import com.jalnenex.app.api.wordpress.mub.WPMubRestClient;
import com.jalnenex.app.model.modules.mub.ModuleMub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

import entity.MubPostItem;

import ads.AppPrefs;
import ads.AppConfigs;
import ads.ModuleUtils;

import data.AppContainer;

/**
 * WorkManager worker whose inputs are search_query and is_load_more; callers read is_has_failed or
 * no_results_found from its output.
 */
public class MubPostSearchWorker extends Worker {

    public MubPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public final Result doWork() {
        // The application context is cast to MyApplication to reach the shared AppContainer. The
        // cast and everything after it run inside the try, so any exception, including network
        // errors from execute(), ends as a failure with is_has_failed true.
        Context context = getApplicationContext();
        try {
            AppContainer container = ((MyApplication) context).getRepository();

            String searchQuery = getInputData().getString("search_query");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            // Without a module configuration the defaults apply: an empty url and blog id, which
            // select the WordPress branch, ordering by relevance, and 15 posts per page.
            ModuleMub moduleMub = ModuleUtils.getModuleMub(context);
            String url = "";
            String googleBlogId = "";
            String blogApiKey = "";
            String include = "";
            String orderBy = "relevance";
            int perPage = 15;
            if (moduleMub != null) {
                url = moduleMub.url;
                googleBlogId = moduleMub.googleBlogId;
                blogApiKey = AppConfigs.getBloggerMubApiKey();
                include = moduleMub.include;
                if (TextUtils.isEmpty(include)) {
                    include = "";
                }
                orderBy = moduleMub.searchOrderBy;
                // Page size never drops below 15: a configured 10 becomes 15, and a configured 25
                // stays 25.
                perPage = moduleMub.postPerPage >= 15 ? moduleMub.postPerPage : 15;
            }
            // Blogger is chosen only when both the url and the Blogger blog id are non-blank after
            // trimming; otherwise the WordPress search API is used.
            boolean isBlogger = !TextUtils.isEmpty(url.trim()) && !TextUtils.isEmpty(googleBlogId.trim());

            boolean hasResults;
            if (isBlogger) {
                Response<BloggerPost> apiResponse = null;

                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                // The token is read straight from default preferences under the search key, but it
                // is written back through AppPrefs after a successful page.
                String nextPageToken = pref.getString("blogger_mub_next_page_token_search", "");

                // A request is sent only when the stored token fits the call type: load-more needs
                // a token, and a fresh search needs none. In the other two cases apiResponse stays
                // null and the worker returns a failure without calling the API.
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        apiResponse = BloggerRestClient.getBloggerInterface()
                                .searchPost(googleBlogId, searchQuery, include, orderBy, nextPageToken, perPage, blogApiKey).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(nextPageToken)) {
                        apiResponse = BloggerRestClient.getBloggerInterface()
                                .searchPost(googleBlogId, searchQuery, include, orderBy, perPage, blogApiKey).execute();
                    }
                }

                if (apiResponse != null && apiResponse.isSuccessful()) {
                    BloggerPost bloggerPost = apiResponse.body();
                    if (bloggerPost != null && bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                        // update next page token
                        nextPageToken = bloggerPost.nextPageToken;
                        String prefNextPageToken = pref.getString("blogger_mub_next_page_token_search", "");
                        // A non-empty token is written only if it differs, ignoring case, from the
                        // stored one. A missing token clears the stored value, so the next
                        // load-more sends no request.
                        if (!TextUtils.isEmpty(nextPageToken)) {
                            if (!prefNextPageToken.equalsIgnoreCase(nextPageToken)) {
                                AppPrefs.setBloggerMubSearchNextPageToken(context, nextPageToken);
                            }
                        } else {
                            AppPrefs.setBloggerMubSearchNextPageToken(context, "");
                        }

                        // hasResults depends on whether any item survived conversion and
                        // filtering, not on the raw response size.
                        hasResults = saveBloggerItems(container, bloggerPost.items);
                    } else {
                        hasResults = false;
                    }
                } else {
                    // has failed
                    Data outputData = buildResult(true);
                    return Result.failure(outputData);
                }
            } else { // wordpress
                // A fresh search starts at page 1. A load-more requests the stored page plus one:
                // stored 1 (the default) gives page 2, and stored 2 gives page 3.
                int page = 1;
                if (isLoadMore) {
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
                    int currentPage = pref.getInt("wp_mub_page_number_search", 1);
                    page = currentPage + 1;
                }
                Response<List<Post>> apiResponse = WPMubRestClient.getWpMubInterface(context)
                        .searchPost(searchQuery, orderBy, include, page, perPage).execute();

                if (apiResponse.isSuccessful()) {
                    List<Post> items = apiResponse.body();
                    if (items != null && !items.isEmpty()) {
                        // The page number is saved only after a non-empty load-more page, so after
                        // an empty page the next load-more asks for the same number again. A fresh
                        // search does not reset it.
                        if (isLoadMore) {
                            AppPrefs.setWpMubPageNumberSearch(context, page);
                        }

                        hasResults = saveWordpressItems(container, items);
                    } else {
                        hasResults = false;
                    }
                } else {
                    Data outputData = buildResult(true);
                    return Result.failure(outputData);
                }
            }

            // An empty result, or one in which every post was skipped, is reported as a failure
            // carrying only no_results_found and no is_has_failed, so callers can tell it apart
            // from an error.
            if (!hasResults) {
                // no items found
                HashMap<String, Object> values = new HashMap<>();
                values.put("no_results_found", true);
                Data outputData = new Data(values);
                Data.toByteArrayInternal(outputData);
                return Result.failure(outputData);
            }

            Data outputData = buildResult(false);
            return Result.success(outputData);
        } catch (Exception e) {
            Data outputData = buildResult(true);
            return Result.failure(outputData);
        }
    }

    /**
     * Wraps the single is_has_failed flag in a WorkManager Data object, which serves as output for
     * both the success and error paths.
     */
    public final Data buildResult(boolean hasFailed) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("is_has_failed", hasFailed);

        Data outputData = new Data(values);
        Data.toByteArrayInternal(outputData);

        return outputData;
    }

    /**
     * Turns each WordPress post into a bundle of display fields through ModuleUtils and builds one
     * MubPostItem from it. A post is skipped when its bundle is empty, when conversion throws, or
     * when it is country-blocked and search country checks are on.
     */
    public final boolean saveWordpressItems(AppContainer container, List<Post> items) {
        List<MubPostItem> mubPostRecords = new ArrayList<>();
        for (Post item : items) {
            try {
                BaseBundle itemBundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), item, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean isCountryBlocked = itemBundle.getBoolean("is_country_blocked", false);
                // Country blocking filters search results only when AppConfigs enables the check,
                // and unlike MubPostWorker no is_excluded test is made here.
                if (AppConfigs.shouldCheckCountryRestrictionSearch() && isCountryBlocked) {
                    continue;
                }

                MubPostItem mubPostRecord = new MubPostItem();

                // WordPress ids are converted to strings so that both backends fill postId with
                // the same type.
                mubPostRecord.postId = String.valueOf(item.id);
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

                // Each record gets the current time when it is built, so timestamp reflects when
                // it was stored, while dateMillis keeps the post's own date.
                mubPostRecord.timestamp = System.currentTimeMillis(); // created_at

                mubPostRecords.add(mubPostRecord);
            } catch (Exception e) {
                // skip this item
            }
        }

        // All kept records are saved in one saveItems call; true means at least one post was kept.
        if (!mubPostRecords.isEmpty()) {
            container.saveItems(mubPostRecords);
            return true;
        }
        return false;
    }

    /**
     * Same flow as saveWordpressItems but for Blogger items, whose string id is stored as is.
     */
    public final boolean saveBloggerItems(AppContainer container, List<Item> items) {
        List<MubPostItem> mubPostRecords = new ArrayList<>();
        for (Item item : items) {
            try {
                BaseBundle itemBundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (itemBundle.isEmpty()) {
                    continue;
                }

                boolean isCountryBlocked = itemBundle.getBoolean("is_country_blocked", false);
                if (AppConfigs.shouldCheckCountryRestrictionSearch() && isCountryBlocked) {
                    continue;
                }

                MubPostItem mubPostRecord = new MubPostItem();

                mubPostRecord.postId = item.id;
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
            container.saveItems(mubPostRecords);
            return true;
        }
        return false;
    }
}

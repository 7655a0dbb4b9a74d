/*
 * Searches the configured MAV source for a keyword and stores the hits as playlist records. doWork
 * picks Blogger when the sub-module has both a URL and a Google blog id, and WordPress otherwise.
 * For load-more runs it continues from a page token or page counter kept in shared preferences.
 * The page's list goes to saveBloggerSearchResults or saveWordpressSearchResults, and their
 * boolean result decides between success and a "no_results_found" failure. All other outcomes
 * carry "is_has_failed" from buildResultData.
 */
package com.jalnenex.app.service.modules.mav;

import android.content.Context;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.model.settings.SettingsRecordE;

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

/**
 * A WorkManager Worker: doWork runs on a background thread, so the Retrofit calls below can block
 * with execute() and return their Response directly.
 */
public class MavPostSearchWorker extends Worker {
    public MavPostSearchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The keyword and load-more flag come from the input keys "search_query" and "is_load_more".
     * Any exception, including a network error thrown by execute(), is caught at the end and
     * becomes a Failure with is_has_failed set to true.
     */
    @NonNull
    @Override
    public final Result doWork() {
        try {
            Context context = getApplicationContext();
            final AppContainer appContainer = ((MyApplication) context).getRepository();
            String keyword = getInputData().getString("search_query");
            boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
            // These defaults apply when no sub-module is configured: an empty URL and blog id send
            // the search to the WordPress branch, with order "relevance", an empty include value
            // and 15 posts per page.
            String blogUrl = "", googleBlogId = "", bloggerApiKey = "", bloggerInclude = "", bloggerOrderBy = "relevance";
            int pageNumber = 1, postPerPage = 15;
            SubModuleMav module = ModuleUtils.getSubModuleMav(context);
            if (module != null) {
                blogUrl = module.url;
                googleBlogId = module.googleBlogId;
                bloggerApiKey = AppConfigs.getBloggerApiKey();
                bloggerInclude = module.include;
                // A null or empty include value becomes "", so the request is given a non-null
                // string.
                if (TextUtils.isEmpty(bloggerInclude)) bloggerInclude = "";
                bloggerOrderBy = module.searchOrderBy;
                postPerPage = module.postPerPage;
                // Page size has a floor of 15: a module value of 10 becomes 15, while 25 stays 25.
                if (postPerPage < 15) postPerPage = 15;
            }

            // trim() is called on the module strings, so a null url or googleBlogId throws here
            // and the catch turns it into a failure.
            if (!TextUtils.isEmpty(blogUrl.trim()) && !TextUtils.isEmpty(googleBlogId.trim())) {
                final String pageToken = PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mav_next_page_token_search", "");
                Response<BloggerPost> postResponse = null;
                // Loading more needs a stored page token, a first search needs none
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(pageToken)) {
                        postResponse = BloggerRestClient.getBloggerInterface().searchPost(googleBlogId, keyword, bloggerInclude, bloggerOrderBy, pageToken, postPerPage, bloggerApiKey).execute();
                    }
                } else {
                    // A first search makes a request only when no token is stored. If a token from
                    // an earlier search is still present, postResponse stays null.
                    if (TextUtils.isEmpty(pageToken)) {
                        postResponse = BloggerRestClient.getBloggerInterface().searchPost(googleBlogId, keyword, bloggerInclude, bloggerOrderBy, postPerPage, bloggerApiKey).execute();
                    }
                }

                // A null response covers both token cases above. After the last page the stored
                // token has been cleared, so a later load-more ends here with is_has_failed rather
                // than "no_results_found".
                if (postResponse == null || !postResponse.isSuccessful()) {
                    Data errorOutputData = buildResultData(true);
                    return new Result.Failure(errorOutputData);
                }
                boolean isStored = false;
                BloggerPost bloggerPost = postResponse.body();
                // Tokens are updated only when the page has items, so an empty page leaves the
                // stored token as it was.
                if (bloggerPost != null && bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                    final String nextPageToken = bloggerPost.nextPageToken;
                    final String currentPageToken = PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mav_next_page_token_search", "");
                    // A non-empty next token is written only when it differs, ignoring case, from
                    // the stored one. An empty next token clears the store, which marks the end of
                    // the results.
                    if (!TextUtils.isEmpty(nextPageToken)) {
                        if (!currentPageToken.equalsIgnoreCase(nextPageToken)) {
                            AppPrefs.setBloggerMavSearchNextPageToken(context, nextPageToken);
                        }
                    } else {
                        AppPrefs.setBloggerMavSearchNextPageToken(context, "");
                    }
                    isStored = saveBloggerSearchResults(appContainer, bloggerPost.items);
                }
                // isStored is false both when the page was empty and when every item was dropped
                // while saving. The failure then carries only "no_results_found", not
                // "is_has_failed".
                if (!isStored) {
                    HashMap<String, Object> resultData = new HashMap<>();
                    resultData.put("no_results_found", true);
                    Data errorOutputData = new Data(resultData);
                    Data.toByteArrayInternal(errorOutputData);
                    return new Result.Failure(errorOutputData);
                }
            } else {
                // A first search requests page 1. A load-more requests the stored counter plus
                // one: a stored 3 gives page 4, and with nothing stored the default 1 gives page
                // 2.
                pageNumber = isLoadMore ? PreferenceManager.getDefaultSharedPreferences(context).getInt("wp_mav_page_number_search", 1) + 1 : 1;
                // The WordPress call takes bloggerOrderBy and bloggerInclude as its order and
                // include arguments.
                Response<List<Post>> response = WPMavRestClient.getWpInterface(context).searchPost(keyword, bloggerOrderBy, bloggerInclude, pageNumber, postPerPage).execute();
                if (!response.isSuccessful()) {
                    Data errorOutputData = buildResultData(true);
                    return new Result.Failure(errorOutputData);
                }
                boolean isStored = false;
                List<Post> listData = response.body();
                if (listData != null && !listData.isEmpty()) {
                    // The counter is advanced only by a load-more that returned posts, so a failed
                    // or empty page is requested again with the same number next time.
                    if (isLoadMore) {
                        AppPrefs.setWpMavPageNumberSearch(getApplicationContext(), pageNumber);
                    }
                    isStored = saveWordpressSearchResults(appContainer, listData);
                }
                if (!isStored) {
                    HashMap<String, Object> resultData = new HashMap<>();
                    resultData.put("no_results_found", true);
                    Data errorOutputData = new Data(resultData);
                    Data.toByteArrayInternal(errorOutputData);
                    return new Result.Failure(errorOutputData);
                }
            }
        } catch (Exception e) {
            Data errorOutputData = buildResultData(true);
            return new Result.Failure(errorOutputData);
        }
        Data successOutputData = buildResultData(false);
        return new Result.Success(successOutputData);
    }

    /**
     * Turns Blogger items into playlist records through ModuleUtils bundles and inserts them with
     * one insertAll call. An item is skipped when its bundle is empty, when country blocking is
     * enabled and the bundle flags it as blocked, or when building it throws; the loop then moves
     * to the next item. Returns true only if at least one record was inserted.
     */
    public final boolean saveBloggerSearchResults(AppContainer appContainer, List<Item> items) {
        BaseBundle bundle;
        List<SettingsRecordE> records = new ArrayList<>();
        boolean isCountryBlocked;
        for (Item item : items) {
            try {
                bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (!bundle.isEmpty()) {
                    isCountryBlocked = bundle.getBoolean("is_country_blocked", false);
                    if (AppConfigs.isCountryBlockEnabled() && isCountryBlocked) continue;
                    SettingsRecordE PlaylistRecordE = new SettingsRecordE();
                    // Blogger item ids are already strings and are stored as they are.
                    PlaylistRecordE.postId = item.id;
                    PlaylistRecordE.module = bundle.getString("m_module", "");
                    PlaylistRecordE.player = bundle.getString("m_module_player", "");
                    PlaylistRecordE.title = bundle.getString("title");
                    PlaylistRecordE.date = bundle.getString("date");
                    PlaylistRecordE.dateMillis = bundle.getLong("date_millis");
                    PlaylistRecordE.content = bundle.getString("content");
                    PlaylistRecordE.format = bundle.getString("format");
                    PlaylistRecordE.duration = bundle.getString("duration");
                    PlaylistRecordE.poster = bundle.getString("poster");
                    PlaylistRecordE.thumb = bundle.getString("thumb");
                    PlaylistRecordE.thumbFull = bundle.getString("thumbFull");
                    PlaylistRecordE.streamData = bundle.getString("stream_data");
                    PlaylistRecordE.url = bundle.getString("b_url");
                    PlaylistRecordE.categories = bundle.getString("b_categories");
                    PlaylistRecordE.tags = bundle.getString("b_tags");
                    PlaylistRecordE.badge1 = bundle.getString("badge1");
                    PlaylistRecordE.badge2 = bundle.getString("badge2");
                    PlaylistRecordE.badge3 = bundle.getString("badge3");
                    // Each record is stamped with the wall-clock time at which it was built.
                    PlaylistRecordE.timestamp = System.currentTimeMillis();
                    records.add(PlaylistRecordE);
                }
            } catch (Exception e) {
                // skip items that cannot be parsed
            }
        }
        if (!records.isEmpty()) {
            ((AppDatabase) appContainer.database).playlistDao().insertAll(records);
            return true;
        } else return false;
    }

    /**
     * Maps WordPress posts the same way saveBloggerSearchResults maps Blogger items, with the same
     * skip rules and the same true-only-if-inserted result.
     */
    public final boolean saveWordpressSearchResults(AppContainer appContainer, List<Post> list) {
        List<SettingsRecordE> records = new ArrayList<>();
        for (Post post : list) {
            try {
                BaseBundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), post, true);
                if (!bundle.isEmpty()) {
                    boolean isCountryBlocked = bundle.getBoolean("is_country_blocked", false);
                    if (AppConfigs.isCountryBlockEnabled() && isCountryBlocked) continue;
                    SettingsRecordE PlaylistRecordE = new SettingsRecordE();
                    // The numeric post id is turned into a string so both sources fill the same
                    // String field.
                    PlaylistRecordE.postId = String.valueOf(post.id);
                    PlaylistRecordE.module = bundle.getString("m_module", "");
                    PlaylistRecordE.player = bundle.getString("m_module_player", "");
                    PlaylistRecordE.title = bundle.getString("title");
                    PlaylistRecordE.date = bundle.getString("date");
                    PlaylistRecordE.dateMillis = bundle.getLong("date_millis");
                    PlaylistRecordE.content = bundle.getString("content");
                    PlaylistRecordE.format = bundle.getString("format");
                    PlaylistRecordE.duration = bundle.getString("duration");
                    PlaylistRecordE.poster = bundle.getString("poster");
                    PlaylistRecordE.thumb = bundle.getString("thumb");
                    PlaylistRecordE.thumbFull = bundle.getString("thumbFull");
                    PlaylistRecordE.streamData = bundle.getString("stream_data");
                    PlaylistRecordE.url = bundle.getString("b_url");
                    PlaylistRecordE.categories = bundle.getString("b_categories");
                    PlaylistRecordE.tags = bundle.getString("b_tags");
                    PlaylistRecordE.badge1 = bundle.getString("badge1");
                    PlaylistRecordE.badge2 = bundle.getString("badge2");
                    PlaylistRecordE.badge3 = bundle.getString("badge3");
                    PlaylistRecordE.timestamp = System.currentTimeMillis();
                    records.add(PlaylistRecordE);
                }
            } catch (Exception e) {
                // skip posts that cannot be parsed
            }
        }

        if (!records.isEmpty()) {
            ((AppDatabase) appContainer.database).playlistDao().insertAll(records);
            return true;
        } else return false;
    }

    /**
     * Wraps a single "is_has_failed" flag in WorkManager Data. doWork passes true for request
     * failures and exceptions, and false for success.
     */
    public final Data buildResultData(boolean isError) {
        HashMap<String, Object> resultData = new HashMap<>();
        resultData.put("is_has_failed", isError);
        Data outputData = new Data(resultData);
        Data.toByteArrayInternal(outputData);
        return outputData;
    }
}

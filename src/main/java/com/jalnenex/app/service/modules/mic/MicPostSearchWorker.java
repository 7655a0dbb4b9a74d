/*
 * Runs one search for mic-module posts in the background and stores the hits as PostSearchEntity
 * rows. It reports the outcome to the caller through the worker's output Data. The module config
 * decides the source: Blogger when both a url and a Google blog id are set, WordPress otherwise.
 * Paging state lives in shared preferences between runs, as a Blogger next-page token or a
 * WordPress page number, so a load-more run continues from the last stored page. doWork fetches
 * one page synchronously and updates that paging state, then hands the posts to saveBloggerItems
 * or saveWpPosts. Those convert each post through a ModuleUtils bundle and insert all survivors in
 * one batch.
 */
package com.jalnenex.app.service.modules.mic;

import android.content.Context;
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
import com.jalnenex.app.api.wordpress.mic.WPMicRestClient;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.mic.ModuleMic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.PostSearchEntity;

import retrofit2.Response;

import ads.AppConfigs;
import ads.AppPrefs;
import ads.ModuleUtils;

import data.AppContainer;

/**
 * Each run fetches one page only. Further pages need another run with is_load_more set.
 */
public class MicPostSearchWorker extends Worker {

    public MicPostSearchWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        try {
            MyApplication app = (MyApplication) context;
            AppContainer container = app.getRepository();
            // search_query is passed unchanged to whichever backend is chosen. When is_load_more
            // is absent it defaults to false, which means a fresh first-page search.
            final String searchQuery = getInputData().getString("search_query");
            final boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            //Module Config
            ModuleMic module = ModuleUtils.getModuleMic(context);
            String url;
            int postPerPage;
            String googleBlogId = "";
            String bloggerApiKey = "";
            String include = "";
            // These defaults apply when no module config is found: relevance order, no include
            // filter and an empty blog id. An empty blog id sends the run down the WordPress path.
            String searchOrderBy = "relevance";

            if (module != null) {
                url = module.url;
                googleBlogId = module.googleBlogId;
                postPerPage = module.postPerPage;
                // Page size has a floor of 15. A configured 10 becomes 15, while 20 is kept as is.
                if (postPerPage < 15) {
                    postPerPage = 15;
                }

                bloggerApiKey = AppConfigs.getBloggerMicApiKey();
                if (!TextUtils.isEmpty(module.include)) {
                    include = module.include;
                }

                searchOrderBy = module.searchOrderBy;

            } else {
                url = "";
                postPerPage = 15;
            }

            // Blogger is used only when both url and blog id are non-blank after trimming. A null
            // value throws at trim() and ends in the catch block as a failure.
            boolean isBlogger = (!TextUtils.isEmpty(url.trim())) && (!TextUtils.isEmpty(googleBlogId.trim()));
            if (isBlogger) {
                //Blogger
                Response<BloggerPost> response = null;
                // A fresh search sends a request only when no token is stored, and a load-more
                // only when one is. In the other two cases response stays null and the run returns
                // is_has_failed true.
                String nextBloggerPageToken = PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mic_next_page_token_search", "");
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(nextBloggerPageToken)) {
                        response = BloggerRestClient.getBloggerInterface()
                                .searchPost(googleBlogId, searchQuery, include, searchOrderBy, nextBloggerPageToken, postPerPage, bloggerApiKey).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(nextBloggerPageToken)) {
                        response = BloggerRestClient.getBloggerInterface()
                                .searchPost(googleBlogId, searchQuery, include, searchOrderBy, postPerPage, bloggerApiKey).execute();
                    }
                }

                if ((response != null) && response.isSuccessful()) {
                    boolean isHasResults = false;
                    BloggerPost bloggerPost = response.body();
                    if (bloggerPost != null) {
                        if (bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                            // The stored token changes only when the page has items. An empty next
                            // token is stored as "", so a later load-more sends no request. The
                            // case-insensitive compare only avoids rewriting an unchanged token.
                            String nextPageToken = bloggerPost.nextPageToken;
                            String currentNextPageToken = PreferenceManager.getDefaultSharedPreferences(context).getString("blogger_mic_next_page_token_search", "");
                            if (!TextUtils.isEmpty(nextPageToken)) {
                                if (!currentNextPageToken.equalsIgnoreCase(nextPageToken)) {
                                    AppPrefs.setBloggerMicSearchNextPageToken(context, nextPageToken);
                                }
                            } else {
                                //Next page token is empty, clear the current one
                                AppPrefs.setBloggerMicSearchNextPageToken(context, "");
                            }
                            // This is true only if at least one item survives conversion and
                            // filtering. A page whose items are all blocked or fail to convert is
                            // reported like an empty page.
                            isHasResults = saveBloggerItems(container, bloggerPost.items);
                        }
                    }
                    if (!isHasResults) {
                        // An empty result uses the no_results_found key rather than is_has_failed.
                        // Callers can therefore tell "nothing matched" apart from an error.
                        Map<String, Object> map = new HashMap<>();
                        map.put("no_results_found", true);
                        Data data = new Data(map);
                        Data.toByteArrayInternal(data);
                        return new Result.Failure(data);
                    }
                } else {
                    // This covers a non-2xx status as well as the null response left when no
                    // request was sent.
                    Data data = buildResultData(true);
                    return new Result.Failure(data);
                }

            } else {
                //WordPress
                int pageNum = 1;
                if (isLoadMore) {
                    // The stored number defaults to 1, so the first load-more asks for page 2, and
                    // a stored 3 leads to page 4. A fresh search always asks for page 1 and leaves
                    // the stored number as it is.
                    int currentPageNumber = PreferenceManager.getDefaultSharedPreferences(context).getInt("wp_mic_page_number_search", 1);
                    pageNum = currentPageNumber + 1;
                }

                Response<List<Post>> response = WPMicRestClient.getWpMicInterface(context)
                        .searchPost(searchQuery, searchOrderBy, include, pageNum, postPerPage).execute();

                if (response.isSuccessful()) {
                    boolean isHasResults = false;
                    List<Post> results = response.body();
                    if (results != null && !results.isEmpty()) {
                        //Only advance the stored page number when loading more
                        if (isLoadMore) {
                            // The number advances only after a non-empty page. An empty or failed
                            // load-more leaves it alone, so the next load-more asks for the same
                            // page again.
                            AppPrefs.setWpMicPageNumberSearch(context, pageNum);
                        }
                        isHasResults = saveWpPosts(container, results);
                    }

                    if (!isHasResults) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("no_results_found", true);
                        Data data = new Data(map);
                        Data.toByteArrayInternal(data);
                        return new Result.Failure(data);
                    }
                } else {
                    Data data = buildResultData(true);
                    return new Result.Failure(data);
                }
            }

        } catch (Exception e) {
            // Any exception ends here with the same failure data as a bad HTTP status. That
            // includes network errors from execute(), a context that is not MyApplication, and a
            // null config field.
            Data data = buildResultData(true);
            return new Result.Failure(data);
        }

        // This is reached only when a page was fetched and at least one row was saved.
        final Data output = buildResultData(false);
        return new Result.Success(output);
    }

    /**
     * The output holds one boolean under is_has_failed: true on errors, false on success.
     */
    public final Data buildResultData(boolean isFailed) {
        Map<String, Object> map = new HashMap<>();
        map.put("is_has_failed", isFailed);
        Data data = new Data(map);
        Data.toByteArrayInternal(data);
        return data;
    }

    /**
     * Builds one entity per usable post and inserts them together. Returns true only when at least
     * one entity was inserted, which doWork uses to decide no_results_found.
     */
    public final boolean saveWpPosts(AppContainer container, List<Post> wpPosts) {
        boolean isHasData = false;
        List<PostSearchEntity> entities = new ArrayList<>();
        for (Post post : wpPosts) {
            // An exception while converting one post drops only that post, and the rest are still
            // saved.
            try {
                BaseBundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), post, true);
                // A post that yields an empty bundle is skipped.
                if (!bundle.isEmpty()) {
                    boolean isBlocked = bundle.getBoolean("is_country_blocked", false);
                    // Country-blocked posts are dropped only when AppConfigs enables the search
                    // restriction check. Otherwise they are saved like any other post.
                    if (AppConfigs.shouldCheckCountryRestrictionSearch() && isBlocked) {
                        continue; //Skip
                    }

                    PostSearchEntity entity = new PostSearchEntity();
                    entity.postId = String.valueOf(post.id);
                    entity.module = bundle.getString("m_module", "");
                    entity.player = bundle.getString("m_module_player","");
                    entity.title = bundle.getString("title");
                    entity.date = bundle.getString("date");
                    entity.dateMillis = bundle.getLong("date_millis");
                    entity.content = bundle.getString("content");
                    entity.format = bundle.getString("format");
                    entity.duration = bundle.getString("duration");
                    entity.poster = bundle.getString("poster");
                    entity.thumb = bundle.getString("thumb");
                    entity.thumbFull = bundle.getString("thumbFull");
                    entity.streamData = bundle.getString("stream_data");
                    entity.url = bundle.getString("b_url");
                    entity.categories = bundle.getString("b_categories");
                    entity.tags = bundle.getString("b_tags");
                    entity.badge1 = bundle.getString("badge1");
                    entity.badge2 = bundle.getString("badge2");
                    entity.badge3 = bundle.getString("badge3");
                    // This is the local insert time. The post's own date goes in dateMillis.
                    entity.timestamp = System.currentTimeMillis();

                    entities.add(entity);
                }
            } catch (Exception e) {
                //ignore
            }
        }

        if (!entities.isEmpty()) {
            // There is one insert for the whole batch, and none at all when every post was
            // skipped.
            isHasData = true;
            ((AppDatabase) container.database).cacheDao().insertAll(entities);
        }

        return isHasData;
    }

    /**
     * Blogger counterpart of saveWpPosts, with the same filtering and return rule. postId is the
     * item's string id as given, not a converted number.
     */
    public final boolean saveBloggerItems(AppContainer container, List<Item> items) {
        boolean isHasData = false;
        List<PostSearchEntity> entities = new ArrayList<>();
        for (com.jalnenex.app.api.blogger.model.Item item : items) {
            try {
                BaseBundle bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (!bundle.isEmpty()) {
                    boolean isBlocked = bundle.getBoolean("is_country_blocked", false);
                    if (AppConfigs.shouldCheckCountryRestrictionSearch() && isBlocked) {
                        continue; //Skip
                    }

                    PostSearchEntity entity = new PostSearchEntity();
                    entity.postId = item.id;
                    entity.module = bundle.getString("m_module", "");
                    entity.player = bundle.getString("m_module_player","");
                    entity.title = bundle.getString("title");
                    entity.date = bundle.getString("date");
                    entity.dateMillis = bundle.getLong("date_millis");
                    entity.content = bundle.getString("content");
                    entity.format = bundle.getString("format");
                    entity.duration = bundle.getString("duration");
                    entity.poster = bundle.getString("poster");
                    entity.thumb = bundle.getString("thumb");
                    entity.thumbFull = bundle.getString("thumbFull");
                    entity.streamData = bundle.getString("stream_data");
                    entity.url = bundle.getString("b_url");
                    entity.categories = bundle.getString("b_categories");
                    entity.tags = bundle.getString("b_tags");
                    entity.badge1 = bundle.getString("badge1");
                    entity.badge2 = bundle.getString("badge2");
                    entity.badge3 = bundle.getString("badge3");
                    entity.timestamp = System.currentTimeMillis();

                    entities.add(entity);
                }
            } catch (Exception e) {
                //ignore
            }
        }

        if (!entities.isEmpty()) {
            isHasData = true;
            ((AppDatabase) container.database).cacheDao().insertAll(entities);
        }

        return isHasData;
    }
}

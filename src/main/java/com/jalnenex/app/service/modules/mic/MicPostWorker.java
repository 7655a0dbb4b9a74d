/*
 * Loads one page of posts for a category of a mic module in the background, from Blogger or
 * WordPress depending on the module config. It caches them as MicEntry rows tagged with the module
 * id. Paging state is kept per module through AppPrefs, as a Blogger next-page token or a
 * WordPress page number. It is read on load-more and advanced only after a non-empty page. The
 * sort order comes from the module's database row, and saveBloggerPosts or saveWpPosts convert the
 * posts through ModuleUtils bundles and insert them in one batch. Each exit from doWork clears the
 * module's page-loading flag. Failures return is_has_failed true, and success returns no output
 * data.
 */
package com.jalnenex.app.service.modules.mic;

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
import com.jalnenex.app.api.wordpress.mic.WPMicRestClient;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.mic.ModuleMic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import model.MicEntry;

import retrofit2.Response;

import ads.AppConfigs;
import ads.AppPrefs;
import ads.ModuleUtils;

import data.AppContainer;

public class MicPostWorker extends Worker {

    public MicPostWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();

        // When module_id is missing it defaults to -1. This id keys the paging prefs, the loading
        // flag and the stored entries.
        int moduleId = getInputData().getInt("module_id", -1);
        //Default fail data result
        Map<String, Object> map = new HashMap<>();
        // The failure data is built before the try, so every failure path returns the same value.
        map.put("is_has_failed", true);
        Data failData = new Data(map);
        Data.toByteArrayInternal(failData);

        try {
            MyApplication app = (MyApplication) context;
            AppContainer repo = app.getRepository();

            String catId = getInputData().getString("cat_id");
            final boolean isLoadMore = getInputData().getBoolean("is_load_more", false);

            // The sort order is read from the module's row by id. If this lookup throws, the catch
            // block turns it into a failure.
            String catOrder = ((AppDatabase) repo.database).micModuleDao().getById(moduleId).orderBy;

            //Module Config
            ModuleMic module = ModuleUtils.getModuleMic(context);
            String url;
            int postPerPage;
            String googleBlogId = "";
            String bloggerApiKey = "";
            String exclude = "";

            if (module != null) {
                url = module.url;
                googleBlogId = module.googleBlogId;
                postPerPage = module.postPerPage;
                // Same floor as the search worker: any configured size under 15 becomes 15.
                if (postPerPage < 15) {
                    postPerPage = 15;
                }

                bloggerApiKey = AppConfigs.getBloggerMicApiKey();
                // exclude is only sent to WordPress. The Blogger category request takes no exclude
                // argument.
                exclude = module.exclude;
            } else {
                url = "";
                postPerPage = 15;
            }

            boolean isBlogger = (!TextUtils.isEmpty(url.trim())) && (!TextUtils.isEmpty(googleBlogId.trim()));
            if (isBlogger) {
                //Blogger
                Response<BloggerPost> response = null;
                // Same rule as the search worker: a fresh load needs no stored token and a
                // load-more needs one. A mismatch leaves response null, which fails below.
                String nextBloggerPageToken = AppPrefs.getBloggerMicNextPageToken(context, moduleId);
                if (isLoadMore) {
                    if (!TextUtils.isEmpty(nextBloggerPageToken)) {
                        response = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(googleBlogId, catId, catOrder, nextBloggerPageToken, postPerPage, bloggerApiKey).execute();
                    }
                } else {
                    if (TextUtils.isEmpty(nextBloggerPageToken)) {
                        response = BloggerRestClient.getBloggerInterface()
                                .getPostsByCategories(googleBlogId, catId, catOrder, postPerPage, bloggerApiKey).execute();
                    }
                }

                if ((response != null) && response.isSuccessful()) {
                    BloggerPost bloggerPost = response.body();
                    if (bloggerPost != null) {
                        // A missing or empty item list leaves the token unchanged and still ends
                        // as success, with nothing saved.
                        if (bloggerPost.items != null && !bloggerPost.items.isEmpty()) {
                            String nextPageToken = bloggerPost.nextPageToken;
                            String currentNextPageToken = AppPrefs.getBloggerMicNextPageToken(context, moduleId);
                            if (!TextUtils.isEmpty(nextPageToken)) {
                                if (!currentNextPageToken.equalsIgnoreCase(nextPageToken)) {
                                    AppPrefs.setBloggerMicNextPageToken(context, nextPageToken, moduleId);
                                }
                            } else {
                                //Next page token is empty, clear the current one
                                AppPrefs.setBloggerMicNextPageToken(context, "", moduleId);
                            }
                            // The save result is not checked, so the run succeeds even when every
                            // item was filtered out.
                            saveBloggerPosts(moduleId, repo, bloggerPost.items);
                        }
                    }
                } else {
                    // The loading flag is cleared on this path too, matching every other exit.
                    AppPrefs.setCurrentMicPageLoading(context, moduleId, false);
                    return new Result.Failure(failData);
                }

            } else {
                //WordPress
                int pageNum = 1;
                if (isLoadMore) {
                    // The page number is tracked per module. For example, a stored 2 makes this
                    // load-more request page 3.
                    int currentPageNumber = AppPrefs.getWpMicPageNumber(context, moduleId);
                    pageNum = currentPageNumber + 1;
                }

                Response<List<Post>> response = WPMicRestClient.getWpMicInterface(context)
                        .getPostsByCategories(catId, exclude, catOrder, pageNum, postPerPage).execute();

                if (response.isSuccessful()) {
                    List<Post> results = response.body();
                    if (results != null && !results.isEmpty()) {
                        //Only advance the stored page number when loading more
                        if (isLoadMore) {
                            // Only a non-empty page advances the number, so an empty page is
                            // requested again on the next load-more.
                            AppPrefs.setWpMicPageNumber(context, moduleId, pageNum);
                        }
                        saveWpPosts(moduleId, repo, results);
                    }
                } else {
                    AppPrefs.setCurrentMicPageLoading(context, moduleId, false);
                    return new Result.Failure(failData);
                }
            }

        } catch (Exception e) {
            // This covers I/O errors from execute(), a context that is not MyApplication, and any
            // failure in the module lookup.
            AppPrefs.setCurrentMicPageLoading(context, moduleId, false);
            return new Result.Failure(failData);
        }

        AppPrefs.setCurrentMicPageLoading(context, moduleId, false);

        return new Result.Success();
    }

    /**
     * Skips any post whose bundle marks it as country-blocked or excluded, whatever the config.
     * The search worker, by contrast, checks only the blocked flag and only when enabled. There is
     * no return value, so callers cannot tell whether anything was saved.
     */
    public final void saveWpPosts(int moduleId, AppContainer repo, List<Post> wpPosts) {
        List<MicEntry> entries = new ArrayList<>();
        for (Post post : wpPosts) {
            // A conversion error drops just this post.
            try {
                BaseBundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), post, true);
                if (!bundle.isEmpty()) {
                    boolean isBlocked = bundle.getBoolean("is_country_blocked", false);
                    boolean isExcluded = bundle.getBoolean("is_excluded", false);
                    if (isBlocked || isExcluded) {
                        continue; //Skip
                    }

                    MicEntry entry = new MicEntry();
                    entry.postId = String.valueOf(post.id);
                    // Tagging each entry with the module id keeps rows from different mic modules
                    // apart in the shared table.
                    entry.micModuleId = moduleId;
                    entry.module = bundle.getString("m_module", "");
                    entry.player = bundle.getString("m_module_player","");
                    entry.title = bundle.getString("title");
                    entry.date = bundle.getString("date");
                    entry.dateMillis = bundle.getLong("date_millis");
                    entry.content = bundle.getString("content");
                    entry.format = bundle.getString("format");
                    entry.duration = bundle.getString("duration");
                    entry.poster = bundle.getString("poster");
                    entry.thumb = bundle.getString("thumb");
                    entry.thumbFull = bundle.getString("thumbFull");
                    entry.streamData = bundle.getString("stream_data");
                    entry.url = bundle.getString("b_url");
                    entry.categories = bundle.getString("b_categories");
                    entry.tags = bundle.getString("b_tags");
                    entry.badge1 = bundle.getString("badge1");
                    entry.badge2 = bundle.getString("badge2");
                    entry.badge3 = bundle.getString("badge3");
                    // This is the local insert time. The post's own date goes in dateMillis.
                    entry.timestamp = System.currentTimeMillis();

                    entries.add(entry);
                }
            } catch (Exception e) {
                //ignore
            }
        }

        // There is a single batched insert through downloadDao, and none when every post was
        // skipped.
        if (!entries.isEmpty()) {
            ((AppDatabase) repo.database).downloadDao().insertAll(entries);
        }
    }

    /**
     * Blogger counterpart of saveWpPosts, with the same skip rules and batching. postId is the
     * item's string id as given.
     */
    public final void saveBloggerPosts(int moduleId, AppContainer repo, List<Item> bloggerItems) {
        List<MicEntry> entries = new ArrayList<>();
        for (Item item : bloggerItems) {
            try {
                BaseBundle bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, true);
                if (!bundle.isEmpty()) {
                    boolean isBlocked = bundle.getBoolean("is_country_blocked", false);
                    boolean isExcluded = bundle.getBoolean("is_excluded", false);
                    if (isBlocked || isExcluded) {
                        continue; //Skip
                    }

                    MicEntry entry = new MicEntry();
                    entry.postId = item.id;
                    entry.micModuleId = moduleId;
                    entry.module = bundle.getString("m_module", "");
                    entry.player = bundle.getString("m_module_player","");
                    entry.title = bundle.getString("title");
                    entry.date = bundle.getString("date");
                    entry.dateMillis = bundle.getLong("date_millis");
                    entry.content = bundle.getString("content");
                    entry.format = bundle.getString("format");
                    entry.duration = bundle.getString("duration");
                    entry.poster = bundle.getString("poster");
                    entry.thumb = bundle.getString("thumb");
                    entry.thumbFull = bundle.getString("thumbFull");
                    entry.streamData = bundle.getString("stream_data");
                    entry.url = bundle.getString("b_url");
                    entry.categories = bundle.getString("b_categories");
                    entry.tags = bundle.getString("b_tags");
                    entry.badge1 = bundle.getString("badge1");
                    entry.badge2 = bundle.getString("badge2");
                    entry.badge3 = bundle.getString("badge3");
                    entry.timestamp = System.currentTimeMillis();

                    entries.add(entry);
                }
            } catch (Exception e) {
                //ignore
            }
        }

        if (!entries.isEmpty()) {
            ((AppDatabase) repo.database).downloadDao().insertAll(entries);
        }
    }
}

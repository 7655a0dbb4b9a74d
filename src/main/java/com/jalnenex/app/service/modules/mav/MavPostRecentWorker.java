/*
 * Refreshes the SettingsRecordB rows already stored through settingsDao with current data from the
 * mav Blogger blog or WordPress site. doWork gathers the postId of every stored row. When
 * SubModuleMav supplies a blog URL and blog id, it fetches each post from Blogger by id, the first
 * synchronously and the rest through enqueued callbacks, passing each response to
 * updateBloggerPost. Otherwise it requests the ids from WordPress in batches and passes each batch
 * to updateWpPosts. Both update methods only overwrite existing rows and never insert; the first
 * Blogger response or any non-empty WordPress batch sets the recent-mav refreshed flag.
 */
package com.jalnenex.app.service.modules.mav;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.mav.WPMavRestClient;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.modules.mav.SubModuleMav;

import app.model.settings.SettingsRecordB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import data.AppContainer;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.ModuleUtils;

public class MavPostRecentWorker extends Worker {
    public MavPostRecentWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Does nothing for a non-2xx response, a null body, an empty bundle or an id with no stored
     * row, and swallows any exception. It runs on the worker thread for the first post and on
     * executor threads for the enqueued ones.
     */
    public final void updateBloggerPost(AppContainer appContainer, Response<Item> response) {
        try {
            if (!response.isSuccessful()) {
                return;
            }

            Item item = response.body();
            if (item == null) {
                return;
            }

            Bundle bundle = ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, false);
            if (bundle.isEmpty()) {
                return;
            }

            //find the entity
            SettingsRecordB record = appContainer.database.settingsDao().getById(item.id);
            // Posts that are no longer stored are skipped; this path never creates rows.
            if (record == null) {
                return;
            }

            //common
            record.title = bundle.getString("title");
            // Each field is overwritten from the bundle, so a key the bundle lacks turns that
            // field to null, or to an empty string for module and player.
            record.module = bundle.getString("m_module", "");
            record.player = bundle.getString("m_module_player", "");
            record.date = bundle.getString("date");
            record.dateMillis = bundle.getLong("date_millis");
            record.content = bundle.getString("content");
            record.format = bundle.getString("format");
            record.duration = bundle.getString("duration");
            record.poster = bundle.getString("poster");
            record.thumb = bundle.getString("thumb");
            record.thumbFull = bundle.getString("thumbFull");
            //streams
            record.streamData = bundle.getString("stream_data");
            //blogger
            record.url = bundle.getString("b_url");
            record.categories = bundle.getString("b_categories");
            record.tags = bundle.getString("b_tags");
            //badges
            record.badge1 = bundle.getString("badge1");
            record.badge2 = bundle.getString("badge2");
            record.badge3 = bundle.getString("badge3");

            //store record in db
            appContainer.database.settingsDao().update(record);
        } catch (Exception ignored) {
        }
    }

    /**
     * Loops over one WordPress batch; an empty bundle, a missing row or an exception skips only
     * that post.
     */
    public final void updateWpPosts(AppContainer appContainer, List<Post> items) {
        for (Post post : items) {
            try {
                //convert items
                Bundle bundle = ModuleUtils.getWordpressItemBundle(getApplicationContext(), post, false);
                if (bundle.isEmpty()) {
                    continue;
                }

                //find the entity
                SettingsRecordB record = appContainer.database.settingsDao().getById(String.valueOf(post.id));
                // The numeric WordPress id is turned into a string to match the stored postId.
                if (record == null) {
                    continue;
                }

                //common
                record.module = bundle.getString("m_module", "");
                record.player = bundle.getString("m_module_player", "");
                record.title = bundle.getString("title");
                record.date = bundle.getString("date");
                record.dateMillis = bundle.getLong("date_millis");
                record.content = bundle.getString("content");
                record.format = bundle.getString("format");
                record.duration = bundle.getString("duration");
                record.poster = bundle.getString("poster");
                record.thumb = bundle.getString("thumb");
                record.thumbFull = bundle.getString("thumbFull");
                //streams
                record.streamData = bundle.getString("stream_data");
                //blogger
                record.url = bundle.getString("b_url");
                record.categories = bundle.getString("b_categories");
                record.tags = bundle.getString("b_tags");
                //badges
                record.badge1 = bundle.getString("badge1");
                record.badge2 = bundle.getString("badge2");
                record.badge3 = bundle.getString("badge3");

                //store record in db
                appContainer.database.settingsDao().update(record);
            } catch (Exception ignored) {
            }
        }
    }

    @NonNull
    @Override
    public final Result doWork() {
        try {
            Context context = getApplicationContext();
            MyApplication application = (MyApplication) context;
            AppContainer appContainer = application.getRepository();

            //get settings
            String bloggerMavUrl = "";
            String bloggerMavId = "";
            String apiKey = "";

            // The page size defaults to 15 and takes the module's postPerPage only when that is at
            // least 15. Example: 20 gives 20, while 8 keeps 15.
            int postPerPage = 15;

            SubModuleMav data = ModuleUtils.getSubModuleMav(context);
            if (data != null) {
                bloggerMavUrl = data.url;
                bloggerMavId = data.googleBlogId;
                apiKey = AppConfigs.getBloggerMavApiKey();
                //update post per page if needed
                int defaultPostPerPage = data.postPerPage;
                if (defaultPostPerPage >= 15) {
                    postPerPage = defaultPostPerPage;
                }
            }

            String postIds = "";

            // The stored ids are joined into one comma-separated string, which each path below
            // splits again.
            List<SettingsRecordB> records = appContainer.database.settingsDao().getAll();
            if (records != null && !records.isEmpty()) {
                //get record ids
                List<String> ids = new ArrayList<>();
                for (SettingsRecordB record : records) {
                    ids.add(record.postId);
                }

                if (!ids.isEmpty()) {
                    postIds = TextUtils.join(",", ids);
                }
            }

            // With no stored rows there is nothing to refresh, so the worker fails without output
            // data.
            if (TextUtils.isEmpty(postIds)) {
                return new Result.Failure();
            }

            // Blank or whitespace-only values count as missing and send the refresh to WordPress.
            final boolean hasBloggerInfo = !TextUtils.isEmpty(bloggerMavUrl.trim())
                    && !TextUtils.isEmpty(bloggerMavId.trim());

            if (hasBloggerInfo) {
                String[] ids = TextUtils.split(postIds, ",");
                boolean isExecuted = false;
                for (String postId : ids) {
                    // Only the first id is fetched with a blocking call; isExecuted turns every
                    // later id into an enqueued call.
                    if (!isExecuted) {
                        isExecuted = true;
                        //first post is loaded synchronously
                        Response<Item> response = BloggerRestClient.getBloggerInterface()
                                .getPostById(bloggerMavId, postId, apiKey)
                                .execute();
                        // The refreshed flag depends on this first response alone; the enqueued
                        // responses never set it.
                        if (response.isSuccessful()) {
                            //mark it as refreshed
                            AppPrefs.setRecentMavRefreshed(context, true);
                            //update posts
                            updateBloggerPost(appContainer, response);
                        }
                    } else {
                        // doWork returns Success without waiting for these calls, so their updates
                        // may land after the work has finished. Each response is handed to a new
                        // single-thread executor, and shutdown lets that one task finish before
                        // the executor ends.
                        BloggerRestClient.getBloggerInterface()
                                .getPostById(bloggerMavId, postId, apiKey)
                                .enqueue(new Callback<Item>() {
                                    @Override
                                    public void onResponse(@NonNull Call<Item> call, @NonNull Response<Item> response) {
                                        //execute on a background thread
                                        final ExecutorService executor = Executors.newSingleThreadExecutor();
                                        executor.execute(() -> updateBloggerPost(appContainer, response));
                                        executor.shutdown();
                                    }

                                    // A failed call leaves that row unchanged.
                                    @Override
                                    public void onFailure(@NonNull Call<Item> call, @NonNull Throwable t) {
                                    }
                                });
                    }
                }
            } else {
                List<String> ids = Arrays.asList(TextUtils.split(postIds, ","));
                // Example: 32 ids with postPerPage 15 give requests for ids 0–14, 15–29 and 30–31,
                // and postPerPage is also passed with each request.
                for (int start = 0; start < ids.size(); start += postPerPage) {
                    //execute on a background thread
                    Response<List<Post>> response = WPMavRestClient.getWpInterface(context)
                            .getPostsByIds(TextUtils.join(",", ids.subList(start, Math.min(start + postPerPage, ids.size()))), postPerPage)
                            .execute();
                    // One failed batch ends the worker with Failure; rows updated by earlier
                    // batches keep their new values.
                    if (!response.isSuccessful()) {
                        return new Result.Failure();
                    }
                    List<Post> posts = response.body();
                    // WordPress fetches the ids postPerPage at a time. An empty result still
                    // returns success but leaves the refreshed flag unchanged.
                    if (posts != null && !posts.isEmpty()) {
                        //mark it as refreshed
                        AppPrefs.setRecentMavRefreshed(context, true);
                        //update posts
                        updateWpPosts(appContainer, posts);
                    }
                }
            }

            // Success is also returned when every batch came back empty or while the enqueued
            // Blogger calls are still pending.
            return new Result.Success();
        } catch (Exception e) {
            // Network, parsing, database and cast errors end here, and unlike the related-posts
            // worker, no output data is attached.
            return new Result.Failure();
        }
    }
}

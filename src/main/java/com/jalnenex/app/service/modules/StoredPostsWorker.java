/*
 * A subclass supplies its module, the query for its stored posts, the save for one post and its
 * refreshed-flag setter. On Blogger, doWork returns after the first answer, while the others
 * arrive through SaveCallback. SaveCallback passes them to handleResult on a shared single thread.
 * handleResult and the WordPress loop both end in update, which converts the bundle with
 * ModuleUtils.toPost onto the stored post and saves the result.
 */
package com.jalnenex.app.service.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.api.blogger.BloggerRestClient;
import com.jalnenex.app.api.blogger.model.Item;
import com.jalnenex.app.api.wordpress.model.Post;
import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;
import java.util.function.Function;

import ads.ModuleUtils;
import model.StreamPlayerFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Refreshes a module's stored recent or saved posts with their current data, as MavPostRecentWorker
 * does: Blogger one post a request (the first synchronous, the rest answered later), WordPress all
 * ids in one request. Only stored rows are updated; the list's refreshed flag is set once a request
 * succeeded. No stored rows is a failure without output.
 */
public abstract class StoredPostsWorker<T extends StreamPlayerFragment> extends Worker {
    /**
     * Static, so Blogger answers from every module and run are saved one at a time in arrival
     * order.
     */
    private static final Executor SAVE_EXECUTOR = Executors.newSingleThreadExecutor();
    private final String module;
    private final Function<AppDatabase, List<T>> stored;
    private final BiConsumer<AppDatabase, T> save;
    private final BiConsumer<Context, Boolean> refreshed;
    /**
     * Set in doWork before any request, so later callbacks find it when they save.
     */
    private AppDatabase database;

    /** module: mav, mic, mub or muv; its stored posts, how one is saved, and its refreshed-flag setter. */
    protected StoredPostsWorker(Context context, WorkerParameters workerParams, String module, Function<AppDatabase, List<T>> stored,
                                BiConsumer<AppDatabase, T> save, BiConsumer<Context, Boolean> refreshed) {
        super(context, workerParams);
        this.module = module;
        this.stored = stored;
        this.save = save;
        this.refreshed = refreshed;
    }

    @NonNull
    @Override
    public final Result doWork() {
        try {
            Context context = getApplicationContext();
            database = ((MyApplication) context).getRepository().database;
            ModuleSource source = new ModuleSource(context, module);
            List<T> posts = stored.apply(database);
            if (posts == null || posts.isEmpty()) {
                return new Result.Failure();
            }
            if (source.isBlogger()) {
                for (int i = 0; i < posts.size(); i++) {
                    Call<Item> call = BloggerRestClient.getBloggerInterface().getPostById(source.googleBlogId, posts.get(i).postId, source.apiKey);
                    if (i > 0) {
                        call.enqueue(new SaveCallback(posts.get(i)));
                        continue;
                    }
                    Response<Item> response = call.execute();
                    // On Blogger, only the synchronous first answer can set the flag; it is set on
                    // HTTP success even if the body is empty.
                    if (response.isSuccessful()) refreshed.accept(context, true);
                    handleResult(posts.get(0), response);
                }
            } else {
                List<String> ids = new ArrayList<>();
                for (T post : posts) ids.add(post.postId);
                // At least fifteen ids per request: 40 stored posts with perPage 15 are asked in
                // chunks of 15, 15 and 10. The per-page value equals the chunk size, so a chunk
                // fits one page.
                int perPage = Math.max(source.postPerPage, 15);
                for (int start = 0; start < ids.size(); start += perPage) {
                    Response<List<Post>> response = source.wordpress(context)
                            .getPostsByIds(TextUtils.join(",", ids.subList(start, Math.min(start + perPage, ids.size()))), perPage).execute();
                    // A failed chunk ends the run, but posts saved from earlier chunks stay saved.
                    if (!response.isSuccessful()) {
                        return new Result.Failure();
                    }
                    List<Post> items = response.body();
                    if (items != null && !items.isEmpty()) {
                        refreshed.accept(context, true);
                        for (Post item : items) {
                            for (T post : posts) {
                                // WordPress ids are numbers, so they are compared as strings with
                                // the stored postId.
                                if (post.postId.equals(String.valueOf(item.id))) {
                                    update(post, ModuleUtils.getWordpressItemBundle(context, item, false));
                                }
                            }
                        }
                    }
                }
            }
            return new Result.Success();
        } catch (Exception e) {
            return new Result.Failure();
        }
    }

    /** Applies one Blogger answer to its stored post; failed or empty answers change nothing. */
    public final void handleResult(T post, Response<Item> response) {
        try {
            Item item = response.body();
            // The id check drops an answer that is not for this post.
            if (response.isSuccessful() && item != null && post.postId.equals(item.id)) {
                update(post, ModuleUtils.getBloggerItemBundle(getApplicationContext(), item, false));
            }
        } catch (Exception ignored) {
        }
    }

    private void update(T post, Bundle bundle) {
        // An empty bundle saves nothing.
        if (!bundle.isEmpty()) save.accept(database, ModuleUtils.toPost(bundle, post));
    }

    /** A later Blogger answer, applied off the thread that delivers it. */
    public final class SaveCallback implements Callback<Item> {
        private final T post;

        SaveCallback(T post) {
            this.post = post;
        }

        @Override
        public void onResponse(@NonNull Call<Item> call, @NonNull Response<Item> response) {
            // The save runs on SAVE_EXECUTOR instead of the thread that delivered the answer.
            SAVE_EXECUTOR.execute(() -> handleResult(post, response));
        }

        @Override
        public void onFailure(@NonNull Call<Item> call, @NonNull Throwable t) {
        }
    }
}

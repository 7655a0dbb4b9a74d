/*
 * A subclass names its module and passes a row factory plus its table's insert and delete. doWork
 * picks Blogger or WordPress through ModuleSource, fetches one page, and stores the paging state
 * in default SharedPreferences. It then converts the items with add and writes the rows in one
 * transaction. Every failure goes through fail, which clears the table only for a first page; the
 * one exception is a load-more with no saved token, which returns directly.
 */
package com.jalnenex.app.service.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.jalnenex.app.db.AppDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import ads.ModuleUtils;
import model.StreamPlayerFragment;
import retrofit2.Response;

/**
 * PostRelatedWorker for one module's own source and related table: posts related to "post_id" by
 * "is_post_categories" (and "is_post_tags" on WordPress), first page or "is_load_more". The Blogger
 * page token and WordPress page number are the module's own related keys; a first page replaces
 * the table's rows (of the post shown before) at once, so a list never runs empty meanwhile, which
 * would queue another first page. Failures, empty pages included, carry is_has_failed=true.
 */
public abstract class RelatedPostsWorker<T extends StreamPlayerFragment> extends Worker {
    private final String module;
    /**
     * Supplies a fresh row for ModuleUtils.toPost to fill.
     */
    private final Supplier<T> newPost;
    private final BiConsumer<AppDatabase, List<T>> insertAll;
    private final Consumer<AppDatabase> deleteAll;

    /** module: mav, mic or mub; a new row of its related table, and that table's insert and delete. */
    protected RelatedPostsWorker(Context context, WorkerParameters workerParams, String module, Supplier<T> newPost,
                                 BiConsumer<AppDatabase, List<T>> insertAll, Consumer<AppDatabase> deleteAll) {
        super(context, workerParams);
        this.module = module;
        this.newPost = newPost;
        this.insertAll = insertAll;
        this.deleteAll = deleteAll;
    }

    @NonNull
    @Override
    public final Result doWork() {
        Context context = getApplicationContext();
        Data failure = new Data.Builder().putBoolean("is_has_failed", true).build();
        // The application context must be MyApplication; otherwise the cast throws outside the try
        // and the worker itself fails.
        AppDatabase database = ((MyApplication) context).getRepository().database;
        boolean isLoadMore = getInputData().getBoolean("is_load_more", false);
        try {
            String postId = getInputData().getString("post_id");
            String categories = getInputData().getString("is_post_categories");
            String tags = getInputData().getString("is_post_tags");
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            String tokenKey = "blogger_" + module + "_next_page_token_related";
            String pageKey = "wp_" + module + "_page_number_related";
            ModuleSource source = new ModuleSource(context, module);
            // At least ten per page: a relatedPerPage of 6, or a missing 0, asks for 10, while 25
            // asks for 25.
            int postPerPage = Math.max(source.relatedPerPage, 10);
            List<T> posts = new ArrayList<>();
            if (source.isBlogger()) {
                String token = sp.getString(tokenKey, "");
                Response<BloggerPost> response;
                if (isLoadMore) {
                    // No saved token means there is no further page, so load-more fails at once
                    // without a request.
                    if (TextUtils.isEmpty(token)) return new Result.Failure(failure);
                    response = BloggerRestClient.getBloggerInterface().getPostsByCategories(source.googleBlogId, categories, "published", token, postPerPage, source.apiKey).execute();
                } else {
                    response = BloggerRestClient.getBloggerInterface().getPostsByCategories(source.googleBlogId, categories, "published", postPerPage, source.apiKey).execute();
                }
                BloggerPost page = response.body();
                // An empty page counts as a failure, so a first page then also clears the table.
                if (!response.isSuccessful() || page == null || page.items == null || page.items.isEmpty()) {
                    return fail(database, !isLoadMore, failure);
                }
                // A last page stores an empty token, which makes the next load-more stop at the
                // check above.
                sp.edit().putString(tokenKey, TextUtils.isEmpty(page.nextPageToken) ? "" : page.nextPageToken).apply();
                for (Item item : page.items) add(posts, item.id, ModuleUtils.getBloggerItemBundle(context, item, true));
            } else {
                // Load-more asks for the saved page plus one: saved 3 gives 4, and nothing saved
                // gives 2.
                int pageNumber = isLoadMore ? sp.getInt(pageKey, 1) + 1 : 1;
                // The tag endpoint is used only when tags were passed.
                Response<List<Post>> response = TextUtils.isEmpty(tags)
                        ? source.wordpress(context).getRelatedWpPosts(postId, categories, "date", pageNumber, postPerPage).execute()
                        : source.wordpress(context).getRelatedWpPostsByTags(tags, postId, categories, "date", pageNumber, postPerPage).execute();
                List<Post> items = response.body();
                if (!response.isSuccessful() || items == null || items.isEmpty()) {
                    return fail(database, !isLoadMore, failure);
                }
                // Saved only after a non-empty page, so a failed load-more repeats the same number
                // next time.
                sp.edit().putInt(pageKey, pageNumber).apply();
                for (Post item : items) add(posts, String.valueOf(item.id), ModuleUtils.getWordpressItemBundle(context, item, true));
            }
            // Delete and insert share one transaction, so readers see the old rows replaced in one
            // step.
            database.runInTransaction(() -> {
                if (!isLoadMore) deleteAll.accept(database);
                // If add dropped every item, a first page still succeeds and leaves an empty
                // table.
                if (!posts.isEmpty()) insertAll.accept(database, posts);
            });
            return new Result.Success();
        } catch (Exception e) {
            return fail(database, !isLoadMore, failure);
        }
    }

    /** A failed first page leaves no rows of the post shown before. */
    private Result fail(AppDatabase database, boolean isFirstPage, Data failure) {
        // Load-more failures keep the rows already shown.
        if (isFirstPage) deleteAll.accept(database);
        return new Result.Failure(failure);
    }

    /** Empty, country-blocked and excluded posts are left out. */
    private void add(List<T> posts, String id, Bundle bundle) {
        if (bundle.isEmpty() || bundle.getBoolean("is_country_blocked", false) || bundle.getBoolean("is_excluded", false)) return;
        T post = ModuleUtils.toPost(bundle, newPost.get());
        // The source id overrides whatever toPost set, and the timestamp records when the row was
        // built.
        post.postId = id;
        post.timestamp = System.currentTimeMillis();
        posts.add(post);
    }
}

/*
 * doWork sends each selected feed's URL through call, which runs the request on the worker thread
 * and passes the response to a FeedSyncCallback. handleResponse reads the RSS with
 * FeedPeriodicSyncWorker's parser and fetches every entry link the same way. Because all requests
 * finish before doWork returns, the result field already holds the outcome: success unless
 * handleFailure ran, and otherwise the value from its last call.
 */
package com.jalnenex.app.service.feed;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.ArrayList;

import ads.OkHttpProvider;
import app.config.EntrySummary;
import app.config.Preferences;
import app.config.SortedItem;
import app.feed.sync.FeedResponseHandler;
import app.feed.sync.FeedSyncCallback;
import data.AppContainer;
import feeds.Feed;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Refreshes one feed (input feed_id) or a category's feeds (input cat_id) on demand: reads each
 * feed's RSS, then each entry's page through FeedResponseHandler, which saves the new entries.
 * Ends in retry after a connection failure, in failure after an HTTP error.
 */
public class FeedSyncWorker extends Worker {
    public final Context context;
    private final OkHttpClient client = OkHttpProvider.getInstance().client;
    /**
     * Only failures write it, so one failed feed decides the result even when later feeds succeed.
     */
    private Result result = Result.success();

    public FeedSyncWorker(@NonNull Context context, @NonNull WorkerParameters parameters) {
        super(context, parameters);
        this.context = context;
    }

    /** Runs the request and hands its outcome to the callback on this thread. */
    private void call(String url, Callback callback) {
        Call call = client.newCall(new Request.Builder().url(url).build());
        try {
            // execute, not enqueue, keeps the callback on this thread, so it finishes before
            // doWork reads result.
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    public void handleResponse(okhttp3.Response response, AppContainer container, Preferences config) {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful()) {
                handleFailure(container, config, false);
                return;
            }
            // The rule is looked up by the final request URL; with no rule, the entries get an
            // empty Bundle.
            Bundle args = FeedPeriodicSyncWorker.getArgs(response.request().url().toString());
            for (SortedItem entry : FeedPeriodicSyncWorker.parseEntries(body.string())) {
                call(entry.link, new FeedResponseHandler(this, container, entry, config, args == null ? new Bundle() : args));
            }
        } catch (IOException e) {
            handleFailure(container, config, true);
        } catch (Exception e) {
            handleFailure(container, config, false);
        }
    }

    public void handleFailure(AppContainer container, Preferences config, boolean isConnectionFailure) {
        result = isConnectionFailure ? Result.retry() : Result.failure();
    }

    public void saveEntries(AppContainer container, ArrayList<EntrySummary> entries) {
        FeedPeriodicSyncWorker.saveStreams(container, entries);
    }

    @NonNull
    @Override
    public Result doWork() {
        int feedId = getInputData().getInt("feed_id", -1);
        int catId = getInputData().getInt("cat_id", -1);
        AppContainer container = FeedPeriodicSyncWorker.getContainer(context);
        for (Feed feed : container.database.feedDao().getAll()) {
            // A feed matching both the id and the category is still fetched only once.
            if (feed.id == feedId || feed.categoryId == catId) {
                call(feed.url, new FeedSyncCallback(this, container, FeedPeriodicSyncWorker.getConfig(feed)));
            }
        }
        // Success when no feed matched.
        return result;
    }
}

/*
 * Forwards the outcome of an OkHttp call to the worker, passing along the stored AppContainer and
 * Preferences in both the success and failure cases.
 */
package app.feed.sync;

import com.jalnenex.app.service.feed.FeedSyncWorker;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import data.AppContainer;

import app.config.Preferences;

public final class FeedSyncCallback implements Callback {
  public final FeedSyncWorker worker;
  public final Preferences config;
  public final AppContainer databaseHolder;

  public FeedSyncCallback(FeedSyncWorker worker, AppContainer databaseHolder, Preferences config) {
    this.worker = worker;
    this.databaseHolder = databaseHolder;
    this.config = config;
  }

  @Override
  public void onResponse(Call call, final Response response) {
    worker.handleResponse(response, databaseHolder, config);
  }

  @Override
  public void onFailure(Call call, IOException exc) {
    // Every failure passes true as the last argument of handleFailure.
    worker.handleFailure(databaseHolder, config, true);
  }
}

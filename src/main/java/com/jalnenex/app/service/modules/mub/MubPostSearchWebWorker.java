/*
 * For each source in the remote-config list, builds a search URL from the query, fetches it with
 * the shared OkHttp client, parses the HTML with Jsoup and hands the selected list items to
 * MubPostSearchFragment2.saveResults. Sources run one after another in list order, and results
 * saved for earlier sources stay saved when a later one fails. Success comes only after every
 * eligible source has been fetched without an error.
 */
package com.jalnenex.app.service.modules.mub;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.jalnenex.app.model.modules.web.Source;
import com.jalnenex.app.model.modules.web.WebSearch;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import ads.ActivityUtils;
import ads.OkHttpProvider;
import app.rallanor.MubPostSearchFragment2;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The MUB web search for the "search_query" input: each source of mub_web_search_json that is read
 * without a web view is fetched and its results stored as search results; the sources read in the
 * search screen's web view are left to it. A failed page fails with is_has_failed=true.
 */
public class MubPostSearchWebWorker extends Worker {
    public MubPostSearchWebWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        try {
            // Null when the input carries no search_query.
            String query = getInputData().getString("search_query");
            WebSearch webSearch = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("mub_web_search_json"), WebSearch.class);
            for (Source source : webSearch.sources) {
                if (source == null || TextUtils.isEmpty(source.searchUrl) || source.isSearchWithWebView) continue;
                String q = query;
                // Each non-empty removeChars entry is stripped everywhere in the query, so
                // removing "-" turns "a-b c" into "ab c" before encoding.
                if (source.removeChars != null) for (String s : source.removeChars) if (!TextUtils.isEmpty(s)) q = q.replace(s, "");
                q = ActivityUtils.encodeSearchQuery(q, source.replaceSpace);
                // searchUrl is a String.format pattern whose placeholder receives the encoded
                // query.
                Request.Builder request = new Request.Builder().url(String.format(source.searchUrl, q));
                if (source.headers != null) for (String h : source.headers) if (h.contains(":")) request.addHeader(h.split(":", 2)[0].trim(), h.split(":", 2)[1].trim());
                // try-with-resources closes the response on every path, including the early
                // failure return.
                try (Response response = OkHttpProvider.getInstance().client.newCall(request.build()).execute()) {
                    // One non-2xx page ends the run, so sources after it are not fetched.
                    if (!response.isSuccessful()) return Result.failure(new Data.Builder().putBoolean("is_has_failed", true).build());
                    // The final request URL, after redirects, is the base for resolving relative
                    // links; source.root picks the container and source.list the items within it.
                    Element root = Jsoup.parse(response.body().string(), response.request().url().toString()).selectFirst(source.root);
                    // A page without the root element saves nothing and does not fail the run.
                    if (root != null) MubPostSearchFragment2.saveResults(getApplicationContext(), source, root.select(source.list));
                }
            }
            return Result.success();
        } catch (Exception e) {
            // Network, parsing and config errors all produce the same is_has_failed output as an
            // HTTP failure.
            return Result.failure(new Data.Builder().putBoolean("is_has_failed", true).build());
        }
    }
}

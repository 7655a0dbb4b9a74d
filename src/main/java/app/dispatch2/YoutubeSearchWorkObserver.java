/*
 * Watches a work request's info list for the YouTube search fragment. The progress bar shows while
 * the first WorkInfo is unfinished and hides once it is finished. When that work's output sets
 * is_search_with_webview, the search URL is built from the remote-config JSON and loaded into the
 * fragment's web view.
 */
package app.dispatch2;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.work.WorkInfo;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.jalnenex.app.model.youtube.YoutubeWebSearch;

import ads.ActivityUtils;

import java.util.HashMap;
import java.util.List;

import app.ui.fragments.YoutubeSearchFragment;

/**
 * Work-state step chosen by id: 16 the YouTube search's first page. The spinner shows while the
 * work runs; when the API gave nothing, the search page (remote config youtube_search_json) is
 * loaded into the hidden web view, whose results are read back from its HTML.
 */
public final class YoutubeSearchWorkObserver implements Observer<List<WorkInfo>> {
    private final Object target;
    private final int id;

    public YoutubeSearchWorkObserver(Object target, int id) {
        this.target = target;
        this.id = id;
    }

    @Override
    public void onChanged(List<WorkInfo> infos) {
        // Only id 16 is handled; any other id throws, so this observer must be created with 16.
        if (id != 16) throw new IllegalArgumentException("id " + id);
        YoutubeSearchFragment fragment = (YoutubeSearchFragment) target;
        // An empty list, or a fragment whose progress bar is already gone, stops here.
        if (infos == null || infos.isEmpty() || fragment.getProgressBar() == null) return;
        WorkInfo info = infos.get(0);
        fragment.getProgressBar().setVisibility(info.getState().isFinished() ? View.GONE : View.VISIBLE);
        // Unless the output asks for a web search, or when the fragment has no web view, nothing
        // is loaded.
        if (!info.getOutputData().getBoolean("is_search_with_webview", false) || fragment.webView == null) return;
        try {
            YoutubeWebSearch search = new Gson().fromJson(
                    FirebaseRemoteConfig.getInstance().getString("youtube_search_json"), YoutubeWebSearch.class);
            String query = fragment.getSearchQuery();
            if (search.replaceChars != null) {
                // Each non-empty entry in replaceChars is removed from the query; for example,
                // with replaceChars ["\""] the query "cats" in quotes becomes cats.
                for (String c : search.replaceChars) if (!TextUtils.isEmpty(c)) query = query.replace(c, "");
            }
            query = ActivityUtils.encodeSearchQuery(query, search.replaceSpace);
            HashMap<String, String> headers = fragment.toHeaderMap(search.headers);
            // searchUrl is a format string, and the encoded query fills its placeholder.
            String url = String.format(search.searchUrl, query);
            // When no header map is built, the URL is loaded without extra headers.
            if (headers == null) {
                fragment.webView.loadUrl(url);
            } else {
                fragment.webView.loadUrl(url, headers);
            }
        } catch (Exception ignored) {
        }
    }
}

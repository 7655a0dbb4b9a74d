/*
 * Routes AdLoadState.Listener and Observer callbacks to one screen object chosen at construction.
 * setFullscreen switches a ModuleWebViewActivity between immersive fullscreen and its saved window
 * state. onChanged branches on kind. Kinds 4, 5, 6 and 8 pass a non-null PagedList to a fragment's
 * adapter. Kinds 7, 9, 10 and the default branch read the first WorkInfo of a list and update
 * progress, error or content views, depending on whether the work has finished and on its output
 * flags. Once its work finishes, kind 10 queues another search worker, and the default branch
 * builds a search URL from remote-config JSON and loads it into the fragment's web view.
 */
package app.dispatch2;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.jalnenex.app.model.modules.web.Source;
import com.jalnenex.app.model.modules.web.WebSearch;
import com.jalnenex.app.service.modules.mub.MubPostSearchWebWorker;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.google.gson.Gson;

import java.util.Iterator;
import java.util.List;

import web.AdLoadState;
import app.ads.rewarded.RelatedPostsExoFragment;
import app.rallanor.ArticleFragment;
import app.rallanor.MubPostSearchFragment2;
import app.ui.muv.IxraRenSearchFragment;
import app.viewmodel2.MubPostSearchViewModel;
import ads.AppPrefs;
import mic.ui.RelatedPostsFragment;
import mic.ui.PrefsListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.z1_2;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import android.widget.TextView;
import com.jalnenex.app.R;
import ads.HttpHelper;
import mic.ui.RelatedPostsFragment2;
import mic.ui.SavedMicFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Each callback casts target to the one type that callback expects, so the object passed to the
 * constructor must match the callbacks actually registered or a ClassCastException follows. kind
 * picks the branch in onChanged; kinds outside 4 to 10 fall into the default branch.
 */
public final class CallbackHandler2 implements AdLoadState.Listener, Observer {
    /**
     * Fixed at construction and read only by onChanged, so setFullscreen behaves the same for
     * every kind.
     */
    public final int kind;
    /**
     * Final, so one handler updates the same screen object for as long as it is registered.
     */
    public final Object target;

    public CallbackHandler2(Object dispatch, int kind) {
        this.kind = kind;
        this.target = dispatch;
    }

    @Override
    public final void setFullscreen(boolean fullscreen) {
        // Entering fullscreen first saves the system UI visibility, navigation bar color and
        // requested orientation into the activity, and leaving restores exactly those saved
        // fields, so a call with false depends on an earlier call with true having filled them.
        ModuleWebViewActivity activity = (ModuleWebViewActivity) this.target;
        if (fullscreen) {
            activity.savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.savedNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.savedOrientation = activity.getRequestedOrientation();
            // The flags take effect only when the attributes are passed back through
            // setAttributes.
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // 0x400 = FLAG_FULLSCREEN, 0x80 = FLAG_KEEP_SCREEN_ON
            attributes.flags = attributes.flags | 0x400 | 0x80;
            activity.getWindow().setAttributes(attributes);
            // With IMMERSIVE set, the hidden bars stay hidden while the user interacts instead of
            // coming back on the first touch.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            activity.getWindow().setNavigationBarColor(Color.BLACK);
            // FULL_SENSOR lets the screen rotate to any orientation while fullscreen; the previous
            // request comes back on exit.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // Clears only those two bits and keeps every other window flag, e.g. flags 0x481
            // become 0x1.
            attributes.flags = attributes.flags & ~0x400 & ~0x80;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.savedSystemUiVisibility);
            activity.getWindow().setNavigationBarColor(activity.savedNavigationBarColor);
            activity.setRequestedOrientation(activity.savedOrientation);
        }
        // Both the activity's isFullscreen field and the ad-hiding preference are updated on every
        // call, whether entering or leaving.
        activity.isFullscreen = fullscreen;
        AppPrefs.setTemporaryHideAd(activity, fullscreen);
    }

    @Override
    public final void onChanged(Object obj) {
        // Each branch casts obj to the value type it expects: a PagedList for kinds 4, 5, 6 and 8,
        // and a List of WorkInfo for the rest.
        int i = this.kind;
        Object obj2 = this.target;
        switch (i) {
            case 4:
                RelatedPostsExoFragment relatedPostsExoFragment = (RelatedPostsExoFragment) obj2;
                PagedList pagedListConfig = (PagedList) obj;
                // A null list is dropped, and a list that arrives before the fragment's adapter
                // exists is discarded rather than kept for later.
                if (pagedListConfig == null) {
                    return;
                }
                if (relatedPostsExoFragment.adapter != null) {
                    relatedPostsExoFragment.adapter.differ.submitList(pagedListConfig);
                }
                return;
            case 5:
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) obj2;
                PagedList pagedListConfig1 = (PagedList) obj;
                // Same null and adapter checks as kind 4.
                if (pagedListConfig1 == null) {
                    return;
                }
                if (relatedPostsFragment.adapter != null) {
                    relatedPostsFragment.adapter.differ.submitList(pagedListConfig1);
                }
                return;
            case 6:
                RelatedPostsFragment2 relatedPostsFragment2 = (RelatedPostsFragment2) obj2;
                androidx.paging.PagedList pagedListConfig2 = (androidx.paging.PagedList) obj;
                if (pagedListConfig2 == null) {
                    return;
                }
                app.adapters.PostAdapter postsAdapter2 = relatedPostsFragment2.adapter;
                if (postsAdapter2 != null) {
                    postsAdapter2.differ.submitList(pagedListConfig2);
                }
                return;
            case 7:
                PrefsListFragment prefsListFragment = (PrefsListFragment) obj2;
                List<androidx.work.WorkInfo> list = (List) obj;
                if (list != null && !list.isEmpty()) {
                    // Only the first WorkInfo is read and any others are ignored; a null or empty
                    // list leaves the views unchanged.
                    androidx.work.WorkInfo feedListItem = list.get(0);
                    boolean finished = feedListItem.getState().isFinished();
                    // The flag defaults to false, so finished work that wrote no output counts as
                    // successful.
                    boolean failed = feedListItem.getOutputData().getBoolean("is_has_failed", false);
                    // While the work is still running, the refresh indicator is handled after 150
                    // ms unless its mRefreshing field is set, and the list's loading view is hidden.
                    if (!finished) {
                        SwipeRefreshLayout swipeRefreshLayout = prefsListFragment.swipeRefreshLayout;
                        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.postOnAnimationDelayed(new z1_2(prefsListFragment, 15), 150L);
                        }
                        prefsListFragment.recyclerView.hideLoading();
                        return;
                    }
                    // Once the work has finished, a runnable built from the fragment is posted
                    // after 250 ms, later than the 150 ms delay used while running; the recycler
                    // is updated right away.
                    View view = prefsListFragment.swipeRefreshLayout;
                    if (view != null) {
                        view.postOnAnimationDelayed(new androidx.activity.k_2(prefsListFragment, 20), 250L);
                    }
                    AutoFitStagGridRecyclerView autoFitStagGridRecyclerView = prefsListFragment.recyclerView;
                    if (autoFitStagGridRecyclerView == null) {
                        return;
                    }
                    if (!failed) {
                        autoFitStagGridRecyclerView.hideLoading();
                        return;
                    }
                    // On failure, the loading field is set before the error, empty and
                    // recommended-title views are refreshed, so those three calls see it set.
                    autoFitStagGridRecyclerView.loading = true;
                    autoFitStagGridRecyclerView.updateErrorView();
                    autoFitStagGridRecyclerView.updateEmptyView();
                    autoFitStagGridRecyclerView.updateRecommendedTitle();
                    View view2 = prefsListFragment.errorView;
                    if (view2 != null) {
                        TextView textView = view2.findViewById(R.id.error_msg);
                        // Connectivity is checked when the result arrives, not when the work
                        // failed, to choose between the no-network message and the generic error.
                        if (!HttpHelper.isInternetConnected(prefsListFragment.requireContext()))
                            textView.setText(prefsListFragment.getString(R.string.error_msg_not_network_connection));
                        else
                            textView.setText(prefsListFragment.getString(R.string.error));
                    }
                    return;
                }
                return;
            case 8:
                SavedMicFragment savedMicFragment = (SavedMicFragment) obj2;
                // A null list is ignored, and it is submitted only if the adapter exists, as in
                // kind 4.
                if (obj == null) {
                    return;
                } else {
                    if (savedMicFragment.adapter != null) {
                        savedMicFragment.adapter.differ.submitList((PagedList) obj);
                    }
                    return;
                }
            case 9:
                ArticleFragment articleFragment = (ArticleFragment) obj2;
                List<WorkInfo> list2 = (List) obj;
                if (list2 != null && !list2.isEmpty()) {
                    WorkInfo feedListItem2 = list2.get(0);
                    boolean finished2 = feedListItem2.getState().isFinished();
                    boolean failed2 = feedListItem2.getOutputData().getBoolean("is_has_failed", false);
                    // While the work runs, the spinner is turned on after 150 ms unless it is
                    // already refreshing, and the current content stays visible.
                    if (!finished2) {
                        SwipeRefreshLayout swipeRefreshLayout2 = articleFragment.swipeRefresh;
                        if (swipeRefreshLayout2 != null && !swipeRefreshLayout2.isRefreshing()) {
                            swipeRefreshLayout2.postOnAnimationDelayed(() -> swipeRefreshLayout2.setRefreshing(true), 150L);
                        }
                        articleFragment.recyclerView.showContent();
                        return;
                    }
                    View view3 = articleFragment.swipeRefresh;
                    if (view3 != null) {
                        view3.postOnAnimationDelayed(new androidx.activity.g(articleFragment, 18), 250L);
                    }
                    com.jalnenex.app.ui.view.RecyclerEmptyErrorView autoFitGridRecyclerView = articleFragment.recyclerView;
                    if (autoFitGridRecyclerView == null) {
                        return;
                    }
                    // A failure shows the error state and fills its message in the same way as
                    // kind 7; a success shows the content.
                    if (failed2) {
                        autoFitGridRecyclerView.showError();
                        View view4 = articleFragment.errorView;
                        if (view4 != null) {
                            TextView textView2 = view4.findViewById(R.id.error_msg);
                            if (!HttpHelper.isInternetConnected(articleFragment.requireContext()))
                                textView2.setText(articleFragment.getString(R.string.error_msg_not_network_connection));
                            else
                                textView2.setText(articleFragment.getString(R.string.error));
                            return;
                        }
                        return;
                    }
                    autoFitGridRecyclerView.showContent();
                    return;
                }
                return;
            case 10:
                MubPostSearchFragment2 mubPostSearchFragment2 = (MubPostSearchFragment2) obj2;
                List<WorkInfo> list3 = (List) obj;
                if (list3 != null && !list3.isEmpty()) {
                    WorkInfo feedListItem3 = list3.get(0);
                    boolean finished3 = feedListItem3.getState().isFinished();
                    Data progress = feedListItem3.getOutputData();
                    // Both flags are read from the output and then cleared while the work is still
                    // running, so they keep output values only after it has finished.
                    mubPostSearchFragment2.hasNoResults = progress.getBoolean("no_results_found", false);
                    mubPostSearchFragment2.hasNetworkError = progress.getBoolean("is_has_failed", false);
                    if (!finished3) {
                        mubPostSearchFragment2.notFoundView.setVisibility(View.GONE);
                        mubPostSearchFragment2.hasNoResults = false;
                        mubPostSearchFragment2.hasNetworkError = false;
                        View view5 = mubPostSearchFragment2.loadingProgressBar;
                        if (view5 != null) {
                            view5.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    View view6 = mubPostSearchFragment2.loadingProgressBar;
                    if (view6 != null) {
                        view6.setVisibility(View.GONE);
                    }
                    // A MubPostSearchWebWorker request carrying the view model's current
                    // searchQuery is enqueued as unique work under a fixed name. REPLACE cancels
                    // any request still pending or running under that name, so only the newest one
                    // continues.
                    MubPostSearchViewModel viewModel = mubPostSearchFragment2.viewModel;
                    Context applicationContext = viewModel.getApplication().getApplicationContext();
                    Data inputData = new Data.Builder().putString("search_query", viewModel.searchQuery).build();
                    OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MubPostSearchWebWorker.class)
                            .setInputData(inputData).addTag("mub_web_search_refresh_work").build();
                    WorkManager.getInstance(applicationContext).beginUniqueWork("name_mub_web_search_refresh_work", ExistingWorkPolicy.REPLACE, request).enqueue();
                    return;
                }
                return;
            default:
                IxraRenSearchFragment ixraRenSearchFragment = (IxraRenSearchFragment) obj2;
                List<WorkInfo> list4 = (List) obj;
                if (list4 != null && !list4.isEmpty()) {
                    WorkInfo feedListItem4 = list4.get(0);
                    boolean finished4 = feedListItem4.getState().isFinished();
                    // hasLoadError is set from the output whether or not the work has finished,
                    // unlike kind 10, which clears its flags while running.
                    ixraRenSearchFragment.hasLoadError = feedListItem4.getOutputData().getBoolean("is_has_failed", false);
                    if (!finished4) {
                        View view7 = ixraRenSearchFragment.progressBar;
                        if (view7 != null) {
                            view7.setVisibility(View.VISIBLE);
                            return;
                        }
                        return;
                    }
                    String str = ixraRenSearchFragment.searchQuery;
                    try {
                        // The source list comes from the remote-config string muv_web_search_json
                        // parsed into WebSearch. Any exception from parsing, a missing list or a
                        // later step is caught below and ends in updateEmptyState.
                        Iterator<Source> it = new Gson().fromJson(FirebaseRemoteConfig.getInstance().getString("muv_web_search_json"), WebSearch.class).sources.iterator();
                        Source source = null;
                        // first source that has a search URL and searches through the web view
                        while (true) {
                            if (!it.hasNext()) {
                                // Setting source to null when the list runs out means a non-null
                                // source after the loop is always a non-null entry with a
                                // non-empty searchUrl and isSearchWithWebView set; entries that
                                // have a URL but lack that flag are skipped.
                                source = null;
                                break;
                            }
                            source = it.next();
                            if (source != null && !TextUtils.isEmpty(source.searchUrl)) {
                                if (source.isSearchWithWebView) {
                                    break;
                                }
                            }
                        }
                        if (source == null) {
                            ixraRenSearchFragment.updateEmptyState();
                            return;
                        }
                        // Each non-empty entry is removed wherever it occurs, in list order; e.g.
                        // removeChars ["#", "!"] turns "hi #1!" into "hi 1". An exception here is
                        // swallowed, and the query as stripped so far is used.
                        List<String> removeChars = source.removeChars;
                        if (removeChars != null) {
                            try {
                                if (!removeChars.isEmpty()) {
                                    for (String removeChar : removeChars) {
                                        if (!TextUtils.isEmpty(removeChar) && str.contains(removeChar)) {
                                            str = str.replace(removeChar, "");
                                        }
                                    }
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        String searchText = str;
                        // Spaces are replaced only when replaceSpace is non-empty; e.g. with "+",
                        // "hi 1" becomes "hi+1".
                        if (source.replaceSpace != null && !TextUtils.isEmpty(source.replaceSpace)) {
                            searchText = str.replace(" ", source.replaceSpace);
                        }
                        // Uri.encode percent-escapes everything outside letters, digits, its
                        // unreserved marks and this set. So "hi+1" is unchanged, an unreplaced
                        // space becomes %20, and an existing '%' passes through as is.
                        String encode = Uri.encode(searchText, "@=&*+-_.,:!?()/~'%");
                        // String.format puts the encoded query at searchUrl's format specifier,
                        // and the source's headers go through parseHeaders into loadUrl.
                        String format = String.format(source.searchUrl, encode);
                        ixraRenSearchFragment.webView.loadUrl(format, ixraRenSearchFragment.parseHeaders(source.headers));
                        return;
                    } catch (Exception e) {
                        ixraRenSearchFragment.updateEmptyState();
                        return;
                    }
                }
                return;
        }
    }
}

package app.richinput;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputContentInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.u1_2;
import androidx.lifecycle.Observer;
import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyWebViewActivity;
import com.jalnenex.app.ui.activities.SettingsActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.smaato.sdk.core.appconfigcheck.AppConfigChecker;
import com.smaato.sdk.core.dnsbasedresource.VersionBasedDnsResourceCache;
import com.smaato.sdk.core.util.fi.Predicate;

import abtesting.AbTesting;
import abtesting.AbtException;

import ads.AppPrefs;
import ads.HttpHelper;

import app.ads.BaseListFragment;
import app.ads.MavListFragment;
import app.ads.NativeAdHolder;
import app.ads.RelatedAdsFragment;
import app.ads.RelatedPostsFragment2;
import app.ads.SavedMavFragment;
import app.ads.rewarded.BaseAdFragment;
import app.listeners2.DatabaseTaskRunnable;
import app.rallanor.RelatedPostsFragment;
import app.sync.SyncRunner;
import app.ui.base.LegalDocsFragment;
import app.ui.entries.EntryPagerFragment;
import app.ui.entries.EntryPrefetchRunnable;
import app.ui.entries.EntrySearchFragment;
import app.ui.fragments.VideoListFragment;
import app.ui.fragments.YoutubeSearchFragment;
import app.ui.muv.RelatedMuvFragment;
import app.view.coroutines.ContentInfoCompat;
import app.view.coroutines.ViewCompat;

import configstore.ConfigCache;
import configstore.ConfigContainer;

import eventutil.ListenerSet;

import htmlnodes.HtmlElement;
import htmlnodes.HtmlNode;
import htmlnodes.HtmlText;

import htmlvisit.NodeVisitor;

import media.Player;
import media.PlayerUpdate;

import mic.ui.MicPostListFragment;
import mic.ui.MicSearchFragment;
import mic.ui.OptionsFragment;

import org.json.JSONArray;
import org.json.JSONException;

import paging.PagedListConfig;

import app.dispatch2.BannerAdController;

import remoteconfig.RemoteConfig;

import syncjobs.SyncJob;

import webclient.AdLoadState;

import workstate.FeedListItem;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Implements several single-method callbacks in one class; {@code kind} selects the behaviour
 * where one interface is shared by many callers and {@code target} is the object acted upon.
 */
public final class CallbackDispatcher
        implements RichInputCallback,
        ListenerSet.Event,
        AdLoadState.Listener,
        Preference.d_2,
        Observer,
        OnFailureListener,
        SyncRunner.Task2,
        Continuation,
        Predicate,
        NodeVisitor {

    /**
     * Selects the behaviour in onChanged (cases 5 to 17, anything else falls to the default) and
     * in test (22 or anything else). The other methods ignore it.
     */
    public final int kind;
    /**
     * Cast on every call to the type the called method expects. A target of the wrong type is not
     * caught here; it fails with ClassCastException on first use.
     */
    public final Object target;

    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Shows the legal documents dialog over the settings fragment. The clicked preference itself
     * is not read.
     */
    @Override
    public void b(Preference preference) {
        final SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) target;
        int DEFAULT_CODE = SettingsActivity.SettingsFragment.DEFAULT_CODE;
        LegalDocsFragment.newInstance(true).s0(fragment.u(), "legalDocsFragment");
    }

    /**
     * Builds plain text into the StringBuilder target. Text nodes add their whole text, a br
     * element adds a newline, and any other node adds nothing of its own. The second argument is
     * not used.
     */
    @Override
    public void appendNode(HtmlNode node, int i) {
        StringBuilder accum = ((StringBuilder) target);
        List<HtmlElement> children = HtmlElement.EMPTY_CHILDREN;
        if (node instanceof HtmlText) {
            HtmlText text = (HtmlText) node;
            String data = text.getWholeText();
            accum.append(data);
        } else if (node.nodeName().equals("br")) {
            accum.append("\n");
        }
    }

    /**
     * Passes content committed by the IME to the target view as a ContentInfoCompat. Returns true
     * only when the view consumes all of it. Returns false when the permission request throws or
     * part of the content is left over, so the caller falls back to the wrapped connection.
     */
    public boolean commitContent(InputContent inputContent, int flags, Bundle opts) {
        View view = (View) target;
        int sdk = Build.VERSION.SDK_INT;
        boolean handled = true;
        // Flag 1 asks the app to take read permission on the content URI before using it.
        if (sdk >= 25 && (flags & 1) != 0) {
            try {
                inputContent.impl.requestPermission();
            } catch (Exception e) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e);
                return false;
            }
            InputContentInfo info = (InputContentInfo) inputContent.impl.getInfo();
            // Works on a copy, so the extra added below never appears in the bundle the IME passed
            // in. A null bundle becomes an empty one.
            if (opts == null) {
                opts = new Bundle();
            } else {
                opts = new Bundle(opts);
            }
            // The framework InputContentInfo reaches the receiver only through these extras, and
            // only when permission was requested on API 25 or later.
            opts.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", info);
        }
        InputContent.ContentImpl impl;
        // The content URI becomes the only clip item, described by the IME's ClipDescription.
        ClipData data = new ClipData(inputContent.impl.getDescription(),
                new ClipData.Item((impl = inputContent.impl).getContentUri()));
        ContentInfoCompat.Builder builder;
        if (sdk >= 31) {
            builder = new ContentInfoCompat.Builder31(data, 2);
        } else {
            builder = new ContentInfoCompat.BuilderLegacy(data, 2);
        }
        builder.setLinkUri(impl.getLinkUri());
        builder.setExtras(opts);
        // A null remainder means the view consumed all of the content.
        if (ViewCompat.performReceiveContent(view, builder.build()) == null) {
            return handled;
        }
        return false;
    }

    /**
     * Enters or leaves fullscreen in the web view activity. Entering saves system UI visibility,
     * navigation bar colour and requested orientation before changing them; leaving restores
     * exactly those saved values. Calls are expected to alternate, since each true call overwrites
     * the saved values.
     */
    @Override
    public void onFullscreenChanged(boolean fullscreen) {
        final MyWebViewActivity activity = (MyWebViewActivity) target;
        int DEFAULT_FLAG = MyWebViewActivity.DEFAULT_FLAG;
        if (fullscreen) {
            activity.savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.savedNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.savedOrientation = activity.getRequestedOrientation();
            // Fullscreen and keep-screen-on window flags, immersive system UI, black navigation bar
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.flags = attributes.flags | 0x400 | 0x80;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(2054);
            activity.getWindow().setNavigationBarColor(-16777216);
            activity.setRequestedOrientation(10);
        } else {
            // Restore the state saved when entering fullscreen
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // Clears only the two flags set on entry; other window flags keep their current state.
            attributes.flags = attributes.flags & ~0x400 & ~0x80;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.savedSystemUiVisibility);
            activity.getWindow().setNavigationBarColor(activity.savedNavigationBarColor);
            activity.setRequestedOrientation(activity.savedOrientation);
        }
        // Stored in both directions, so the saved mode always matches the last call.
        AppPrefs.setFullscreenMode(activity, fullscreen);
    }

    /**
     * Runs when the entry pager moves to a page (0-based). Updates the action bar subtitle and
     * queues background work for the entry at that page. Then saves the page as the list position
     * of the feed, or of the category if there is no feed.
     */
    public void onPageChanged(int page, int pageCount) {
        final EntryPagerFragment fragment = (EntryPagerFragment) target;
        int feedId;
        int catId;
        boolean shouldSetSub2TitleWithCount = false;
        EntryPagerFragment.EntryPagerAdapter entryPagerAdapter;
        int NO_ID = EntryPagerFragment.NO_ID;
        final EntryDetailsActivity activity = (EntryDetailsActivity) fragment.c0();
        if (activity.actionBar != null) {
            // The subtitle shows a 1-based position: page 0 of 12 appears as 1 and 12.
            int current = page + 1;
            // With a page count of zero the subtitle is left as it was.
            if (current > 0 && pageCount > 0) {
                try {
                    // When the right-to-left resource is true the order becomes total/current,
                    // e.g. 12/1 for page 0 of 12. A missing resource or a read error gives
                    // current/total.
                    shouldSetSub2TitleWithCount = activity.getResources().getBoolean(R.bool.is_right_to_left);
                } catch (Exception e) {
                    shouldSetSub2TitleWithCount = false;
                }
                try {
                    if (shouldSetSub2TitleWithCount) {
                        String locale = "%d%s%d";
                        activity.subTitle =
                                String.format(
                                        Locale.getDefault(),
                                        locale,
                                        pageCount,
                                        "/",
                                        current);
                    } else {
                        String locale1 = "%d%s%d";
                        activity.subTitle =
                                String.format(
                                        Locale.getDefault(),
                                        locale1,
                                        current,
                                        "/",
                                        pageCount);
                    }

                } catch (Exception e) {

                    // The fallback always uses Locale.US and current/total order, whatever the
                    // layout direction.
                    String locale = "%d%s%d";
                    activity.subTitle =
                            String.format(
                                    Locale.US,
                                    locale,
                                    current,
                                    "/",
                                    pageCount);

                }

                activity.actionBar.s(activity.subTitle);
            }
        }
        entryPagerAdapter = fragment.pagerAdapter;
        if (entryPagerAdapter != null) {
            // page must index into entryIds; an index outside it throws
            // ArrayIndexOutOfBoundsException before any position is saved.
            int id = entryPagerAdapter.entryIds[page];
            EntryDetailsActivity ctx = (EntryDetailsActivity) fragment.c0();
            if (ctx.adTracker != null) {
                DatabaseTaskRunnable databaseTaskRunnable = new DatabaseTaskRunnable(id, 0, ctx);
                ctx.adTracker.singleThreadExecutor.execute(databaseTaskRunnable);
            }
            // Uses the application context, which outlives the fragment while the prefetch runs.
            Context appContext = fragment.c0().getApplicationContext();
            // A new executor is made on each page change, so prefetches for pages passed in quick
            // succession can run at the same time.
            Executor prefetchExecutor3 = Executors.newSingleThreadExecutor();

            Executors.newFixedThreadPool(3);
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            EntryPrefetchRunnable entry = new EntryPrefetchRunnable(id, 0, appContext);
            prefetchExecutor3.execute(entry);

        }
        // A positive feedId wins; zero or a negative value stores the position under catId
        // instead.
        if (fragment.feedId > 0) {
            feedId = fragment.feedId;
            // Save current entry position
            AppPrefs.setCurrentListPositionFeed(fragment.c0(), feedId, page);
        } else {
            catId = fragment.catId;
            // Save current entry position
            AppPrefs.setCurrentListPositionCat(fragment.c0(), catId, page);
        }
    }

    /**
     * LiveData observer shared by many fragments; kind picks the fragment type and how result is
     * read. Cases 5, 7, 11, 12, 13 and 17 get a paged list and hand it to the fragment's adapter.
     * A null list is ignored, so the adapter keeps the list it has. The other cases get a list of
     * items and use only the first item's state. A null or empty list changes nothing, so the
     * views keep their current loading state.
     */
    @Override
    public void onChanged(Object result) {
        switch (kind) {
            case 5: {
                final EntrySearchFragment fragment = (EntrySearchFragment) target;
                PagedListConfig integerPagedList = (PagedListConfig) result;
                if (integerPagedList == null) {
                    int DEFAULT_FLAG = EntrySearchFragment.DEFAULT_FLAG;
                    return;
                }
                // If the adapter does not exist at this moment the list is dropped, not kept for
                // later.
                if (fragment.pagingHolder != null) {
                    fragment.pagingHolder.differ.submitList(integerPagedList);
                }
                break;
            }

            case 6: {
                final BaseAdFragment fragment = (RelatedAdsFragment) target;
                final List<FeedListItem> list = (List<FeedListItem>) result;
                int NO_RESULT_FLAG = RelatedAdsFragment.defaultFlag;
                if (list != null && !list.isEmpty()) {
                    FeedListItem feedListItem = list.get(0);
                    if (!feedListItem.state.isFinished()) {
                        fragment.showLoading();
                    } else {
                        fragment.hideLoading();
                    }
                }
                break;
            }

            case 7: {
                final RelatedPostsFragment2 fragment = (RelatedPostsFragment2) target;
                PagedListConfig integerPagedList = (PagedListConfig) result;
                if (integerPagedList == null) {
                    int DEFAULT_FLAG = RelatedPostsFragment2.DEFAULT_FLAG;
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 8: {
                final BaseListFragment fragment = (BaseListFragment) target;
                final List<FeedListItem> list = (List<FeedListItem>) result;
                int NO_RESULT_FLAG = BaseListFragment.DEFAULT_FLAG;
                if (list != null && !list.isEmpty()) {
                    FeedListItem feedListItem = list.get(0);
                    if (!feedListItem.state.isFinished()) {
                        View progressView = fragment.progressView;
                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View progressView = fragment.progressView;
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case 9: {
                final MavListFragment fragment = (MavListFragment) target;
                final List<FeedListItem> list = (List<FeedListItem>) result;
                int NO_RESULT_FLAG = MavListFragment.defaultFlags;
                if (list != null && !list.isEmpty()) {
                    final FeedListItem feedListItem = list.get(0);
                    final boolean isFinished = feedListItem.state.isFinished();
                    // Read with false as the default, so output without this key counts as
                    // success.
                    final boolean isHasFailed = feedListItem.outputData.b("is_has_failed", false);
                    if (!isFinished) {
                        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
                        if (swipeRefreshLayout != null && !swipeRefreshLayout.c) {
                            // Start is posted after 150 ms and finish after 250 ms. A finish
                            // posted at or after a start therefore always runs after it.
                            swipeRefreshLayout.postOnAnimationDelayed(new u1_2(fragment, 12), 150L);
                        }
                        RecyclerEmptyErrorView recyclerView = fragment.recyclerView;
                        if (recyclerView != null) {
                            recyclerView.showContent();
                        }
                    } else {
                        View swipeRefreshLayout = fragment.swipeRefresh;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.postOnAnimationDelayed(new androidx.activity.g(fragment, 13), 250L);
                        }
                        RecyclerEmptyErrorView recyclerView = fragment.recyclerView;
                        if (recyclerView != null) {
                            if (isHasFailed) {
                                // The error view replaces progress, empty and list views. The
                                // message below reflects connectivity at this moment, not at the
                                // time the work failed.
                                recyclerView.showError = true;
                                recyclerView.hideProgressView();
                                recyclerView.hideEmptyView();
                                recyclerView.hideListView();
                                recyclerView.showErrorView();
                                View errorView = fragment.errorView;
                                if (errorView != null) {
                                    TextView errorTextView = (TextView) errorView.findViewById(R.id.error_msg);
                                    if (!HttpHelper.isInternetConnected(fragment.e0())) {
                                        errorTextView.setText(fragment.B(R.string.error_msg_not_network_connection));
                                    } else {
                                        errorTextView.setText(fragment.B(R.string.error));
                                    }
                                }
                            } else {
                                recyclerView.showContent();
                            }
                        }
                    }
                }
                break;
            }

            case 10: {
                final NativeAdHolder fragment = (NativeAdHolder) target;
                final List<FeedListItem> list = (List<FeedListItem>) result;
                int NO_RESULT_FLAG = NativeAdHolder.DEFAULT_FLAG;
                if (list != null && !list.isEmpty()) {
                    final FeedListItem feedListItem = list.get(0);
                    final boolean isFinished = feedListItem.state.isFinished();
                    final boolean isHasFailed = feedListItem.outputData.b("is_has_failed", false);
                    if (!isFinished) {
                        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
                        if (swipeRefreshLayout != null && !swipeRefreshLayout.c) {
                            // Same timing as the list fragment: 150 ms on start, 250 ms on finish,
                            // so finish runs after an earlier start.
                            swipeRefreshLayout.postOnAnimationDelayed(new u1_2(fragment, 13), 150L);
                        }
                        AutoFitStagGridRecyclerView recyclerView = fragment.gridView;
                        if (recyclerView != null) {
                            recyclerView.showContent();
                        }
                    } else {
                        View swipeRefreshLayout = fragment.swipeRefresh;
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.postOnAnimationDelayed(new androidx.activity.g(fragment, 14), 250L);
                        }
                        AutoFitStagGridRecyclerView recyclerView = fragment.gridView;
                        if (recyclerView != null) {
                            if (isHasFailed) {
                                recyclerView.loading = true;
                                recyclerView.hideProgressView();
                                recyclerView.hideEmptyView();
                                recyclerView.showErrorView();
                                View errorView = fragment.errorView;
                                if (errorView != null) {
                                    TextView errorTextView = (TextView) errorView.findViewById(R.id.error_msg);
                                    if (!HttpHelper.isInternetConnected(fragment.e0())) {
                                        errorTextView.setText(fragment.B(R.string.error_msg_not_network_connection));
                                    } else {
                                        errorTextView.setText(fragment.B(R.string.error));
                                    }
                                }
                            } else {
                                recyclerView.showContent();
                            }
                        }
                    }
                }
                break;
            }

            case 11: {
                final SavedMavFragment fragment = (SavedMavFragment) target;
                PagedListConfig integerPagedList = (PagedListConfig) result;
                if (integerPagedList == null) {
                    int DEFAULT_FLAGS3 = SavedMavFragment.DEFAULT_FLAGS3;
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 12: {
                final MicPostListFragment fragment = (MicPostListFragment) target;
                PagedListConfig integerPagedList = (PagedListConfig) result;
                if (integerPagedList == null) {
                    int ZERO_INT = MicPostListFragment.ZERO_INT;
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 13: {
                final OptionsFragment fragment = (OptionsFragment) target;
                PagedListConfig integerPagedList = (PagedListConfig) result;
                if (integerPagedList == null) {
                    int DEFAULT_FLAG = OptionsFragment.DEFAULT_FLAG;
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 14: {
                final MicSearchFragment fragment = (MicSearchFragment) target;
                List<FeedListItem> feedItems = (List<FeedListItem>) result;
                int NO_RES_FLAG = MicSearchFragment.DEFAULT_INDEX;
                if (feedItems != null && !feedItems.isEmpty()) {
                    FeedListItem feedItem = feedItems.get(0);
                    boolean isFinished = feedItem.state.isFinished();
                    androidx.work.b_2 feedData = feedItem.outputData;
                    // Both flags default to false. When both are set the error branch wins, so the
                    // retry button shows instead of the no-results hint.
                    boolean emptyData = feedData.b("no_results_found", false);
                    boolean isError = feedData.b("is_has_failed", false);
                    if (!isFinished) {
                        // Still loading: hide the result message and show progress
                        fragment.noResultsView.setVisibility(View.GONE);
                        View progressBar = fragment.progressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View progressBar = fragment.progressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.GONE);
                        }
                        if (emptyData || isError) {
                            fragment.noResultsView.setVisibility(View.VISIBLE);
                            // Set text in UI based on error type
                            TextView msg1 = (TextView) fragment.noResultsView.findViewById(R.id.msg_1);
                            TextView msg2 = (TextView) fragment.noResultsView.findViewById(R.id.msg_2);
                            Button retry = (Button) fragment.noResultsView.findViewById(R.id.retrySearchButton);
                            if (isError) {
                                // INVISIBLE, unlike GONE, keeps the space msg2 takes in the
                                // layout.
                                msg2.setVisibility(View.INVISIBLE);
                                retry.setVisibility(View.VISIBLE);
                                if (!HttpHelper
                                        .isInternetConnected(fragment.e0())) {
                                    msg1.setText(fragment.B(R.string.error_msg_not_network_connection));
                                } else {
                                    msg1.setText(fragment.B(R.string.error));
                                }
                            } else {
                                // A plain empty result hides the retry button and shows the hint
                                // to try other keywords.
                                msg1.setText(fragment.B(R.string.search_no_results));
                                msg2.setText(fragment.B(R.string.search_try_different_keywords));
                                msg2.setVisibility(View.VISIBLE);
                                retry.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;
            }

            case 15: {
                final BaseAdFragment fragment = (RelatedPostsFragment) target;
                final List<FeedListItem> list = (List<FeedListItem>) result;
                int NO_RESULT_TYPE = RelatedPostsFragment.ZERO_FLAG;
                if (list != null && !list.isEmpty()) {
                    FeedListItem feedListItem = list.get(0);
                    if (!feedListItem.state.isFinished()) {
                        fragment.showLoading();
                    } else {
                        fragment.hideLoading();
                    }
                }
                break;
            }

            case 16: {
                final BaseAdFragment fragment = (RelatedMuvFragment) target;
                final List<FeedListItem> list = (List<FeedListItem>) result;
                int NO_RESULT_TYPE = RelatedMuvFragment.DEFAULT_TYPE;
                if (list != null && !list.isEmpty()) {
                    FeedListItem feedListItem = list.get(0);
                    if (!feedListItem.state.isFinished()) {
                        fragment.showLoading();
                    } else {
                        fragment.hideLoading();
                    }
                }
                break;
            }

            case 17: {
                final VideoListFragment fragment = (VideoListFragment) target;
                PagedListConfig integerPagedList = (PagedListConfig) result;
                if (integerPagedList == null) {
                    int defaultFlags = VideoListFragment.defaultFlags;
                    return;
                }
                if (fragment.videoAdapter != null) {
                    fragment.videoAdapter.differ.submitList(integerPagedList);
                }
                break;
            }

            // Every kind without its own case arrives here. A new kind needs its own case, or its
            // target must be a YoutubeSearchFragment.
            default: {
                final YoutubeSearchFragment fragment = (YoutubeSearchFragment) target;
                final List<FeedListItem> list = (List<FeedListItem>) result;
                int NO_RESULT_FLAG = YoutubeSearchFragment.defaultFlag;
                if (list != null && !list.isEmpty()) {
                    FeedListItem feedItem = list.get(0);
                    if (!feedItem.state.isFinished()) {
                        View loadMoreBar = fragment.loadMoreBar;
                        if (loadMoreBar != null) {
                            loadMoreBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View loadMoreBar = fragment.loadMoreBar;
                        if (loadMoreBar != null) {
                            loadMoreBar.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }

    }

    /**
     * Passes the PlayerUpdate target to the listener given as p1.
     */
    @Override
    public void invoke(Object p1) {
        final PlayerUpdate renderer = (PlayerUpdate) target;
        Player.Listener preview = (Player.Listener) p1;
        int DEFAULT_FLAG = BannerAdController.DEFAULT_FLAG;
        preview.onPlayerUpdate(renderer);

    }

    /**
     * A failed fetch also sets the fetch-complete preference to true. The exception is neither
     * logged nor kept.
     */
    @Override
    public void onFailure(Exception e) {
        AppPrefs.setRemoteConfigFetchComplete((Context) target, true);
    }

    /**
     * Returns true whenever the task succeeded, even if its result is null or the experiment
     * update fails. Returns false only when the task itself failed; getResult is then never
     * called.
     */
    @Override
    public Object then(Task task) {
        final RemoteConfig remoteConfig = (RemoteConfig) target;
        boolean success;
        if (task.isSuccessful()) {
            // Drop the cached activated configs so they are read again from storage
            ConfigCache store = remoteConfig.activatedConfigs;
            // Only the replacement of the cached task is done under the store's lock;
            // storage.clear() runs after the lock is released.
            synchronized (store) {
                store.cachedTask = Tasks.forResult(null);
            }
            store.storage.clear();
            if (task.getResult() != null) {
                JSONArray experimentsJson =
                        ((ConfigContainer) task.getResult()).abtExperiments;
                AbTesting activatedMetaData = remoteConfig.abTesting;
                // Without an AbTesting instance the experiments in the result are not applied.
                if (activatedMetaData != null) {
                    // Parse and update errors are logged and swallowed; they do not change the
                    // returned value.
                    try {
                        activatedMetaData.replaceAllExperiments(RemoteConfig.toExperimentInfoMaps(experimentsJson));
                    } catch (JSONException e) {
                        Log.e("FirebaseRemoteConfig", "Could not parse ABT experiments from the JSON response.", e);
                    } catch (AbtException e2) {
                        Log.w("FirebaseRemoteConfig", "Could not update ABT experiments.", e2);
                    }
                }
            } else {
                Log.e("FirebaseRemoteConfig", "Activated configs written to disk are null.");
            }
            success = true;
        } else {
            success = false;
        }
        return success;
    }

    @Override
    public void visitNode(HtmlNode input, int i) {

    }

    /**
     * Runs the job's work on the calling thread and returns its result unchanged.
     */
    @Override
    public Object execute() {
        return ((SyncJob) target).performWork();
    }

    /**
     * Kind 22 passes the argument as a Class along with the AppConfigChecker target. Every other
     * kind passes it as a Map along with the String target. An argument of the wrong type throws
     * ClassCastException.
     */
    @Override
    public boolean test(Object f) {
        switch (kind) {
            case 22: {
                return AppConfigChecker.b(((AppConfigChecker) target), ((Class) f));
            }
            default: {
                return VersionBasedDnsResourceCache.a((String) target, (Map) f);
            }

        }

    }

}

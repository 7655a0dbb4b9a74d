/*
 * Routes callbacks from several sources to the screen object passed in at construction. A
 * preference click opens a legal-documents dialog. A fullscreen toggle saves and restores window
 * state on a web view activity. A page change updates an entry pager's subtitle, starts background
 * tasks for the shown entry and saves the position. LiveData updates refresh lists and loading
 * indicators, and a task failure sets a preference flag. Each method casts the shared target to
 * the type it needs, so an instance works only for the callbacks that match its target, and kind
 * is read only in onChanged.
 */
package app.richinput;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputContentInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.u1_2;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.preference.Preference;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Data;
import androidx.work.WorkInfo;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyWebViewActivity;
import com.jalnenex.app.ui.activities.SettingsActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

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
import mic.ui.MicPostListFragment;
import mic.ui.MicSearchFragment;
import mic.ui.OptionsFragment;
import web.AdLoadState;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import android.content.ClipData;
import org.json.JSONException;

/**
 * Implements several single-method callbacks in one class; {@code kind} selects the behaviour
 * where one interface is shared by many callers and {@code target} is the object acted upon.
 */
public final class CallbackDispatcher
        implements AdLoadState.Listener,
        Preference.OnPreferenceClickListener,
        Observer,
        OnFailureListener {

    /**
     * Selects the behaviour in onChanged (cases 6 to 17, anything else falls to the default). The
     * other methods ignore it.
     */
    public final int kind;
    /**
     * The screen object each callback casts to its own expected type. A wrong type is not caught
     * at construction; it surfaces as a ClassCastException when that callback first runs.
     */
    public final Object target;

    /**
     * Stores both values without checks, so kind and the target's class must agree with the switch
     * in onChanged. For example, kind 14 needs a MicSearchFragment, and any kind outside 5 to 17
     * needs a YoutubeSearchFragment.
     */
    public CallbackDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The target must be a SettingsFragment. The dialog is shown through its parent fragment
        // manager under the tag legalDocsFragment.
        final SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) target;
        LegalDocsFragment.newInstance(true).show(fragment.getParentFragmentManager(), "legalDocsFragment");
        // Returning true tells the preference framework the click was handled.
        return true;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // The target must be a MyWebViewActivity, whose three saved fields carry state from an
        // enter call to the next exit call.
        final MyWebViewActivity activity = (MyWebViewActivity) target;
        if (fullscreen) {
            // Capture happens before any change, so the else branch can put back exactly these
            // values on exit.
            activity.savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.savedNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.savedOrientation = activity.getRequestedOrientation();
            // Fullscreen and keep-screen-on window flags, immersive system UI, black navigation bar
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // OR sets both bits and leaves every other window flag as it was. The exit branch
            // clears the same two bits with AND NOT, so other flags survive the round trip.
            attributes.flags = attributes.flags | 0x400 | 0x80;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            activity.getWindow().setNavigationBarColor(Color.BLACK);
            // Full sensor lets the screen follow the device into any of the four orientations
            // while fullscreen. On exit the orientation captured on entry is requested again.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            // Restore the state saved when entering fullscreen
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            attributes.flags = attributes.flags & ~0x400 & ~0x80;
            activity.getWindow().setAttributes(attributes);
            // Restores the saved system UI flags as a whole, which also drops the immersive flags
            // set on entry.
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.savedSystemUiVisibility);
            activity.getWindow().setNavigationBarColor(activity.savedNavigationBarColor);
            activity.setRequestedOrientation(activity.savedOrientation);
        }
        // Runs in both directions with the same boolean, so this preference follows the fullscreen
        // state on entry and on exit.
        AppPrefs.setTemporaryHideAd(activity, fullscreen);
    }

    /**
     * page is zero-based and must be a valid index into the adapter's entryIds, or the array read
     * below throws.
     */
    public void onPageChanged(int page, int pageCount) {
        final EntryPagerFragment fragment = (EntryPagerFragment) target;
        int feedId;
        int catId;
        boolean shouldSetSub2TitleWithCount = false;
        EntryPagerFragment.EntryPagerAdapter entryPagerAdapter;
        final EntryDetailsActivity activity = (EntryDetailsActivity) fragment.requireActivity();
        if (activity.actionBar != null) {
            // Converts to a one-based number for display. For example, page 2 with pageCount 10
            // gives current 3; a pageCount of 0 skips the subtitle.
            int current = page + 1;
            if (current > 0 && pageCount > 0) {
                try {
                    // If reading the right-to-left resource throws, the normal left-to-right order
                    // is used instead.
                    shouldSetSub2TitleWithCount = activity.getResources().getBoolean(R.bool.is_right_to_left);
                } catch (Exception e) {
                    shouldSetSub2TitleWithCount = false;
                }
                try {
                    // Right-to-left puts the total first: page 2 of 10 shows "10/3" instead of
                    // "3/10".
                    if (shouldSetSub2TitleWithCount) {
                        String locale = "%d%s%d";
                        activity.subTop =
                                String.format(
                                        Locale.getDefault(),
                                        locale,
                                        pageCount,
                                        "/",
                                        current);
                    } else {
                        String locale1 = "%d%s%d";
                        activity.subTop =
                                String.format(
                                        Locale.getDefault(),
                                        locale1,
                                        current,
                                        "/",
                                        pageCount);
                    }

                } catch (Exception e) {

                    // If formatting throws, this falls back to Locale.US digits in left-to-right
                    // order, so the subtitle is still set.
                    String locale = "%d%s%d";
                    activity.subTop =
                            String.format(
                                    Locale.US,
                                    locale,
                                    current,
                                    "/",
                                    pageCount);

                }

                // The subtitle needs the action bar. The tracking, prefetch and position saving
                // below run even when it is null.
                activity.actionBar.setSubtitle(activity.subTop);
            }
        }
        entryPagerAdapter = fragment.pagerAdapter;
        if (entryPagerAdapter != null) {
            // Maps the pager position to the entry id the background tasks work on.
            int id = entryPagerAdapter.entryIds[page];
            EntryDetailsActivity ctx = (EntryDetailsActivity) fragment.requireActivity();
            if (ctx.adTracker != null) {
                // Queues a task for this entry id on the tracker's executor. It is skipped when
                // adTracker is null.
                DatabaseTaskRunnable databaseTaskRunnable = new DatabaseTaskRunnable(id, 0, ctx);
                ctx.adTracker.singleThreadExecutor.execute(databaseTaskRunnable);
            }
            // The application context is passed so the background prefetch does not keep a
            // reference to the activity.
            Context appContext = fragment.requireActivity().getApplicationContext();
            // A new executor is made for each page change. Calling shutdown right after execute
            // still lets the queued prefetch run, and then the thread ends, so executors do not
            // pile up as the user swipes.
            ExecutorService prefetchExecutor3 = Executors.newSingleThreadExecutor();

            EntryPrefetchRunnable entry = new EntryPrefetchRunnable(id, 0, appContext);
            prefetchExecutor3.execute(entry);
            prefetchExecutor3.shutdown();

        }
        // A positive feedId saves the position under the feed; otherwise it is saved under catId.
        // For example, feedId 0, catId 7 and page 4 store 4 for category 7.
        if (fragment.feedId > 0) {
            feedId = fragment.feedId;
            // Save current entry position
            AppPrefs.setCurrentListPositionFeed(fragment.requireActivity(), feedId, page);
        } else {
            catId = fragment.catId;
            // Save current entry position
            AppPrefs.setCurrentListPositionCat(fragment.requireActivity(), catId, page);
        }
    }

    /**
     * LiveData observer shared by many fragments; kind picks the fragment type and how result is
     * read. Cases 7, 11, 12 and 17 get a paged list and hand it to the fragment's adapter.
     * A null list is ignored, so the adapter keeps the list it has. The other cases get a list of
     * items and use only the first item's state. A null or empty list changes nothing, so the
     * views keep their current loading state.
     */
    @Override
    public void onChanged(Object result) {
        // How result is cast depends on kind. Cases 5, 7, 11, 12, 13 and 17 expect a PagedList;
        // the others expect a List of WorkInfo. A mismatch throws a ClassCastException.
        switch (kind) {
            case 5: {
                final EntrySearchFragment fragment = (EntrySearchFragment) target;
                androidx.paging.PagedList integerPagedList = (androidx.paging.PagedList) result;
                // Returning on null skips the adapter, so the list already shown stays in place.
                // The same pattern repeats in each paged case.
                if (integerPagedList == null) {
                    return;
                }
                if (fragment.pagingHolder != null) {
                    // If the holder does not exist yet, this list is dropped; nothing here keeps
                    // it for later.
                    fragment.pagingHolder.differ.submitList(integerPagedList);
                }
                break;
            }

            case 6: {
                // Cases 6, 15 and 16 differ only in how target is cast. Each one goes through
                // BaseAdFragment's showLoading and hideLoading.
                final BaseAdFragment fragment = (RelatedAdsFragment) target;
                final List<WorkInfo> list = (List<WorkInfo>) result;
                if (list != null && !list.isEmpty()) {
                    WorkInfo feedListItem = list.get(0);
                    // isFinished is true for succeeded, failed and cancelled work, so any final
                    // state hides the indicator, and no failure message is shown here.
                    if (!feedListItem.getState().isFinished()) {
                        fragment.showLoading();
                    } else {
                        fragment.hideLoading();
                    }
                }
                break;
            }

            case 7: {
                final RelatedPostsFragment2 fragment = (RelatedPostsFragment2) target;
                PagedList integerPagedList = (PagedList) result;
                if (integerPagedList == null) {
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 8: {
                final BaseListFragment fragment = (BaseListFragment) target;
                final List<WorkInfo> list = (List<WorkInfo>) result;
                if (list != null && !list.isEmpty()) {
                    WorkInfo feedListItem = list.get(0);
                    if (!feedListItem.getState().isFinished()) {
                        // The load-more bar is toggled between VISIBLE and GONE. A null bar,
                        // before the view exists, is skipped.
                        View progressView = fragment.loadMoreBar;
                        if (progressView != null) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View progressView = fragment.loadMoreBar;
                        if (progressView != null) {
                            progressView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case 9: {
                final MavListFragment fragment = (MavListFragment) target;
                final List<WorkInfo> list = (List<WorkInfo>) result;
                if (list != null && !list.isEmpty()) {
                    final WorkInfo feedListItem = list.get(0);
                    final boolean isFinished = feedListItem.getState().isFinished();
                    // A missing key reads as false, so work that ends without setting it is
                    // treated as a success.
                    final boolean isHasFailed = feedListItem.getOutputData().getBoolean("is_has_failed", false);
                    if (!isFinished) {
                        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
                        // The delayed task is posted only while the layout is not already
                        // refreshing, so repeated running updates do not each queue one.
                        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.postOnAnimationDelayed(new u1_2(fragment, 12), 150L);
                        }
                        RecyclerEmptyErrorView recyclerView = fragment.recyclerView;
                        if (recyclerView != null) {
                            // Shows the content view while work runs, which clears any error left
                            // from an earlier failed run.
                            recyclerView.showContent();
                        }
                    } else {
                        View swipeRefreshLayout = fragment.swipeRefresh;
                        if (swipeRefreshLayout != null) {
                            // Unlike the running branch, this 250 ms post is unconditional, so it
                            // runs even when no refresh indicator was shown.
                            swipeRefreshLayout.postOnAnimationDelayed(new androidx.activity.g(fragment, 13), 250L);
                        }
                        RecyclerEmptyErrorView recyclerView = fragment.recyclerView;
                        if (recyclerView != null) {
                            if (isHasFailed) {
                                // The error view replaces the empty and list views. The message
                                // below reflects connectivity at this moment, not at the time the
                                // work failed.
                                recyclerView.showError();
                                View errorView = fragment.errorView;
                                if (errorView != null) {
                                    // The result of findViewById is used without a check, so the
                                    // errorView layout must contain error_msg.
                                    TextView errorTextView = errorView.findViewById(R.id.error_msg);
                                    if (!HttpHelper.isInternetConnected(fragment.requireContext())) {
                                        errorTextView.setText(fragment.getString(R.string.error_msg_not_network_connection));
                                    } else {
                                        errorTextView.setText(fragment.getString(R.string.error));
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
                // Follows the same flow as case 9, but for a NativeAdHolder, and the running-state
                // task is built with 13 instead of 12.
                final NativeAdHolder fragment = (NativeAdHolder) target;
                final List<WorkInfo> list = (List<WorkInfo>) result;
                if (list != null && !list.isEmpty()) {
                    final WorkInfo feedListItem = list.get(0);
                    final boolean isFinished = feedListItem.getState().isFinished();
                    final boolean isHasFailed = feedListItem.getOutputData().getBoolean("is_has_failed", false);
                    if (!isFinished) {
                        SwipeRefreshLayout swipeRefreshLayout = fragment.swipeRefresh;
                        if (swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.postOnAnimationDelayed(new u1_2(fragment, 13), 150L);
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
                                recyclerView.showError();
                                View errorView = fragment.errorView;
                                if (errorView != null) {
                                    TextView errorTextView = errorView.findViewById(R.id.error_msg);
                                    if (!HttpHelper.isInternetConnected(fragment.requireContext())) {
                                        errorTextView.setText(fragment.getString(R.string.error_msg_not_network_connection));
                                    } else {
                                        errorTextView.setText(fragment.getString(R.string.error));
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
                PagedList integerPagedList = (PagedList) result;
                if (integerPagedList == null) {
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 12: {
                final MicPostListFragment fragment = (MicPostListFragment) target;
                androidx.paging.PagedList integerPagedList = (androidx.paging.PagedList) result;
                if (integerPagedList == null) {
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 13: {
                final OptionsFragment fragment = (OptionsFragment) target;
                androidx.paging.PagedList integerPagedList = (androidx.paging.PagedList) result;
                if (integerPagedList == null) {
                    return;
                }
                if (fragment.adapter != null) {
                    fragment.adapter.differ.submitList(integerPagedList);
                }
                break;
            }

            case 14: {
                final MicSearchFragment fragment = (MicSearchFragment) target;
                List<WorkInfo> feedItems = (List<WorkInfo>) result;
                if (feedItems != null && !feedItems.isEmpty()) {
                    WorkInfo feedItem = feedItems.get(0);
                    boolean isFinished = feedItem.getState().isFinished();
                    Data feedData = feedItem.getOutputData();
                    // Both keys default to false. When both are set, the error branch below takes
                    // priority over the no-results text.
                    boolean emptyData = feedData.getBoolean("no_results_found", false);
                    boolean isError = feedData.getBoolean("is_has_failed", false);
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
                        // A finished search with results and no error leaves noResultsView as the
                        // running branch last set it, which is GONE.
                        if (emptyData || isError) {
                            fragment.noResultsView.setVisibility(View.VISIBLE);
                            // Set text in UI based on error type
                            TextView msg1 = fragment.noResultsView.findViewById(R.id.msg_1);
                            TextView msg2 = fragment.noResultsView.findViewById(R.id.msg_2);
                            Button retry = fragment.noResultsView.findViewById(R.id.retrySearchButton);
                            if (isError) {
                                // INVISIBLE hides msg2 but keeps its space in the layout, while
                                // the retry button becomes GONE when there are simply no results.
                                msg2.setVisibility(View.INVISIBLE);
                                retry.setVisibility(View.VISIBLE);
                                // Connectivity is checked now, when the message is shown, to
                                // choose between the no-network text and the generic error.
                                if (!HttpHelper
                                        .isInternetConnected(fragment.requireContext())) {
                                    msg1.setText(fragment.getString(R.string.error_msg_not_network_connection));
                                } else {
                                    msg1.setText(fragment.getString(R.string.error));
                                }
                            } else {
                                msg1.setText(fragment.getString(R.string.search_no_results));
                                msg2.setText(fragment.getString(R.string.search_try_different_keywords));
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
                final List<WorkInfo> list = (List<WorkInfo>) result;
                if (list != null && !list.isEmpty()) {
                    WorkInfo feedListItem = list.get(0);
                    if (!feedListItem.getState().isFinished()) {
                        fragment.showLoading();
                    } else {
                        fragment.hideLoading();
                    }
                }
                break;
            }

            case 16: {
                final BaseAdFragment fragment = (RelatedMuvFragment) target;
                final List<WorkInfo> list = (List<WorkInfo>) result;
                if (list != null && !list.isEmpty()) {
                    WorkInfo feedListItem = list.get(0);
                    if (!feedListItem.getState().isFinished()) {
                        fragment.showLoading();
                    } else {
                        fragment.hideLoading();
                    }
                }
                break;
            }

            case 17: {
                final VideoListFragment fragment = (VideoListFragment) target;
                androidx.paging.PagedList integerPagedList = (androidx.paging.PagedList) result;
                if (integerPagedList == null) {
                    return;
                }
                // getAdapter is called twice, so both calls must return the same adapter for the
                // null check to protect the submit.
                if (fragment.getAdapter() != null) {
                    fragment.getAdapter().differ.submitList(integerPagedList);
                }
                break;
            }

            default: {
                // Every kind not listed above, including 0 to 4 and negative values, ends here and
                // casts target to YoutubeSearchFragment.
                final YoutubeSearchFragment fragment = (YoutubeSearchFragment) target;
                final List<androidx.work.WorkInfo> list = (List<androidx.work.WorkInfo>) result;
                if (list != null && !list.isEmpty()) {
                    androidx.work.WorkInfo feedItem = list.get(0);
                    // Toggles the load-more bar the same way as case 8: visible while the work
                    // runs, gone once it reaches any final state.
                    if (!feedItem.getState().isFinished()) {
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

    @Override
    public void onFailure(Exception e) {
        // The target must be a Context here. A failed task still sets the remote config fetch flag
        // to true, so it is marked complete even though it failed.
        AppPrefs.setRemoteConfigFetchComplete((Context) target, true);
    }

}

/*
 * One object serves three callback interfaces for several screens: setFullscreen toggles a player
 * activity's immersive mode, onSuccess routes a pending dynamic link from a deep-link activity,
 * and onChanged reacts to observed work progress or paged lists. The target is untyped and each
 * method casts it differently, so an instance must be built with a target that matches the
 * callback it is registered for. Only onChanged reads the type code, which picks both the fragment
 * class and the reaction. Lists of WorkInfo are judged by their first entry alone, and a null or
 * empty list changes nothing.
 */
package app.dispatch2;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.u1_2;
import androidx.appcompat.widget.z1_2;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.DeepLinkActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.List;
import java.util.concurrent.TimeUnit;

import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import android.view.Display;
import java.io.OutputStream;
import java.net.URLConnection;

public final class SwitchCallback implements web.AdLoadState.Listener, OnSuccessListener, Observer {
    /**
     * Selects the onChanged branch: 10, 11, or 13 through 17, with any other value going to the
     * default branch; setFullscreen and onSuccess ignore it.
     */
    public final int type;
    public final Object target;

    @Override
    public final void setFullscreen(boolean isFullscreen) {
        app.player.YoutubePlayerActivity activity = (app.player.YoutubePlayerActivity) this.target;
        // Entering saves the UI visibility, navigation bar colour and requested orientation before
        // overwriting them; leaving restores those saved fields, so leaving without an earlier
        // entry applies whatever they already held.
        if (isFullscreen) {
            activity.savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.savedNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.savedOrientation = activity.getRequestedOrientation();
            // The attribute object is changed and then set back on the window, because editing the
            // flags alone does not update the window.
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON
            attributes.flags = attributes.flags | 0x400 | 0x80;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            activity.getWindow().setNavigationBarColor(Color.BLACK);
            // Allows rotation in every direction.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            // The banner unit is read from remote config on each entry, and isFullscreenAd derives
            // the second argument from that same unit string.
            String adUnit = FirebaseRemoteConfig.getInstance().getString("default_banner_ads_fullscreen_module_yt");
            activity.showBannerAd(adUnit, app.player.BaseActivity.isFullscreenAd(adUnit));
        } else {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // Clearing masks out only those two bits and keeps the rest: flags of 0x100 become
            // 0x580 on entry and return to 0x100 here.
            attributes.flags = attributes.flags & ~0x400 & ~0x80;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.savedSystemUiVisibility);
            activity.getWindow().setNavigationBarColor(activity.savedNavigationBarColor);
            activity.setRequestedOrientation(activity.savedOrientation);
            activity.restoreBanner();
        }
        // Both branches end by recording the new state and setting the temporary ad-hide
        // preference to match it.
        activity.isFullscreen = isFullscreen;
        ads.AppPrefs.setTemporaryHideAd(activity, isFullscreen);
    }

    @Override
    public final void onChanged(Object value) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 10:
                {
                    app.ads.RelatedPostsFragment2 fragment = (app.ads.RelatedPostsFragment2) target;
                    List list = (List) value;
                    // Unfinished work shows the loading state. Finished work hides it and then
                    // schedules a follow-up on the main looper unless the work succeeded and the
                    // adapter has items. For example, success with 3 adapter items returns early,
                    // while a failure, a missing adapter or an empty one posts the follow-up.
                    if (list != null && !list.isEmpty()) {
                        WorkInfo item = (WorkInfo) list.get(0);
                        boolean finished = item.getState().isFinished();
                        // A missing is_has_failed output value counts as success.
                        boolean failed = item.getOutputData().getBoolean("is_has_failed", false);
                        if (!finished) {
                            fragment.showLoading();
                        } else {
                            fragment.hideLoading();
                            if (!failed) {
                                if (fragment.adapter == null || fragment.adapter.getItemCount() != 0) {
                                    return;
                                }
                            }
                            // The delay is 500 ms, because toMillis on a millisecond value returns
                            // it unchanged.
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(new u1_2(fragment, 10), TimeUnit.MILLISECONDS.toMillis(500L));
                        }
                    }
                    return;
                }
            case 11:
                {
                    app.ads.MavListFragment fragment = (app.ads.MavListFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        // Only the finished state matters here: the load-more bar shows while work
                        // runs and hides once it ends, whatever the outcome, and a fragment
                        // without the bar is left alone.
                        if (!((androidx.work.WorkInfo) list.get(0)).getState().isFinished()) {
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
                    return;
                }
            case 13:
                {
                    mic.ui.OptionsFragment fragment = (mic.ui.OptionsFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        androidx.work.WorkInfo item = (androidx.work.WorkInfo) list.get(0);
                        boolean finished = item.getState().isFinished();
                        boolean failed = item.getOutputData().getBoolean("is_has_failed", false);
                        // While work runs, the 150 ms follow-up is posted only if the layout
                        // exists and is not already refreshing, and the grid's loading state is
                        // hidden in both cases.
                        if (!finished) {
                            SwipeRefreshLayout refreshLayout = fragment.swipeRefreshLayout;
                            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                                // The 150 ms delayed post happens only while the refresh layout's
                                // mRefreshing flag is false.
                                refreshLayout.postOnAnimationDelayed(new z1_2(fragment, 13), 150L);
                            }
                            fragment.recyclerView.hideLoading();
                        } else {
                            // Once work ends, a second follow-up is posted after 250 ms, and then
                            // the grid is updated according to the outcome.
                            View refreshLayout = fragment.swipeRefreshLayout;
                            if (refreshLayout != null) {
                                refreshLayout.postOnAnimationDelayed(new androidx.activity.k_2(fragment, 18), 250L);
                            }
                            AutoFitGridRecyclerView recyclerView = fragment.recyclerView;
                            if (recyclerView != null) {
                                // On failure the grid's showLoading is called and the error text
                                // is chosen by connectivity: the not-connected message when there
                                // is no network, otherwise the generic error.
                                if (failed) {
                                    recyclerView.showLoading();
                                    View errorView = fragment.errorView;
                                    if (errorView != null) {
                                        TextView view = errorView.findViewById(R.id.error_msg);
                                        // Connectivity is checked against the fragment's context
                                        // each time a failure is shown.
                                        if (!ads.HttpHelper.isInternetConnected(fragment.requireContext())) {
                                            view.setText(fragment.getString(R.string.error_msg_not_network_connection));
                                        } else {
                                            view.setText(fragment.getString(R.string.error));
                                        }
                                    }
                                } else {
                                    recyclerView.hideLoading();
                                }
                            }
                        }
                    }
                    return;
                }
            case 14:
                {
                    mic.ui.MicPostListFragment fragment = (mic.ui.MicPostListFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        WorkInfo item = (WorkInfo) list.get(0);
                        boolean finished = item.getState().isFinished();
                        boolean failed = item.getOutputData().getBoolean("is_has_failed", false);
                        // Same flow as case 13, except that no grid call sits beside the 150 ms
                        // post, and the finished branch calls showError or showContent on the
                        // recycler view.
                        if (!finished) {
                            SwipeRefreshLayout refreshLayout = fragment.swipeRefresh;
                            if (refreshLayout != null && !refreshLayout.isRefreshing()) {
                                refreshLayout.postOnAnimationDelayed(new z1_2(fragment, 14), 150L);
                            }
                        } else {
                            View refreshLayout = fragment.swipeRefresh;
                            if (refreshLayout != null) {
                                refreshLayout.postOnAnimationDelayed(new androidx.activity.k_2(fragment, 19), 250L);
                            }
                            RecyclerEmptyErrorView recyclerView = fragment.recyclerView;
                            if (recyclerView != null) {
                                if (failed) {
                                    recyclerView.showError();
                                    View errorView = fragment.errorView;
                                    if (errorView != null) {
                                        TextView view = errorView.findViewById(R.id.error_msg);
                                        if (!ads.HttpHelper.isInternetConnected(fragment.requireContext())) {
                                            view.setText(fragment.getString(R.string.error_msg_not_network_connection));
                                        } else {
                                            view.setText(fragment.getString(R.string.error));
                                        }
                                    }
                                } else {
                                    recyclerView.showContent();
                                }
                            }
                        }
                    }
                    return;
                }
            case 15:
                {
                    mic.ui.MicSearchFragment fragment = (mic.ui.MicSearchFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        // Mirrors case 11 for the search fragment's load-more bar.
                        if (!((androidx.work.WorkInfo) list.get(0)).getState().isFinished()) {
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
                    return;
                }
            case 16:
                {
                    app.rallanor.RecentPostsFragment fragment = (app.rallanor.RecentPostsFragment) target;
                    // Here the observed value is a PagedList instead of a WorkInfo list.
                    PagedList pagedList = (PagedList) value;
                    if (pagedList != null) {
                        if (fragment.recyclerAdapter != null) {
                            // A null paged list, or a fragment without an adapter, is ignored;
                            // otherwise the list goes to the adapter.
                            fragment.recyclerAdapter.differ.submitList(pagedList);
                        }
                    }
                    return;
                }
            case 17:
                {
                    app.ui.muv.RecentMuvFragment fragment = (app.ui.muv.RecentMuvFragment) target;
                    PagedList pagedList = (PagedList) value;
                    if (pagedList != null) {
                        // Same as case 16 for this fragment: the list is submitted through the
                        // adapter's differ only when both the list and the adapter exist.
                        if (fragment.adapter != null) {
                            fragment.adapter.differ.submitList(pagedList);
                        }
                    }
                    return;
                }
            default:
                {
                    // Any type number not listed above lands here, so it must target a
                    // VideoListFragment.
                    app.ui.fragments.VideoListFragment fragment = (app.ui.fragments.VideoListFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        // Only the swipe layout reacts here: a 150 ms post while work runs and the
                        // layout is not refreshing, and a 250 ms post when it is done; the failure
                        // flag is not read.
                        if (!((androidx.work.WorkInfo) list.get(0)).getState().isFinished()) {
                            SwipeRefreshLayout layout = fragment.getSwipeRefresh();
                            if (layout != null && !layout.isRefreshing()) {
                                layout.postOnAnimationDelayed(new androidx.fragment.app.g(fragment, 16), 150L);
                            }
                        } else {
                            View view = fragment.getSwipeRefresh();
                            if (view != null) {
                                view.postOnAnimationDelayed(new androidx.activity.k_2(fragment, 24), 250L);
                            }
                        }
                    }
                    return;
                }
        }
    }

    @Override
    public final void onSuccess(Object result) {
        DeepLinkActivity activity = (DeepLinkActivity) this.target;
        PendingDynamicLinkData link = (PendingDynamicLinkData) result;
        try {
            Uri uri = link.getLink();
            // A null Uri, or one whose text is empty, sends the user home; a null link object
            // throws inside the try and also ends at goHome.
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                String s = uri.toString();
                // The first scheme prefix is stripped, then the app scheme prefix is stripped from
                // what remains, so a link that carries both in that order loses both before the
                // rest goes to the resolver.
                String youtubePrefix = activity.getString(R.string.scheme_youtube) + "://";
                if (s.startsWith(youtubePrefix)) {
                    s = s.substring(youtubePrefix.length());
                }
                String appPrefix = activity.getString(R.string.scheme_my_app) + "://";
                String path = s.startsWith(appPrefix) ? s.substring(appPrefix.length()) : s;
                new DeepLinkActivity.DeepLinkResolver(activity, path).startResolve();
            } else {
                activity.goHome(activity);
            }
        } catch (Exception e) {
            activity.goHome(activity);
        }
    }

    public SwitchCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}

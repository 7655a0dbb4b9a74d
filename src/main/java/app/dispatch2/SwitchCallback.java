package app.dispatch2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.u1_2;
import androidx.appcompat.widget.z1_2;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import m8.EntrySyncTask;
import qd.RemoteConfig;
import r3.PagedListConfig;
import s4.FeedListItem;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.DeepLinkActivity;
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.smaato.sdk.core.network.Request;
import com.smaato.sdk.core.network.interceptors.LoggingInterceptor;
import com.smaato.sdk.core.ub.AdMarkup;
import com.smaato.sdk.core.ub.UbCache;
import com.smaato.sdk.core.ub.UbId;
import com.smaato.sdk.core.util.fi.Predicate;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import o1.LogUtil;

/**
 * One dispatcher for many unrelated callbacks. Each interface method casts target, and some cases
 * also cast the argument, to the type that method expects, so a target paired with the wrong
 * method or type number fails with ClassCastException.
 */
public final class SwitchCallback implements o1.ListenerSet.Event, o1.ListenerSet.IterationFinishedEvent,
        k2.FrameReleaseHelper.DisplayHelper.Listener, m2.BinarySearchSeeker.SeekTimestampConverter,
        r1.FullscreenHelper.Listener, OnSuccessListener, l8.AdLoadState.Listener, Observer, OnCompleteListener,
        app.sync.SyncRunner.Task2, Continuation, SuccessContinuation, Request.Body, Predicate, jh.NodeVisitor {
    public final int type;
    public final Object target;

    @Override
    public final long toClampedTimeUs(long mediaTimeUs) {
        m2.StreamMetadata metadata = (m2.StreamMetadata) this.target;
        // Converts microseconds to a sample index, multiplying before dividing to keep precision,
        // then clamps to [0, totalSamples - 1]. For example, 2,000,000 us at 44100 Hz gives 88200.
        // At 44.1 kHz the product stays within a long only up to about 2e14 us.
        return o1.Util.constrainValue(mediaTimeUs * metadata.sampleRate / 1000000L, 0L, metadata.totalSamples - 1L);
    }

    @Override
    public final void appendNode(gh.HtmlNode node, int depth) {
        // Collects only the raw text of text, data and CDATA nodes; elements and other node kinds
        // add nothing.
        StringBuilder builder = (StringBuilder) this.target;
        if (node instanceof gh.TextNode) {
            builder.append(((gh.TextNode) node).getWholeText());
        } else if (node instanceof gh.DataNode) {
            builder.append(((gh.DataNode) node).getWholeText());
        } else if (node instanceof gh.CDataNode) {
            builder.append(((gh.CDataNode) node).getWholeText());
        }
    }

    @Override
    public final void attachListener(Object target, l1.FlagSet flags) {
        // Every listener receives its own Events wrapper around the same flag set.
        l1.Player.Listener listener = (l1.Player.Listener) target;
        listener.onEvents(new l1.Player.Events(flags));
    }

    @Override
    public final void setFullscreen(boolean isFullscreen) {
        // Entering fullscreen saves UI visibility, navigation bar colour and orientation before
        // changing them; leaving fullscreen restores exactly those saved values, so the save must
        // come first.
        app.player.YoutubePlayerActivity activity = (app.player.YoutubePlayerActivity) this.target;
        if (isFullscreen) {
            activity.savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            activity.savedNavigationBarColor = activity.getWindow().getNavigationBarColor();
            activity.savedOrientation = activity.getRequestedOrientation();
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // FLAG_FULLSCREEN | FLAG_KEEP_SCREEN_ON
            attributes.flags = attributes.flags | 0x400 | 0x80;
            activity.getWindow().setAttributes(attributes);
            // 2054 is SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN |
            // SYSTEM_UI_FLAG_IMMERSIVE.
            activity.getWindow().getDecorView().setSystemUiVisibility(2054);
            // Opaque black, 0xFF000000.
            activity.getWindow().setNavigationBarColor(-16777216);
            // 10 is SCREEN_ORIENTATION_FULL_SENSOR, allowing rotation in every direction.
            activity.setRequestedOrientation(10);
            String adUnit = RemoteConfig.getInstance().getString("default_banner_ads_fullscreen_module_yt");
            activity.showBanner(adUnit, app.player.BannerAdHelper.getAdSize(adUnit));
        } else {
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // Clears only the two flags set on entry and leaves the other window flags untouched.
            attributes.flags = attributes.flags & ~0x400 & ~0x80;
            activity.getWindow().setAttributes(attributes);
            activity.getWindow().getDecorView().setSystemUiVisibility(activity.savedSystemUiVisibility);
            activity.getWindow().setNavigationBarColor(activity.savedNavigationBarColor);
            activity.setRequestedOrientation(activity.savedOrientation);
            activity.restoreBanner();
        }
        // Recorded after the window changes are applied, then reported to the shared screen state.
        activity.isFullscreen = isFullscreen;
        ads.ScreenUtils.setFullscreenState(activity, isFullscreen);
    }

    public final void updateRefreshRate(Display display) {
        k2.FrameReleaseHelper helper = (k2.FrameReleaseHelper) this.target;
        if (display != null) {
            // Frame duration is 1e9 / refresh rate, and the offset is 80% of it. At 60 Hz this
            // gives 16,666,666 ns and 13,333,332 ns.
            helper.vsyncOffsetNs = (helper.vsyncDurationNs = (long) (1E09 / display.getRefreshRate())) * 80L / 100L;
        } else {
            LogUtil.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // Without a display both values get the sentinel Long.MIN_VALUE + 1 instead of a
            // computed duration.
            helper.vsyncDurationNs = -9223372036854775807L;
            helper.vsyncOffsetNs = -9223372036854775807L;
        }
    }

    @Override
    public final void onChanged(Object value) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 9:
                {
                    app.ui.entries.PostsFragment fragment = (app.ui.entries.PostsFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        if (!((FeedListItem) list.get(0)).state.isFinished()) {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(0);
                            }
                        } else {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                // INVISIBLE keeps the progress view's layout space here, where the
                                // other screens use GONE.
                                progressView.setVisibility(4);
                            }
                            EntrySyncTask repository = fragment.postRepository;
                            String category = fragment.category;
                            // Once loading finishes, further work for this category runs on the
                            // repository's background executor, not on the observer thread.
                            repository.executors.background.execute(new w_2(repository, 12, category));
                        }
                    }
                    return;
                }
            case 10:
                {
                    app.ads.HomeFragment fragment = (app.ads.HomeFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        FeedListItem item = (FeedListItem) list.get(0);
                        boolean finished = item.state.isFinished();
                        boolean failed = item.data.getBoolean("is_has_failed", false);
                        if (!finished) {
                            fragment.showProgress();
                        } else {
                            fragment.hideProgress();
                            // A successful load with items, or with no adapter, stops here. A
                            // failure, or an existing adapter that is still empty, schedules the
                            // delayed follow-up.
                            if (!failed) {
                                x7.PostListAdapter adapter = fragment.adapter;
                                if (adapter == null || adapter.getItemCount() != 0) {
                                    return;
                                }
                            }
                            new Handler(Looper.getMainLooper())
                                    .postDelayed(new u1_2(fragment, 10), TimeUnit.MILLISECONDS.toMillis(500L));
                        }
                    }
                    return;
                }
            case 11:
                {
                    app.ads.CategoryFragment fragment = (app.ads.CategoryFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        if (!((FeedListItem) list.get(0)).state.isFinished()) {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(0);
                            }
                        } else {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(8);
                            }
                        }
                    }
                    return;
                }
            case 12:
                {
                    app.ads.ChartsFragment fragment = (app.ads.ChartsFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        if (!((FeedListItem) list.get(0)).state.isFinished()) {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(0);
                            }
                        } else {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(8);
                            }
                        }
                    }
                    return;
                }
            case 13:
                {
                    mic.ui.VideoGridFragment fragment = (mic.ui.VideoGridFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        FeedListItem item = (FeedListItem) list.get(0);
                        boolean finished = item.state.isFinished();
                        boolean failed = item.data.getBoolean("is_has_failed", false);
                        if (!finished) {
                            SwipeRefreshLayout refreshLayout = fragment.swipeRefreshLayout;
                            if (refreshLayout != null && !refreshLayout.c) {
                                // The 150 ms delayed post happens only while the refresh layout's
                                // c flag is false.
                                refreshLayout.postOnAnimationDelayed(new z1_2(fragment, 13), 150L);
                            }
                            fragment.recyclerView.showContent();
                        } else {
                            View refreshLayout = fragment.swipeRefreshLayout;
                            if (refreshLayout != null) {
                                // Finish handling is delayed 250 ms, longer than the 150 ms start
                                // delay.
                                refreshLayout.postOnAnimationDelayed(new androidx.activity.k_2(fragment, 18), 250L);
                            }
                            AutoFitGridRecyclerView recyclerView = fragment.recyclerView;
                            if (recyclerView != null) {
                                if (failed) {
                                    recyclerView.showError();
                                    View errorView = fragment.errorView;
                                    if (errorView != null) {
                                        TextView view = (TextView) errorView.findViewById(R.id.error_msg);
                                        // The error text depends on connectivity: no network shows
                                        // the connection message, otherwise the generic error.
                                        if (!ads.NetworkUtils.isConnected(fragment.e0())) {
                                            view.setText(fragment.B(R.string.error_msg_not_network_connection));
                                        } else {
                                            view.setText(fragment.B(R.string.error));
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
            case 14:
                {
                    app.ui.fragments.VideoListFragment fragment = (app.ui.fragments.VideoListFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        FeedListItem item = (FeedListItem) list.get(0);
                        boolean finished = item.state.isFinished();
                        boolean failed = item.data.getBoolean("is_has_failed", false);
                        if (!finished) {
                            SwipeRefreshLayout refreshLayout = fragment.swipeRefreshLayout;
                            if (refreshLayout != null && !refreshLayout.c) {
                                refreshLayout.postOnAnimationDelayed(new z1_2(fragment, 14), 150L);
                            }
                        } else {
                            View refreshLayout = fragment.swipeRefreshLayout;
                            if (refreshLayout != null) {
                                refreshLayout.postOnAnimationDelayed(new androidx.activity.k_2(fragment, 19), 250L);
                            }
                            RecyclerEmptyErrorView recyclerView = fragment.recyclerView;
                            if (recyclerView != null) {
                                if (failed) {
                                    // The error flag is set before the other views are hidden and
                                    // the error view is shown.
                                    recyclerView.errorShown = true;
                                    recyclerView.hideEmptyView();
                                    recyclerView.hideProgressView();
                                    recyclerView.showErrorView();
                                    recyclerView.hideListView();
                                    View errorView = fragment.errorView;
                                    if (errorView != null) {
                                        TextView view = (TextView) errorView.findViewById(R.id.error_msg);
                                        if (!ads.NetworkUtils.isConnected(fragment.e0())) {
                                            view.setText(fragment.B(R.string.error_msg_not_network_connection));
                                        } else {
                                            view.setText(fragment.B(R.string.error));
                                        }
                                    }
                                } else {
                                    recyclerView.showListView();
                                }
                            }
                        }
                    }
                    return;
                }
            case 15:
                {
                    mic.ui.PlaylistsFragment fragment = (mic.ui.PlaylistsFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        if (!((FeedListItem) list.get(0)).state.isFinished()) {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(0);
                            }
                        } else {
                            View progressView = fragment.progressView;
                            if (progressView != null) {
                                progressView.setVisibility(8);
                            }
                        }
                    }
                    return;
                }
            case 16:
                {
                    app.rallanor.MusicFragment fragment = (app.rallanor.MusicFragment) target;
                    PagedListConfig pagedList = (PagedListConfig) value;
                    if (pagedList != null) {
                        z7.MusicAdapter adapter = fragment.adapter;
                        if (adapter != null) {
                            // A null paged list, or a fragment without an adapter, is ignored;
                            // otherwise the list goes through the adapter's differ.
                            adapter.differ.submitList(pagedList);
                        }
                    }
                    return;
                }
            case 17:
                {
                    app.ui.muv.ArtistsFragment fragment = (app.ui.muv.ArtistsFragment) target;
                    PagedListConfig pagedList = (PagedListConfig) value;
                    if (pagedList != null) {
                        a8.ArtistAdapter adapter = fragment.adapter;
                        if (adapter != null) {
                            adapter.differ.submitList(pagedList);
                        }
                    }
                    return;
                }
            case 18:
                {
                    app.ui.muv.AlbumsFragment fragment = (app.ui.muv.AlbumsFragment) target;
                    PagedListConfig pagedList = (PagedListConfig) value;
                    if (pagedList != null) {
                        a8.AlbumAdapter adapter = fragment.adapter;
                        if (adapter != null) {
                            adapter.differ.submitList(pagedList);
                        }
                    }
                    return;
                }
            default:
                {
                    // Any type number not listed above lands here, so it must target a
                    // NewsFragment.
                    app.ui.fragments.NewsFragment fragment = (app.ui.fragments.NewsFragment) target;
                    List list = (List) value;
                    if (list != null && !list.isEmpty()) {
                        if (!((FeedListItem) list.get(0)).state.isFinished()) {
                            SwipeRefreshLayout layout = fragment.swipeRefreshLayout;
                            if (layout != null && !layout.c) {
                                layout.postOnAnimationDelayed(new androidx.fragment.app.g(fragment, 16), 150L);
                            }
                        } else {
                            View view = fragment.swipeRefreshLayout;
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
    public final void invoke(Object obj) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 0:
                {
                    l1.PlaybackParameters parameters = (l1.PlaybackParameters) target;
                    ((l1.Player.Listener) obj).onPlaybackParametersChanged(parameters);
                    return;
                }
            case 1:
                {
                    PeriodInfo info = (PeriodInfo) target;
                    ((l1.Player.Listener) obj).onSuppressionReasonChanged(info.suppressionReason);
                    return;
                }
            default:
                {
                    l1.VideoSize videoSize = (l1.VideoSize) target;
                    ((l1.Player.Listener) obj).onVideoSizeChanged(videoSize);
                    return;
                }
        }
    }

    @Override
    public final void onComplete(Task task) {
        int type = this.type;
        Object target = this.target;
        switch (type) {
            case 20:
                {
                    Context context = (Context) target;
                    // A failed task does nothing. A successful one runs its follow-up on a new
                    // single-thread executor.
                    if (task.isSuccessful()) {
                        Executor executor = Executors.newSingleThreadExecutor();
                        Executors.newFixedThreadPool(3);
                        new Handler(Looper.getMainLooper());
                        executor.execute(new app.dispatch2.TaskRunnable(context, 12, task));
                    }
                    return;
                }
            default:
                // Every other type hands the target intent to the notification handler whatever
                // the task outcome.
                nd.NotificationHandler.handleIntent((Intent) target);
                return;
        }
    }

    @Override
    public final void onSuccess(Object result) {
        DeepLinkActivity activity = (DeepLinkActivity) this.target;
        xc.PendingLink link = (xc.PendingLink) result;
        // Any exception, including a null pending link, falls back to the home screen.
        try {
            yc.LinkData data = link.data;
            String deepLink;
            Uri uri;
            if (data != null && (deepLink = data.deepLink) != null) {
                uri = Uri.parse(deepLink);
            } else {
                uri = null;
            }
            if (uri != null && !TextUtils.isEmpty(uri.toString())) {
                String s = uri.toString();
                String youtubePrefix = activity.getString(R.string.scheme_youtube) + "://";
                // Strips an optional YouTube-scheme prefix and then an optional app-scheme prefix,
                // so "<app scheme>://x" resolves the path "x".
                if (s.startsWith(youtubePrefix)) {
                    s = s.substring(youtubePrefix.length());
                }
                String appPrefix = activity.getString(R.string.scheme_my_app) + "://";
                String path = s.startsWith(appPrefix) ? s.substring(appPrefix.length()) : s;
                new DeepLinkActivity.LinkResolver(activity, path).resolve();
            } else {
                activity.openHome();
            }
        } catch (Exception e) {
            activity.openHome();
        }
    }

    @Override
    public final Task then(Object result) {
        URLConnection connection = (HttpURLConnection) this.target;
        id.InstallationToken token = (id.InstallationToken) result;
        // Adds the installation token as an auth header. URLConnection accepts request properties
        // only before connecting.
        connection.setRequestProperty("X-Goog-Firebase-Installations-Auth", token.getToken());
        // Completes with a null result; only the header side effect matters.
        return Tasks.forResult(null);
    }

    @Override
    public final Object then(Task task) {
        boolean enqueued;
        if (task.isSuccessful()) {
            oc.ReportWithSessionId result = (oc.ReportWithSessionId) task.getResult();
            bh.Logger logger = bh.Logger.DEFAULT_LOGGER;
            logger.debug("Crashlytics report successfully enqueued to DataTransport: " + result.getSessionId());
            File file = result.getReportFile();
            // The report file is deleted only after a successful enqueue. A failed delete is only
            // logged and still counts as enqueued.
            if (file.delete()) {
                logger.debug("Deleted report file: " + file.getPath());
            } else {
                logger.warn("Crashlytics could not delete report file: " + file.getPath(), null);
            }
            enqueued = true;
        } else {
            Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport",
                    task.getException());
            enqueued = false;
        }
        return enqueued;
    }

    /**
     * Argument order is (target, type).
     */
    public SwitchCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void leaveNode(gh.HtmlNode node, int depth) {}

    @Override
    public final Object execute() {
        return ((h9.WorkInitializer) this.target).cleanUp();
    }

    @Override
    public final boolean test(Object adMarkup) {
        return UbCache.b((UbId) this.target, (AdMarkup) adMarkup);
    }

    @Override
    public final void writeTo(OutputStream stream) {
        LoggingInterceptor.a((byte[]) this.target, stream);
    }
}

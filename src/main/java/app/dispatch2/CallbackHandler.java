package app.dispatch2;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.z1_2;
import androidx.lifecycle.u_2;

import app.ads.RecentMavFragment;
import app.ads.AdListFragment;
import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.ads.rewarded.RelatedPostsExoFragment;
import app.rallanor.ArticleFragment;
import app.rallanor.MubPostSearchFragment2;
import app.rallanor.RelatedPostsAdFragment;
import app.runner.DispatchRunnable;
import app.sync.BatchSync;
import app.ui.callbacks.PageActions;
import app.ui.entries.EntryDetailFragment;
import app.ui.muv.MuvGridFragment;
import app.ui.muv.IxraRenSearchFragment;
import ads.ActivityUtils;
import ads.AppPrefs;
import analytics.AnalyticsHolder;
import analytics.AnalyticsListener;
import components.Deferred;
import components.Provider;
import connector.AnalyticsBridge;
import connector.ListenerRegistration;
import eventmodel.AnalyticsEvent;
import events.EventBuffer;
import events.EventSender;
import guard.SyncGuard;
import logging.Logger;
import mediautil.ListenerList;
import messaging.TokenManager;
import mic.ui.PrefsListFragment;
import mic.ui.RelatedPostsFragment;
import mic.ui.RelatedPostsFragment2;
import mubadapters.PagingAdapter;
import muvadapters.GridPagingAdapter;
import paging.PagedListConfig;
import pagingui.PagingController;
import pagingui.PagingHolder;
import player.PlayerEvents;
import player.Purchase;
import player.Receipt;
import relatedadapters.RelatedPostsAdapter;
import remoteconfig.RemoteConfig;
import syncmodel.SyncItem;
import video.FullscreenHandler;
import work.FeedListItem;

import com.jalnenex.app.model.modules.web.Source;
import com.jalnenex.app.model.modules.web.WebSearch;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.smaato.sdk.core.network.ConnectionStatusWatcher;
import com.smaato.sdk.core.network.NetworkStateMonitor;
import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Shared callback whose behaviour is selected by {@code kind}. */
public final class CallbackHandler implements ListenerList.Event, FullscreenHandler.Listener, u_2,
        OnUserEarnedRewardListener, SyncGuard.Work, Deferred.Handler, Continuation, OnSuccessListener,
        ConnectionStatusWatcher.Callback {
    /**
     * kind picks the branch each callback runs and the type that target is cast to. A target that
     * does not match its kind fails with ClassCastException only when the callback fires.
     */
    public final int kind;
    public final Object target;

    /**
     * Kinds 7, 8, 12 and 15 expect a PagedListConfig. Kinds 5, 9, 10, 11, 13, 14 and every
     * unlisted kind expect a List of FeedListItem. A null or empty result does nothing in every
     * branch.
     */
    @Override public final void g(Object result) {
        switch (this.kind) {
            case 5: {
                BaseAdFragment relatedPostsExoFragment = (RelatedPostsExoFragment) this.target;
                List list = (List) result;

                // Only the first item is read; any later entries in the list are ignored.
                if (list != null && !list.isEmpty()) {
                    FeedListItem feedListItem = (FeedListItem) list.get(0);

                    boolean isWorkSuccessful = feedListItem.state.isFinished();

                    // A finished run may still have failed; this flag, false when absent, tells
                    // the two apart.
                    boolean hasFailed = feedListItem.prefs.getBoolean("is_has_failed", false);

                    if (!isWorkSuccessful) {
                        relatedPostsExoFragment.onWorkRunning();
                    } else {

                        relatedPostsExoFragment.onWorkFinished();

                        // Only a finished run flagged as failed gets the follow-up task, posted to
                        // the main thread 500 ms later.
                        if (hasFailed) {
                            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(relatedPostsExoFragment, 14), TimeUnit.MILLISECONDS.toMillis(500L));
                        }
                    }

                }
                break;
            }

            case 7: {
                RecentMavFragment recentMavFragment = (RecentMavFragment) this.target;
                PagedListConfig pagedListConfig = ((PagedListConfig) result);

                // A null config is dropped, and so is one that arrives before the adapter exists.
                if (pagedListConfig != null) {
                    PagingController pagingController = recentMavFragment.adapter;

                    if (pagingController != null) {
                        pagingController.pager.submit(pagedListConfig);
                    }

                }
                break;
            }

            case 8: {
                AdListFragment adListFragment = (AdListFragment) this.target;
                PagedListConfig pagedListConfig = ((PagedListConfig) result);
                if (pagedListConfig != null) {
                    PagingHolder holder = adListFragment.pagingHolder;

                    if (holder != null) {
                        holder.pager.submit(pagedListConfig);
                    }

                }

                break;
            }

            case 9: {
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) this.target;
                List list = ((List) result);

                if (list != null && !list.isEmpty()) {
                    FeedListItem feedListItem = (FeedListItem) list.get(0);

                    boolean isWorkSuccessful = feedListItem.state.isFinished();

                    boolean hasFailed = feedListItem.prefs.getBoolean("is_has_failed", false);

                    if (!isWorkSuccessful) {
                        relatedPostsFragment.onWorkRunning();
                    } else {

                        relatedPostsFragment.onWorkFinished();
                        // Unlike kind 5, the delayed task also runs after a successful run when
                        // the adapter exists but is empty. A missing or non-empty adapter ends the
                        // callback here.
                        if (!hasFailed) {
                            RelatedPostsAdapter adapter = relatedPostsFragment.adapter;
                            if (adapter == null || adapter.getItemCount() != 0) {
                                return;
                            }
                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new z1_2(relatedPostsFragment, 11),
                                TimeUnit.MILLISECONDS.toMillis(500L));
                    }
                }
                break;
            }

            case 10: {
                RelatedPostsFragment2 relatedPostsFragment2 = (RelatedPostsFragment2) this.target;
                List list_2 = ((List) result);

                if (list_2 != null && !list_2.isEmpty()) {
                    FeedListItem feedListItem_2 = (FeedListItem) list_2.get(0);

                    boolean isWorkSuccessful = feedListItem_2.state.isFinished();

                    boolean hasFailed = feedListItem_2.prefs.getBoolean("is_has_failed", false);

                    if (!isWorkSuccessful) {
                        relatedPostsFragment2.onWorkRunning();
                    } else {

                        relatedPostsFragment2.onWorkFinished();
                        // Same rule as kind 9: schedule on failure, or on success with an existing
                        // empty adapter.
                        if (!hasFailed) {
                            RelatedPostsAdapter adapter = relatedPostsFragment2.adapter;
                            if (adapter == null || adapter.getItemCount() != 0) {
                                return;
                            }
                        }

                        new Handler(Looper.getMainLooper()).postDelayed(new z1_2(relatedPostsFragment2, 12),
                                TimeUnit.MILLISECONDS.toMillis(500L));
                    }
                }
                break;
            }

            case 11: {
                PrefsListFragment prefsListFragment = (PrefsListFragment) this.target;
                List list_3 = ((List) result);

                if (list_3 != null && !list_3.isEmpty()) {
                    FeedListItem feedListItem_3 = (FeedListItem) list_3.get(0);
                    boolean isWorkSuccessful_3 = feedListItem_3.state.isFinished();

                    // The header shows while the work is unfinished and hides once it has
                    // finished.
                    if (!isWorkSuccessful_3) {
                        View view = prefsListFragment.header;
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view_2 = prefsListFragment.header;
                        if (view_2 != null) {
                            view_2.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case 12: {
                RelatedPostsAdFragment gridFragment = (RelatedPostsAdFragment) this.target;
                PagedListConfig pagedListConfig = ((PagedListConfig) result);
                if (pagedListConfig != null) {
                    PagingAdapter adapter = gridFragment.adapter;

                    if (adapter != null) {
                        adapter.pager.submit(pagedListConfig);
                    }

                }
                break;
            }

            case 13: {
                ArticleFragment articleFragment = (ArticleFragment) this.target;
                List list_4 = ((List) result);

                if (list_4 != null && !list_4.isEmpty()) {
                    FeedListItem feedListItem_4 = (FeedListItem) list_4.get(0);

                    boolean isWorkSuccessful = feedListItem_4.state.isFinished();

                    if (!isWorkSuccessful) {
                        View view_3 = articleFragment.header;
                        if (view_3 != null) {
                            view_3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view = articleFragment.header;
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case 14: {
                MubPostSearchFragment2 mubPostSearchFragment2 = (MubPostSearchFragment2) this.target;
                List list_5 = ((List) result);
                if (list_5 != null && !list_5.isEmpty()) {
                    FeedListItem feedListItem_5 = (FeedListItem) list_5.get(0);

                    boolean isWorkSuccessful_5 = feedListItem_5.state.isFinished();

                    // Set before the state check, so it is updated whether or not the work has
                    // finished.
                    mubPostSearchFragment2.hasNetworkError = feedListItem_5.prefs.getBoolean("is_has_failed", false);
                    if (!isWorkSuccessful_5) {
                        View progressBar = mubPostSearchFragment2.progressBar;
                        if (progressBar != null) {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        String query = mubPostSearchFragment2.searchQuery;
                        try {

                            // Any exception while parsing the config or building the URL lands in
                            // the outer catch, which shows the empty state instead.
                            String string = RemoteConfig.getInstance().getString("mub_web_search_json");
                            WebSearch webSearch = new Gson().fromJson(string, WebSearch.class);
                            Source searchWebView = null;

                            // First usable source that searches through the web view
                            for (Source source : webSearch.sources) {
                                if (source != null) {
                                    if (!TextUtils.isEmpty(source.searchUrl) && source.isSearchWithWebView) {
                                        searchWebView = source;
                                        break;
                                    }
                                }
                            }

                            // No source has both a search URL and the web-view flag, so nothing is
                            // loaded.
                            if (searchWebView == null) {
                                mubPostSearchFragment2.updateEmptyState();
                                return;
                            }

                            if (searchWebView.removeChars != null) {
                                // Failures while stripping are swallowed; the query keeps whatever
                                // was removed before the failure.
                                try {
                                    if (!searchWebView.removeChars.isEmpty()) {
                                        for (String s : searchWebView.removeChars) {
                                            if (!TextUtils.isEmpty(s)) {
                                                // Each non-empty entry is removed everywhere it
                                                // occurs: stripping "-" turns "a-b-c" into "abc".
                                                if (query.contains(s))
                                                    query = query.replace(s, "");
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }

                            // With replaceSpace "+", the query "new song" becomes "new+song". An
                            // empty replaceSpace leaves spaces as they are.
                            if (searchWebView.replaceSpace != null && !TextUtils.isEmpty(searchWebView.replaceSpace)) {
                                query = query.replace(" ", searchWebView.replaceSpace);
                            }

                            String searchUrl = searchWebView.searchUrl;
                            // searchUrl is a format pattern filled with the query. For example,
                            // "q=%s" gives "q=new+song". A bad specifier throws into the catch,
                            // and a pattern with no specifier is loaded unchanged.
                            String formattedUrl = String.format(searchUrl, query);

                            mubPostSearchFragment2.webView.loadUrl(formattedUrl,
                                    mubPostSearchFragment2.parseKeyValuePairs(searchWebView.headers));
                            return;
                        } catch (Exception ex) {
                            mubPostSearchFragment2.updateEmptyState();
                        }
                    }

                }
                break;
            }

            case 15: {
                MuvGridFragment muvGridFragment = (MuvGridFragment) this.target;
                PagedListConfig pagedListConfig = ((PagedListConfig) result);
                if (pagedListConfig != null) {
                    GridPagingAdapter controller = muvGridFragment.pagingController;

                    if (controller != null) {
                        controller.pager.submit(pagedListConfig);
                    }

                }
                break;
            }

            default: {
                IxraRenSearchFragment ixraRenSearchFragment = (IxraRenSearchFragment) this.target;
                List list_6 = ((List) result);
                if (list_6 != null && !list_6.isEmpty()) {
                    FeedListItem feedListItem_6 = (FeedListItem) list_6.get(0);

                    boolean isWorkSuccessful_6 = feedListItem_6.state.isFinished();

                    if (!isWorkSuccessful_6) {
                        View view_4 = ixraRenSearchFragment.loadMoreBar;
                        if (view_4 != null) {
                            view_4.setVisibility(View.VISIBLE);
                        }
                    } else {
                        View view_5 = ixraRenSearchFragment.loadMoreBar;
                        if (view_5 != null) {
                            view_5.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Kind 20 forwards the task's outcome to target. Every other kind decodes a messaging
     * registration Bundle.
     */
    @Override public final Object then(Task task) throws IOException {
        switch (this.kind) {
            case 20: {
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.target;

                // trySet* does nothing once the source has completed. A failed task with no
                // exception, as when it was cancelled, leaves the source unset.
                if (task.isSuccessful()) {
                    Object taskResult = task.getResult();
                    taskCompletionSource.trySetResult(taskResult);
                } else if (task.getException() != null) {
                    Exception e = task.getException();
                    taskCompletionSource.trySetException(e);
                }

                return null;
            }


            default: {
                Bundle bundle;

                // An IOException failure is rethrown as it is. Other failures surface as
                // RuntimeExecutionException. A null bundle is reported as SERVICE_NOT_AVAILABLE.
                bundle = (Bundle) ((Task<?>) task).getResult(IOException.class);

                if (bundle == null) {
                    throw new IOException("SERVICE_NOT_AVAILABLE");
                }

                // Order matters: a registration_id wins, then an "unregistered" value is returned,
                // and only then is "error" turned into an IOException.
                String string = bundle.getString("registration_id");

                if (string != null) {
                    return string;
                }

                String string_2;
                string_2 = bundle.getString("unregistered");

                if (string_2 == null) {
                    String string_3 = bundle.getString("error");
                    // "RST" maps to INSTANCE_ID_RESET; any other error text becomes the exception
                    // message.
                    if ("RST".equals(string_3)) {
                        throw new IOException("INSTANCE_ID_RESET");
                    } else if (string_3 != null) {
                        throw new IOException(string_3);
                    } else {
                        // A bundle with none of the three keys is logged in full and reported as
                        // SERVICE_NOT_AVAILABLE.
                        String valueOf = String.valueOf(bundle);

                        Log.w("FirebaseMessaging", "Unexpected response: ".concat(valueOf), new Throwable());
                        throw new IOException("SERVICE_NOT_AVAILABLE");
                    }
                }

                return string_2;
            }
        }
    }

    /**
     * target holds the value to deliver and obj is the listener being notified. Kinds 0 to 2
     * notify a PlayerEvents.Listener, and every other kind treats target as a PageAction.
     */
    @Override public final void invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                PeriodInfo periodInfo = (PeriodInfo) this.target;
                PlayerEvents.Listener listener = (PlayerEvents.Listener) obj;

                listener.onPeriodChanged(periodInfo.value);
                return;
            }

            case 1: {
                Purchase purchase = (Purchase) this.target;

                PlayerEvents.Listener listener2 = (PlayerEvents.Listener) obj;

                listener2.onPurchaseChanged(purchase);
                return;
            }

            case 2: {
                Receipt receipt = (Receipt) this.target;

                PlayerEvents.Listener listener3 = (PlayerEvents.Listener) obj;

                listener3.onReceiptChanged(receipt);

                return;
            }

            default: {
                PageActions.PageAction pageAction = ((PageActions.PageAction) this.target);

                PageActions pageActions = (PageActions) obj;

                pageActions.onPageAction(pageAction);
                return;
            }
        }
    }

    /**
     * Registers a listener under "clx" and falls back to "crash". If both fail, events stay in
     * analyticsHolder.pending and no buffer or sender is set.
     */
    @Override
    public final void onAnalyticsAvailable(Provider provider) {
        AnalyticsHolder analyticsHolder = ((AnalyticsHolder) this.target);

        Logger logger = Logger.LOGGER;

        logger.info("AnalyticsConnector now available.");

        AnalyticsBridge analyticsConnector = (AnalyticsBridge) provider.get();

        androidx.lifecycle.s_2 eventLogger = new androidx.lifecycle.s_2(analyticsConnector);

        AnalyticsListener analyticsListener = new AnalyticsListener();

        ListenerRegistration registration = analyticsConnector.registerListener("clx", analyticsListener);

        if (registration == null) {

            // Level 3 is Log.DEBUG, so this message appears only when debug logging is enabled for
            // the tag.
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Could not register AnalyticsConnectorListener with Crashlytics origin.", null);
            }

            // Fall back to the older origin name
            registration = analyticsConnector.registerListener("crash", analyticsListener);
            if (registration != null) {
                Log.w("FirebaseCrashlytics",
                        "A new version of the Google Analytics for Firebase SDK is now available. For improved performance and compatibility with Crashlytics, please update to the latest version.",
                        null);
            }
        }

        if (registration != null) {
            logger.info("Registered Firebase Analytics listener.");
            EventBuffer eventBuffer = new EventBuffer();
            EventSender eventSender = new EventSender(eventLogger, TimeUnit.MILLISECONDS);

            // Pending events are copied and buffer and sender published in one locked step. Code
            // adding to pending must lock analyticsHolder too, or an event added during the switch
            // can be missed.
            synchronized (analyticsHolder) {

                // Events keep their pending order in the buffer. pending must really be an
                // ArrayList, or the cast throws.
                for (AnalyticsEvent event : (ArrayList<AnalyticsEvent>) analyticsHolder.pending) eventBuffer.add(event);

                // Listener and holder share the same buffer and sender instances.
                analyticsListener.buffer = eventBuffer;
                analyticsListener.sender = eventSender;
                analyticsHolder.buffer = eventBuffer;
                analyticsHolder.sender = eventSender;
            }
        } else {
            logger.warn("Could not register Firebase Analytics listener; a listener is already registered.", null);
        }
    }

    @Override
    public final void onConnectionStateChanged() {
        NetworkStateMonitor networkStateMonitor = ((NetworkStateMonitor) this.target);
        NetworkStateMonitor.c(networkStateMonitor);
    }

    /**
     * Entering saves the UI flags, navigation colour and orientation into the fragment before
     * overwriting them, and leaving restores those saved fields. A leave without an earlier enter
     * restores whatever the fields held.
     */
    @Override
    public final void setImmersive(boolean state) {
        EntryDetailFragment fragment = ((EntryDetailFragment) this.target);
        Activity activity = fragment.c0();

        if (state) {

            // Must be read before setSystemUiVisibility below, or the restore would bring back the
            // immersive flags.
            int systemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
            fragment.scrollY = systemUiVisibility;

            int navigationBarColor = activity.getWindow().getNavigationBarColor();
            fragment.contentHeight = navigationBarColor;

            int requestedOrientation = activity.getRequestedOrientation();
            fragment.scrollMaxY = requestedOrientation;

            WindowManager.LayoutParams attributes;
            attributes = activity.getWindow().getAttributes();

            // OR keeps any other window flags already set; the leave branch clears only these two.
            attributes.flags = attributes.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            activity.getWindow().setAttributes(attributes);

            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            activity.getWindow().setNavigationBarColor(Color.BLACK);

            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);

            fragment.pauseBannerAds();
        } else {

            WindowManager.LayoutParams layoutParams;
            layoutParams = activity.getWindow().getAttributes();

            // Clears FULLSCREEN and KEEP_SCREEN_ON and leaves every other flag as it was.
            layoutParams.flags = layoutParams.flags & ~WindowManager.LayoutParams.FLAG_FULLSCREEN & ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

            activity.getWindow().setAttributes(layoutParams);

            activity.getWindow().getDecorView().setSystemUiVisibility(fragment.scrollY);

            activity.getWindow().setNavigationBarColor(fragment.contentHeight);

            activity.setRequestedOrientation(fragment.scrollMaxY);

            // Banners paused on entry are resumed or reshown here; a null banner is skipped.
            BaseAdView adMobBanner = fragment.adMobBanner;

            if (adMobBanner != null) {
                adMobBanner.resume();
            }
            BannerStandard mrecBanner = fragment.mrecBanner;

            if (mrecBanner != null) {
                mrecBanner.showBanner();
            }

            // A new banner load happens only when rectangle is the configured type, the network is
            // up and ironSource is the configured rectangle network.
            if ("rectangle".equals(RemoteConfig.getInstance().getString("default_ad_type_entry_detail"))
                    && ActivityUtils.isNetworkAvailable(fragment.e0())
                    && "ironSource".equals(RemoteConfig.getInstance().getString("default_banner_ads_rectangle_entry_detail"))) {
                fragment.loadBannerAd();
            }
        }

        // Runs on both enter and leave, so the stored flag always matches the last call.
        AppPrefs.setFullscreen(activity, state);
    }

    /**
     * Writes every source item to sink in iteration order, each with the value 1. An exception
     * from write stops the remaining items. It always returns null.
     */
    @Override public final Object execute() {
        BatchSync batchSync = ((BatchSync) this.target);
        Iterator<SyncItem> iterator = batchSync.source.getItems().iterator();

        while (iterator.hasNext()) {
            SyncItem item = iterator.next();
            batchSync.sink.write(item, 1);
        }

        return null;
    }

    @Override public final void onSuccess(Object result) {
        FirebaseMessaging firebaseMessaging = ((FirebaseMessaging) this.target);
        TokenManager tokenManager = ((TokenManager) result);

        // A refresh happens only when firebaseMessaging.e() is true, the token provider holds a
        // value and no refresh is already pending.
        if (firebaseMessaging.e() && tokenManager.tokenProvider.peek() != null) {
            boolean pending;
            // pending is read under the manager's own lock.
            synchronized (tokenManager) {
                pending = tokenManager.pending;
            }
            if (!pending) {
                tokenManager.refresh(0L);
            }
        }
    }

    @Override public final void onUserEarnedReward(RewardItem rewardItem) {
        androidx.fragment.app.q_2 premiumPromptFragment = ((PremiumPromptFragment) this.target);

        // Premium is granted only when G() is true and m is false; otherwise the earned reward
        // changes nothing.
        if (premiumPromptFragment.G() && !premiumPromptFragment.m) {
            AppPrefs.setHasPremium(premiumPromptFragment.e0(), true);
        }
    }

    /**
     * No argument checks: a kind and target that do not match fail only when a callback runs.
     */
    public CallbackHandler(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }
}

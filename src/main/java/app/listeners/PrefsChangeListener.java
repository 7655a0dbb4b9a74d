/*
 * Dispatches shared-preference changes to one host, chosen by kind: a MyMainActivity,
 * FeedFragment, BaseListFragment, PrefsListFragment or MubPostSearchFragment2, or a
 * YoutubeSearchFragment for any other kind. Each branch keeps a short key list and ignores every
 * other key, and the fragment branches except FeedFragment's also drop changes unless the fragment
 * is added and not removing. Interstitial-ad keys either set flags on the host or, when pending
 * data is waiting, mark has-premium and queue a task on the main looper. Theme, refresh, font-size
 * and page-down keys update the UI directly.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.t1_2;
import androidx.appcompat.widget.u1_2;
import androidx.appcompat.widget.z1_2;

import androidx.fragment.app.g;

import com.jalnenex.app.ui.activities.MyMainActivity;
import app.ads.BaseListFragment;

import app.ads.rewarded.FeedFragment;
import app.rallanor.MubPostSearchFragment2;
import app.ui.fragments.YoutubeSearchFragment;
import mic.ui.PrefsListFragment;
import ads.AppConfigs;
import ads.AppPrefs;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * kind picks both the branch and the cast of target, and any value other than 0 to 4 falls to
     * the YoutubeSearchFragment branch.
     */
    public final int kind;
    public final Object target;

    public PrefsChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
        case 0:
            MyMainActivity activity = (MyMainActivity) target;
            String[] keys = new String[] {"theme_app", "menu_refresh", "on_interstitial_ad_opened", "is_temporary_hide_ad"};
            // The contains test also rejects a null key, which the string switch below would throw
            // on.
            if (Arrays.asList(keys).contains(key)) {
                switch (key) {
                    case "menu_refresh":
                        activity.updateNavigationMenu();
                        break;
                    case "is_temporary_hide_ad":
                        // Hiding destroys both ad slots at once. Showing them again waits the
                        // configured banner delay before the t1_2 task runs, because toMillis on
                        // milliseconds returns the value unchanged.
                        if (AppPrefs.isTemporaryHideAd(activity)) {
                            activity.destroyTopAds();
                            activity.destroyBottomAds();
                        } else {
                            long delayInMillis = AppConfigs.getOnShowBannerDelayMillis();
                            new Handler(Looper.getMainLooper()).postDelayed(new t1_2(activity, 12), TimeUnit.MILLISECONDS.toMillis(delayInMillis));
                        }
                        break;
                    case "on_interstitial_ad_opened":
                        // Only sets the flag; this listener never clears it.
                        activity.skipRestartAd = true;
                        break;
                    case "theme_app":
                        // Themes are applied when an activity is created, so a theme change
                        // recreates the activity.
                        activity.recreate();
                        break;
                }
            }
            break;
        case 1:
            FeedFragment feedFragment = (FeedFragment) target;
            String[] keysFeed = new String[] {"global_refresh", "entry_detail_font_size"};
            if (Arrays.asList(keysFeed).contains(key)) {
                switch (key) {
                    // A font-size change reloads the whole feed, the same as a global refresh.
                    case "global_refresh":
                    case "entry_detail_font_size":
                        feedFragment.reloadFeed();
                        break;
                }
            }
            break;
        case 2:
            BaseListFragment listFragment = (BaseListFragment) target;
            String[] keysListFragment = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
            // Besides the key check, isAdded() must hold and isRemoving() must be false, otherwise the change is
            // dropped.
            if (listFragment.isAdded() && !listFragment.isRemoving() && Arrays.asList(keysListFragment).contains(key)) {
                switch (key) {
                    case "on_interstitial_ad_closed":
                        // This fragment keeps its pending data in pendingArgs. When that holds any
                        // entries, has-premium is set true and the t1_2 task is queued at 0 ms,
                        // which still runs only after this callback returns.
                        if (listFragment.pendingArgs != null && !listFragment.pendingArgs.isEmpty()) {
                            AppPrefs.setHasPremium(listFragment.requireContext(), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new t1_2(listFragment, 21), TimeUnit.MILLISECONDS.toMillis(0));
                        }
                        break;
                    case "pref_toolbar_clicked":
                        if (listFragment.recyclerView != null) {
                            listFragment.recyclerView.scrollToPosition(0);
                        }
                        break;
                }
            }
            break;
        case 3:
            PrefsListFragment prefsFragment = (PrefsListFragment) target;
            String[] keysPrefsFragment = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
            // Added, shown and not removing.
            if (prefsFragment.isAdded() && !prefsFragment.isHidden() && !prefsFragment.isRemoving() && Arrays.asList(keysPrefsFragment).contains(key)) {
                switch (key) {
                    case "on_interstitial_ad_closed":
                        // Same pending-bundle path: has-premium first, then the g task queued at 0
                        // ms.
                        if (prefsFragment.pendingBundle != null && !prefsFragment.pendingBundle.isEmpty()) {
                            AppPrefs.setHasPremium(prefsFragment.requireContext(), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new g(prefsFragment, 12), TimeUnit.MILLISECONDS.toMillis(0));
                        }
                        break;
                    case "pref_toolbar_clicked":
                        if (prefsFragment.recyclerView != null) {
                            prefsFragment.recyclerView.scrollToPosition(0);
                        }
                        break;
                }
            }
            break;
        case 4:
            MubPostSearchFragment2 searchFragment = (MubPostSearchFragment2) target;
            String[] keysRewarded = new String[] {"on_interstitial_ad_failed", "on_interstitial_ad_closed"};
            // Same gate as the other fragments. Here the pending data is pendingState rather than pendingBundle.
            if (searchFragment.isAdded() && !searchFragment.isHidden() && !searchFragment.isRemoving() && Arrays.asList(keysRewarded).contains(key)) {
                switch (key) {
                    case "on_interstitial_ad_closed":
                        if (searchFragment.pendingState != null && !searchFragment.pendingState.isEmpty()) {
                            AppPrefs.setHasPremium(searchFragment.requireContext(), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new z1_2(searchFragment, 16), TimeUnit.MILLISECONDS.toMillis(0));
                        }
                        break;
                    case "on_interstitial_ad_failed":
                        // A failed ad only sets the flag, and nothing is queued.
                        searchFragment.shouldRefreshOnResume = true;
                        break;
                }
            }
            break;
        default:
            YoutubeSearchFragment youtubeFragment = (YoutubeSearchFragment) target;
            String[] keysYoutube = new String[] {"on_interstitial_ad_opened", "on_interstitial_ad_closed", "web_view_page_down"};
            // This branch has no isHidden() check, so an added but hidden fragment still reacts.
            if (youtubeFragment.isAdded() && !youtubeFragment.isRemoving() && Arrays.asList(keysYoutube).contains(key)) {
                switch (key) {
                    case "on_interstitial_ad_closed":
                        if (youtubeFragment.pendingBundle != null && !youtubeFragment.pendingBundle.isEmpty()) {
                            AppPrefs.setHasPremium(youtubeFragment.requireContext(), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new u1_2(youtubeFragment, 18), TimeUnit.MILLISECONDS.toMillis(0));
                        }
                        break;
                    case "on_interstitial_ad_opened":
                        // Only sets the flag; this listener never clears it.
                        youtubeFragment.pendingInterstitial = true;
                        break;
                    case "web_view_page_down":
                        if (youtubeFragment.webView != null) {
                            // pageDown(true) scrolls the WebView to the bottom of the page rather
                            // than by one page.
                            youtubeFragment.webView.pageDown(true);
                            // show the bar
                            if (youtubeFragment.loadMoreBar != null) {
                                youtubeFragment.loadMoreBar.setVisibility(View.VISIBLE);
                            }

                            // Any earlier timer is cancelled and replaced, so repeated page-down
                            // events restart the 5000 ms wait instead of stacking tasks. For
                            // example, events at 0 s and 3 s leave one z1_2 task, due at 8 s.
                            if (youtubeFragment.handler != null) {
                                youtubeFragment.handler.removeCallbacksAndMessages(null);
                                youtubeFragment.handler = null;
                            }
                            // new Handler() binds to the calling thread's looper, and Android
                            // delivers preference-change callbacks on the main thread.
                            youtubeFragment.handler = new Handler();
                            youtubeFragment.handler.postDelayed(new z1_2(youtubeFragment, 17), 5000);
                        }
                        break;
                }
            }
            break;
        }
    }
}

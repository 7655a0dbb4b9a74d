/*
 * Routes a shared-preference change to one of six hosts chosen by kind, casting target and acting
 * only on that host's own set of keys. The banner and native-ad hosts respond to
 * is_temporary_hide_ad by destroying ads and posting delayed work on the main looper. The list and
 * article hosts scroll to the top on toolbar clicks. After an interstitial closes, kinds 2, 4 and
 * the default post a follow-up with zero delay when their pending bundle is non-empty, and kinds 4
 * and the default set the premium flag first. Kinds 2, 4 and the default ignore changes unless the
 * fragment is added, visible and not being removed.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.appcompat.widget.t1_2;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import app.ads.RelatedPostsFragment2;
import app.rallanor.ArticleFragment;
import app.runner.DispatchRunnable;
import app.ui.entries.EntryDetailFragment;
import app.ui.entries.EntryListFragment2;
import app.ui.muv.IxraRenSearchFragment;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

// Preference listener shared by several screens; `kind` selects which host type `target` is
// and which preference keys that host reacts to.
public final class PrefChangeDispatcher implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Selects the branch below and the type that target is cast to: 0 BannerDetailActivity, 1
     * EntryDetailFragment, 2 EntryListFragment2, 3 RelatedPostsFragment2, 4 ArticleFragment, and
     * any other value IxraRenSearchFragment. A mismatched pair throws ClassCastException on the
     * first preference change.
     */
    public final int kind;
    /**
     * Cast on every change according to kind.
     */
    public final Object target;

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
            case 0: {
                BannerDetailActivity activity = (BannerDetailActivity) target;
                // Only is_temporary_hide_ad passes; the list lookup and the equals test check the
                // same key.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad"}).contains(key)
                        && "is_temporary_hide_ad".equals(key)) {
                    if (AppPrefs.isTemporaryHideAd(activity)) {
                        // While ads are hidden, the bottom banners go at once. The posted task
                        // waits the configured delay only if the fullscreen-feeds network is
                        // IronSource: with a delay of 2000, type admob gives 0 and type ironSource
                        // gives 2000.
                        activity.destroyBottomBanners();
                        boolean ironSource = "ironSource".equals(
                                FirebaseRemoteConfig.getInstance().getString("default_banner_ads_fullscreen_feeds"));
                        long delayMillis = AppConfigs.getOnShowBannerDelayMillis();
                        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(activity, 6),
                                ironSource ? TimeUnit.MILLISECONDS.toMillis(delayMillis) : 0L);
                    } else {
                        // When ads may show again, the fullscreen banners are destroyed and the
                        // posted task always waits the full delay.
                        activity.destroyFullscreenBanners();
                        long delayMillis = AppConfigs.getOnShowBannerDelayMillis();
                        new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.k_2(activity, 7),
                                TimeUnit.MILLISECONDS.toMillis(delayMillis));
                    }
                }
                return;
            }
            case 1: {
                EntryDetailFragment fragment = (EntryDetailFragment) target;
                // Unlike kinds 2 and 4, this branch runs whatever the fragment's added or hidden
                // state.
                if (Arrays.asList(new String[]{"global_refresh", "entry_detail_font_size",
                        "on_interstitial_ad_opened", "on_interstitial_ad_closed"}).contains(key)) {
                    switch (key) {
                        case "global_refresh":
                        // entry_detail_font_size is the key that FontSizeClickListener writes, so
                        // choosing a new size re-renders the entry.
                        case "entry_detail_font_size":
                            fragment.refreshEntry();
                            break;
                        case "on_interstitial_ad_closed":
                            // A pending URL is opened and left set. lastOpenedUrl is used only
                            // when there is no pending URL.
                            if (!TextUtils.isEmpty(fragment.pendingUrl)) {
                                fragment.openLinkWithAd(fragment.pendingUrl);
                                break;
                            }
                            if (!TextUtils.isEmpty(fragment.lastOpenedUrl)) {
                                String link = fragment.lastOpenedUrl;
                                // Cleared before opening, so a later close does not reopen the
                                // same link.
                                fragment.lastOpenedUrl = null;
                                // The link opens where it opens with no ad ready.
                                fragment.openLinkWithAd(link);
                            }
                            break;
                        case "on_interstitial_ad_opened":
                            // The flag is set before refreshEntry runs, so the refresh already
                            // sees it.
                            fragment.interstitialPending = true;
                            fragment.refreshEntry();
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 2: {
                EntryListFragment2 fragment = (EntryListFragment2) target;
                String[] keys = {"pref_toolbar_clicked", "scroll_entry_list_to_top", "on_interstitial_ad_opened",
                        "on_interstitial_ad_closed"};
                // Events are dropped unless the fragment is added, shown and not removing. A
                // recycler view that does not exist yet is skipped.
                if (fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    switch (key) {
                        case "pref_toolbar_clicked":
                        case "scroll_entry_list_to_top": {
                            // Both keys scroll the list to its first item.
                            RecyclerView recyclerView = fragment.entryList;
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(0);
                            }
                            break;
                        }
                        case "on_interstitial_ad_closed": {
                            BaseBundle pendingExtras = fragment.pendingBundle;
                            // Nothing is posted for a missing or empty bundle. A 0 ms post still
                            // runs only after this callback returns.
                            if (pendingExtras != null && !pendingExtras.isEmpty()) {
                                new Handler(Looper.getMainLooper())
                                        .postDelayed(new t1_2(fragment, 19), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                            break;
                        }
                        case "on_interstitial_ad_opened":
                            // Only sets the flag; no refresh follows.
                            fragment.interstitialShown = true;
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 3: {
                RelatedPostsFragment2 fragment = (RelatedPostsFragment2) target;
                // This branch has no added or hidden check. requireContext throws
                // IllegalStateException if the fragment is detached when is_temporary_hide_ad
                // changes.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(key)) {
                    switch (key) {
                        case "refresh_native_ad":
                            fragment.loadNativeAd();
                            break;
                        case "is_temporary_hide_ad":
                            // Hidden ads are destroyed at once, but showing them again waits the
                            // configured delay.
                            if (AppPrefs.isTemporaryHideAd(fragment.requireContext())) {
                                fragment.destroyNativeAds();
                            } else {
                                long delayMillis = AppConfigs.getOnShowBannerDelayMillis();
                                new Handler(Looper.getMainLooper()).postDelayed(
                                        new androidx.activity.k_2(fragment, 17),
                                        TimeUnit.MILLISECONDS.toMillis(delayMillis));
                            }
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
            case 4: {
                ArticleFragment fragment = (ArticleFragment) target;
                String[] keys = {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                // Uses the same visibility guard as kind 2 with a smaller key set.
                if (fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    switch (key) {
                        case "pref_toolbar_clicked": {
                            RecyclerView recyclerView = fragment.recyclerView;
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(0);
                            }
                            break;
                        }
                        case "on_interstitial_ad_closed": {
                            BaseBundle pendingExtras = fragment.pendingBundle;
                            if (pendingExtras != null && !pendingExtras.isEmpty()) {
                                // The premium flag is set before the follow-up is posted, so it is
                                // in place when that task runs.
                                AppPrefs.setHasPremium(fragment.requireContext(), true);
                                new Handler(Looper.getMainLooper())
                                        .postDelayed(new androidx.activity.b_2(fragment, 21), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                return;
            }
            default: {
                // Every kind other than 0 to 4 lands here.
                IxraRenSearchFragment fragment = (IxraRenSearchFragment) target;
                String[] keys = {"on_interstitial_ad_failed", "on_interstitial_ad_closed"};
                if (fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving() && Arrays.asList(keys).contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed": {
                            BaseBundle pendingExtras = fragment.pendingBundle;
                            if (pendingExtras != null && !pendingExtras.isEmpty()) {
                                AppPrefs.setHasPremium(fragment.requireContext(), true);
                                new Handler(Looper.getMainLooper())
                                        .postDelayed(new DispatchRunnable(fragment, 23), TimeUnit.MILLISECONDS.toMillis(0L));
                            }
                            break;
                        }
                        case "on_interstitial_ad_failed":
                            // A failed interstitial only sets refreshPending; nothing is posted.
                            fragment.refreshPending = true;
                            break;
                        default:
                            break;
                    }
                }
                return;
            }
        }
    }

    /**
     * Takes target first and kind second, as ClickDispatcher does.
     */
    public PrefChangeDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

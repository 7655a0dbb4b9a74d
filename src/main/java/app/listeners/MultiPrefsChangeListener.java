/*
 * Reacts to shared-preference changes for one screen, picked by kind at construction: kind 0 is a
 * MyWebViewActivity, 1 an EntryDetailsActivity, 2 a BasePremiumActivity, and 3 and above various
 * fragments. Each branch first checks the key against a short array of keys it cares about, then
 * acts on interstitial-ad events, temporary ad hiding, toolbar clicks or native-ad refresh. Most
 * UI work is posted to the main looper, either at once or after
 * AppConfigs.getOnShowBannerDelayMillis(). The web activity branch reads pendingUrl and
 * lastOpenedUrl, which WebDownloadListener also writes before it shows an ad.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.activity.k_2;
import androidx.appcompat.widget.z1_2;

import com.jalnenex.app.ui.activities.MyWebViewActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;

import app.ads.AdListFragment;
import app.ads.RecentMavFragment;
import app.rallanor.RecentPostsFragment;
import app.rallanor.RelatedPostsFragment;
import app.ui.base.BasePremiumActivity;
import app.ui.muv.RecentMuvFragment;
import mic.ui.MicPostListFragment;
import mic.ui.OptionsFragment;
import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import tasks.DispatchTask;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class MultiPrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * kind selects both the branch and the type target is cast to, and any value not matched by
     * cases 0 to 8, including negatives, falls to the RecentMuvFragment branch.
     */
    public final int kind;
    public final Object target;

    /**
     * Unlike the menu listeners, target comes before kind in this constructor.
     */
    public MultiPrefsChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
        case 0:
            MyWebViewActivity webActivity = (MyWebViewActivity) target;
            String[] keysWebView = new String[] {"is_temporary_hide_ad", "on_interstitial_ad_opened", "on_interstitial_ad_closed", "on_interstitial_ad_failed"};
            // A null key fails this contains test, so the string switch below, which would throw
            // on null, is never reached.
            if (Arrays.asList(keysWebView).contains(key)) {
                switch (key) {
                    case "on_interstitial_ad_closed":
                        // When the ad closed during a back press, the close only posts the z1_2
                        // task 50 ms later and skips the pending-url and reload path.
                        if (webActivity.backPressed) {
                            new Handler(Looper.getMainLooper()).postDelayed(new z1_2(webActivity, 5), TimeUnit.MILLISECONDS.toMillis(50));
                        } else {
                            // Runs on every close that is not a back press, before any pending url
                            // is handled.
                            webActivity.scheduleInterstitialLoad(webActivity);

                            // Order of preference: pendingUrl first, then lastOpenedUrl, then
                            // loadPage(true) when neither is set.
                            if (!TextUtils.isEmpty(webActivity.pendingUrl)) {
                                String tmpUrl = webActivity.pendingUrl;
                                // When another ad is ready, pendingUrl stays set and that ad is
                                // shown, so the url is left for a later close to handle; otherwise
                                // the url opens now and pendingUrl is cleared so it cannot open
                                // twice.
                                if (webActivity.isInterstitialReady()) {
                                    webActivity.pendingUrl = tmpUrl;
                                    webActivity.showInterstitialAd(webActivity);
                                } else {
                                    ActivityUtils.openUrl(webActivity, tmpUrl);
                                    webActivity.pendingUrl = null;
                                }
                            } else if (!TextUtils.isEmpty(webActivity.lastOpenedUrl)) {
                                // lastOpenedUrl is cleared after opening, so the next close with
                                // no pendingUrl falls through to loadPage(true).
                                ActivityUtils.openUrl(webActivity, webActivity.lastOpenedUrl);
                                webActivity.lastOpenedUrl = null;
                            } else {
                                webActivity.loadPage(true);
                            }
                        }
                        break;
                    case "is_temporary_hide_ad":
                        // Hiding destroys the top and bottom ads. The posted k_2 task waits the
                        // configured delay only when the IronSource banner is enabled; for
                        // example, a configured 1500 with the banner disabled still posts at 0 ms.
                        if (AppPrefs.isTemporaryHideAd(webActivity)) {
                            webActivity.destroyTopAds();
                            webActivity.destroyBottomAds();
                            boolean bannerEnabled = webActivity.isIronSourceBannerEnabled();
                            long delayInMillis = AppConfigs.getOnShowBannerDelayMillis();
                            // MILLISECONDS.toMillis returns its argument unchanged, so the delay
                            // is exactly the configured number.
                            new Handler(Looper.getMainLooper()).postDelayed(new k_2(webActivity, 9), bannerEnabled ? TimeUnit.MILLISECONDS.toMillis(delayInMillis) : 0);
                        } else {
                            // When hiding ends, fullscreen ads are destroyed and the g task is
                            // posted after the configured banner delay, with no IronSource check.
                            webActivity.destroyFullscreenAds();
                            long delayInMillis = AppConfigs.getOnShowBannerDelayMillis();
                            new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(webActivity, 5), TimeUnit.MILLISECONDS.toMillis(delayInMillis));
                        }
                        break;
                    case "on_interstitial_ad_opened":
                        // A null webView skips both calls, so the ad opening then changes nothing
                        // here.
                        if (webActivity.webView != null) {
                            // On a back press the page is replaced with about:blank; otherwise
                            // only the current load is stopped and the shown page stays.
                            if (webActivity.backPressed) {
                                webActivity.webView.loadUrl("about:blank");
                            } else {
                                webActivity.webView.stopLoading();
                            }
                        }
                        break;
                    case "on_interstitial_ad_failed":
                        // A failed ad also queues the next load, as the non-back close path does.
                        webActivity.scheduleInterstitialLoad(webActivity);
                        break;
                }
            }
            break;
        case 1:
            EntryDetailsActivity entryDetailsActivity = (EntryDetailsActivity) target;
            String[] keysEntryDetail = new String[] {"is_temporary_hide_ad", "on_interstitial_ad_closed"};
            if (Arrays.asList(keysEntryDetail).contains(key)) {
                switch (key) {
                    case "on_interstitial_ad_closed":
                        // Unlike kind 0, a close without a back press does nothing for this
                        // activity.
                        if (entryDetailsActivity.backPressed) {
                            new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(entryDetailsActivity, 6), TimeUnit.MILLISECONDS.toMillis(50));
                        }
                        break;
                    case "is_temporary_hide_ad":
                        // Hiding destroys the banners at once, while showing waits the configured
                        // delay before the posted task runs.
                        if (AppPrefs.isTemporaryHideAd(entryDetailsActivity)) {
                            entryDetailsActivity.destroyBanners();
                        } else {
                            long delayInMillis = AppConfigs.getOnShowBannerDelayMillis();
                            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.g(entryDetailsActivity, 9), TimeUnit.MILLISECONDS.toMillis(delayInMillis));
                        }
                        break;
                }
            }
            break;
        case 2:
            BasePremiumActivity activity = (BasePremiumActivity) target;
            String[] keysActivity = new String[] {"on_interstitial_ad_opened"};
            // The flag is set only while the fragment is added and not removing.
            if (activity.isAdded() && !activity.isRemoving() && Arrays.asList(keysActivity).contains(key)) {
                switch (key) {
                    case "on_interstitial_ad_opened":
                        // Only this key is handled, and this listener sets the flag but never
                        // clears it.
                        activity.interstitialLoaded = true;
                        break;
                }
            }
            break;
        case 3:
            RecentMavFragment recentFragment = (RecentMavFragment) target;
            String[] keysRecent = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
            // Keys are acted on only while the fragment is added and not removing.
            if (recentFragment.isAdded() && !recentFragment.isRemoving() && Arrays.asList(keysRecent).contains(key)) {
                switch (key) {
                    case "pref_toolbar_clicked":
                        // scrollToPosition(0) jumps to the first item without animation, and a
                        // null recyclerView skips the call.
                        if (recentFragment.recyclerView != null) {
                            recentFragment.recyclerView.scrollToPosition(0);
                        }
                        break;
                    case "on_interstitial_ad_closed":
                        // With a non-empty pending bundle, has-premium is set true before the z1_2
                        // task is queued. A 0 ms delay still queues the task behind the current
                        // message, so it runs only after this callback returns.
                        if (recentFragment.pendingBundle != null && !recentFragment.pendingBundle.isEmpty()) {
                            AppPrefs.setHasPremium(recentFragment.requireContext(), true);
                            new Handler(Looper.getMainLooper()).postDelayed(new z1_2(recentFragment, 10), TimeUnit.MILLISECONDS.toMillis(0));
                        }
                        break;
                }
            }
            break;

            case 4:
                AdListFragment listFragment = (AdListFragment) target;
                String[] keysListFragment = new String[] {"on_interstitial_ad_failed", "on_interstitial_ad_closed"};
                // isAdded() must hold, and both isHidden() and isRemoving() must be false, before any key is acted on.
                if (listFragment.isAdded() && !listFragment.isHidden() && !listFragment.isRemoving() && Arrays.asList(keysListFragment).contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed":
                            // Same pending-bundle path as kind 3, with a DispatchTask as the
                            // queued runnable.
                            if (listFragment.pendingBundle != null && !listFragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(listFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new DispatchTask(listFragment, 15), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        case "on_interstitial_ad_failed":
                            // A failed ad only records the flag; pendingBundle is left as it is
                            // and nothing is queued.
                            listFragment.interstitialFailed = true;
                            break;
                    }
                }
                break;
            case 5:
                OptionsFragment optionsFragment = (OptionsFragment) target;
                String[] keysOptions = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                // Same added, shown and not-removing gate as the other fragment cases.
                if (optionsFragment.isAdded() && !optionsFragment.isHidden() && !optionsFragment.isRemoving() && Arrays.asList(keysOptions).contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed":
                            // Same pending-bundle path as the other fragment cases: has-premium
                            // first, then a 0 ms post.
                            if (optionsFragment.pendingBundle != null && !optionsFragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(optionsFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(optionsFragment, 10), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        case "pref_toolbar_clicked":
                            if (optionsFragment.recyclerView != null) {
                                optionsFragment.recyclerView.scrollToPosition(0);
                            }
                            break;
                    }
                }
                break;
            case 6:
                MicPostListFragment micFragment = (MicPostListFragment) target;
                String[] keysMic = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                // Same added, shown and not-removing gate as the other fragment cases.
                if (micFragment.isAdded() && !micFragment.isHidden() && !micFragment.isRemoving() && Arrays.asList(keysMic).contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed":
                            // Same pending-bundle path, queuing the g task with 0 ms delay.
                            if (micFragment.pendingBundle != null && !micFragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(micFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(micFragment, 11), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        case "pref_toolbar_clicked":
                            if (micFragment.recyclerView != null) {
                                micFragment.recyclerView.scrollToPosition(0);
                            }
                    }
                }
                break;
            case 7:
                RelatedPostsFragment relatedFragment = (RelatedPostsFragment) target;
                String[] keysRelated = new String[] {"is_temporary_hide_ad", "refresh_native_ad"};
                // Unlike the fragment cases, there is no isAdded(), isHidden() or isRemoving() gate here. Only the key
                // decides.
                if (Arrays.asList(keysRelated).contains(key)) {
                    switch (key) {
                        case "is_temporary_hide_ad":
                            // requireContext() throws IllegalStateException when the fragment is
                            // detached, so this branch needs the fragment attached whenever the
                            // key changes.
                            if (AppPrefs.isTemporaryHideAd(relatedFragment.requireContext())) {
                                // Hiding removes the banner at once, and showing it again waits
                                // the configured delay before the posted task runs.
                                relatedFragment.destroyBanner();
                            } else {
                                long delayInMillis = AppConfigs.getOnShowBannerDelayMillis();
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.g(relatedFragment, 17), TimeUnit.MILLISECONDS.toMillis(delayInMillis));
                            }
                            break;
                        case "refresh_native_ad":
                            // Each change of this key reloads the native ad, whatever the new
                            // value is.
                            relatedFragment.loadNativeAd();
                            break;
                    }
                }
                break;
            case 8:
                RecentPostsFragment recentPostsFragment = (RecentPostsFragment) target;
                String[] keysRecentPost = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                // Same added, shown and not-removing gate as the other fragment cases.
                if (recentPostsFragment.isAdded() && !recentPostsFragment.isHidden() && !recentPostsFragment.isRemoving() && Arrays.asList(keysRecentPost).contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed":
                            // Same pending-bundle path as the other fragment cases: has-premium
                            // first, then a 0 ms post.
                            if (recentPostsFragment.pendingBundle != null && !recentPostsFragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(recentPostsFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.g(recentPostsFragment, 19), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        case "pref_toolbar_clicked":
                            if (recentPostsFragment.recyclerView != null) {
                                recentPostsFragment.recyclerView.scrollToPosition(0);
                            }
                            break;
                    }
                }
                break;
            default:
                // Reached for every kind not matched above.
                RecentMuvFragment muvFragment = (RecentMuvFragment) target;
                String[] keysMuv = new String[] {"pref_toolbar_clicked", "on_interstitial_ad_closed"};
                if (muvFragment.isAdded() && !muvFragment.isHidden() && !muvFragment.isRemoving() && Arrays.asList(keysMuv).contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed":
                            // Same pending-bundle path as the other fragment cases, queuing the g
                            // task at 0 ms.
                            if (muvFragment.pendingBundle != null && !muvFragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(muvFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.g(muvFragment, 22), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        case "pref_toolbar_clicked":
                            // This fragment calls scrollToPosition(0) on postList rather than recyclerView. A
                            // null list skips the call.
                            if (muvFragment.postList != null) {
                                muvFragment.postList.scrollToPosition(0);
                            }
                            break;
                    }
                }
                break;
        }
    }
}

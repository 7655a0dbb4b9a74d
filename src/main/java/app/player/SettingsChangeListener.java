/*
 * Routes SharedPreferences changes to one activity or fragment picked by mode, casting target to
 * that mode's type. Mode 0 reschedules the native-ad refresh on a BaseActivity after any native-ad
 * load, failure or fullscreen exit by posting a RefreshTask, which later writes refresh_native_ad.
 * The related-post fragments in modes 2, 3, 5, 9 and 10 answer that key by loading a native ad,
 * and answer is_temporary_hide_ad by destroying banners or posting a delayed task. The other modes
 * scroll lists, resume pending work after an interstitial closes, or reload tabs and menus. Mode 7
 * has no case and, like any unlisted value, falls to the MuvTabsFragment branch.
 */
package app.player;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.appcompat.widget.u1_2;
import androidx.recyclerview.widget.RecyclerView;

import app.runner.DispatchRunnable;
import app.ads.rewarded.RelatedPostsExoFragment;
import app.ads.rewarded.RelatedPostsFragment;
import app.rallanor.MavListFragment;
import app.rallanor.MubTabsFragment;
import app.rallanor.RelatedPostsAdFragment;
import app.ui.entries.EntrySearchFragment;
import app.ui.muv.MuvGridFragment;
import app.ui.muv.MuvRelatedFragment;
import app.ui.muv.MuvTabsFragment;
import app.ui.muv.RelatedMuvFragment;
import ads.AppConfigs;
import ads.AppPrefs;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import mic.ui.SavedMicFragment;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Picks the branch and the cast type for target; 7, negative values and values above 11 take
     * the default branch.
     */
    public final int mode;
    /**
     * The activity or fragment being notified; it must match the cast for the chosen mode or a
     * ClassCastException is thrown.
     */
    public final Object target;

    public SettingsChangeListener(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    /**
     * A null key fails every list check below, because contains(null) is false for these lists, so
     * no branch dereferences a null key.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.mode) {
            case 0: {
                BaseActivity activity = (BaseActivity) this.target;
                activity.getClass();
                // All three native-ad events lead to the same rescheduling; the action codes only
                // separate them from keys outside the list.
                if (Arrays.asList(new String[]{"on_native_ad_loaded", "on_native_ad_failed", "on_native_ad_exit_fullscreen"}).contains(str)) {
                    str.getClass();
                    int action;
                    switch (str) {
                        case "on_native_ad_failed":
                            action = 0;
                            break;
                        case "on_native_ad_loaded":
                            action = 1;
                            break;
                        case "on_native_ad_exit_fullscreen":
                            action = 2;
                            break;
                        default:
                            action = -1;
                            break;
                    }
                    switch (action) {
                        case 0:
                        case 1:
                        case 2:
                            // The delay comes from Firebase Remote Config in minutes; for example,
                            // 3 becomes 180000 ms further down.
                            long delayMinutes = FirebaseRemoteConfig.getInstance().getLong("native_ad_auto_refresh_delay_minutes");
                            // A non-positive delay turns the automatic refresh off
                            if (delayMinutes <= 0) {
                                delayMinutes = Long.MAX_VALUE;
                            }
                            // Any pending refresh on the old handler is cancelled first, so each
                            // native-ad event restarts the countdown instead of stacking
                            // refreshes.
                            Handler handler = activity.refreshHandler;
                            if (handler != null) {
                                handler.removeCallbacksAndMessages(null);
                                activity.refreshHandler = null;
                            }
                            // Created on the calling thread; preference listeners are called on
                            // the main thread, so this handler uses the main looper.
                            activity.refreshHandler = new Handler();
                            // TimeUnit saturates instead of overflowing, so a Long.MAX_VALUE delay
                            // stays Long.MAX_VALUE and fails the check below whenever uptime is
                            // above zero.
                            long delayMillis = TimeUnit.MINUTES.toMillis(delayMinutes);
                            // The handler adds the delay to the uptime, so a delay that would overflow is not posted
                            if (delayMillis <= Long.MAX_VALUE - SystemClock.uptimeMillis()) {
                                // RefreshTask with mode 1 takes its default branch, which writes
                                // refresh_native_ad and so reaches the loadNativeAd branches of
                                // this listener.
                                activity.refreshHandler.postDelayed(new RefreshTask(activity, 1), delayMillis);
                            }
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
            case 1: {
                EntrySearchFragment entrySearchFragment = (EntrySearchFragment) this.target;
                // Scrolls only while isAdded() holds and neither isHidden() nor isRemoving() is set; a null recyclerView is
                // skipped.
                if (entrySearchFragment.isAdded() && !entrySearchFragment.isHidden() && !entrySearchFragment.isRemoving() && Arrays.asList(new String[]{"scroll_entry_list_to_top"}).contains(str) && "scroll_entry_list_to_top".equals(str)) {
                    RecyclerView recyclerView = entrySearchFragment.recyclerView;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                RelatedPostsFragment relatedPostsFragment = (RelatedPostsFragment) this.target;
                relatedPostsFragment.getClass();
                // Related-post fragments react to two keys: refresh_native_ad reloads the native
                // ad and is_temporary_hide_ad switches banners. This branch has no added or
                // visible guard, unlike the list fragments.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("refresh_native_ad")) {
                        if (str.equals("is_temporary_hide_ad")) {
                            // With hide on, banners are destroyed immediately; with hide off, a
                            // task is posted after the configured banner delay.
                            if (AppPrefs.isTemporaryHideAd(relatedPostsFragment.requireContext())) {
                                relatedPostsFragment.destroyBannerAds();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.g(relatedPostsFragment, 11), TimeUnit.MILLISECONDS.toMillis(AppConfigs.getOnShowBannerDelayMillis()));
                            return;
                        }
                        return;
                    }
                    // Reached only for refresh_native_ad, the key written by RefreshTask's default
                    // mode.
                    relatedPostsFragment.loadNativeAd();
                    return;
                }
                return;
            }
            case 3: {
                RelatedPostsExoFragment relatedPostsExoFragment = (RelatedPostsExoFragment) this.target;
                relatedPostsExoFragment.getClass();
                // Same two-key handling as mode 2, with this fragment's own delayed task built
                // with code 16.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("refresh_native_ad")) {
                        if (str.equals("is_temporary_hide_ad")) {
                            if (AppPrefs.isTemporaryHideAd(relatedPostsExoFragment.requireContext())) {
                                relatedPostsExoFragment.destroyBannerAds();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.k_2(relatedPostsExoFragment, 16), TimeUnit.MILLISECONDS.toMillis(AppConfigs.getOnShowBannerDelayMillis()));
                            return;
                        }
                        return;
                    }
                    relatedPostsExoFragment.loadNativeAd();
                    return;
                }
                return;
            }
            case 4: {
                SavedMicFragment savedMicFragment = (SavedMicFragment) this.target;
                // Single-key branch that resumes pending work after an interstitial closes, only
                // when pendingBundle holds entries.
                if (savedMicFragment.isAdded() && !savedMicFragment.isHidden() && !savedMicFragment.isRemoving() && Arrays.asList(new String[]{"on_interstitial_ad_closed"}).contains(str) && "on_interstitial_ad_closed".equals(str)) {
                    BaseBundle pendingBundle = savedMicFragment.pendingBundle;
                    if (pendingBundle != null && !pendingBundle.isEmpty()) {
                        // The flag is set before the zero-delay post, so it is already stored when
                        // the posted task runs.
                        AppPrefs.setHasPremium(savedMicFragment.requireContext(), true);
                        new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(savedMicFragment, 13), TimeUnit.MILLISECONDS.toMillis(0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 5: {
                RelatedPostsAdFragment relatedPostsAdFragment = (RelatedPostsAdFragment) this.target;
                relatedPostsAdFragment.getClass();
                // Same banner and native-ad handling as mode 2, except that the hide path calls
                // destroyBanner and the show path posts DispatchRunnable code 17.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("refresh_native_ad")) {
                        if (str.equals("is_temporary_hide_ad")) {
                            if (AppPrefs.isTemporaryHideAd(relatedPostsAdFragment.requireContext())) {
                                relatedPostsAdFragment.destroyBanner();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(relatedPostsAdFragment, 17), TimeUnit.MILLISECONDS.toMillis(AppConfigs.getOnShowBannerDelayMillis()));
                            return;
                        }
                        return;
                    }
                    relatedPostsAdFragment.loadNativeAd();
                    return;
                }
                return;
            }
            case 6: {
                MavListFragment mavListFragment = (MavListFragment) this.target;
                if (mavListFragment.isAdded() && !mavListFragment.isHidden() && !mavListFragment.isRemoving() && Arrays.asList(new String[]{"pref_toolbar_clicked", "on_interstitial_ad_closed"}).contains(str)) {
                    str.getClass();
                    // A toolbar click scrolls to the top, and an interstitial close resumes
                    // pending work; no other key gets past the list check.
                    if (!str.equals("pref_toolbar_clicked")) {
                        if (str.equals("on_interstitial_ad_closed")) {
                            // A null or empty pendingBundle means nothing was waiting, so the
                            // close is ignored.
                            BaseBundle pendingBundle = mavListFragment.pendingBundle;
                            if (pendingBundle != null && !pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(mavListFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.b_2(mavListFragment, 21), TimeUnit.MILLISECONDS.toMillis(0));
                                return;
                            }
                        }
                        return;
                    }
                    RecyclerView recyclerView = mavListFragment.recyclerView;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            case 8: {
                MubTabsFragment mubTabsFragment = (MubTabsFragment) this.target;
                // The tabs fragment reacts to its module JSON version, its saved flag and an
                // interstitial close, and only while it is visible.
                if (mubTabsFragment.isAdded() && !mubTabsFragment.isHidden() && !mubTabsFragment.isRemoving() && Arrays.asList(new String[]{"module_mub_json_version", "has_saved_mub", "on_interstitial_ad_closed"}).contains(str)) {
                    str.getClass();
                    int action;
                    switch (str) {
                        case "on_interstitial_ad_closed":
                            action = 0;
                            break;
                        case "module_mub_json_version":
                            action = 1;
                            break;
                        case "has_saved_mub":
                            action = 2;
                            break;
                        default:
                            action = -1;
                            break;
                    }
                    switch (action) {
                        case 0:
                            // The post happens only when a selectedMenuItem is waiting from before
                            // the interstitial.
                            if (mubTabsFragment.selectedMenuItem != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(new u1_2(mubTabsFragment, 15), TimeUnit.MILLISECONDS.toMillis(0));
                                return;
                            }
                            return;
                        case 1:
                            // A new module JSON version reloads the tabs inline.
                            mubTabsFragment.loadTabs();
                            return;
                        case 2:
                            // The saved state changed, so the activity's options menu is rebuilt.
                            mubTabsFragment.requireActivity().invalidateOptionsMenu();
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
            case 9: {
                RelatedMuvFragment relatedMuvFragment = (RelatedMuvFragment) this.target;
                relatedMuvFragment.getClass();
                // Same two-key handling as mode 2 for this fragment, posting its delayed task with
                // code 14.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("refresh_native_ad")) {
                        if (str.equals("is_temporary_hide_ad")) {
                            if (AppPrefs.isTemporaryHideAd(relatedMuvFragment.requireContext())) {
                                relatedMuvFragment.destroyBannerAds();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(relatedMuvFragment, 14), TimeUnit.MILLISECONDS.toMillis(AppConfigs.getOnShowBannerDelayMillis()));
                            return;
                        }
                        return;
                    }
                    relatedMuvFragment.loadNativeAd();
                    return;
                }
                return;
            }
            case 10: {
                MuvRelatedFragment muvRelatedFragment = (MuvRelatedFragment) this.target;
                muvRelatedFragment.getClass();
                // Same two-key handling as mode 2 for this fragment, posting its delayed task with
                // code 21.
                if (Arrays.asList(new String[]{"is_temporary_hide_ad", "refresh_native_ad"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("refresh_native_ad")) {
                        if (str.equals("is_temporary_hide_ad")) {
                            if (AppPrefs.isTemporaryHideAd(muvRelatedFragment.requireContext())) {
                                muvRelatedFragment.destroyBannerAds();
                                return;
                            }
                            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.g(muvRelatedFragment, 21), TimeUnit.MILLISECONDS.toMillis(AppConfigs.getOnShowBannerDelayMillis()));
                            return;
                        }
                        return;
                    }
                    muvRelatedFragment.loadNativeAd();
                    return;
                }
                return;
            }
            case 11: {
                MuvGridFragment muvGridFragment = (MuvGridFragment) this.target;
                // Same toolbar and interstitial handling as mode 6, except that the bundle comes
                // from getPendingIntentBundle() and the post uses DispatchRunnable code 24.
                if (muvGridFragment.isAdded() && !muvGridFragment.isHidden() && !muvGridFragment.isRemoving() && Arrays.asList(new String[]{"pref_toolbar_clicked", "on_interstitial_ad_closed"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("pref_toolbar_clicked")) {
                        if (str.equals("on_interstitial_ad_closed")) {
                            BaseBundle pendingBundle = muvGridFragment.getPendingIntentBundle();
                            if (pendingBundle != null && !pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(muvGridFragment.requireContext(), true);
                                new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(muvGridFragment, 24), TimeUnit.MILLISECONDS.toMillis(0));
                                return;
                            }
                        }
                        return;
                    }
                    RecyclerView recyclerView = muvGridFragment.recyclerView;
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(0);
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
            default: {
                MuvTabsFragment muvTabsFragment = (MuvTabsFragment) this.target;
                // Reached for mode 7 and any unlisted mode, so target must then be a
                // MuvTabsFragment.
                if (muvTabsFragment.isAdded() && !muvTabsFragment.isHidden() && !muvTabsFragment.isRemoving() && Arrays.asList(new String[]{"module_muv_json_version", "is_show_muv_title", "has_saved_muv", "on_interstitial_ad_closed"}).contains(str)) {
                    str.getClass();
                    int action;
                    switch (str) {
                        case "is_show_muv_title":
                            action = 0;
                            break;
                        case "module_muv_json_version":
                            action = 1;
                            break;
                        case "on_interstitial_ad_closed":
                            action = 2;
                            break;
                        case "has_saved_muv":
                            action = 3;
                            break;
                        default:
                            action = -1;
                            break;
                    }
                    switch (action) {
                        case 0:
                            // Title visibility affects both the tabs and the menu, so both are
                            // refreshed; a version change only needs the tabs.
                            muvTabsFragment.refreshTabs();
                            muvTabsFragment.requireActivity().invalidateOptionsMenu();
                            return;
                        case 1:
                            muvTabsFragment.refreshTabs();
                            return;
                        case 2:
                            // The post happens only when a pendingMenuItem is waiting; otherwise
                            // the close is ignored.
                            if (muvTabsFragment.pendingMenuItem != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(new u1_2(muvTabsFragment, 17), TimeUnit.MILLISECONDS.toMillis(0));
                                return;
                            }
                            return;
                        case 3:
                            muvTabsFragment.requireActivity().invalidateOptionsMenu();
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
        }
    }
}

/*
 * Routes SharedPreferences change notifications to one activity or fragment chosen at
 * construction. The mode picks the type that target is cast to and the keys it reacts to: mode 0
 * for a BaseModuleActivity, 1 to 4 for the entry list, saved, mic tab and post search fragments,
 * and any other mode for a SavedMuvFragment. Each branch first filters the changed key against a
 * fixed list, and the fragment branches also require the fragment to be added, visible and not
 * being removed. Work that must run after the callback is posted to the main looper instead of
 * being done inline. A target that does not match its mode's cast throws ClassCastException on the
 * first notification.
 */
package app.player;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.t1_2;
import androidx.recyclerview.widget.RecyclerView;

import app.runner.DispatchRunnable;
import app.ui.entries.EntryListFragment;
import app.ads.SavedMavFragment;
import app.ui.muv.SavedMuvFragment;
import app.rallanor.MubPostSearchFragment;
import mic.ui.MicTabsFragment;
import ads.AppConfigs;
import ads.AppPrefs;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public final class PreferenceWatcher implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Selects the branch in onSharedPreferenceChanged and so the type target is cast to; it is
     * fixed once constructed.
     */
    public final int mode;
    /**
     * The activity or fragment the chosen branch acts on, held as a strong reference for the life
     * of this listener.
     */
    public final Object target;

    public PreferenceWatcher(Object obj, int mode) {
        this.mode = mode;
        this.target = obj;
    }

    /**
     * The key can be null when preferences are cleared, but every branch first checks it against a
     * list and Arrays.asList(...).contains(null) is false for these lists, so the later
     * str.getClass() and equals calls never see null.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String str) {
        switch (this.mode) {
            case 0: {
                BaseModuleActivity activity = (BaseModuleActivity) this.target;
                activity.getClass();
                // Only the interstitial-closed and temporary-hide keys matter here; any other key
                // returns at once.
                if (Arrays.asList(new String[]{"on_interstitial_ad_closed", "is_temporary_hide_ad"}).contains(str)) {
                    str.getClass();
                    if (!str.equals("is_temporary_hide_ad")) {
                        // An interstitial close acts only if backPressed is set on the activity,
                        // and then posts DispatchRunnable code 10 after 50 ms; with backPressed
                        // false nothing happens.
                        if (str.equals("on_interstitial_ad_closed") && activity.backPressed) {
                            new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(activity, 10), TimeUnit.MILLISECONDS.toMillis(50));
                            return;
                        }
                        return;
                    }
                    // With temporary hide on, banners are destroyed right away; with it off, a
                    // task is posted after AppConfigs.getOnShowBannerDelayMillis() milliseconds
                    // instead of running immediately.
                    if (AppPrefs.isTemporaryHideAd(activity)) {
                        activity.destroyBannerAds();
                        return;
                    }
                    new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.b_2(activity, 12), TimeUnit.MILLISECONDS.toMillis(AppConfigs.getOnShowBannerDelayMillis()));
                    return;
                } else {
                    return;
                }
            }
            case 1: {
                EntryListFragment entryListFragment = (EntryListFragment) this.target;
                // The visibility guard and the key filter must both pass, so a hidden, detached or
                // removing fragment ignores all four keys.
                if (entryListFragment.isAdded() && !entryListFragment.isHidden() && !entryListFragment.isRemoving() && Arrays.asList(new String[]{"pref_toolbar_clicked", "scroll_entry_list_to_top", "on_interstitial_ad_opened", "on_interstitial_ad_closed"}).contains(str)) {
                    str.getClass();
                    int action;
                    // Maps each accepted key to an action code that the next switch acts on.
                    switch (str) {
                        case "pref_toolbar_clicked":
                            action = 0;
                            break;
                        case "on_interstitial_ad_closed":
                            action = 1;
                            break;
                        case "on_interstitial_ad_opened":
                            action = 2;
                            break;
                        case "scroll_entry_list_to_top":
                            action = 3;
                            break;
                        default:
                            action = -1;
                            break;
                    }
                    switch (action) {
                        // A toolbar click and the explicit scroll request share the same scroll to
                        // the top; a recyclerView that is still null is skipped.
                        case 0:
                        case 3:
                            RecyclerView recyclerView = entryListFragment.recyclerView;
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(0);
                                return;
                            }
                            return;
                        case 1:
                            // After an interstitial closes, pending work resumes only if a
                            // non-empty pendingBundle was stored; the zero-delay post runs it on
                            // the main looper after this callback returns.
                            BaseBundle pendingBundle = entryListFragment.pendingBundle;
                            if (pendingBundle != null && !pendingBundle.isEmpty()) {
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.fragment.app.g(entryListFragment, 8), TimeUnit.MILLISECONDS.toMillis(0));
                                return;
                            }
                            return;
                        case 2:
                            // Opening an interstitial only records the flag; nothing else happens
                            // until the close arrives.
                            entryListFragment.interstitialPending = true;
                            return;
                        default:
                            return;
                    }
                }
                return;
            }
            case 2: {
                SavedMavFragment savedMavFragment = (SavedMavFragment) this.target;
                // The list check and the equals check accept the same single key, so this branch
                // reacts only to on_interstitial_ad_closed.
                if (savedMavFragment.isAdded() && !savedMavFragment.isHidden() && !savedMavFragment.isRemoving() && Arrays.asList(new String[]{"on_interstitial_ad_closed"}).contains(str) && "on_interstitial_ad_closed".equals(str)) {
                    BaseBundle pendingBundle = savedMavFragment.pendingBundle;
                    if (pendingBundle != null && !pendingBundle.isEmpty()) {
                        // The premium flag is written before the zero-delay post, so it is already
                        // stored when the posted task runs.
                        AppPrefs.setHasPremium(savedMavFragment.requireContext(), true);
                        new Handler(Looper.getMainLooper()).postDelayed(new t1_2(savedMavFragment, 23), TimeUnit.MILLISECONDS.toMillis(0));
                        return;
                    }
                    return;
                }
                return;
            }
            case 3: {
                MicTabsFragment micTabsFragment = (MicTabsFragment) this.target;
                // Reacts to the mic module version, the saved-mic flag and an interstitial close,
                // and only while the fragment is visible.
                if (micTabsFragment.isAdded() && !micTabsFragment.isHidden() && !micTabsFragment.isRemoving() && Arrays.asList(new String[]{"module_mic_json_version", "has_saved_mic", "on_interstitial_ad_closed"}).contains(str)) {
                    str.getClass();
                    int action;
                    switch (str) {
                        case "module_mic_json_version":
                            action = 0;
                            break;
                        case "on_interstitial_ad_closed":
                            action = 1;
                            break;
                        case "has_saved_mic":
                            action = 2;
                            break;
                        default:
                            action = -1;
                            break;
                    }
                    switch (action) {
                        case 0:
                            // A new module version reloads through refreshModule directly, without
                            // posting.
                            micTabsFragment.refreshModule();
                            return;
                        case 1:
                            // DispatchRunnable code 16 is posted only when a pendingMenuItem is
                            // waiting; otherwise the close is ignored.
                            if (micTabsFragment.pendingMenuItem != null) {
                                new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(micTabsFragment, 16), TimeUnit.MILLISECONDS.toMillis(0));
                                return;
                            }
                            return;
                        case 2:
                            // The saved flag changed, so the options menu is rebuilt through the
                            // activity.
                            micTabsFragment.requireActivity().invalidateOptionsMenu();
                            return;
                        default:
                            return;
                    }
                } else {
                    return;
                }
            }
            case 4: {
                MubPostSearchFragment mubPostSearchFragment = (MubPostSearchFragment) this.target;
                // Same close handling as mode 2: the flag is stored first, then DispatchRunnable
                // code 21 is posted, and only when pendingBundle holds entries.
                if (mubPostSearchFragment.isAdded() && !mubPostSearchFragment.isHidden() && !mubPostSearchFragment.isRemoving() && Arrays.asList(new String[]{"on_interstitial_ad_closed"}).contains(str) && "on_interstitial_ad_closed".equals(str)) {
                    BaseBundle pendingBundle = mubPostSearchFragment.pendingBundle;
                    if (pendingBundle != null && !pendingBundle.isEmpty()) {
                        AppPrefs.setHasPremium(mubPostSearchFragment.requireContext(), true);
                        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(mubPostSearchFragment, 21), TimeUnit.MILLISECONDS.toMillis(0));
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                // Any mode outside 0 to 4 lands here, so such a mode requires the target to be a
                // SavedMuvFragment.
                SavedMuvFragment savedMuvFragment = (SavedMuvFragment) this.target;
                if (savedMuvFragment.isAdded() && !savedMuvFragment.isHidden() && !savedMuvFragment.isRemoving() && Arrays.asList(new String[]{"on_interstitial_ad_closed"}).contains(str) && "on_interstitial_ad_closed".equals(str)) {
                    BaseBundle pendingBundle = savedMuvFragment.pendingBundle;
                    if (pendingBundle != null && !pendingBundle.isEmpty()) {
                        AppPrefs.setHasPremium(savedMuvFragment.requireContext(), true);
                        new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(savedMuvFragment, 22), TimeUnit.MILLISECONDS.toMillis(0));
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}

/*
 * Reacts to shared-preference changes for one screen, whose type is fixed by kind. For the two
 * player activities, it hides the banner when the temporary-hide flag turns on and schedules it to
 * return when the flag turns off. For the search activity, it acts on an interstitial close only
 * after a back press. For the list and search fragments, a toolbar click scrolls to the top, and
 * an interstitial close with a non-empty pending bundle posts a follow-up runnable. Every
 * follow-up runnable goes through a new main-looper Handler rather than running inline.
 */
package app.player;

import android.content.SharedPreferences;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.widget.t1_2;
import androidx.appcompat.widget.u1_2;
import androidx.recyclerview.widget.RecyclerView;

import ads.AppConfigs;
import ads.AppPrefs;
import app.ads.MavListFragment;
import app.ads.NativeAdHolder;
import com.jalnenex.app.ui.activities.youtube.YoutubeSearchActivity;
import app.ui.fragments.VideoListFragment;
import mic.ui.MicSearchFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Must be an instance of the class that kind maps to in onSharedPreferenceChanged; otherwise
     * the cast there throws ClassCastException.
     */
    public final Object target;

    /**
     * Set once at construction; it fixes both the cast and the set of keys the listener reacts to.
     */
    public final int kind;

    public PreferenceChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // kind 0 is StreamPlayerActivity, 1 YoutubePlayerActivity, 2 YoutubeSearchActivity, 3
        // MavListFragment, 4 NativeAdHolder, 5 MicSearchFragment, and any other value
        // VideoListFragment.
        switch (kind) {
            case 0: {
                StreamPlayerActivity a = (StreamPlayerActivity) target;
                List<String> list = Arrays.asList(new String[]{
                        "is_temporary_hide_ad"
                });
                // Any other key, including a null one, falls through with no effect, since
                // contains(null) on this list is false.
                if (list.contains(key) && "is_temporary_hide_ad".equals(key)) {
                    // The flag is read back through AppPrefs, so hiding happens at once while
                    // showing waits for the configured banner delay.
                    if (AppPrefs.isTemporaryHideAd(a)) {
                        a.hideBannerAd();
                    } else {
                        long showDelay = AppConfigs.getOnShowBannerDelayMillis();
                        // DelayedActionRunnable kind 0 checks the flag and the activity state
                        // again when it fires, so switching the flag back on during the delay
                        // keeps the banner hidden.
                        Runnable r = new DelayedActionRunnable(a, 0);
                        // MILLISECONDS.toMillis returns its argument unchanged, so a configured
                        // delay of 1500 gives a 1500 ms post.
                        long delay = TimeUnit.MILLISECONDS.toMillis(showDelay);
                        (new Handler(Looper.getMainLooper())).postDelayed(r, delay);
                    }
                }
            }
            break;

            case 1: {
                YoutubePlayerActivity a = (YoutubePlayerActivity) target;
                List<String> list = Arrays.asList(new String[]{
                        "is_temporary_hide_ad"
                });
                if (list.contains(key) && "is_temporary_hide_ad".equals(key)) {
                    if (AppPrefs.isTemporaryHideAd(a)) {
                        a.hideBannerAd();
                    } else {
                        long showDelay = AppConfigs.getOnShowBannerDelayMillis();
                        // Same flow as kind 0, but the delayed show is a u1_2 runnable with code
                        // 5.
                        Runnable r = new u1_2(a, 5);
                        long delay = TimeUnit.MILLISECONDS.toMillis(showDelay);
                        (new Handler(Looper.getMainLooper())).postDelayed(r, delay);
                    }
                }
            }
            break;

            case 2: {
                YoutubeSearchActivity a = (YoutubeSearchActivity) target;
                List<String> list = Arrays.asList(new String[]{
                        "on_interstitial_ad_closed"
                });
                if (list.contains(key) && "on_interstitial_ad_closed".equals(key)) {
                    // An interstitial close on this screen is ignored unless backPressed is set.
                    if (a.backPressed) {
                        // Posts a k_2 runnable with code 14 after 50 ms on the main looper.
                        Runnable r = new androidx.activity.k_2(a, 14);
                        long delay = TimeUnit.MILLISECONDS.toMillis(50L);
                        (new Handler(Looper.getMainLooper())).postDelayed(r, delay);
                    }
                }
            }
            break;

            case 3: {
                MavListFragment f = (MavListFragment) target;
                // Keys are ignored unless isAdded() is true and isRemoving() is false.
                if (f.isAdded() && !f.isRemoving()) {
                    List<String> list = Arrays.asList(new String[]{
                            "pref_toolbar_clicked",
                            "on_interstitial_ad_closed"
                    });
                    if (list.contains(key)) {
                        switch (key) {
                            case "pref_toolbar_clicked":
                                // Scrolls smoothly back to the first item; a null recyclerView
                                // skips the scroll.
                                RecyclerView rv = f.recyclerView;
                                if (rv != null) {
                                    rv.smoothScrollToPosition(0);
                                }
                                break;

                            case "on_interstitial_ad_closed":
                                BaseBundle b = f.pendingArgs;
                                // With a null or empty pendingArgs, the close event has no effect,
                                // including on the premium flag.
                                if (b != null) {
                                    if (!b.isEmpty()) {
                                        AppPrefs.setHasPremium(f.requireContext(), true);
                                        Runnable r = new t1_2(f,
                                                21);
                                        // Even a zero delay defers the runnable until this
                                        // preference callback has returned, because it is queued
                                        // on the main looper.
                                        long delay = TimeUnit.MILLISECONDS.toMillis(0L);
                                        (new Handler(Looper.getMainLooper())).postDelayed(r, delay);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            break;

            case 4: {
                NativeAdHolder f = (NativeAdHolder) target;
                // Same rules as kind 3 for NativeAdHolder, with t1_2 code 21.
                if (f.isAdded() && !f.isRemoving()) {
                    List<String> list = Arrays.asList(new String[]{
                            "pref_toolbar_clicked",
                            "on_interstitial_ad_closed"
                    });
                    if (list.contains(key)) {
                        switch (key) {
                            case "pref_toolbar_clicked":
                                RecyclerView rv = f.recyclerView;
                                if (rv != null) {
                                    rv.smoothScrollToPosition(0);
                                }
                                break;

                            case "on_interstitial_ad_closed":
                                BaseBundle b = f.pendingArgs;
                                if (b != null) {
                                    if (!b.isEmpty()) {
                                        AppPrefs.setHasPremium(f.requireContext(), true);
                                        Runnable r = new t1_2(f,
                                                21);
                                        long delay = TimeUnit.MILLISECONDS.toMillis(0L);
                                        (new Handler(Looper.getMainLooper())).postDelayed(r, delay);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            break;

            case 5: {
                MicSearchFragment f = (MicSearchFragment) target;
                // Kind 5 also requires isHidden() to be false before any key is handled.
                if (f.isAdded() && !f.isHidden() && !f.isRemoving()) {
                    List<String> list = Arrays.asList(new String[]{
                            "on_interstitial_ad_failed",
                            "on_interstitial_ad_closed"
                    });
                    if (list.contains(key)) {
                        switch (key) {
                            case "on_interstitial_ad_failed":
                                // A failed interstitial only marks the fragment as needing a
                                // refresh; nothing is posted.
                                f.needsRefresh = true;
                                break;

                            case "on_interstitial_ad_closed":
                                BaseBundle b = f.pendingBundle;
                                if (b != null) {
                                    if (!b.isEmpty()) {
                                        // Same as kinds 3 and 4, but it reads pendingBundle and
                                        // posts a g runnable with code 16.
                                        AppPrefs.setHasPremium(f.requireContext(), true);
                                        Runnable r = new androidx.activity.g(f,
                                                16);
                                        long delay = TimeUnit.MILLISECONDS.toMillis(0L);
                                        (new Handler(Looper.getMainLooper())).postDelayed(r, delay);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            break;

            default: {
                // Every kind outside 0 to 5 lands here, so target must then be a
                // VideoListFragment.
                VideoListFragment f = (VideoListFragment) target;
                if (f.isAdded() && !f.isRemoving()) {
                    List<String> list = Arrays.asList(new String[]{
                            "pref_toolbar_clicked",
                            "on_interstitial_ad_closed"
                    });
                    if (list.contains(key)) {
                        switch (key) {
                            case "pref_toolbar_clicked":
                                // Uses getters and an instant scrollToPosition, where kinds 3 and
                                // 4 use fields and a smooth scroll.
                                RecyclerView rv = f.getRecyclerView();
                                if (rv != null) {
                                    rv.scrollToPosition(0);
                                }
                                break;

                            case "on_interstitial_ad_closed":
                                BaseBundle b = f.getPendingBundle();
                                if (b != null) {
                                    // Unlike kinds 3 to 5, no premium flag is written here before
                                    // the g code 23 runnable is posted.
                                    if (!b.isEmpty()) {
                                        Runnable r = new androidx.activity.g(f,
                                                23);
                                        long delay = TimeUnit.MILLISECONDS.toMillis(0L);
                                        (new Handler(Looper.getMainLooper())).postDelayed(r, delay);
                                    }
                                }
                                break;
                        }
                    }
                }
            }
            break;
        }
    }
}

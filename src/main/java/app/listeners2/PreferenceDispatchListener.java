/*
 * Turns SharedPreferences changes into UI actions for one target object, with kind choosing both
 * the target's type and the keys watched. Each branch casts target and tests whether the changed
 * key is one it watches before switching on it. A null key is in none of the lists, so it never
 * reaches a String switch, which would throw on null. The sp argument is never read; where the
 * current state matters it is fetched through AppPrefs or AppConfigs. Follow-up work is posted to
 * a Handler on the main looper, which runs it after this callback returns.
 */
package app.listeners2;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.t1_2;
import androidx.appcompat.widget.u1_2;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.rewarded.BaseAdFragment;
import app.ads.rewarded.PremiumPromptFragment;
import app.player.PlayerActivity;
import app.runner.DispatchRunnable;

import ads.AppConfigs;
import ads.AppPrefs;

import com.jalnenex.app.ui.activities.feed.EntryDetailActivity;
import com.jalnenex.app.ui.activities.youtube.YoutubePlayerFsActivity;
import com.jalnenex.app.ui.view.ExpandableTextView;

import mic.ui.RecentMicFragment;
import mic.ui.RelatedPostsFragment;
import mic.ui.RelatedPostsFragment2;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public final class PreferenceDispatchListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Object target;
    public final int kind;

    public PreferenceDispatchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        // Kinds 0 to 6 map to fixed target types and any other kind to RecentMicFragment; a target
        // of the wrong type fails with ClassCastException at the cast.
        switch (kind) {
            case 0: {
                EntryDetailActivity activity = (EntryDetailActivity) target;
                // Only on_interstitial_ad_closed is watched here, so every other key falls through
                // to the break untouched.
                List<String> listeners = Arrays.asList(
                        "on_interstitial_ad_closed"
                );
                if (listeners.contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed": {
                            // The delayed post happens only if the activity flagged a back press
                            // waiting on the ad. toMillis on a millisecond unit returns its input,
                            // so the delay is 50 ms.
                            if (activity.backPressedAdPending) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new androidx.activity.b_2(activity, 10),
                                        TimeUnit.MILLISECONDS.toMillis(50));
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 1: {
                PlayerActivity activity = (PlayerActivity) target;
                List<String> listeners = Arrays.asList(
                        "on_rewarded_ad_opened",
                        "on_rewarded_ad_closed",
                        "on_native_ad_clicked",
                        "on_native_ad_enter_fullscreen",
                        "on_native_ad_exit_fullscreen",
                        "is_temporary_hide_ad"
                );
                if (listeners.contains(key)) {
                    switch (key) {
                        // Rewarded open, native click and fullscreen entry call setPlayWhenReady(false).
                        // Rewarded close and fullscreen exit pass the activity's saved
                        // playWhenReady instead of a fixed value.
                        case "on_rewarded_ad_opened": {
                            if (activity.player != null) {
                                activity.player.setPlayWhenReady(false);
                            }
                            break;
                        }
                        case "on_rewarded_ad_closed":
                        case "on_native_ad_exit_fullscreen": {
                            // Every playback case checks player for null and then does nothing.
                            if (activity.player != null) {
                                activity.player.setPlayWhenReady(activity.playWhenReady);
                            }
                            break;
                        }

                        case "on_native_ad_clicked":
                        case "on_native_ad_enter_fullscreen": {
                            if (activity.player != null) {
                                activity.player.setPlayWhenReady(false);
                            }

                            break;
                        }

                        case "is_temporary_hide_ad": {
                            // The hide state is re-read through AppPrefs; when hiding, banners are
                            // destroyed at once, otherwise the runnable is posted after the delay
                            // AppConfigs reports.
                            if (AppPrefs.isTemporaryHideAd(activity)) {
                                activity.destroyBannerAds();
                            } else {
                                long delayMillis = AppConfigs.getOnShowBannerDelayMillis();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new DispatchRunnable(activity, 9), TimeUnit.MILLISECONDS.toMillis(delayMillis));
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 2: {
                YoutubePlayerFsActivity activity = (YoutubePlayerFsActivity) target;
                List<String> listeners = Arrays.asList(
                        "on_interstitial_ad_closed",
                        "on_interstitial_ad_failed"
                );
                if (listeners.contains(key)) {
                    switch (key) {
                        case "on_interstitial_ad_closed": {
                            // Only a back press that waited on the ad schedules the 50 ms post; a
                            // close without it does nothing here.
                            if (activity.backPressed) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new u1_2(activity, 6),
                                        TimeUnit.MILLISECONDS.toMillis(50));
                            }
                            break;
                        }
                        case "on_interstitial_ad_failed": {
                            // Set here and never cleared by this listener, so the activity keeps
                            // seeing the failure after later changes.
                            activity.interstitialAdFailed = true;
                            break;
                        }
                    }
                }
                break;
            }
            case 3: {
                BaseAdFragment fragment = (BaseAdFragment) target;
                List<String> listeners = Arrays.asList(
                        "refresh_native_ad",
                        "on_native_ad_loaded",
                        "module_detail_content_refresh"
                );
                if (listeners.contains(key)) {
                    switch (key) {
                        case "refresh_native_ad": {
                            // Only arms a flag; the view reset runs on the next
                            // on_native_ad_loaded, not now.
                            fragment.nativeAdRefreshPending = true;
                            break;
                        }
                        case "on_native_ad_loaded": {
                            // A load without a pending refresh leaves scroll and text as they are,
                            // and the flag is cleared first so one refresh request resets the view
                            // once.
                            if (fragment.nativeAdRefreshPending) {
                                fragment.nativeAdRefreshPending = false;
                                //reset scroll view scroll position to default (0)
                                NestedScrollView scrollView = fragment.scrollView;
                                if (scrollView != null) {
                                    scrollView.smoothScrollTo(0, 0);
                                }

                                //collapse the expanded text view and reset its toggle
                                ExpandableTextView tv = fragment.descriptionView;
                                // The icon's rotation is reset only when the text was actually
                                // expanded, so an already collapsed view is left untouched.
                                if (tv != null && tv.expanded) {
                                    tv.collapse();
                                    View button = fragment.expandIcon;

                                    if (button != null) {
                                        button.setRotation(0);
                                    }
                                }
                            }
                            break;
                        }

                        case "module_detail_content_refresh": {
                            // The reload is handed entirely to refreshContent, with no
                            // attached-state check, unlike kind 4 and the default branch.
                            fragment.refreshContent();
                            break;
                        }
                    }
                }
                break;
            }
            case 4: {
                PremiumPromptFragment fragment = (PremiumPromptFragment) target;
                // A final local initialised with a literal is a compile-time constant, which lets
                // it serve as a case label below; the same holds for the keys in the branches
                // after this one.
                final String PREMIUM_PREF = "has_premium";
                String[] listeners = {PREMIUM_PREF};
                boolean hasPremiumPref = Arrays.asList(listeners).contains(key);
                // Acts only for the premium key, when isAdded() is true and isRemoving() is false. The dialog is
                // dismissed only once premium access reads true.
                if (fragment.isAdded() && !fragment.isRemoving() && hasPremiumPref) {
                    switch (key) {
                        case PREMIUM_PREF: {
                            if (AppPrefs.hasPremiumAccess(fragment.requireContext())) {
                                fragment.requireDialog().dismiss();
                            }
                            break;
                        }
                    }
                }
                break;
            }
            case 5: {
                RelatedPostsFragment fragment = (RelatedPostsFragment) target;
                final String prefKey1 = "is_temporary_hide_ad";
                final String prefKey2 = "refresh_native_ad";
                List<String> listenedPrefs = Arrays.asList(prefKey1, prefKey2);
                // Mirrors the kind 1 banner handling for a related-posts fragment: hiding destroys
                // banners immediately, showing posts the runnable after the configured delay, and
                // a native-ad refresh reloads its native ads at once.
                if (listenedPrefs.contains(key)) {
                    switch (key) {
                        case prefKey1: {
                            if (AppPrefs.isTemporaryHideAd(fragment.requireContext())) {
                                fragment.destroyBannerAds();
                            } else {
                                long delayMillis = AppConfigs.getOnShowBannerDelayMillis();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new t1_2(fragment, 24), TimeUnit.MILLISECONDS.toMillis(delayMillis));

                            }
                            break;
                        }
                        case prefKey2: {
                            fragment.loadNativeAds();
                            break;
                        }
                    }
                }
                break;
            }
            case 6: {
                RelatedPostsFragment2 fragment = (RelatedPostsFragment2) target;
                final String prefKey1 = "is_temporary_hide_ad";
                final String prefKey2 = "refresh_native_ad";
                List<String> listenedPrefs = Arrays.asList(prefKey1, prefKey2);
                // Same flow as kind 5 for the second related-posts fragment, differing only in the
                // method names and the value passed to the posted runnable.
                if (listenedPrefs.contains(key)) {
                    switch (key) {
                        case prefKey1: {
                            if (AppPrefs.isTemporaryHideAd(fragment.requireContext())) {
                                fragment.destroyBanners();
                            } else {
                                long delayMills = AppConfigs.getOnShowBannerDelayMillis();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new t1_2(fragment, 25), TimeUnit.MILLISECONDS.toMillis(delayMills));
                            }
                            break;
                        }
                        case prefKey2: {
                            fragment.loadNativeAd();
                            break;
                        }
                    }
                }
                break;
            }
            default: {
                RecentMicFragment fragment = (RecentMicFragment) target;
                final String prefKey3 = "pref_toolbar_clicked";
                final String prefKey4 = "on_interstitial_ad_closed";
                List<String> listenedPrefs = Arrays.asList(prefKey3, prefKey4);
                boolean isListened = listenedPrefs.contains(key);
                // Both keys are ignored unless the fragment is added, visible and not being
                // removed, so a hidden fragment neither scrolls nor reacts to an ad close.
                boolean isFragmentAttached = fragment.isAdded() && !fragment.isHidden() && !fragment.isRemoving();
                if (isFragmentAttached && isListened) {
                    switch (key) {
                        case prefKey3: {
                            RecyclerView recyclerView = fragment.recyclerView;
                            if (recyclerView != null) {
                                recyclerView.scrollToPosition(0);
                            }
                            break;
                        }
                        case prefKey4: {
                            // Acts only when a non-empty pendingBundle is waiting; the bundle is
                            // not cleared here, so each later interstitial close repeats the grant
                            // and the post while it stays non-empty.
                            if (fragment.pendingBundle != null && !fragment.pendingBundle.isEmpty()) {
                                AppPrefs.setHasPremium(fragment.requireContext(), true);
                                Handler handler = new Handler(Looper.getMainLooper());
                                // A zero delay still defers the runnable to a later main-looper
                                // message, after setHasPremium has returned and this callback has
                                // finished.
                                handler.postDelayed(new androidx.activity.b_2(fragment, 17), TimeUnit.MILLISECONDS.toMillis(0));
                            }
                            break;
                        }
                    }
                }
                break;
            }
        }
    }
}

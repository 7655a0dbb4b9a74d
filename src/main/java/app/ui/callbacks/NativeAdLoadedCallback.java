/*
 * Receives each loaded AdMob native ad for one related-list fragment. If the activity is finishing
 * or destroyed, or the fragment is hidden or being removed, the ad is destroyed at once. Otherwise
 * it is stored in the fragment's ad field, the ad previously held there is destroyed, and the new
 * one is rendered into root.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.AdDisplayHelper;
import app.ads.RelatedAdsFragment;
import app.ads.RelatedPostsFragment2;
import app.rallanor.RelatedPostsAdFragment;
import app.ui.muv.MuvRelatedFragment;
import app.ui.muv.RelatedMuvFragment;

/**
 * The AdMob native ad of a related list (MAV, MUB, MUV, module players): kept by its fragment (the one before it
 * destroyed) and shown in its slot, or destroyed when the screen is going away.
 */
public final class NativeAdLoadedCallback implements NativeAd.OnNativeAdLoadedListener {
    public final Object target;
    public final Activity activity;
    public final View root;

    public NativeAdLoadedCallback(Object target, Activity activity, View root) {
        this.target = target;
        this.activity = activity;
        this.root = root;
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        androidx.fragment.app.Fragment fragment = (androidx.fragment.app.Fragment) target;
        // Destroying here keeps an ad that arrives after the screen closed from being held on to.
        if (activity.isDestroyed() || activity.isFinishing() || fragment.isHidden() || fragment.isRemoving()) {
            ad.destroy();
            return;
        }
        // The field name differs per fragment class, hence one branch per type.
        NativeAd old;
        if (fragment instanceof RelatedAdsFragment f) {
            old = f.admobNativeAd;
            f.admobNativeAd = ad;
        } else if (fragment instanceof RelatedPostsFragment2 f) {
            old = f.admobNativeAd;
            f.admobNativeAd = ad;
        } else if (fragment instanceof RelatedPostsAdFragment f) {
            old = f.nativeAd;
            f.nativeAd = ad;
        } else if (fragment instanceof app.ads.rewarded.RelatedPostsFragment f) {
            old = f.nativeAd;
            f.nativeAd = ad;
        } else if (fragment instanceof app.ads.rewarded.RelatedPostsExoFragment f) {
            old = f.nativeAd;
            f.nativeAd = ad;
        } else if (fragment instanceof RelatedMuvFragment) {
            old = ((RelatedMuvFragment) fragment).nativeAd;
            ((RelatedMuvFragment) fragment).nativeAd = ad;
        } else {
            // Any fragment not matched above is cast to MuvRelatedFragment, so any other type
            // throws ClassCastException.
            old = ((MuvRelatedFragment) fragment).gmsNativeAd;
            ((MuvRelatedFragment) fragment).gmsNativeAd = ad;
        }
        // The old ad is destroyed only after the field holds the new one, so the fragment never
        // holds a destroyed ad; on the first load the old ad is null.
        if (old != null) old.destroy();
        AdDisplayHelper.showNativeAd(activity, root, ad);
    }
}

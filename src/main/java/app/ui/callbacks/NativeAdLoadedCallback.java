package app.ui.callbacks;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.AdDisplayHelper;
import app.ads.RelatedAdsFragment;
import app.ads.RelatedPostsFragment2;
import app.rallanor.RelatedPostsAdFragment;

/** An AdMob native ad loaded for a related list's slot: replaces the list's earlier one, unless the screen is closing. */
public final class NativeAdLoadedCallback implements NativeAd.OnNativeAdLoadedListener {
    private final Fragment fragment;
    private final Activity activity;
    private final View root;

    public NativeAdLoadedCallback(Fragment fragment, Activity activity, View root) {
        this.fragment = fragment;
        this.activity = activity;
        this.root = root;
    }

    @Override
    public void onNativeAdLoaded(NativeAd nativeAd) {
        if (activity.isDestroyed() || activity.isFinishing() || fragment.isHidden() || fragment.isRemoving()) {
            nativeAd.destroy();
            return;
        }
        NativeAd old;
        if (fragment instanceof RelatedAdsFragment f) {
            old = f.admobNativeAd;
            f.admobNativeAd = nativeAd;
        } else if (fragment instanceof RelatedPostsFragment2 f) {
            old = f.admobNativeAd;
            f.admobNativeAd = nativeAd;
        } else {
            RelatedPostsAdFragment f = (RelatedPostsAdFragment) fragment;
            old = f.nativeAd;
            f.nativeAd = nativeAd;
        }
        if (old != null) old.destroy();
        AdDisplayHelper.showNativeAd(activity, root, nativeAd);
    }
}

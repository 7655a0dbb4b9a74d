/*
 * Receives a loaded AdMob native ad for one of two related-posts fragments, and kind picks which
 * one. If the host activity is destroyed or finishing, or the fragment is hidden or being removed,
 * the new ad is destroyed at once. Otherwise the fragment's previous ad is destroyed, the new one
 * takes its place in admobNativeAd, and AdDisplayHelper renders it into the given view.
 */
package mic.ui;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.AdDisplayHelper;
import app.sync.SyncRunner;

/**
 * onNativeAdLoaded treats owner as RelatedPostsFragment when kind is 0 and as RelatedPostsFragment2
 * otherwise.
 */
public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final int kind;
    public final Object view;
    public final Object owner;
    public final Object argument;

    @Override
    public final void onNativeAdLoaded(NativeAd ad) {
        switch (kind) {
            case 0:
                RelatedPostsFragment fragment = (RelatedPostsFragment)owner;
                Activity activity = (Activity)argument;
                View adView = (View)view;


                // Nothing will display the ad in this case, so it is released here instead of
                // being stored.
                if (activity.isDestroyed() || activity.isFinishing() || fragment.isHidden() || fragment.isRemoving()) {
                    ad.destroy();
                    break;
                }

                // The earlier ad is released before it is overwritten, so each fragment holds at
                // most one loaded AdMob native ad.
                NativeAd nativeAd = fragment.admobNativeAd;
                if (nativeAd != null) {
                    nativeAd.destroy();
                }

                fragment.admobNativeAd = ad;
                AdDisplayHelper.showNativeAd(activity, adView, ad);
                break;

            default:
                RelatedPostsFragment2 fragment2 = (RelatedPostsFragment2)owner;
                Activity activity2 = (Activity)argument;
                View adView2 = (View)view;


                if (activity2.isDestroyed() || activity2.isFinishing() || fragment2.isHidden() || fragment2.isRemoving()) {
                    ad.destroy();
                    break;
                }

                NativeAd nativeAd2 = fragment2.admobNativeAd;
                if (nativeAd2 != null) {
                    nativeAd2.destroy();
                }

                fragment2.admobNativeAd = ad;
                AdDisplayHelper.showNativeAd(activity2, adView2, ad);
                break;
        }
    }

    /**
     * The parameter order is owner, argument, view, type, which differs from the field order.
     * RelatedPostsFragment passes (this, activity, parent, 0).
     */
    public NativeAdLoadListener(Object owner, Object argument, Object view, int type) {
        kind = type;
        this.owner = owner;
        this.argument = argument;
        this.view = view;
    }
}

/*
 * Routes native ad binding to MubStagGridFragment's static populateNativeAd, with the fragment
 * held from construction.
 */
package app.rallanor;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;

/**
 * Native ad listener that lets the owning fragment populate the ad view.
 */
public final class FirstNativeAdListenerTwo extends NativeAdListener2 {

    public final MubStagGridFragment fragment;

    public FirstNativeAdListenerTwo(MubStagGridFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            // Exceptions thrown while binding are dropped here, so the ad view is left as is and
            // the caller sees nothing.
            MubStagGridFragment.populateNativeAd(fragment, adView, nativeAd);
        } catch (Exception ignored) {
        }
    }
}

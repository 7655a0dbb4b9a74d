/*
 * Native-ad listener that fills an ad view by passing the ad and view to
 * BaseListFragment.bindNativeAd for the fragment it was built with.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;

public final class FragmentNativeAdListener extends NativeAdListener2 {

    public final BaseListFragment fragment;

    public FragmentNativeAdListener(BaseListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        // Exceptions while binding are swallowed, so a failed bind leaves the view unfilled.
        try {
            BaseListFragment.bindNativeAd(fragment, nativeAdView, nativeAd);
        } catch (Exception ignored) { }
    }
}

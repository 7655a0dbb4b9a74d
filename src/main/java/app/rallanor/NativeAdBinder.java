/*
 * Fills a native ad view by passing the ad to AdDisplayHelper.populateNativeAd, with no fragment
 * involved.
 */
package app.rallanor;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdDisplayHelper;
import app.nativeads.NativeAdListener2;

public final class NativeAdBinder extends NativeAdListener2 {

    @Override
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            // Failures are swallowed, which leaves the view unfilled.
            AdDisplayHelper.populateNativeAd(nativeAd, adView);
        } catch (Exception ignored) {
        }
    }
}

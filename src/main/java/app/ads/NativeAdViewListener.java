/*
 * Native-ad listener that fills the given view through AdDisplayHelper.populateNativeAd,
 * swallowing any exception so a failed fill leaves the view as it was.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdDisplayHelper;
import app.nativeads.NativeAdListener2;

public final class NativeAdViewListener extends NativeAdListener2 {

    @Override
    public void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            AdDisplayHelper.populateNativeAd(nativeAd, nativeAdView);
        } catch (Exception ignored) { }
    }
}

/*
 * Fills a NativeAdView from a loaded NativeAd through AdDisplayHelper; any exception is swallowed,
 * leaving the view as far as it was populated.
 */
package app.ui.entries;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdDisplayHelper;

import app.nativeads.NativeAdListener2;

public final class NativeAdRenderer extends NativeAdListener2 {
    @Override
    public void populateAdView(final NativeAd nativeAd, NativeAdView adView) {
        try {
            AdDisplayHelper.populateNativeAd(nativeAd, adView);
        } catch (Exception e) {
        }
    }
}

/*
 * Fills a native ad view through AdDisplayHelper and discards any exception, so a failed
 * population does not propagate to the caller.
 */
package app.ui.entries;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;
import ads.AdDisplayHelper;

public final class FallbackNativeAdRenderer extends NativeAdListener2 {

    @Override
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            AdDisplayHelper.populateNativeAd(nativeAd, adView);
        } catch (Exception e){
            // ignored
        }
    }


}

/*
 * The native ad renderer that EntryListFragment gives its ad loader; it fills the view through
 * AdDisplayHelper and swallows any exception.
 */
package app.ui.entries;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;
import ads.AdDisplayHelper;

public final class GridNativeAdRenderer extends NativeAdListener2 {

    @Override
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            AdDisplayHelper.populateNativeAd(nativeAd, adView);
        } catch (Exception e){
            // ignored
        }
    }
}

/*
 * populateAdView passes the native ad and its view to NativeAdHolder.bindAd for the held fragment.
 * Any exception from binding is dropped, leaving the view as bindAd left it.
 */
package app.ads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;

public final class NativeAdBinder extends NativeAdListener2 {
    public final NativeAdHolder fragment;

    public NativeAdBinder(NativeAdHolder fragment) {
        this.fragment = fragment;
    }

    @Override
    public void populateAdView(NativeAd nativeAd, NativeAdView nativeAdView) {
        try {
            NativeAdHolder.bindAd(fragment, nativeAdView, nativeAd);
        } catch (Exception ignored) {
        }
    }
}

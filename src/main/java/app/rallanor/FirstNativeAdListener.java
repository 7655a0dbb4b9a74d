/*
 * Hands native ad binding to ArticleFragment's static populateNativeAd, passing the fragment given
 * at construction.
 */
package app.rallanor;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;

/**
 * Native ad listener that lets the owning fragment populate the ad view.
 */
public final class FirstNativeAdListener extends NativeAdListener2 {

    public final ArticleFragment fragment;

    public FirstNativeAdListener(ArticleFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        try {
            // Any exception is swallowed, so a failed bind leaves the ad view as it was instead of
            // reaching the caller.
            ArticleFragment.populateNativeAd(fragment, adView, nativeAd);
        } catch (Exception ignored) {
        }
    }
}

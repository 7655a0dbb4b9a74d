/*
 * Native ad listener that passes each loaded native ad and its view to
 * OptionsFragment.bindNativeAd for the fragment it was built with.
 */
package mic.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;

public final class NativeAdBinder extends NativeAdListener2 {

    public final OptionsFragment fragment;

    public NativeAdBinder(final OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void populateAdView(@NonNull final NativeAd nativeAd, @NonNull final NativeAdView nativeAdView) {
        // Any exception thrown while binding is caught and dropped, so it never reaches the ad
        // listener's caller.
        try {
            OptionsFragment.bindNativeAd(fragment, nativeAdView, nativeAd);
        } catch (Exception ignored) {

        }
    }
}

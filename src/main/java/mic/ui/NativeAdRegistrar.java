/*
 * Native ad listener with no state that fills each native ad view through
 * AdDisplayHelper.populateNativeAd. Any exception from populating is caught and discarded.
 */
package mic.ui;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;
import ads.AdDisplayHelper;

public final class NativeAdRegistrar extends NativeAdListener2 {

    public NativeAdRegistrar() {

    }

    @Override
    public void populateAdView(@NonNull final NativeAd nativeAd, @NonNull final NativeAdView nativeAdView) {
        try {
            AdDisplayHelper.populateNativeAd(nativeAd, nativeAdView);
        } catch (Exception ignored) {

        }
    }
}

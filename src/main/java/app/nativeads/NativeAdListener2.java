package app.nativeads;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/** Fills an in-list native ad row; layoutId is the row's NativeAdView layout. */
public abstract class NativeAdListener2 {
    public int layoutId;

    public abstract void populateAdView(NativeAd nativeAd, NativeAdView adView);
}

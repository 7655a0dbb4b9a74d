/*
 * Binds each loaded native ad into its view through PrefsListFragment.bindAdView, using the
 * fragment given at construction. Any exception thrown while binding is caught, so a bad ad leaves
 * its view unbound instead of failing.
 */
package mic.ui;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.nativeads.NativeAdListener2;

/**
 * Binds loaded native ads through PrefsListFragment.
 */
public final class NativeAdBinder2 extends NativeAdListener2 {
    public final PrefsListFragment fragment;

    public NativeAdBinder2(PrefsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void populateAdView(NativeAd nativeAd, NativeAdView adViewContainer) {
        try {
            PrefsListFragment.bindAdView(fragment, adViewContainer, nativeAd);
        } catch (Exception e) {
            // ignore binding errors
        }
    }
}

/*
 * Fills the list adapter's ad slots with native ads. The loader built for the ad unit hands each
 * loaded ad to onAdFetched, each requestAd starts one load with a default request, and adRenderer
 * supplies the row layout and fills it.
 */
package app.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/** A list adapter with AdMob native ads among the source adapter's items, drawn by adRenderer. */
public class NativeAdLoader extends AdListAdapter<NativeAd> {
    public NativeAdListener2 adRenderer;
    private final AdLoader adLoader;

    public NativeAdLoader(Context context, String adUnitId) {
        super(context);
        adLoader = new AdLoader.Builder(context, adUnitId).forNativeAd(this::onAdFetched).build();
    }

    @Override
    protected void requestAd() {
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected View createAdView(ViewGroup parent) {
        // adRenderer must be set before the first ad row appears, and its layout's root must be a
        // NativeAdView, since bindAd casts to it.
        return LayoutInflater.from(parent.getContext()).inflate(adRenderer.layoutId, parent, false);
    }

    @Override
    protected void bindAd(View view, NativeAd ad) {
        adRenderer.populateAdView(ad, (NativeAdView) view);
    }

    @Override
    public void destroyAds() {
        // Each ad is destroyed before super clears the list, which would leave them unreachable.
        for (NativeAd ad : ads) ad.destroy();
        super.destroyAds();
    }
}

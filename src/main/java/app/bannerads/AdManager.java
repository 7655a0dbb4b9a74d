/*
 * Wraps a RecyclerView adapter and places AdMob banners among its items. builder() creates a fresh
 * AdManager and sets its ad unit, size and source adapter. requestAd creates and loads an AdView
 * and hands it to onAdFetched once it loads. createAdView and bindAd leave row creation and banner
 * placement to adRenderer. pauseAds, resumeAds and destroyAds pass lifecycle calls to every banner
 * held, so the host must call them from its own lifecycle.
 */
package app.bannerads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.Arrays;

import app.nativeads.AdListAdapter;

/** A list adapter with AdMob banners among the source adapter's items, each in a row adRenderer makes. */
public class AdManager extends AdListAdapter<AdView> {
    /**
     * The builder has no setter for this field, so it must be assigned before any row is created;
     * otherwise createAdView throws a NullPointerException.
     */
    public AdViewBinder adRenderer;
    /**
     * Set only through the builder; requestAd uses adUnitId and adSize as they are, so both must
     * be set before ads are requested.
     */
    String adUnitId;
    AdSize adSize;

    AdManager(Context context) {
        super(context);
    }

    public static AdMobBannerBuilder builder(Context context) {
        return new AdMobBannerBuilder(new AdManager(context));
    }

    @Override
    protected void requestAd() {
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(adSize);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // onAdLoaded can fire more than once for the same AdView; the contains check keeps
                // a banner from being added to the list twice.
                if (!ads.contains(adView)) onAdFetched(adView);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected View createAdView(ViewGroup parent) {
        // The parent is cast directly, so this adapter only works when attached to a RecyclerView.
        return adRenderer.getAdViewWrapper((RecyclerView) parent);
    }

    @Override
    protected void bindAd(View view, AdView ad) {
        // The row is cleared first so that it holds only the banner added below.
        adRenderer.recycleAdViewWrapper((ViewGroup) view);
        // A view can have only one parent, and adding one that is still attached throws
        // IllegalStateException. A banner that moves between recycled rows is therefore detached
        // from its old row first.
        if (ad.getParent() != null) ((ViewGroup) ad.getParent()).removeView(ad);
        adRenderer.addAdViewToWrapper((ViewGroup) view, ad);
    }

    public void pauseAds() {
        for (AdView ad : ads) ad.pause();
    }

    public void resumeAds() {
        for (AdView ad : ads) ad.resume();
    }

    @Override
    public void destroyAds() {
        // Every banner is destroyed before the base class does its own cleanup.
        for (AdView ad : ads) ad.destroy();
        super.destroyAds();
    }

    /** Makes a banner row and puts a banner in it or takes it out. */
    public abstract static class AdViewBinder {
        public abstract ViewGroup getAdViewWrapper(RecyclerView parent);

        public abstract void addAdViewToWrapper(ViewGroup wrapper, AdView adView);

        public abstract void recycleAdViewWrapper(ViewGroup wrapper);
    }

    public static final class AdMobBannerBuilder {
        public final AdManager manager;
        private RecyclerView.Adapter<?> adapter;

        AdMobBannerBuilder(AdManager manager) {
            this.manager = manager;
        }

        public AdMobBannerBuilder setAdUnitId(String adUnitId) {
            manager.adUnitId = adUnitId;
            return this;
        }

        public AdMobBannerBuilder setTestDeviceIds(String[] ids) {
            // Changes the global MobileAds request configuration, which affects every ad request
            // in the process. It starts from the current configuration so that other settings are
            // kept.
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                    .setTestDeviceIds(Arrays.asList(ids)).build());
            return this;
        }

        public AdMobBannerBuilder setAdSize(AdSize adSize) {
            manager.adSize = adSize;
            return this;
        }

        public AdMobBannerBuilder setAdapter(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
            return this;
        }

        public AdManager build() {
            // If setAdapter was never called, null is passed on as the source adapter.
            manager.setSourceAdapter(adapter);
            return manager;
        }
    }
}

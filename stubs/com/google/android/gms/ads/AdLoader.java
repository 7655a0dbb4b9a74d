// Stand-in for the AdMob SDK (not served here): the native ad loader's builder.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    /**
     * This stub ignores the request and ad unit, and a fill hands over a blank NativeAd; AdMob
     * loads a real ad for that unit.
     */
    public void loadAd(AdRequest request) {
        AdMobStandIn.load(new AdLoadCallback<NativeAd>() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                builder.nativeAdListener.onNativeAdLoaded(ad);
                if (builder.adListener != null) builder.adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (builder.adListener != null) builder.adListener.onAdFailedToLoad(error);
            }
        }, new NativeAd() {
            @Override
            public void destroy() {
            }
        });
    }

    public static class Builder {
        final Context context;
        final String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeAdListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

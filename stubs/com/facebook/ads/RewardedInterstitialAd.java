// Stand-in for Facebook Audience Network (not served here): a rewarded interstitial (see AudienceNetworkStandIn).
package com.facebook.ads;

import android.content.Context;

public class RewardedInterstitialAd extends AudienceNetworkStandIn.FullScreenAd {
    /**
     * This stub ignores both arguments; Audience Network loads the ad for that placement ID.
     */
    public RewardedInterstitialAd(Context context, String placementId) {
    }

    public Ad.LoadAdConfig<S2SRewardedInterstitialAdListener> buildLoadAdConfig() {
        return new Ad.LoadAdConfig<>();
    }

    public void loadAd(Ad.LoadAdConfig<S2SRewardedInterstitialAdListener> config) {
        load(config.listener);
    }

    @Override
    void close(boolean completed) {
        S2SRewardedInterstitialAdListener interstitialListener = (S2SRewardedInterstitialAdListener) listener;
        if (completed) {
            interstitialListener.onRewardedInterstitialCompleted();
        }
        interstitialListener.onRewardedInterstitialClosed();
    }
}

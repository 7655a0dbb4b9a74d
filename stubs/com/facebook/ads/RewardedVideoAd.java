// Stand-in for Facebook Audience Network (not served here): a rewarded video (see AudienceNetworkStandIn).
package com.facebook.ads;

import android.content.Context;

public class RewardedVideoAd extends AudienceNetworkStandIn.FullScreenAd {
    /**
     * Both arguments are ignored here; Audience Network loads the ad for that placement.
     */
    public RewardedVideoAd(Context context, String placementId) {
    }

    public Ad.LoadAdConfig<S2SRewardedVideoAdListener> buildLoadAdConfig() {
        return new Ad.LoadAdConfig<>();
    }

    public void loadAd(Ad.LoadAdConfig<S2SRewardedVideoAdListener> config) {
        load(config.listener);
    }

    @Override
    void close(boolean completed) {
        S2SRewardedVideoAdListener videoListener = (S2SRewardedVideoAdListener) listener;
        if (completed) {
            videoListener.onRewardedVideoCompleted();
        }
        videoListener.onRewardedVideoClosed();
    }
}

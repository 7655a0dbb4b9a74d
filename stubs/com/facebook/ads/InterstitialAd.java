// Stand-in for Facebook Audience Network (not served here): an interstitial (see AudienceNetworkStandIn).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AudienceNetworkStandIn.FullScreenAd {
    /**
     * This stub ignores both arguments; Audience Network loads the ad for that placement ID.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public Ad.LoadAdConfig<InterstitialAdListener> buildLoadAdConfig() {
        return new Ad.LoadAdConfig<>();
    }

    public void loadAd(Ad.LoadAdConfig<InterstitialAdListener> config) {
        load(config.listener);
    }

    @Override
    public boolean show() {
        boolean shown = super.show();
        if (shown) {
            ((InterstitialAdListener) listener).onInterstitialDisplayed(this);
        }
        return shown;
    }

    @Override
    void close(boolean completed) {
        ((InterstitialAdListener) listener).onInterstitialDismissed(this);
    }
}

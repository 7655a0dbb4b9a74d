// Stand-in for Facebook Audience Network (not served here): an interstitial (see AudienceNetworkStandIn).
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends AudienceNetworkStandIn.FullScreenAd {
    public InterstitialAd(Context context, String placementId) {
    }
}

// Stand-in for Facebook Audience Network (not served here): a banner view that shows nothing; a load answers as
// AudienceNetworkStandIn says.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    public Ad.LoadAdConfig<AdListener> buildLoadAdConfig() {
        return new Ad.LoadAdConfig<>();
    }

    public void loadAd(Ad.LoadAdConfig<AdListener> config) {
        AudienceNetworkStandIn.answer(this, config.listener, () -> { });
    }

    public void destroy() {
    }
}

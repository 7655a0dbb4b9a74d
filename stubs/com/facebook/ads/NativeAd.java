// Stand-in for Facebook Audience Network (not served here): a native ad; a load answers as AudienceNetworkStandIn
// says, and a filled ad has no content and registers no views.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {
    boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    public Ad.LoadAdConfig<NativeAdListener> buildLoadAdConfig() {
        return new Ad.LoadAdConfig<>();
    }

    public void loadAd(Ad.LoadAdConfig<NativeAdListener> config) {
        AudienceNetworkStandIn.answer(this, config.listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public String getAdSocialContext() {
        return null;
    }

    public String getAdCallToAction() {
        return null;
    }

    public boolean hasCallToAction() {
        return false;
    }

    public String getAdvertiserName() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView iconView, List<View> clickable) {
    }

    public void unregisterView() {
    }

    public void destroy() {
    }
}

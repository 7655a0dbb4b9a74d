// Stand-in for the AdMob SDK (not served here): a banner view that shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseAdView extends FrameLayout {
    private AdListener adListener;

    protected BaseAdView(Context context) {
        super(context);
    }

    /**
     * The ad unit ID and size are ignored here, whereas AdMob keeps both and requires them before
     * loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        AdMobStandIn.load(new AdLoadCallback<BaseAdView>() {
            @Override
            public void onAdLoaded(BaseAdView ad) {
                if (adListener != null) adListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                if (adListener != null) adListener.onAdFailedToLoad(error);
            }
        }, this);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}

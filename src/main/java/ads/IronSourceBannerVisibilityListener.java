/*
 * Makes the held banner container visible from two callbacks, load and screen presentation, so the
 * container is shown even if presentation is reported without a prior load event. The other four
 * callbacks do nothing and never hide it.
 */
package ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

/**
 * A LevelPlayBannerListener implementation that sets {@code bannerView}
 * to visible when the banner successfully loads or is presented to the user.
 */
public final class IronSourceBannerVisibilityListener implements LevelPlayBannerListener {

    public final RelativeLayout bannerView;

    public IronSourceBannerVisibilityListener(RelativeLayout bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onAdLoaded(AdInfo adInfo) {
        bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoadFailed(IronSourceError ironSourceError) {;}

    @Override
    public void onAdClicked(AdInfo adInfo) {;}

    @Override
    public void onAdScreenPresented(AdInfo adInfo) {
        // Setting VISIBLE when the view is already visible changes nothing, so the two callbacks
        // can fire in either order.
        bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdScreenDismissed(AdInfo adInfo) {;}

    @Override
    public void onAdLeftApplication(AdInfo adInfo) {;}
}

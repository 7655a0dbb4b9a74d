/*
 * Makes an ironSource LevelPlay banner's container visible once a banner loads. All other
 * callbacks, including load failure, do nothing, so on failure the container keeps whatever
 * visibility it already had.
 */
package ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public final class IronSourceBannerLoadListener implements LevelPlayBannerListener {

    public final RelativeLayout bannerView;

    public IronSourceBannerLoadListener(RelativeLayout bannerView) {
        this.bannerView = bannerView;
    }

    @Override
    public void onAdLoaded(AdInfo adInfo) {
        // Visibility is only ever raised here; nothing in this listener hides the banner again.
        bannerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdLoadFailed(IronSourceError ironSourceError) {;}

    @Override
    public void onAdClicked(AdInfo adInfo) {;}

    @Override
    public void onAdScreenPresented(AdInfo adInfo) {;}

    @Override
    public void onAdScreenDismissed(AdInfo adInfo) {;}

    @Override
    public void onAdLeftApplication(AdInfo adInfo) {;}
}

package ads;

import android.view.View;
import android.widget.RelativeLayout;

import com.startapp.sdk.ads.banner.BannerListener;

/**
 * Only onReceiveAd touches bannerView, making it visible; no callback in this listener ever hides
 * it again, and failures leave it unchanged.
 */
public final class StartAppBannerVisibilityListener implements BannerListener {

    public final RelativeLayout bannerView;

    public StartAppBannerVisibilityListener(RelativeLayout bannerView) {
        this.bannerView = bannerView;
    }

    /**
     * Called when ad is clicked.
     *
     * @param view Clicked banner.
     */
    @Override
    public void onClick(View view) {;}

    /**
     * Called when ad fails to be received.
     *
     * @param view Banner that failed to receive ad during loading.
     */
    @Override
    public void onFailedToReceiveAd(View view) {;}

    /**
     * Called when ad is received.
     *
     * @param view Received banner.
     */
    @Override
    public void onReceiveAd(View view) {
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Called when ad screen is shown.
     *
     * @param view Banner related to new shown screen.
     */
    @Override
    public void onImpression(View view) {;}
}

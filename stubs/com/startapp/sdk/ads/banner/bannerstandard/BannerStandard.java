// Stand-in for the Start.io (StartApp) SDK (not served here): a banner view that shows nothing; a load answers as
// StartAppStandIn says.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppStandIn;

public class BannerStandard extends FrameLayout {
    BannerListener listener;

    public BannerStandard(Context context) {
        super(context);
    }

    public void setBannerListener(BannerListener bannerListener) {
        listener = bannerListener;
    }

    public void loadAd() {
        BannerListener bannerListener = listener;
        StartAppStandIn.answer(filled -> {
            if (filled) {
                bannerListener.onReceiveAd(this);
            } else {
                bannerListener.onFailedToReceiveAd(this);
            }
        });
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
    }
}

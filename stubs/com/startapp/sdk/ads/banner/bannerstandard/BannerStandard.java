// Stand-in for the Start.io (StartApp) SDK (not served here): a banner view that shows nothing.
package com.startapp.sdk.ads.banner.bannerstandard;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerStandard extends FrameLayout {
    public BannerStandard(Context context) {
        super(context);
    }

    public void hideBanner() {
        setVisibility(View.GONE);
    }

    public void showBanner() {
        setVisibility(View.VISIBLE);
    }
}

// Stand-in for the Start.io (StartApp) SDK (not served here): the standard banner, showing nothing.
package com.startapp.sdk.ads.banner;

import android.content.Context;

import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

public class Banner extends BannerStandard {
    public Banner(Context context) {
        super(context);
    }
}

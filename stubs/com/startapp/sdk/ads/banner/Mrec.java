// Stand-in for the Start.io (StartApp) SDK (not served here): the medium rectangle banner, showing nothing.
package com.startapp.sdk.ads.banner;

import android.content.Context;

import com.startapp.sdk.ads.banner.bannerstandard.BannerStandard;

public class Mrec extends BannerStandard {
    public Mrec(Context context) {
        super(context);
    }
}

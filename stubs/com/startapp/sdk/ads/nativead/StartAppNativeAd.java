// Stand-in for the Start.io (StartApp) SDK (not served here): a native ad holder, never loaded here, so it
// holds no ads.
package com.startapp.sdk.ads.nativead;

import android.content.Context;

import java.util.ArrayList;

public class StartAppNativeAd {
    public StartAppNativeAd(Context context) {
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return new ArrayList<>();
    }
}

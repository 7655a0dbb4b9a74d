// Stand-in for the AdMob SDK (not served here): an interstitial; load answers through AdMobStandIn.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdMobStandIn;
import com.google.android.gms.ads.AdRequest;

public class InterstitialAd extends AdMobStandIn.FullScreenAd {
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        AdMobStandIn.load(callback, new InterstitialAd());
    }

    public void show(Activity activity) {
        open(null);
    }
}

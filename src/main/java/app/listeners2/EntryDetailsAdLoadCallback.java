/*
 * Receives the interstitial load result for an EntryDetailsActivity, storing the ad in its
 * admobInterstitial on success and clearing it on failure, each time recording the outcome through
 * AppPrefs.
 */
package app.listeners2;

import ads.AppPrefs;

import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class EntryDetailsAdLoadCallback extends InterstitialAdLoadCallback {
    public final EntryDetailsActivity activity;

    public EntryDetailsAdLoadCallback(EntryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.admobInterstitial = interstitialAd;
        AppPrefs.markInterstitialAdLoaded(activity);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Cleared so a failed later load leaves the activity holding no earlier ad.
        activity.admobInterstitial = null;
        AppPrefs.markInterstitialAdFailed(activity);
    }
}

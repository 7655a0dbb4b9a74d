/*
 * Receives the interstitial load result for an EntryDetailActivity: success stores the ad in the
 * activity's admobInterstitial and records the load through AppPrefs, while failure clears that
 * field and records the failure.
 */
package app.listeners2;

import ads.AppPrefs;

import com.jalnenex.app.ui.activities.feed.EntryDetailActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public final class EntryDetailAdLoadCallback extends InterstitialAdLoadCallback {
    public final EntryDetailActivity activity;

    public EntryDetailAdLoadCallback(EntryDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded(InterstitialAd interstitialAd) {
        activity.admobInterstitial = interstitialAd;
        AppPrefs.markInterstitialAdLoaded(activity);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        // Cleared so the activity never keeps an earlier ad after a later load fails.
        activity.admobInterstitial = null;
        // Mark the ad as failed to load
        AppPrefs.markInterstitialAdFailed(activity);
    }
}

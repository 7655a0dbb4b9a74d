/*
 * Receives the outcome of an AdMob interstitial load for YoutubeSearchActivity. A loaded ad is
 * stored in the activity's admobInterstitial field and a failure sets that field to null, so the
 * field only holds an ad that finished loading. Either way AppPrefs records the result, with the
 * same activity as its argument.
 */
package youtube.ui;

import com.jalnenex.app.ui.activities.youtube.YoutubeSearchActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AppPrefs;

public final class SearchAdLoadCallback extends InterstitialAdLoadCallback {

    /**
     * The field receives the ad and is also the activity passed to AppPrefs.
     */
    public final YoutubeSearchActivity activity;

    public SearchAdLoadCallback(YoutubeSearchActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        YoutubeSearchActivity youtubeSearchActivity = this.activity;
        youtubeSearchActivity.admobInterstitial = null;
        AppPrefs.markInterstitialAdFailed(youtubeSearchActivity);
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        YoutubeSearchActivity youtubeSearchActivity = this.activity;
        youtubeSearchActivity.admobInterstitial = interstitialAd;
        AppPrefs.markInterstitialAdLoaded(youtubeSearchActivity);
    }
}

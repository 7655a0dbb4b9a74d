/*
 * Receives the result of an AdMob interstitial load for the full-screen YouTube player. A loaded
 * ad is stored in the player's admobInterstitial field and a failure sets that field to null, so
 * the field only holds an ad that finished loading. Either way the outcome is recorded in AppPrefs
 * against the host activity.
 */
package youtube.ui;

import android.app.Activity;

import com.jalnenex.app.ui.activities.youtube.YoutubePlayerFsActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import ads.AppPrefs;

public final class FsAdLoadCallback extends InterstitialAdLoadCallback {

    public final YoutubePlayerFsActivity playerActivity;
    public final Activity hostActivity;

    /**
     * PlaybackTask passes the same player for both arguments, so the stored ad and the AppPrefs
     * record refer to one activity.
     */
    public FsAdLoadCallback(YoutubePlayerFsActivity playerActivity, YoutubePlayerFsActivity hostActivity) {
        super();
        this.playerActivity = playerActivity;
        this.hostActivity = hostActivity;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        this.playerActivity.admobInterstitial = null;
        AppPrefs.markInterstitialAdFailed(this.hostActivity);
    }

    @Override
    public final void onAdLoaded(InterstitialAd interstitialAd) {
        this.playerActivity.admobInterstitial = interstitialAd;
        AppPrefs.markInterstitialAdLoaded(this.hostActivity);
    }
}

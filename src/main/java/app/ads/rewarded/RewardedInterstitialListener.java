package app.ads.rewarded;

import android.view.View;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.S2SRewardedInterstitialAdListener;
import com.jalnenex.app.R;

import ads.AppPrefs;

/**
 * Listener for the Facebook Audience Network rewarded interstitial. The flow matches
 * RewardedVideoListener.
 */
public final class RewardedInterstitialListener implements S2SRewardedInterstitialAdListener {
    public final PremiumPromptFragment fragment;

    public RewardedInterstitialListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (!fragment.G() || fragment.m) return;
        // Callbacks for any ad other than fragment.fbRewardedInterstitialAd are ignored, so a
        // replaced instance cannot change the state.
        if (ad != fragment.fbRewardedInterstitialAd) return;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        if (fragment.showWhenLoaded) {
            RewardedInterstitialAd interstitialAd = fragment.fbRewardedInterstitialAd;
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !fragment.fbRewardedInterstitialAd.isAdInvalidated()) {
                // A show() that returns false leaves the opened mark unwritten.
                boolean v = fragment.fbRewardedInterstitialAd.show();
                if (v) AppPrefs.markRewardedAdOpened(fragment.e0());
            }
        }
        fragment.refreshViews();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (!fragment.G() || fragment.m) return;
        if (ad != fragment.fbRewardedInterstitialAd) return;
        // -101 stands in when the SDK passes no error
        PremiumPromptFragment.reportFacebookError(fragment, adError != null ? adError.getErrorCode() : -101);
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        fragment.refreshViews();
        Toast.makeText(fragment.e0(), fragment.B(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override public void onAdClicked(Ad ad) { }

    @Override public void onLoggingImpression(Ad ad) { }

    @Override
    public void onRewardedInterstitialClosed() {
        if (!fragment.G() || fragment.m) return;
        AppPrefs.markRewardedAdClosed(fragment.e0());
        fragment.p0().dismiss();
    }

    @Override
    public void onRewardedInterstitialCompleted() {
        if (!fragment.G() || fragment.m) return;
        // Premium is set only here. Closing only records the close and calls dismiss on p0().
        AppPrefs.setHasPremium(fragment.e0(), true);
    }

    @Override public void onRewardServerSuccess() { }

    @Override public void onRewardServerFailed() { }
}

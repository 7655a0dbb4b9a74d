/*
 * Listens to rewarded interstitial events from the Facebook ads SDK for PremiumPromptFragment. A
 * load for the fragment's current facebookRewardedInterstitialAd clears the loading state. If
 * showWhenLoaded is set, it shows the ad and records the open only when show() returns true.
 * Errors are reported through handleLoadError and a toast, completion grants premium, and closing
 * records the close and dismisses the dialog.
 */
package app.ads.rewarded;

import android.view.View;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.S2SRewardedInterstitialAdListener;
import com.jalnenex.app.R;

import ads.AppPrefs;

public final class RewardedInterstitialListener implements S2SRewardedInterstitialAdListener {
    public final PremiumPromptFragment fragment;

    public RewardedInterstitialListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The attachment check comes first because requireContext and requireDialog below throw
        // when the fragment is detached.
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        // Callbacks for any ad other than fragment.facebookRewardedInterstitialAd are ignored, so a
        // replaced instance cannot change the state.
        if (ad != fragment.facebookRewardedInterstitialAd) return;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        if (fragment.showWhenLoaded) {
            RewardedInterstitialAd interstitialAd = fragment.facebookRewardedInterstitialAd;
            // The ad is shown only when it exists, reports itself loaded and is not invalidated;
            // otherwise nothing is shown and the views are just refreshed.
            if (interstitialAd != null && interstitialAd.isAdLoaded() && !fragment.facebookRewardedInterstitialAd.isAdInvalidated()) {
                boolean v = fragment.facebookRewardedInterstitialAd.show();
                // The open is recorded only when show() reports success.
                if (v) AppPrefs.markRewardedAdOpened(fragment.requireContext());
            }
        }
        fragment.refreshViews();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        if (ad != fragment.facebookRewardedInterstitialAd) return;
        // -101 stands in when the SDK passes no error
        PremiumPromptFragment.handleLoadError(fragment, adError != null ? adError.getErrorCode() : -101);
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        fragment.refreshViews();
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override public void onAdClicked(Ad ad) { }

    @Override public void onLoggingImpression(Ad ad) { }

    @Override
    public void onRewardedInterstitialClosed() {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.markRewardedAdClosed(fragment.requireContext());
        fragment.requireDialog().dismiss();
    }

    @Override
    public void onRewardedInterstitialCompleted() {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        // Premium is set only here. Closing only records the close and calls dismiss on requireDialog().
        AppPrefs.setHasPremium(fragment.requireContext(), true);
    }

    /**
     * Server-side reward results are ignored; premium depends only on
     * onRewardedInterstitialCompleted.
     */
    @Override public void onRewardServerSuccess() { }

    @Override public void onRewardServerFailed() { }
}

/*
 * Receives the Google rewarded interstitial load result for PremiumPromptFragment. On success it
 * stores the ad on the fragment and ends the loading state. When showWhenLoaded is set, it also
 * attaches a FullScreenContentListener and shows the ad with a CallbackHandler as the reward
 * listener. On failure it clears the stored ad, reports the error code and shows an error toast.
 */
package app.ads.rewarded;

import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.jalnenex.app.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import app.dispatch2.CallbackHandler;

public final class RewardedInterstitialLoadListener extends RewardedInterstitialAdLoadCallback {
    public final PremiumPromptFragment fragment;

    public RewardedInterstitialLoadListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void onAdLoaded(@NonNull RewardedInterstitialAd ad) {
        // Nothing on the fragment changes unless isAdded() holds and isRemoving() is false.
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        fragment.rewardedInterstitialAd = ad;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        if (fragment.showWhenLoaded) {
            if (fragment.rewardedInterstitialAd != null) {
                // The content callback is set before show() so that the showed, failed and
                // dismissed events reach FullScreenContentListener.
                fragment.rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentListener(fragment));
            }
            if (fragment.rewardedInterstitialAd != null) {
                fragment.rewardedInterstitialAd.show(fragment.requireActivity(), new CallbackHandler(fragment, 6));
            }
        }
        fragment.refreshViews();
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError err) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        fragment.rewardedInterstitialAd = null;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        fragment.refreshViews();
        // In this listener, refreshViews runs before the error is reported through
        // handleLoadError.
        PremiumPromptFragment.handleLoadError(fragment, err.getCode());
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }
}

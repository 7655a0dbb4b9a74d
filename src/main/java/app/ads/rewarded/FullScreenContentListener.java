/*
 * Handles the on-screen lifecycle of a Google rewarded interstitial ad for PremiumPromptFragment;
 * RewardedInterstitialLoadListener sets it as the ad's full-screen callback. Each callback returns
 * early unless the fragment is attached and not being removed. It then updates the fragment's ad
 * reference, records the open or close in AppPrefs, or dismisses the dialog.
 */
package app.ads.rewarded;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AppPrefs;

public final class FullScreenContentListener extends FullScreenContentCallback {
    public final PremiumPromptFragment fragment;

    public FullScreenContentListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        // Drops the fragment's reference to the ad once it is on screen.
        fragment.rewardedInterstitialAd = null;
        AppPrefs.markRewardedAdOpened(fragment.requireContext());
    }

    @Override
    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        fragment.rewardedInterstitialAd = null;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.markRewardedAdClosed(fragment.requireContext());
        fragment.requireDialog().dismiss();
    }
}

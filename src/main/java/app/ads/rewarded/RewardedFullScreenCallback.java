/*
 * Reacts to full-screen events of a PremiumPromptFragment's rewarded ad. Showing clears the
 * fragment's ad reference and records the opening in AppPrefs, a failure to show only clears the
 * reference, and dismissal records the close and dismisses the fragment's dialog.
 */
package app.ads.rewarded;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import ads.AppPrefs;

/**
 * Records when the rewarded ad of a {@link PremiumPromptFragment} opens and closes,
 * and dismisses the dialog once the ad is closed.
 */
public final class RewardedFullScreenCallback extends FullScreenContentCallback{
    public final PremiumPromptFragment fragment;

    @Override
    public final void onAdDismissedFullScreenContent() {
        PremiumPromptFragment fragment = this.fragment;
        // Each callback does nothing unless the fragment is still added and not being removed,
        // because requireContext and requireDialog would otherwise throw.
        if (fragment.isAdded()) {
            if (fragment.isRemoving()) {
                return;
            }
            AppPrefs.markRewardedAdClosed(fragment.requireContext());
            fragment.requireDialog().dismiss();
        }
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        PremiumPromptFragment fragment = this.fragment;
        if (fragment.isAdded()) {
            if (fragment.isRemoving()) {
                return;
            }
            fragment.rewardedAd = null;
        }
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        PremiumPromptFragment fragment = this.fragment;
        if (fragment.isAdded()) {
            if (fragment.isRemoving()) {
                return;
            }
            // Clearing the reference here means the fragment holds no ad once it is on screen.
            fragment.rewardedAd = null;
            AppPrefs.markRewardedAdOpened(fragment.requireContext());
        }
    }

    public RewardedFullScreenCallback(PremiumPromptFragment fragment) {
        super();
        this.fragment = fragment;
    }
}

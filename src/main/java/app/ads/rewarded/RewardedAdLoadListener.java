package app.ads.rewarded;

import android.view.View;
import android.widget.Toast;

import com.jalnenex.app.R;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import app.dispatch2.CallbackHandler;

/**
 * Stores the loaded rewarded ad in the {@link PremiumPromptFragment} and shows it
 * right away when the fragment asked for it.
 */
public final class RewardedAdLoadListener extends RewardedAdLoadCallback{
    public final PremiumPromptFragment fragment;

    @Override
    public final void onAdLoaded(RewardedAd rewardedAd) {
        PremiumPromptFragment fragment = this.fragment;
        // A result that arrives while isAdded() is false or isRemoving() is set is dropped without touching
        // fragment state.
        if (fragment.isAdded()) {
            if (fragment.isRemoving()) {
                return;
            }
            // The ad and loading flag are updated before updatePlayButton so the button sees the
            // ready ad.
            fragment.rewardedAd = rewardedAd;
            fragment.isLoadingAd = false;
            fragment.progressView.setVisibility(View.GONE);
            // The full-screen callback is attached before show so the open and close events are
            // recorded.
            if (fragment.showWhenLoaded) {
                RewardedAd rewardedAd2 = fragment.rewardedAd;
                if (rewardedAd2 != null) {
                    rewardedAd2.setFullScreenContentCallback(new RewardedFullScreenCallback(fragment));
                }
                RewardedAd rewardedAd3 = fragment.rewardedAd;
                if (rewardedAd3 != null) {
                    rewardedAd3.show(fragment.requireActivity(), new CallbackHandler(fragment, 6));
                }
            }
            fragment.refreshViews();
        }
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError loadAdError) {
        PremiumPromptFragment fragment = this.fragment;
        if (fragment.isAdded()) {
            if (fragment.isRemoving()) {
                return;
            }
            fragment.rewardedAd = null;
            fragment.isLoadingAd = false;
            fragment.progressView.setVisibility(View.GONE);
            fragment.refreshViews();
            // The error code is handled before the generic toast.
            PremiumPromptFragment.handleLoadError(fragment, loadAdError.getCode());
            Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error), Toast.LENGTH_SHORT).show();
        }
    }

    public RewardedAdLoadListener(PremiumPromptFragment fragment) {
        super();
        this.fragment = fragment;
    }
}

/*
 * Tracks a rewarded video from the Facebook ads SDK for PremiumPromptFragment, following the same
 * pattern as the rewarded interstitial listener but keyed to facebookRewardedVideoAd. A load or
 * error for any other ad instance is ignored, so events from a replaced ad cannot touch the
 * fragment. A successful load shows the video when showWhenLoaded is set. Completion grants
 * premium, and closing records the close and dismisses the dialog.
 */
package app.ads.rewarded;

import android.view.View;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.jalnenex.app.R;

import ads.AppPrefs;

public final class RewardedVideoListener implements S2SRewardedVideoAdListener {
    public final PremiumPromptFragment fragment;

    public RewardedVideoListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        if (ad != fragment.facebookRewardedVideoAd) return;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        if (fragment.showWhenLoaded) {
            RewardedVideoAd videoAd = fragment.facebookRewardedVideoAd;
            // Showing requires the ad to exist, be loaded and not be invalidated; the open is
            // recorded only if show() returns true.
            if (videoAd != null && videoAd.isAdLoaded() && !fragment.facebookRewardedVideoAd.isAdInvalidated()) {
                boolean v = fragment.facebookRewardedVideoAd.show();
                if (v) AppPrefs.markRewardedAdOpened(fragment.requireContext());
            }
        }
        fragment.refreshViews();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        if (ad != fragment.facebookRewardedVideoAd) return;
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
    public void onRewardedVideoClosed() {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.markRewardedAdClosed(fragment.requireContext());
        fragment.requireDialog().dismiss();
    }

    @Override
    public void onRewardedVideoCompleted() {
        // Premium is granted only on completion; a close without completion just records the
        // close.
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.setHasPremium(fragment.requireContext(), true);
    }

    /**
     * Server reward confirmations are not used.
     */
    @Override public void onRewardServerSuccess() { }

    @Override public void onRewardServerFailed() { }
}

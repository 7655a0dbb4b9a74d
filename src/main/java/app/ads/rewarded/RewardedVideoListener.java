package app.ads.rewarded;

import android.view.View;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.S2SRewardedVideoAdListener;
import com.jalnenex.app.R;

import ads.AppPrefs;

/**
 * Listener for the Facebook Audience Network rewarded video. Premium is granted on completion, not
 * on close.
 */
public final class RewardedVideoListener implements S2SRewardedVideoAdListener {
    public final PremiumPromptFragment fragment;

    public RewardedVideoListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (!fragment.G() || fragment.m) return;
        // Events for any ad other than the one the fragment holds now, such as an earlier
        // instance, are ignored.
        if (ad != fragment.fbRewardedVideoAd) return;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        if (fragment.showWhenLoaded) {
            RewardedVideoAd videoAd = fragment.fbRewardedVideoAd;
            // show() is only tried on a loaded ad that is not invalidated. The opened mark is
            // written only when show() returns true.
            if (videoAd != null && videoAd.isAdLoaded() && !fragment.fbRewardedVideoAd.isAdInvalidated()) {
                boolean v = fragment.fbRewardedVideoAd.show();
                if (v) AppPrefs.markRewardedAdOpened(fragment.e0());
            }
        }
        fragment.refreshViews();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (!fragment.G() || fragment.m) return;
        if (ad != fragment.fbRewardedVideoAd) return;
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
    public void onRewardedVideoClosed() {
        if (!fragment.G() || fragment.m) return;
        AppPrefs.markRewardedAdClosed(fragment.e0());
        fragment.p0().dismiss();
    }

    @Override
    public void onRewardedVideoCompleted() {
        if (!fragment.G() || fragment.m) return;
        AppPrefs.setHasPremium(fragment.e0(), true);
    }

    @Override public void onRewardServerSuccess() { }

    @Override public void onRewardServerFailed() { }
}

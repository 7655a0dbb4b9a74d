/*
 * Receives LevelPlay (IronSource) manual-load rewarded video events for PremiumPromptFragment and
 * mirrors them into the fragment's loading flag, progress view and dialog. When the ad becomes
 * ready and the fragment's showWhenLoaded flag is set, it shows the video at once, using the
 * stored placement when one was given. Load and show failures both report an error code through
 * handleLoadError, clear the loading state and show an error toast. Closing records the close in
 * AppPrefs and dismisses the dialog.
 */
package app.ads.rewarded;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalnenex.app.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import ads.AppPrefs;

public final class LevelPlayRewardedListener implements LevelPlayRewardedVideoManualListener {
    public final PremiumPromptFragment fragment;
    /**
     * Placement name passed to showRewardedVideo; when it is null or empty, the no-argument call
     * is used instead.
     */
    public final String placement;

    public LevelPlayRewardedListener(PremiumPromptFragment f, String p) {
        fragment = f;
        placement = p;
    }

    @Override
    public void onAdLoadFailed(IronSourceError e) {
        // Every callback checks attachment first, because requireContext and requireDialog throw
        // IllegalStateException when the fragment is not attached.
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        // When e is null, the fixed code -101 is reported instead.
        PremiumPromptFragment.handleLoadError(fragment, e != null ? e.getErrorCode() : -101);
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        fragment.refreshViews();
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdReady(AdInfo info) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        if (fragment.showWhenLoaded) {
            // The availability check keeps showRewardedVideo from being called when the SDK has no
            // video to play; in that case the dialog stays open and only its views are refreshed.
            if (IronSource.isRewardedVideoAvailable()) {
                if (!TextUtils.isEmpty(placement)) {
                    IronSource.showRewardedVideo(placement);
                } else {
                    IronSource.showRewardedVideo();
                }
            }
        }
        fragment.refreshViews();
    }

    @Override
    public void onAdShowFailed(IronSourceError e, AdInfo info) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        PremiumPromptFragment.handleLoadError(fragment, e != null ? e.getErrorCode() : -101);
        fragment.isLoadingAd = false;
        fragment.progressView.setVisibility(View.GONE);
        fragment.refreshViews();
        Toast.makeText(fragment.requireContext(), fragment.getString(R.string.error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdOpened(AdInfo info) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.markRewardedAdOpened(fragment.requireContext());
    }

    @Override
    public void onAdClosed(AdInfo info) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.markRewardedAdClosed(fragment.requireContext());
        fragment.requireDialog().dismiss();
    }

    @Override public void onAdClicked(Placement p, AdInfo i) { }

    @Override
    public void onAdRewarded(Placement p, AdInfo i) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        // Premium is granted only on onAdRewarded. A close without a reward only records the close
        // and calls dismiss on requireDialog().
        AppPrefs.setHasPremium(fragment.requireContext(), true);
    }
}

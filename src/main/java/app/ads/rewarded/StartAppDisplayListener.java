package app.ads.rewarded;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;

import ads.AppPrefs;

/**
 * Display events for the ad shown by StartAppLoadListener. Hiding it records the close and calls
 * dismiss on requireDialog(). Clicks and non-display are ignored.
 */
public final class StartAppDisplayListener implements AdDisplayListener {
    public final PremiumPromptFragment fragment;

    public StartAppDisplayListener(PremiumPromptFragment f) {
        fragment = f;
    }

    @Override
    public void adDisplayed(Ad ad) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.markRewardedAdOpened(fragment.requireContext());
    }

    @Override public void adHidden(Ad ad) {
        if (!fragment.isAdded() || fragment.isRemoving()) return;
        AppPrefs.markRewardedAdClosed(fragment.requireContext());
        fragment.requireDialog().dismiss();
    }

    @Override public void adClicked(Ad ad) { }

    @Override public void adNotDisplayed(Ad ad) { }
}

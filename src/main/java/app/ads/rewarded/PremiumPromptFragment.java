/*
 * A dialog that offers a rewarded ad. onViewCreated finds the progress view and watch button,
 * hooks the button to a click listener and enables it only while no ad is loading. onAdRequested
 * marks that the ad should show. If an AdMob rewarded or rewarded-interstitial ad is already held,
 * it attaches a full-screen callback and shows that ad with a reward handler. premiumListener is
 * registered in onResume and removed in onPause, so it hears preference changes only while the
 * dialog is in the foreground.
 */
package app.ads.rewarded;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.facebook.ads.RewardedInterstitialAd;
import com.facebook.ads.RewardedVideoAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.startapp.sdk.adsbase.StartAppAd;

import ads.AppPrefs;
import app.dispatch2.CallbackHandler;
import app.listeners2.PreferenceDispatchListener;
import app.ui.listeners.AdButtonClickListener;

import com.jalnenex.app.R;

/**
 * The rewarded prompt for a premium post (its bundle in the arguments): the button loads a
 * rewarded ad of the network remote config names; only the ad's reward sets has_premium, and the
 * prompt closes once premium access reads true.
 */
public class PremiumPromptFragment extends DialogFragment {
    public static final int DEFAULT_CODE = 0;

    public View progressView;
    public View watchButton;
    public boolean isLoadingAd;
    public boolean showWhenLoaded;
    public int tapCount;
    public RewardedAd rewardedAd;
    public com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd rewardedInterstitialAd;
    public RewardedVideoAd facebookRewardedVideoAd;
    public RewardedInterstitialAd facebookRewardedInterstitialAd;
    public StartAppAd startAppAd;

    public final PreferenceDispatchListener premiumListener = new PreferenceDispatchListener(this, 4);

    /**
     * The bundle goes in as fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static PremiumPromptFragment newInstance(Bundle bundle) {
        PremiumPromptFragment fragment = new PremiumPromptFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /** Every network's load or show error ends here with its code. */
    public static void handleLoadError(PremiumPromptFragment fragment, int code) {
        // Only writes a warning that contains the code to the log; it changes no state and no
        // views.
        Log.w("PremiumPrompt", "rewarded ad error " + code);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_premium_prompt, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressView = view.findViewById(R.id.progressView);
        watchButton = view.findViewById(R.id.watchButton);
        watchButton.setOnClickListener(new AdButtonClickListener(this, 2));
        refreshViews();
    }

    /** Runs after each tap: the ad shows once loaded, at once when an AdMob ad is already held. */
    public final void onAdRequested() {
        // The flag is set even when no ad is held yet, before any of the checks below.
        showWhenLoaded = true;
        // An AdMob rewarded ad wins over a rewarded interstitial, which is shown only when no
        // rewarded ad is held. The Facebook and StartApp ads are not shown from this method.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new RewardedFullScreenCallback(this));
            rewardedAd.show(requireActivity(), new CallbackHandler(this, 6));
        } else if (rewardedInterstitialAd != null) {
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentListener(this));
            rewardedInterstitialAd.show(requireActivity(), new CallbackHandler(this, 6));
        }
        refreshViews();
    }

    public final void refreshViews() {
        // The button simply mirrors isLoadingAd, so refreshViews has to run again after that flag
        // changes.
        watchButton.setEnabled(!isLoadingAd);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration in onResume is paired with the removal in onPause, so the listener is never
        // registered twice.
        AppPrefs.registerPreferenceListener(requireContext(), premiumListener);
    }

    @Override
    public void onPause() {
        AppPrefs.unregisterPreferenceListener(requireContext(), premiumListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The null checks skip any Facebook ad that was never created. These ads are released only
        // when the fragment is destroyed, not when its view goes.
        if (facebookRewardedVideoAd != null) facebookRewardedVideoAd.destroy();
        if (facebookRewardedInterstitialAd != null) facebookRewardedInterstitialAd.destroy();
        super.onDestroy();
    }
}

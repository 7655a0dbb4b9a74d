/*
 * Dispatches clicks by kind: kind 1 shares to Facebook and closes the share dialog, kind 2 starts
 * a rewarded ad load on a PremiumPromptFragment, and kinds 3 to 6 ask a related-content fragment
 * or its view model to load more or refresh. In kind 2 a Firebase Remote Config string picks the
 * network (startIO, ironSource, facebook, or anything else for AdMob), and a second string picks
 * interstitial or video. Each load that starts first marks the fragment as loading and shows its
 * progress view, then hands the fragment to a listener built here.
 */
package app.ui.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import app.ads.rewarded.LevelPlayRewardedListener;
import app.ads.rewarded.PremiumPromptFragment;
import app.ads.rewarded.RewardedAdLoadListener;
import app.ads.rewarded.RewardedInterstitialListener;
import app.ads.rewarded.RewardedInterstitialLoadListener;
import app.ads.rewarded.RewardedVideoListener;
import app.ads.rewarded.StartAppLoadListener;
import app.rallanor.MavListFragment;
import app.rallanor.RelatedPostsAdFragment;
import share.ShareTarget;
import app.ui.base.ShareDialogFragment;
import app.ui.muv.MuvRelatedFragment;
import app.ui.muv.RelatedMuvFragment;

import com.facebook.ads.RewardedVideoAd;
import com.jalnenex.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.StartAppAd;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class AdButtonClickListener implements View.OnClickListener {

    public final Object target;
    public final int kind;

    public AdButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 1 -> {
                var f = (ShareDialogFragment) target;
                // As in the other share cases, the local target shadows the field within this
                // block, and the dialog is dismissed only when getDialog() returns one.
                var target = ShareTarget.valueOf(ShareTarget.FACEBOOK.name());
                f.shareTo(f.requireActivity(), f.shareData, target);
                if (f.getDialog() != null) f.getDialog().dismiss();
            }
            case 2 -> {
                var f = (PremiumPromptFragment) target;
                // isLoadingAd stops a second tap from starting another request while one is in
                // flight. When it is already true, the whole case is skipped, including
                // onAdRequested.
                if (!f.isLoadingAd) {
                    String adNetworkName = FirebaseRemoteConfig.getInstance().getString("default_rewarded_ads");
                    // An unset or unrecognised value falls to the default branch, so AdMob is used
                    // unless Remote Config names another network.
                    switch (adNetworkName) {
                        case "startIO" -> {
                            f.isLoadingAd = true;
                            f.progressView.setVisibility(View.VISIBLE);
                            // Each tap builds a new StartAppAd that replaces the previous one, and
                            // the load result goes to the StartAppLoadListener built with the
                            // fragment.
                            f.startAppAd = new StartAppAd(f.requireActivity());
                            StartAppLoadListener adListener = new StartAppLoadListener(f);
                            f.startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adListener);
                        }
                        case "ironSource" -> {
                            String adUnitId = FirebaseRemoteConfig.getInstance().getString("ironSource_rewarded_video_id");
                            // TextUtils.isEmpty also covers null, so a missing value becomes the
                            // empty string rather than null.
                            adUnitId = !TextUtils.isEmpty(adUnitId) ? adUnitId : "";
                            Context context = f.requireActivity();
                            f.isLoadingAd = true;
                            f.progressView.setVisibility(View.VISIBLE);
                            // The listener is registered before init, so it is in place for the
                            // load that follows. The ad unit id goes to the listener, not to init.
                            IronSource.setLevelPlayRewardedVideoManualListener(
                                    new LevelPlayRewardedListener(f, adUnitId));
                            IronSource.init(context,
                                    context.getString(R.string.ironsource_app_key), IronSource.AD_UNIT.REWARDED_VIDEO);
                            // A load is requested only when no rewarded video is already
                            // available.
                            if (!IronSource.isRewardedVideoAvailable()) {
                                IronSource.loadRewardedVideo();
                            }
                        }
                        case "facebook" -> {
                            // Only the exact value rewarded_interstitial selects the interstitial
                            // format. Any other value, including an empty one, takes the video
                            // path.
                            if (FirebaseRemoteConfig.getInstance().getString("default_rewarded_ad_type").equals("rewarded_interstitial")) {
                                // Any earlier interstitial is destroyed and cleared before a fresh
                                // one is built, so a repeated tap does not leave the old instance
                                // held by the fragment.
                                if (f.facebookRewardedInterstitialAd != null) {
                                    f.facebookRewardedInterstitialAd.destroy();
                                    f.facebookRewardedInterstitialAd = null;
                                }
                                f.isLoadingAd = true;
                                f.progressView.setVisibility(View.VISIBLE);
                                final String adUnitId =
                                        FirebaseRemoteConfig.getInstance().getString("facebook_rewarded_interstitial_id");
                                f.facebookRewardedInterstitialAd = new com.facebook.ads.RewardedInterstitialAd(f.requireContext(),
                                        !TextUtils.isEmpty(adUnitId) ? adUnitId : "");
                                RewardedInterstitialListener interstitialListener =
                                        new RewardedInterstitialListener(f);
                                var adConfig = f.facebookRewardedInterstitialAd.buildLoadAdConfig
                                                (
                                                ).withAdListener(interstitialListener)
                                        .withFailOnCacheFailureEnabled(true)
                                        .build();
                                f.facebookRewardedInterstitialAd.loadAd(adConfig);
                            } else {
                                // The video path mirrors the interstitial one: it destroys and
                                // clears the old ad, marks the fragment as loading, then builds
                                // and loads a new ad with its own listener.
                                if (f.facebookRewardedVideoAd != null) {
                                    f.facebookRewardedVideoAd.destroy();
                                    f.facebookRewardedVideoAd = null;
                                }
                                f.isLoadingAd = true;
                                f.progressView.setVisibility(View.VISIBLE);
                                final String adUnitId =
                                        FirebaseRemoteConfig.getInstance().getString("facebook_rewarded_video_id");
                                f.facebookRewardedVideoAd = new RewardedVideoAd(f.requireContext(),
                                        !TextUtils.isEmpty(adUnitId) ? adUnitId : "");
                                RewardedVideoListener videoListener =
                                        new RewardedVideoListener(f);
                                var adConfig = f.facebookRewardedVideoAd.buildLoadAdConfig
                                                (
                                                ).withAdListener(videoListener)
                                        .withFailOnCacheFailureEnabled(true)
                                        .build();
                                f.facebookRewardedVideoAd.loadAd(adConfig);
                            }
                        }
                        default -> {
                            if (FirebaseRemoteConfig.getInstance().getString("default_rewarded_ad_type").equals("rewarded_interstitial")) {
                                // AdMob loads only when the fragment holds no ad yet. If one is
                                // held, no request is made and isLoadingAd and the progress view
                                // stay unchanged, but onAdRequested below still runs.
                                if (f.rewardedInterstitialAd == null) {
                                    String adUnitId =
                                            FirebaseRemoteConfig.getInstance().getString("admob_rewarded_interstitial_id");
                                    adUnitId = !TextUtils.isEmpty(adUnitId) ? adUnitId :
                                            "YOUR_ADMOB_REWARDED_INTERSTITIAL_AD_UNIT_ID";
                                    f.isLoadingAd = true;
                                    f.progressView.setVisibility(View.VISIBLE);
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    // The loaded ad is not stored by this code; the result goes to
                                    // the listener built with the fragment.
                                    RewardedInterstitialAd.load(f.requireContext(), adUnitId, adRequest, new RewardedInterstitialLoadListener(f));
                                }
                            } else {
                                if (f.rewardedAd == null) {
                                    String adUnitId =
                                            FirebaseRemoteConfig.getInstance().getString("admob_rewarded_video_id");
                                    adUnitId = !TextUtils.isEmpty(adUnitId) ? adUnitId :
                                            "YOUR_ADMOB_REWARDED_VIDEO_AD_UNIT_ID";
                                    f.isLoadingAd = true;
                                    f.progressView.setVisibility(View.VISIBLE);
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    RewardedAd.load(f.requireContext(), adUnitId, adRequest, new RewardedAdLoadListener(f));
                                }
                            }
                        }
                    }
                    // Runs after every branch of the network switch, whether or not a load was
                    // started, as long as isLoadingAd was false on entry.
                    f.onAdRequested();
                }
            }
            case 3 -> {
                var viewModel = ((RelatedPostsAdFragment) target).viewModel;
                // A null view model makes the click a no-op; kinds 5 and 6 use the same check.
                if (viewModel != null) viewModel.enqueueRelatedLoadMore();
            }
            // Unlike kinds 3, 5 and 6, this calls the fragment directly with no null check.
            case 4 -> ((MavListFragment) target).refreshPosts();
            case 5 -> {
                var viewModel = ((RelatedMuvFragment) target).viewModel;
                if (viewModel != null) viewModel.refresh();
            }
            case 6 -> {
                var viewModel = ((MuvRelatedFragment) target).relatedViewModel;
                if (viewModel != null) viewModel.refresh();
            }
            default -> {
            }
        }
    }
}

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
import app.share.ShareTarget;
import app.ui.base.ShareDialogFragment;
import app.ui.muv.MuvRelatedFragment;
import app.ui.muv.RelatedMuvFragment;

import com.facebook.ads.RewardedVideoAd;
import com.jalnenex.app.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.ironsource.mediationsdk.IronSource;
import com.smaato.sdk.core.ui.WatermarkImageButton;
import com.startapp.sdk.adsbase.StartAppAd;

/**
 * The kind chooses both the action and the type the target is cast to. The constructor does not
 * check that the two match.
 */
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
            case 0 -> {
                var holder = (androidx.media3.ui.c_2.f_2) target;
                View anchor = holder.this$0.z;
                // Positions 0 and 1 pass g or i to e with z as the anchor. Any other position
                // dismisses popup k.
                switch (holder.c()) {
                    case 0 -> {
                        // getClass() throws a NullPointerException right here when z is null,
                        // before e is reached.
                        anchor.getClass();
                        holder.this$0.e(holder.this$0.g, anchor);
                    }
                    case 1 -> {
                        anchor.getClass();
                        holder.this$0.e(holder.this$0.i, anchor);
                    }
                    default -> holder.this$0.k.dismiss();
                }
            }
            case 1 -> {
                var f = (ShareDialogFragment) target;
                var target = ShareTarget.valueOf(ShareTarget.FACEBOOK.name());
                f.share(f.c0(), f.shareData, target);
                if (f.j0 != null) f.j0.dismiss();
            }
            case 2 -> {
                var f = (PremiumPromptFragment) target;
                // adLoading blocks a second request while one is pending. Each branch that starts
                // a load sets it and shows the loading view.
                if (!f.adLoading) {
                    String adNetworkName = qd.d_2.d().f("default_rewarded_ads");
                    // Only "startIO", "ironSource" and "facebook" are matched; any other value
                    // falls through to AdMob.
                    switch (adNetworkName) {
                        case "startIO" -> {
                            f.adLoading = true;
                            f.loadingView.setVisibility(View.VISIBLE);
                            f.startAppAd = new StartAppAd(f.c0());
                            StartAppLoadListener adListener = new StartAppLoadListener(f);
                            f.startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, adListener);
                        }
                        case "ironSource" -> {
                            String adUnitId = qd.d_2.d().f("ironSource_rewarded_video_id");
                            // A missing id becomes an empty string.
                            adUnitId = !TextUtils.isEmpty(adUnitId) ? adUnitId : "";
                            Context context = f.c0();
                            f.adLoading = true;
                            f.loadingView.setVisibility(View.VISIBLE);
                            // The listener is set before init and load so that it receives their
                            // callbacks. A load is requested only when no rewarded video is
                            // already available.
                            IronSource.setLevelPlayRewardedVideoManualListener(
                                    new LevelPlayRewardedListener(f, adUnitId));
                            IronSource.init(context,
                                    context.getString(R.string.ironsource_app_key), IronSource.AD_UNIT.REWARDED_VIDEO);
                            if (!IronSource.isRewardedVideoAvailable()) {
                                IronSource.loadRewardedVideo();
                            }
                        }
                        case "facebook" -> {
                            if (qd.d_2.d().f("default_rewarded_ad_type").equals("rewarded_interstitial")) {
                                // Any earlier ad object is destroyed before it is replaced, so at
                                // most one Facebook interstitial instance is held.
                                if (f.facebookRewardedInterstitialAd != null) {
                                    f.facebookRewardedInterstitialAd.destroy();
                                    f.facebookRewardedInterstitialAd = null;
                                }
                                f.adLoading = true;
                                f.loadingView.setVisibility(View.VISIBLE);
                                final String adUnitId =
                                        qd.d_2.d().f("facebook_rewarded_interstitial_id");
                                f.facebookRewardedInterstitialAd = new com.facebook.ads.RewardedInterstitialAd(f.e0(),
                                        !TextUtils.isEmpty(adUnitId) ? adUnitId : "");
                                RewardedInterstitialListener interstitialListener =
                                        new RewardedInterstitialListener(f);
                                var adConfig = f.facebookRewardedInterstitialAd.buildLoadAdConfig
                                                (
                                                ).withAdListener(interstitialListener)
                                        .withFailOnCacheFailureEnabled(true)
                                        .build_2();
                                f.facebookRewardedInterstitialAd.loadAd(adConfig);
                            } else {
                                // Any earlier ad object is destroyed before it is replaced, so at
                                // most one Facebook video instance is held.
                                if (f.facebookRewardedVideoAd != null) {
                                    f.facebookRewardedVideoAd.destroy();
                                    f.facebookRewardedVideoAd = null;
                                }
                                f.adLoading = true;
                                f.loadingView.setVisibility(View.VISIBLE);
                                final String adUnitId =
                                        qd.d_2.d().f("facebook_rewarded_video_id");
                                f.facebookRewardedVideoAd = new RewardedVideoAd(f.e0(),
                                        !TextUtils.isEmpty(adUnitId) ? adUnitId : "");
                                RewardedVideoListener videoListener =
                                        new RewardedVideoListener(f);
                                var adConfig = f.facebookRewardedVideoAd.buildLoadAdConfig
                                                (
                                                ).withAdListener(videoListener)
                                        .withFailOnCacheFailureEnabled(true)
                                        .build_2();
                                f.facebookRewardedVideoAd.loadAd(adConfig);
                            }
                        }
                        default -> {
                            if (qd.d_2.d().f("default_rewarded_ad_type").equals("rewarded_interstitial")) {
                                // An AdMob ad that is already held is kept and no load starts, yet
                                // onAdRequested below still runs.
                                if (f.rewardedInterstitialAd == null) {
                                    String adUnitId =
                                            qd.d_2.d().f("admob_rewarded_interstitial_id");
                                    adUnitId = !TextUtils.isEmpty(adUnitId) ? adUnitId :
                                            "YOUR_ADMOB_REWARDED_INTERSTITIAL_AD_UNIT_ID";
                                    f.adLoading = true;
                                    f.loadingView.setVisibility(View.VISIBLE);
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    RewardedInterstitialAd.load(f.e0(), adUnitId, adRequest, new RewardedInterstitialLoadListener(f));
                                }
                            } else {
                                if (f.rewardedAd == null) {
                                    String adUnitId =
                                            qd.d_2.d().f("admob_rewarded_video_id");
                                    adUnitId = !TextUtils.isEmpty(adUnitId) ? adUnitId :
                                            "YOUR_ADMOB_REWARDED_VIDEO_AD_UNIT_ID";
                                    f.adLoading = true;
                                    f.loadingView.setVisibility(View.VISIBLE);
                                    AdRequest adRequest = new AdRequest.Builder().build();
                                    RewardedAd.load(f.e0(), adUnitId, adRequest, new RewardedAdLoadListener(f));
                                }
                            }
                        }
                    }
                    // This runs after every branch, whether or not a load was started.
                    f.onAdRequested();
                }
            }
            case 3 -> {
                var viewModel = ((RelatedPostsAdFragment) target).viewModel;
                if (viewModel != null) viewModel.refresh();
            }
            case 4 -> ((MavListFragment) target).refreshPosts();
            case 5 -> {
                var viewModel = ((RelatedMuvFragment) target).viewModel;
                if (viewModel != null) viewModel.refresh();
            }
            case 6 -> {
                var viewModel = ((MuvRelatedFragment) target).relatedViewModel;
                if (viewModel != null) viewModel.refresh();
            }
            // Every kind above 6 is treated as a WatermarkImageButton target.
            default -> WatermarkImageButton.a((WatermarkImageButton) target, v);
        }
    }
}

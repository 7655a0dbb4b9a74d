// Stand-in for the ironSource (LevelPlay) SDK, which is not served here: banners show nothing; banners,
// interstitials and rewarded videos load (and the last two show) as IronSourceStandIn says.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

import java.util.function.Consumer;

public class IronSource {
    static LevelPlayRewardedVideoManualListener rewardedVideoListener;
    static boolean rewardedVideoAvailable;
    static boolean rewardedVideoShowing;
    static LevelPlayInterstitialListener interstitialListener;
    static boolean interstitialReady;

    public enum AD_UNIT { REWARDED_VIDEO }

    public static void init(Context context, String appKey, AD_UNIT... adUnits) {
    }

    public static void setUserId(String userId) {
    }

    /**
     * This is always an empty string here, whereas ironSource returns the device's advertising ID.
     */
    public static String getAdvertiserId(Context context) {
        return "";
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setConsent(boolean consent) {
    }

    public static void setMetaData(String key, String value) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    /**
     * The size is ignored here, whereas ironSource makes the banner that size.
     */
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    /** Answers a load on the main looper with whether it filled. */
    static void answer(Consumer<Boolean> result) {
        boolean filled = IronSourceStandIn.fill;
        new Handler(Looper.getMainLooper()).post(() -> result.accept(filled));
    }

    /**
     * Whether the banner fills comes from IronSourceStandIn here, not from the network. The
     * listener is read at this call, so a listener set afterwards is not told.
     */
    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        LevelPlayBannerListener listener = banner.listener;
        answer(filled -> {
            if (filled) {
                listener.onAdLoaded(new AdInfo());
            } else {
                listener.onAdLoadFailed(new IronSourceError(606, "No fill"));
            }
        });
    }

    public static void setLevelPlayInterstitialListener(LevelPlayInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        LevelPlayInterstitialListener listener = interstitialListener;
        answer(filled -> {
            interstitialReady = filled;
            if (filled) {
                listener.onAdReady(new AdInfo());
            } else {
                listener.onAdLoadFailed(new IronSourceError(1158, "No fill"));
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * This reports only onAdOpened, and does nothing when no interstitial is ready, whereas
     * ironSource goes on to report that the show succeeded and, later, that the ad closed.
     */
    public static void showInterstitial() {
        if (interstitialReady) {
            interstitialReady = false;
            interstitialListener.onAdOpened(new AdInfo());
        }
    }

    public static void showInterstitial(String placementName) {
        showInterstitial();
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        LevelPlayRewardedVideoManualListener listener = rewardedVideoListener;
        answer(filled -> {
            rewardedVideoAvailable = filled;
            if (filled) {
                listener.onAdReady(new AdInfo());
            } else {
                listener.onAdLoadFailed(new IronSourceError(1058, "No fill"));
            }
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedVideoAvailable;
    }

    public static void showRewardedVideo() {
        if (rewardedVideoAvailable) {
            rewardedVideoAvailable = false;
            rewardedVideoShowing = true;
            rewardedVideoListener.onAdOpened(new AdInfo());
        }
    }

    public static void showRewardedVideo(String placementName) {
        showRewardedVideo();
    }
}

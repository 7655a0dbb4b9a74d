// Stand-in for the ironSource (LevelPlay) SDK, which is not served here: banners show nothing, no
// interstitial is ever ready, and a rewarded video loads and shows as IronSourceStandIn says.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoManualListener;

public class IronSource {
    static LevelPlayRewardedVideoManualListener rewardedVideoListener;
    static boolean rewardedVideoAvailable;
    static boolean rewardedVideoShowing;

    public enum AD_UNIT { REWARDED_VIDEO }

    public static void init(Context context, String appKey, AD_UNIT... adUnits) {
    }

    public static void setUserId(String userId) {
    }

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

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity);
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
    }

    public static boolean isInterstitialReady() {
        return false;
    }

    public static void showInterstitial() {
    }

    public static void showInterstitial(String placementName) {
    }

    public static void setLevelPlayRewardedVideoManualListener(LevelPlayRewardedVideoManualListener listener) {
        rewardedVideoListener = listener;
    }

    public static void loadRewardedVideo() {
        boolean filled = IronSourceStandIn.fill;
        LevelPlayRewardedVideoManualListener listener = rewardedVideoListener;
        new Handler(Looper.getMainLooper()).post(() -> {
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

// Stand-in for the AdMob SDK, which is not served here: loads answer "no fill" (code 3, AdRequest's
// ERROR_CODE_NO_FILL) on the main looper unless a test has called setFill(true); a shown full-screen ad
// stays open until a test calls closeShowingAd. Main code never calls this class.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.rewarded.RewardItem;

public final class AdMobStandIn {
    static boolean fill;
    static FullScreenAd showing;

    /** Test-only: whether the next loads fill. */
    public static void setFill(boolean filled) {
        fill = filled;
    }

    /** Test-only: closes the ad on screen; with earnReward, a rewarded ad earns its reward first. */
    public static void closeShowingAd(boolean earnReward) {
        FullScreenAd ad = showing;
        showing = null;
        if (earnReward && ad.rewardListener != null) {
            ad.rewardListener.onUserEarnedReward(new RewardItem() {});
        }
        if (ad.callback != null) {
            ad.callback.onAdDismissedFullScreenContent();
        }
    }

    public static <T> void load(AdLoadCallback<T> callback, T ad) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (filled) {
                callback.onAdLoaded(ad);
            } else {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }

    /** What interstitial, rewarded and rewarded interstitial ads share: a loaded ad that shows when asked. */
    public abstract static class FullScreenAd {
        FullScreenContentCallback callback;
        OnUserEarnedRewardListener rewardListener;

        public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            this.callback = callback;
        }

        protected void open(OnUserEarnedRewardListener listener) {
            rewardListener = listener;
            showing = this;
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
        }
    }
}

// Stand-in for Facebook Audience Network (not served here): the rewarded interstitial's events.
package com.facebook.ads;

public interface S2SRewardedInterstitialAdListener extends AdListener {
    void onRewardedInterstitialCompleted();

    void onRewardedInterstitialClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}

// Stand-in for Facebook Audience Network (not served here): the rewarded video's events.
package com.facebook.ads;

public interface S2SRewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();

    void onRewardServerSuccess();

    void onRewardServerFailed();
}

// Stand-in for the ironSource (LevelPlay) SDK, which is not served here: a load answers
// "no fill" (an IronSourceError) on the main looper unless a test has called setFill(true); a shown video
// stays open until a test calls closeShowingAd. Main code never calls this class.
package com.ironsource.mediationsdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.model.Placement;

public final class IronSourceStandIn {
    static boolean fill;

    /** Test-only: whether the next loads fill. */
    public static void setFill(boolean filled) {
        fill = filled;
    }

    /** Test-only: closes the video on screen; with rewarded, it reports the reward first. */
    public static void closeShowingAd(boolean rewarded) {
        if (!IronSource.rewardedVideoShowing) {
            throw new IllegalStateException("no rewarded video showing");
        }
        IronSource.rewardedVideoShowing = false;
        if (rewarded) {
            IronSource.rewardedVideoListener.onAdRewarded(new Placement(), new AdInfo());
        }
        IronSource.rewardedVideoListener.onAdClosed(new AdInfo());
    }
}

// Stand-in for the Start.io (StartApp) SDK, which is not served here: a load answers "no fill" on the main
// looper unless a test has called setFill(true); a shown ad stays on screen until a test calls
// closeShowingAd. Main code never calls this class.
package com.startapp.sdk.adsbase;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public final class StartAppStandIn {
    static boolean fill;
    static StartAppAd showing;

    /** Test-only: whether the next loads fill. */
    public static void setFill(boolean filled) {
        fill = filled;
    }

    /** Answers a load on the main looper with whether it filled. */
    public static void answer(Consumer<Boolean> result) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> result.accept(filled));
    }

    /** Test-only: hides the ad on screen; with completed, its video reports completion first. */
    public static void closeShowingAd(boolean completed) {
        StartAppAd ad = showing;
        showing = null;
        if (completed && ad.videoListener != null) {
            ad.videoListener.onVideoCompleted();
        }
        ad.displayListener.adHidden(ad);
    }
}

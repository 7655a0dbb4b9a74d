// Stand-in for Facebook Audience Network, which is not served here: loads answer "no fill" (AdError 1001) on
// the main looper unless a test has called setFill(true); a shown ad stays open until a test calls
// closeShowingAd. Main code never calls setFill or closeShowingAd.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkStandIn {
    static boolean fill;
    static FullScreenAd showing;

    /** Test-only: whether the next loads fill. */
    public static void setFill(boolean filled) {
        fill = filled;
    }

    /** Test-only: closes the ad on screen; with completed, a rewarded ad reports its video completed first. */
    public static void closeShowingAd(boolean completed) {
        FullScreenAd ad = showing;
        showing = null;
        ad.close(completed);
    }

    /** Answers a load on the main looper: fills (onFill first) or reports no fill; a destroyed ad hears nothing. */
    static void answer(Ad ad, AdListener listener, Runnable onFill) {
        boolean filled = fill;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ad instanceof FullScreenAd && ((FullScreenAd) ad).destroyed) {
                return;
            }
            if (filled) {
                onFill.run();
                listener.onAdLoaded(ad);
            } else {
                listener.onError(ad, new AdError(1001, "No Fill"));
            }
        });
    }

    /** What the interstitial and rewarded ads share: a load, and a show of the loaded ad. */
    public abstract static class FullScreenAd implements Ad {
        AdListener listener;
        boolean loaded;
        boolean destroyed;

        void load(AdListener adListener) {
            listener = adListener;
            answer(this, adListener, () -> loaded = true);
        }

        void close(boolean completed) {
        }

        public boolean isAdLoaded() {
            return loaded;
        }

        public boolean isAdInvalidated() {
            return destroyed;
        }

        public boolean show() {
            if (!loaded) {
                return false;
            }
            loaded = false;
            showing = this;
            return true;
        }

        public void destroy() {
            destroyed = true;
            loaded = false;
        }
    }
}

// Stand-in for the Start.io (StartApp) SDK (not served here): a full-screen ad; loads as StartAppStandIn says.
package com.startapp.sdk.adsbase;

import android.content.Context;
import android.os.Bundle;

import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

/**
 * showAd draws nothing and only reports adDisplayed, and mode, context, saved state and the static
 * switches are ignored, where the Start.io SDK uses them.
 */
public class StartAppAd extends Ad {
    boolean ready;
    VideoListener videoListener;
    AdDisplayListener displayListener;

    public enum AdMode { REWARDED_VIDEO }

    public StartAppAd(Context context) {
    }

    public static void disableSplash() {
    }

    public static void disableAutoInterstitial() {
    }

    public void loadAd(AdMode mode, AdEventListener listener) {
        loadAd(listener);
    }

    public void loadAd(AdEventListener listener) {
        StartAppStandIn.answer(filled -> {
            ready = filled;
            if (filled) {
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public boolean showAd(AdDisplayListener listener) {
        if (!ready) {
            return false;
        }
        ready = false;
        displayListener = listener;
        StartAppStandIn.showing = this;
        listener.adDisplayed(this);
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }
}

// Stand-in for the Start.io (StartApp) SDK (not served here): a native ad holder; a load answers as
// StartAppStandIn says, and a filled load holds one ad without content.
package com.startapp.sdk.ads.nativead;

import android.content.Context;
import android.view.View;

import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppStandIn;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Context and preferences go unused and registered views ignore taps; the Start.io SDK requests
 * ads with them and opens one when tapped.
 */
public class StartAppNativeAd extends Ad {
    final ArrayList<NativeAdDetails> ads = new ArrayList<>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(NativeAdPreferences preferences, AdEventListener listener) {
        StartAppStandIn.answer(filled -> {
            ads.clear();
            if (filled) {
                ads.add(new EmptyAd());
                listener.onReceiveAd(this);
            } else {
                listener.onFailedToReceiveAd(this);
            }
        });
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return ads;
    }

    static final class EmptyAd implements NativeAdDetails {
        public String getTitle() { return ""; }
        public String getDescription() { return ""; }
        public float getRating() { return 0; }
        public String getCallToAction() { return ""; }
        public boolean isApp() { return false; }
        public String getImageUrl() { return ""; }
        public String getSecondaryImageUrl() { return ""; }
        public void registerViewForInteraction(View view, List<View> clickableViews) { }
    }
}

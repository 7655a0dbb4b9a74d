// Stand-in for the Start.io (StartApp) SDK, which is not served here: its settings change nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void setTestAdsEnabled(boolean enabled) {
    }

    public static void setUserConsent(Context context, String consentType, long timestamp, boolean enabled) {
    }

    public static void enableReturnAds(boolean enabled) {
    }
}

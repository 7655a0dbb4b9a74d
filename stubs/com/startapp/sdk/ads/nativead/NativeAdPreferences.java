// Stand-in for the Start.io (StartApp) SDK (not served here): a native ad request's settings (none are read).
package com.startapp.sdk.ads.nativead;

public class NativeAdPreferences {
}

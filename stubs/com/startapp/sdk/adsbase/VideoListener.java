// Stand-in for the Start.io (StartApp) SDK (not served here): told when a rewarded video has played to its end.
package com.startapp.sdk.adsbase;

public interface VideoListener {
    void onVideoCompleted();
}

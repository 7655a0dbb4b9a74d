// Stand-in for the Start.io (StartApp) SDK (not served here): an ad.
package com.startapp.sdk.adsbase;

public abstract class Ad {
}

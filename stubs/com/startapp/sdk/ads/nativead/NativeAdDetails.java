// Stand-in for the Start.io (StartApp) SDK (not served here): one native ad's content.
package com.startapp.sdk.ads.nativead;

import android.view.View;

import java.util.List;

public interface NativeAdDetails {
    String getTitle();

    String getDescription();

    float getRating();

    String getCallToAction();

    boolean isApp();

    String getImageUrl();

    String getSecondaryImageUrl();

    void registerViewForInteraction(View view, List<View> clickableViews);
}

// Stand-in for the ironSource (LevelPlay) SDK (not served here): a banner view that shows nothing.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {
    IronSourceBannerLayout(Context context) {
        super(context);
    }
}

/*
 * Lets AdManager place AdView banners inside RecyclerView rows. It inflates
 * layout_rectangle_banner_list as each row's wrapper, adds the AdView to the wrapper's
 * ad_container, and on recycling takes the first AdView back out. Adding and recycling both look
 * up ad_container, so they expect a wrapper made by getAdViewWrapper.
 */
package mic.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.google.android.gms.ads.AdView;

import app.bannerads.AdManager;

import intents.BundleUtils;

public final class RectangleBannerAdapter extends AdManager.AdViewBinder {


    @Override
    public ViewGroup getAdViewWrapper(RecyclerView parent) {
        return (ViewGroup) BundleUtils.inflate(parent, R.layout.layout_rectangle_banner_list, parent, false);
    }

    @Override
    public void addAdViewToWrapper(ViewGroup container, AdView adView) {


        ViewGroup adCardContainer = container.findViewById(R.id.ad_container);
        adCardContainer.addView(adView);
    }

    @Override
    public void recycleAdViewWrapper(ViewGroup container) {


        // Remove the first AdView in the container
        ViewGroup adCardContainer = container.findViewById(R.id.ad_container);
        // The loop stops at the first AdView, so indices shifted by removeViewAt are never read.
        for (int i = 0; i < adCardContainer.getChildCount(); i++) {
            View v = adCardContainer.getChildAt(i);
            if (v instanceof AdView) {
                adCardContainer.removeViewAt(i);
                break;
            }
        }
    }


}

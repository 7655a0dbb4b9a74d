/*
 * Supplies the ad manager with rectangle-banner wrappers for a RecyclerView. It inflates the
 * wrapper layout, places an AdView into its ad_container, and on recycling takes the AdView back
 * out so the wrapper can hold another.
 */
package app.ads;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.google.android.gms.ads.AdView;

import app.bannerads.AdManager;

import android.view.LayoutInflater;

public final class RectangleBannerAdapter extends AdManager.AdViewBinder {

    @Override
    public final void addAdViewToWrapper(ViewGroup parent, AdView adView) {
        ViewGroup adContainer = parent.findViewById(R.id.ad_container);
        adContainer.addView(adView);
    }

    @Override
    public final void recycleAdViewWrapper(ViewGroup parent) {
        // Removes the first AdView found in the ad container
        ViewGroup adContainer = parent.findViewById(R.id.ad_container);
        // Breaking right after removeViewAt keeps the loop from reading children whose indices
        // have just shifted.
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (adContainer.getChildAt(i) instanceof AdView) {
                adContainer.removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public final ViewGroup getAdViewWrapper(RecyclerView parent) {
        // attachToRoot is false, so the layout gets params from the RecyclerView without being
        // added to it.
        ViewGroup viewGroup = (ViewGroup)
                LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_rectangle_banner_list, parent, false);
        return viewGroup;
    }
}

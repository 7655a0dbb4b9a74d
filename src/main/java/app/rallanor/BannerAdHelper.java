/*
 * Builds and empties the wrapper rows that hold banner ads in a RecyclerView list. A
 * rectangle-banner layout is inflated, an AdView goes into its ad_container, and recycling removes
 * that AdView again.
 */
package app.rallanor;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.google.android.gms.ads.AdView;

import app.bannerads.AdManager;

import android.view.LayoutInflater;

/**
 * Banner ad helper for the MUB list.
 */
public final class BannerAdHelper extends AdManager.AdViewBinder {

    @Override
    public final void recycleAdViewWrapper(ViewGroup container) {
        ViewGroup view = container.findViewById(R.id.ad_container);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Only the first AdView found is removed, and the loop breaks at once, so no index
            // shifts under it.
            if (view.getChildAt(i) instanceof AdView) {
                view.removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public final void addAdViewToWrapper(ViewGroup container, AdView adView) {
        ((ViewGroup) container.findViewById(R.id.ad_container)).addView(adView);
    }

    @Override
    public final ViewGroup getAdViewWrapper(RecyclerView recyclerView) {
        return (ViewGroup) LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.layout_rectangle_banner_list,
                recyclerView, false);
    }
}

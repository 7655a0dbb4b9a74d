/*
 * Supplies the wrapper views that AdManager places banner AdViews into inside a RecyclerView.
 * getAdViewWrapper inflates the wrapper without attaching it, addAdViewToWrapper puts an AdView
 * into its ad_container child, and recycleAdViewWrapper takes it back out so the wrapper can be
 * reused.
 */
package app.ui.entries;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnenex.app.R;
import com.google.android.gms.ads.AdView;

import app.bannerads.AdManager;

import intents.BundleUtils;

public final class BannerAdAdapter extends AdManager.AdViewBinder {

    @Override
    public final void recycleAdViewWrapper(ViewGroup adContainer) {
        ViewGroup layout = adContainer.findViewById(R.id.ad_container);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);
            if (v instanceof AdView) {
                // Removing a child shifts the later indices down, so the loop stops after the
                // first AdView it removes.
                layout.removeViewAt(i);
                break;
            }
        }
    }

    @Override
    public final void addAdViewToWrapper(ViewGroup adContainer, AdView adView) {
        ViewGroup layout = adContainer.findViewById(R.id.ad_container);
        layout.addView(adView);
    }

    @Override
    public final ViewGroup getAdViewWrapper(RecyclerView recyclerView) {
        return (ViewGroup) BundleUtils.inflate(recyclerView, 
                R.layout.layout_rectangle_banner_list, recyclerView, false);
    }
}

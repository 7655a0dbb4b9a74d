package app.ads;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdDisplayHelper;

/** A MAV category page for the GRID layout: the category list on a two-column grid. */
public class BaseListFragment extends MavListFragment {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void setupAdapter(RecyclerView.Adapter adapter) {
        super.setupAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
    }

    /** Fills a loaded native ad into its row while the page is shown. */
    public static void bindNativeAd(BaseListFragment fragment, NativeAdView view, NativeAd nativeAd) {
        if (fragment.isAdded()) AdDisplayHelper.populateNativeAd(nativeAd, view);
    }
}

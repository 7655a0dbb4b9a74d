package app.rallanor;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import ads.AdDisplayHelper;

/** A MUB category page for the STAGGERED_GRID (and any other) layout: the category list on a two-column staggered grid. */
public class MubStagGridFragment extends MavListFragment {
    public static final int DEFAULT_FLAG = 0;

    @Override
    public void setupAdapter(RecyclerView.Adapter adapter) {
        super.setupAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
    }

    /** Fills a loaded native ad into its row while the page is shown. */
    public static void populateNativeAd(MubStagGridFragment fragment, NativeAdView view, NativeAd nativeAd) {
        if (fragment.isAdded()) AdDisplayHelper.populateNativeAd(nativeAd, view);
    }
}

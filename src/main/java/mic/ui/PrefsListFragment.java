/*
 * The STAGGERED_GRID variant of the MIC page, on a staggered grid with its own layout, list id and
 * preferences listener. Ads follow the same rule as the grid page: no subscription and native ads
 * named in config wrap the post adapter in a NativeAdLoader, placed from config values and
 * rendered by NativeAdBinder2. Posts go straight to the adapter's differ as a PagedList. Refresh
 * work goes to a CallbackHandler2 and load-more work to a CallbackHandler.
 */
package mic.ui;

import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.view.AutoFitStagGridRecyclerView;

import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import app.dispatch2.CallbackHandler;
import app.dispatch2.CallbackHandler2;
import app.listeners.PrefsChangeListener;
import app.nativeads.NativeAdLoader;

/** The MIC category page for the STAGGERED_GRID layout (and any layout not named), on an auto-fitting staggered grid. */
public class PrefsListFragment extends MicGridPage<AutoFitStagGridRecyclerView> {

    public PrefsListFragment() {
        super(R.layout.fragment_mic_stag_grid, R.id.mic_stag_grid);
        prefsListener = new PrefsChangeListener(this, 3);
    }

    /** Fills a loaded native ad into its row; a fragment no longer shown leaves it unbound. */
    public static void bindAdView(PrefsListFragment fragment, NativeAdView view, NativeAd nativeAd) {
        // isAdded skips ads that arrive after the fragment has left its activity, so a detached
        // page never binds one.
        if (fragment.isAdded()) {
            AdDisplayHelper.populateNativeAd(nativeAd, view);
        }
    }

    @Override
    protected void setUpList() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The plain adapter is set first and stays in place unless the ad wrapper below replaces
        // it.
        recyclerView.setAdapter(adapter);
        if (!AppPrefs.hasSubscription(requireContext())
                && "native".equals(AppConfigs.getDefaultAdmobAdTypeModuleList())) {
            String adUnitId = AppConfigs.getAdmobNativeIdModuleList();
            // The configured ad unit id is used unless it is empty, and then the fixed id string
            // is.
            nativeAdLoader = new NativeAdLoader(requireActivity(), TextUtils.isEmpty(adUnitId) ? "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00" : adUnitId);
            nativeAdLoader.adPlacement.firstAdIndex = AppConfigs.getAdFirstPositionModuleList();
            nativeAdLoader.adPlacement.interval = AppConfigs.getAdIntervalModuleList();
            nativeAdLoader.adPlacement.adsLimit = AppConfigs.getAdMaxCountModuleList();
            NativeAdBinder2 binder = new NativeAdBinder2(this);
            binder.layoutId = R.layout.native_ad_admob;
            nativeAdLoader.adRenderer = binder;
            nativeAdLoader.setSourceAdapter(adapter);
            // From here the list's positions include ad rows, which onItemClick maps back to
            // posts.
            recyclerView.setAdapter(nativeAdLoader);
        }
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener2(this));
    }

    @Override
    protected void observe(int moduleId) {
        // The cast assumes the view model's posts arrive as a PagedList, the type the differ
        // takes.
        viewModel.getPosts().observe(getViewLifecycleOwner(), list -> adapter.differ.submitList((androidx.paging.PagedList) list));
        viewModel.getWorkManager().getWorkInfosByTagLiveData("mic_post_refresh_work" + moduleId).observe(getViewLifecycleOwner(), new CallbackHandler2(this, 7));
        viewModel.getWorkManager().getWorkInfosByTagLiveData("mic_load_more_work" + moduleId).observe(getViewLifecycleOwner(), new CallbackHandler(this, 11));
    }

    @Override
    protected Runnable stopRefreshing() {
        return new androidx.activity.k_2(this, 20);
    }
}

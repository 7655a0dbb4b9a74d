/*
 * The GRID variant of the MIC page, with the grid layout and list id and its own preferences
 * listener. Without a subscription, and when config names native ads for module lists, the post
 * adapter is wrapped in a NativeAdLoader that places ads by first position, interval and limit
 * from config and renders them through NativeAdBinder. Posts reach the adapter through a
 * CallbackDispatcher, refresh work goes to a SwitchCallback, and load-more work drives the
 * progress bar directly.
 */
package mic.ui;

import android.text.TextUtils;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jalnenex.app.R;
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView;

import ads.AdDisplayHelper;
import ads.AppConfigs;
import ads.AppPrefs;
import app.dispatch2.SwitchCallback;
import app.listeners.MultiPrefsChangeListener;
import app.richinput.CallbackDispatcher;
import app.nativeads.NativeAdLoader;

/** The MIC category page for the GRID layout, on an auto-fitting grid. */
public class OptionsFragment extends MicGridPage<AutoFitGridRecyclerView> {

    public OptionsFragment() {
        super(R.layout.fragment_mic_grid, R.id.mic_grid);
        prefsListener = new MultiPrefsChangeListener(this, 5);
    }

    /** Fills a loaded native ad into its row; a fragment no longer shown leaves it unbound. */
    public static void bindNativeAd(OptionsFragment fragment, NativeAdView view, NativeAd nativeAd) {
        // isAdded skips ads that finish loading after the fragment has left its activity.
        if (fragment.isAdded()) {
            AdDisplayHelper.populateNativeAd(nativeAd, view);
        }
    }

    @Override
    protected void setUpList() {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The bare adapter goes in first; the ad wrapper below replaces it when ads apply.
        recyclerView.setAdapter(adapter);
        if (!AppPrefs.hasSubscription(requireContext())
                && "native".equals(AppConfigs.getDefaultAdmobAdTypeModuleList())) {
            String adUnitId = AppConfigs.getAdmobNativeIdModuleList();
            // An empty configured unit id falls back to the fixed id string.
            nativeAdLoader = new NativeAdLoader(requireActivity(), TextUtils.isEmpty(adUnitId) ? "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00" : adUnitId);
            nativeAdLoader.adPlacement.firstAdIndex = AppConfigs.getAdFirstPositionModuleList();
            nativeAdLoader.adPlacement.interval = AppConfigs.getAdIntervalModuleList();
            nativeAdLoader.adPlacement.adsLimit = AppConfigs.getAdMaxCountModuleList();
            NativeAdBinder binder = new NativeAdBinder(this);
            binder.layoutId = R.layout.native_ad_admob;
            nativeAdLoader.adRenderer = binder;
            nativeAdLoader.setSourceAdapter(adapter);
            // The list now shows the loader, whose positions include ad rows, which is why
            // onItemClick maps them back.
            recyclerView.setAdapter(nativeAdLoader);
        }
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
        recyclerView.addOnScrollListener(new LoadMoreScrollListener(this));
    }

    @Override
    protected void observe(int moduleId) {
        viewModel.getPosts().observe(getViewLifecycleOwner(), new CallbackDispatcher(this, 13));
        viewModel.getWorkManager().getWorkInfosByTagLiveData("mic_post_refresh_work" + moduleId).observe(getViewLifecycleOwner(), new SwitchCallback(this, 13));
        // The bar shows while the first work with this tag is unfinished, and hides when there is
        // none or it has finished.
        viewModel.getWorkManager().getWorkInfosByTagLiveData("mic_load_more_work" + moduleId).observe(getViewLifecycleOwner(),
                infos -> loadMoreProgress.setVisibility(infos.isEmpty() || infos.get(0).getState().isFinished() ? android.view.View.GONE : android.view.View.VISIBLE));
    }

    @Override
    protected Runnable stopRefreshing() {
        return new androidx.activity.k_2(this, 18);
    }
}

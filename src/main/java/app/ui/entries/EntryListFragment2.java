/*
 * Shows the entries of one feed or category. At view creation it picks the list adapter: the
 * EntryLoader alone, or wrapped in a banner (AdManager) or native (NativeAdLoader) ad adapter. The
 * view model's entry list and two tagged refresh-work streams are then observed, and
 * CallbackAdapter and RefreshCallback react to the refresh work. A swipe destroys the current ads
 * and forces a refresh, while first display refreshes only what prefs do not already mark as
 * refreshed. Opening an entry goes to a browser or a detail activity; returning from the detail
 * activity restores a saved list position, translated through the ad placement.
 */
package app.ui.entries;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

import app.ui.callbacks.LoadStateObserver;
import app.listeners.PrefChangeDispatcher;
import app.listeners2.DatabaseTaskRunnable;
import app.ui.callbacks.RefreshCallback;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.ads.AdSize;

import analytics.Analytics;
import app.bannerads.AdManager;
import loader.EntryLoader;
import app.nativeads.NativeAdListener2;
import app.nativeads.NativeAdLoader;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import viewmodels.EntryListViewModel;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.dispatch2.LoadMoreObserver;

public class EntryListFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, EntryLoader.LoadCallback {

    public static final int UNUSED_INDEX = 0;

    /**
     * Null until onCreateView(); scheduleScroll() and CallbackAdapter check it before use.
     */
    public SwipeRefreshLayout refreshLayout;
    public RecyclerEmptyErrorView entryList;
    public View emptyView;

    /**
     * Assigned in onViewCreated(); refreshEntries() does nothing while it is still null.
     */
    public EntryListViewModel viewModel;
    /**
     * onViewCreated() sets at most one of bannerAd and nativeAd: the banner for the remote ad type
     * "rectangle", the native loader for "native". The position helpers check the banner first.
     */
    public AdManager bannerAd;
    public NativeAdLoader nativeAd;
    public EntryLoader loader;
    /**
     * Read and reset by openEntry(), so a true value affects only the next opened entry.
     */
    public boolean interstitialShown;

    public Bundle pendingBundle = null;

    public final PrefChangeDispatcher refreshCallback = new PrefChangeDispatcher(this, 2);

    /**
     * For request code 101 from openEntry(), the position is restored only in the
     * EntryDetailsActivity flow, where the details-activity config is off and the position
     * argument is not 2. This is the same test openEntry() uses to choose that activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resume scroll position when it returns to here
        if (Objects.equals(requestCode, REQUEST_CODE_DETAIL_ACTIVITY)) {
            int position = requireArguments().getInt("position");
            if (!AppConfigs.isUseDetailsActivity() && !Objects.equals(position, 2)) {
                int feedId = requireArguments().getInt("feed_id", -1);
                int catId = requireArguments().getInt("cat_id", -1);
                // A feed id wins over a category id, and ids of 0 or below, including the -1
                // default, count as absent. The saved value is a data index, so it is converted to
                // an adapter index that counts the interleaved ads before scrolling. It is then
                // reset to 0, so a later return does not jump again.
                if (feedId > 0) {
                    int pos = AppPrefs.getCurrentListPositionFeed(requireContext(), feedId);
                    int adjusted = toAdjustedPosition(pos);
                    RecyclerView rv = entryList;
                    if (rv != null) rv.scrollToPosition(adjusted);
                    AppPrefs.setCurrentListPositionFeed(requireContext(), feedId, 0);
                } else if (catId > 0) {
                    int pos = AppPrefs.getCurrentListPositionCat(requireContext(), catId);
                    int adjusted = toAdjustedPosition(pos);
                    RecyclerView rv = entryList;
                    if (rv != null) rv.scrollToPosition(adjusted);
                    AppPrefs.setCurrentListPositionCat(requireContext(), catId, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_entry_list, container, false);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        entryList = view.findViewById(R.id.entry_list);
        emptyView = view.findViewById(R.id.empty_view);

        refreshLayout.setColorSchemeResources(ActivityUtils.getRefreshColorRes(requireActivity(), true));
        refreshLayout.setProgressBackgroundColorSchemeResource(ActivityUtils.getRefreshColorRes(requireActivity(), false));
        refreshLayout.setOnRefreshListener(this);

        // Created here so onViewCreated() can use it as the adapter or attach it to an ad wrapper.
        loader = new EntryLoader(requireActivity(), this);
        // The loader is built and started on each view creation and reports back through the
        // EntryLoader.LoadCallback that this fragment implements.
        loader.start();

        int position = requireArguments().getInt("position");
        // Swipe-to-refresh is disabled for position 2, the same position for which
        // refreshEntries() never requests a refresh.
        refreshLayout.setEnabled(!Objects.equals(position, 2));

        return view;
    }

    /**
     * Pairs with onResume(): the pref listener registered on resume is removed here.
     */
    @Override
    public void onDestroyView() {
        // The ad wrappers are created per view in onViewCreated(), so their ads are destroyed
        // together with the view.
        if (bannerAd != null) bannerAd.destroyAds();
        if (nativeAd != null) nativeAd.destroyAds();

        AppPrefs.unregisterPreferenceListener(requireContext(), refreshCallback);

        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (bannerAd != null) bannerAd.pauseAds();
        super.onPause();
        scheduleScroll();
    }

    /**
     * Registered on every resume and removed in onDestroyView(), so it is never registered twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (bannerAd != null) bannerAd.resumeAds();
        AppPrefs.registerPreferenceListener(requireContext(), refreshCallback);
    }

    /**
     * Order matters: the adapter is attached first, then the view model is created, initialised
     * from the arguments and observed. Only after that does refreshEntries(true) run, because it
     * returns early while viewModel is null.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        boolean hasSubscription = AppPrefs.hasSubscription(requireContext());
        boolean showRectangleAds = false;
        boolean showNativeAds = false;

        // Subscribers get no ads. For everyone else, feed lists, position 2 and refresh categories
        // use a banner when the remote ad type is "rectangle"; other category lists also need
        // show_ads_entry_list_categories to be true.
        if (!hasSubscription) {
            int position = requireArguments().getInt("position");
            int feedId = requireArguments().getInt("feed_id", -1);
            boolean isRefresh = requireArguments().getBoolean("is_refresh_category");

            if (Objects.equals(position, 2) || feedId > 0 || isRefresh) {
                String type = FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list");
                showRectangleAds = "rectangle".equals(type);
            } else {
                String type = FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list");
                showRectangleAds = "rectangle".equals(type)
                        && FirebaseRemoteConfig.getInstance().getBoolean("show_ads_entry_list_categories");
            }
        }

        if (showRectangleAds) {
            FragmentActivity c = requireActivity();
            setupBannerAd(c);
        } else {
            // The same test is repeated for "native", but it is reached only when the banner test
            // failed, so the two formats never both apply.
            if (!AppPrefs.hasSubscription(requireContext())) {
                int position = requireArguments().getInt("position");
                int feedId = requireArguments().getInt("feed_id", -1);
                boolean isRefresh = requireArguments().getBoolean("is_refresh_category");

                // Example: type "native", position 0, feed_id -1, is_refresh_category false and
                // show_ads_entry_list_categories false give showNativeAds false, so the loader
                // becomes the adapter with no ads.
                if (Objects.equals(position, 2) || feedId > 0 || isRefresh) {
                    String type = FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list");
                    showNativeAds = "native".equals(type);
                } else {
                    String type = FirebaseRemoteConfig.getInstance().getString("default_admob_ad_type_entry_list");
                    showNativeAds = "native".equals(type)
                            && FirebaseRemoteConfig.getInstance().getBoolean("show_ads_entry_list_categories");
                }
            }

            if (showNativeAds) {
                setupNativeAd(requireActivity());
            } else {
                setupAdapter(loader);
            }
        }

        viewModel = new ViewModelProvider(this).get(EntryListViewModel.class);
        viewModel.init(requireArguments());

        // Observers are tied to the view lifecycle, so they stop with the view and are added again
        // on the next onViewCreated().
        viewModel.entries.observe(getViewLifecycleOwner(), new LoadStateObserver(this, 4));

        // getInt without a default turns a missing cat_id into 0. cat_id 5 gives the tag
        // "tag_cat_feeds_refresh_work5", and CallbackAdapter marks category 5 as refreshed once
        // that work finishes.
        int catId = requireArguments().getInt("cat_id");
        viewModel.getRefreshWorkInfo("tag_cat_feeds_refresh_work" + catId)
                 .observe(getViewLifecycleOwner(), new CallbackAdapter(this, catId));

        // The feed refresh work is observed the same way; feed_id 12 gives the tag
        // "tag_feed_refresh_work12".
        int feedId = requireArguments().getInt("feed_id");
        viewModel.getRefreshWorkInfo("tag_feed_refresh_work" + feedId)
                 .observe(getViewLifecycleOwner(), new RefreshCallback(this, feedId));

        refreshEntries(true);
    }

    /**
     * Converts a data index into an adapter index that counts the ads placed before it, using the
     * placement of whichever ad wrapper exists. With no wrapper, or if the placement throws, the
     * index is returned unchanged.
     */
    public int toAdjustedPosition(int pos) {
        try {
            if (bannerAd != null) {
                return bannerAd.adPlacement.toAdapterPosition(pos, bannerAd.getFetchedAdCount());
            } else if (nativeAd != null) {
                return nativeAd.adPlacement.toAdapterPosition(pos, nativeAd.getFetchedAdCount());
            }
        } catch (Exception ignored) {
        }
        return pos;
    }

    /**
     * Works the other way from toAdjustedPosition(): it maps an adapter index back to a data index
     * and also passes the source item count. A native wrapper that holds no ads yet returns the
     * index as is.
     */
    public int toDataPosition(int adapterPos) {
        try {
            if (bannerAd != null) {
                return bannerAd.adPlacement.toSourcePosition(
                        adapterPos, bannerAd.getFetchedAdCount(), bannerAd.sourceAdapter.getItemCount());
            } else if (nativeAd != null) {
                if (nativeAd.getAdCount() == 0) return adapterPos;
                return nativeAd.adPlacement.toSourcePosition(adapterPos, nativeAd.getFetchedAdCount(), nativeAd.sourceAdapter.getItemCount());
            }
        } catch (Exception ignored) {
        }
        return adapterPos;
    }

    public static final int REQUEST_CODE_DETAIL_ACTIVITY = 101;

    /**
     * Opens one entry described by args in a browser or a detail activity, then clears
     * pendingBundle and logs an analytics event with action "o".
     */
    public void openEntry(Bundle args) {
        Intent intent = new Intent();
        int position = args.getInt("position");
        int id = args.getInt("entry_id");
        String title = args.getString("title");
        String bUrl = args.getString("b_url");
        boolean isOpenInBrowser = args.getBoolean("is_open_in_browser");

        // The flag passed on is true when the fragment arguments say an interstitial is loaded, or
        // when config asks for the just-shown check and interstitialShown is set. Resetting
        // interstitialShown right after means it counts for one open only.
        boolean loaded = (AppConfigs.shouldCheckInterstitialJustShown() && interstitialShown)
                || requireArguments().getBoolean("is_interstitial_loaded");
        interstitialShown = false;

        // In the browser path no result is awaited, so onActivityResult() does not restore a
        // position afterwards.
        if (isOpenInBrowser) {
            if (AppConfigs.isUseCustomWebview()) {
                Bundle b2 = new Bundle();
                b2.putInt("entry_id", id);
                b2.putString("b_url", bUrl);
                b2.putBoolean("is_interstitial_loaded", loaded);
                ActivityUtils.openInAppBrowser(requireActivity(), b2);
            } else {
                ActivityUtils.openUrl(requireActivity(), bUrl);
            }

            // A single-thread executor runs the DatabaseTaskRunnable off the main thread. Calling
            // shutdown() right after submitting lets that one task finish and then ends the
            // thread.
            ExecutorService bgExec = Executors.newSingleThreadExecutor();

            bgExec.execute(new DatabaseTaskRunnable(id, 1, this));
            bgExec.shutdown();
        } else {
            // EntryDetailActivity with is_single_layout is used when the details-activity config
            // is on or position is 2. Otherwise EntryDetailsActivity is used, which is the only
            // case in which onActivityResult() restores a position.
            if (AppConfigs.isUseDetailsActivity() || Objects.equals(position, 2)) {
                intent.setClass(requireContext(), EntryDetailActivity.class);
                intent.putExtra("is_single_layout", true);
            } else {
                intent.setClass(requireContext(), EntryDetailsActivity.class);
            }
            intent.putExtra("i_bundle", args);
            intent.putExtra("is_interstitial_loaded", loaded);
            startActivityForResult(intent, REQUEST_CODE_DETAIL_ACTIVITY);
        }

        pendingBundle = null;
        Analytics.logEvent(requireContext(), title, bUrl, "o");
    }

    /**
     * With fromCacheOnly true, a feed or a refresh category is refreshed only if prefs do not yet
     * mark it as refreshed, and plain categories are skipped. With false, the feed is always
     * refreshed, or else the category. Position 2 is never refreshed. Example: true, feed_id -1,
     * cat_id 7, is_refresh_category true and category 7 not yet marked give refreshCategory(7,
     * is_category).
     */
    public void refreshEntries(boolean fromCacheOnly) {
        if (viewModel == null) return;

        int position = requireArguments().getInt("position");
        int feedId = requireArguments().getInt("feed_id", -1);
        int catId = requireArguments().getInt("cat_id", -1);
        boolean isMainCat = requireArguments().getBoolean("is_category");
        boolean isRefreshable = requireArguments().getBoolean("is_refresh_category");

        if (fromCacheOnly) {
            if (!Objects.equals(position, 2)) {
                if (feedId > 0) {
                    boolean refreshed = AppPrefs.isFeedRefreshed(requireContext(), feedId);
                    if (!refreshed) viewModel.refreshFeed(feedId);
                } else {
                    if (isRefreshable) {
                        boolean done = AppPrefs.isCategoryRefreshed(requireContext(), catId);
                        if (!done) viewModel.refreshCategory(catId, isMainCat);
                    }
                }
            }
        } else {
            if (!Objects.equals(position, 2)) {
                if (feedId > 0) viewModel.refreshFeed(feedId);
                else viewModel.refreshCategory(catId, isMainCat);
            }
        }
    }

    /**
     * Posts a task that runs on an animation frame at least 250 ms later. Nothing is posted before
     * onCreateView() has set refreshLayout.
     */
    public void scheduleScroll() {
        if (refreshLayout != null) refreshLayout.postOnAnimationDelayed(new androidx.activity.g(this, 10), 250L);
    }

    @Override
    public void onRefresh() {
        // Each swipe destroys the current ads of whichever wrapper exists, then forces a refresh
        // that ignores the refreshed flags in prefs.
        if (bannerAd != null) bannerAd.destroyAds();
        if (nativeAd != null) nativeAd.destroyAds();
        refreshEntries(false);
    }

    /**
     * All three adapter setups go through here: a vertical LinearLayoutManager, the default item
     * animator, the given adapter, and emptyView as the list's empty view.
     */
    public void setupAdapter(RecyclerView.Adapter<?> adapter) {
        RecyclerEmptyErrorView rv = entryList;
        rv.setLayoutManager(new LinearLayoutManager(requireContext()));
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);
        rv.setEmptyView(emptyView);
    }

    /**
     * Wraps the loader in a NativeAdLoader using the remote native unit id, or the AppConfigs id
     * when that is empty. Any exception falls back to the bare loader, so the list still gets an
     * adapter.
     */
    private void setupNativeAd(FragmentActivity c) {
        EntryLoader el = this.loader;
        try {
            getString(R.string.device_id);
            String nativeId = FirebaseRemoteConfig.getInstance().getString("admob_native_id_entry_list");
            if (TextUtils.isEmpty(nativeId)) nativeId = AppConfigs.getAdmobNativeId();
            this.nativeAd = new NativeAdLoader(c, nativeId);

            // Remote values of 0 or less, such as an unset key, which reads as 0, fall back to the
            // defaults: first ad at index 2, 10 data items between ads, at most 3 ads.
            int firstIdxRaw = (int) FirebaseRemoteConfig.getInstance().getLong("first_ad_index_entry_list");
            int firstIdx = (firstIdxRaw > 0) ? firstIdxRaw : 2;
            nativeAd.adPlacement.firstAdIndex = firstIdx;

            int betweenRaw = (int) FirebaseRemoteConfig.getInstance().getLong("num_of_data_between_ads_entry_list");
            int between = (betweenRaw > 0) ? betweenRaw : 10;
            nativeAd.adPlacement.interval = between;

            int limitRaw = (int) FirebaseRemoteConfig.getInstance().getLong("ads_limit_entry_list");
            int limit = (limitRaw > 0) ? limitRaw : 3;
            nativeAd.adPlacement.adsLimit = limit;

            NativeAdListener2 custom = new NativeAdRenderer();
            custom.layoutId = R.layout.native_ad_admob;
            nativeAd.adRenderer = custom;

            // The loader is set as the source before the wrapper becomes the list adapter.
            nativeAd.setSourceAdapter(el);
            setupAdapter(nativeAd);
        } catch (Exception e) {
            setupAdapter(el);
        }
    }

    /**
     * Builds an AdManager for medium-rectangle banners around the loader, with the same placement
     * defaults as the native path. The unit id comes from remote config, then AppConfigs, then a
     * fixed fallback. bannerAd is assigned only after build() returns, and any exception falls
     * back to the bare loader.
     */
    private void setupBannerAd(FragmentActivity c) {
        EntryLoader el = this.loader;
        try {
            int firstIndex, betweenAds, adsLimit;

            String[] testDeviceIds = new String[]{""};
            String bannerId = FirebaseRemoteConfig.getInstance().getString("admob_banner_id_rectangle_entry_list");
            if (TextUtils.isEmpty(bannerId)) bannerId = AppConfigs.getAdmobBannerRectangleId();
            if (TextUtils.isEmpty(bannerId)) bannerId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";

            // The builder exposes its manager before build(), so the placement and renderer are
            // set on it first.
            AdManager.AdMobBannerBuilder builder = AdManager.builder(c);
            AdManager adManager = builder.manager;

            firstIndex = (int) FirebaseRemoteConfig.getInstance().getLong("first_ad_index_entry_list");
            if (firstIndex <= 0) firstIndex = 2;
            adManager.adPlacement.firstAdIndex = firstIndex;

            betweenAds = (int) FirebaseRemoteConfig.getInstance().getLong("num_of_data_between_ads_entry_list");
            if (betweenAds <= 0) betweenAds = 10;
            adManager.adPlacement.interval = betweenAds;

            adsLimit = (int) FirebaseRemoteConfig.getInstance().getLong("ads_limit_entry_list");
            if (adsLimit <= 0) adsLimit = 3;
            adManager.adPlacement.adsLimit = adsLimit;

            builder.setAdUnitId(bannerId);
            builder.setTestDeviceIds(testDeviceIds);
            builder.setAdSize(AdSize.MEDIUM_RECTANGLE);
            builder.setAdapter(el);

            adManager.adRenderer = new BannerAdAdapter();
            AdManager ab = builder.build();
            this.bannerAd = ab;

            setupAdapter(ab);
        } catch (Exception e) {
            setupAdapter(el);
        }
    }
}

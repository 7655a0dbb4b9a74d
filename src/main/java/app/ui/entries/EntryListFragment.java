/*
 * Shows a list of entries for a feed, a category or another list in a grid with pull-to-refresh,
 * and can mix native ads into it. onCreateView picks the layouts and builds the EntryGridAdapter.
 * onViewCreated either attaches that adapter directly or wraps it in a NativeAdLoader set up from
 * Remote Config, then wires the EntryListViewModel and the refresh-work observers and starts a
 * cached refresh. Because the recycler may hold the ad loader, click and share positions go
 * through getEntryAt to map adapter positions back to entries. A click either shows an
 * interstitial, leaving the entry bundle in pendingBundle, or calls openEntry, which opens a
 * browser or a detail screen.
 */
package app.ui.entries;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.b_2;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.MyMainActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailActivity;
import com.jalnenex.app.ui.activities.feed.EntryDetailsActivity;
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView;

import app.config.SortedItem;
import app.player.PrefChangeDispatcher;
import app.ui.base.ShareDialogFragment;
import app.ui.callbacks.LoadStateObserver;
import app.ui.callbacks.RefreshListCallback;
import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import app.nativeads.NativeAdLoader;
import viewmodels.EntryListViewModel;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import adapters.EntryGridAdapter;
import analytics.Analytics;

import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EntryListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, EntryGridAdapter.EntryActionListener {

    /**
     * The plain entry adapter; the recycler may instead hold adLoader, which wraps it, so its
     * positions are not always the recycler's positions.
     */
    public EntryGridAdapter adapter;
    public EntryListViewModel viewModel;
    public SwipeRefreshLayout swipeRefresh;
    public View empty;
    public AutoFitGridRecyclerView recyclerView;
    /**
     * Null when ads are off; otherwise set in onViewCreated and used to translate between source
     * and adapter positions.
     */
    public NativeAdLoader adLoader;
    public static final int NO_ID = 0;
    /**
     * Holds the arguments of the last clicked entry until openEntry runs, which clears it.
     */
    public Bundle pendingBundle = null;
    /**
     * Read and reset by openEntry; together with the wait-for-interstitial config it marks the
     * opened screen as having an interstitial loaded.
     */
    public boolean interstitialPending;
    
    /**
     * Registered with AppPrefs in onResume and unregistered in onDestroyView.
     */
    public final PrefChangeDispatcher refreshListener = 
            new PrefChangeDispatcher(this, 1);

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = R.layout.fragment_entry_grid;
        int itemLayoutId = R.layout.list_item_entry_grid;
        // Only the "layout_type_large" preference switches both the fragment and item layouts; the
        // same check in onViewCreated picks the matching native ad card layout.
        if ("layout_type_large".equals(AppPrefs.getEntryLayoutType(requireContext()))) {
            layoutId = R.layout.fragment_entry_large;
            itemLayoutId = R.layout.list_item_entry_large;
        }
        View root = inflater.inflate(layoutId, container, false);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout);
        recyclerView = root.findViewById(R.id.entry_grid);
        empty = root.findViewById(R.id.empty_view);
        swipeRefresh.setColorSchemeResources(ActivityUtils.getRefreshColorRes(requireActivity(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(
                ActivityUtils.getRefreshColorRes(requireActivity(), false));
        swipeRefresh.setOnRefreshListener(this);
        // Created here but attached only in onViewCreated, once the ads decision is made.
        adapter = new EntryGridAdapter(requireActivity(), itemLayoutId, this);
        int position = requireArguments().getInt("position");
        // Pull-to-refresh is turned off when the "position" argument is 2, which matches
        // refreshEntries never refreshing that list.
        swipeRefresh.setEnabled(!Objects.equals(position, 2));
        return root;
    }

    /**
     * Receives either the grid adapter or the NativeAdLoader wrapping it, and hands the empty view
     * to the custom recycler each time.
     */
    public final void setEntryAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(empty);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code matches the detail launch in openEntry. On return, the grid scrolls to the
        // position stored for the feed or category, and the stored value is then reset to 0 so a
        // later return does not jump again.
        if (Objects.equals(requestCode, EntryListFragment2.REQUEST_CODE_DETAIL_ACTIVITY)) {
            int position = requireArguments().getInt("position");
            boolean isSingleLayout = AppConfigs.isSingleLayout();
            boolean isSearch = Objects.equals(position, 2);
            if (!isSingleLayout && !isSearch) {
                // The -1 defaults make a missing id fail the checks below; a feed id above 0 takes
                // precedence over a category id.
                int feedId = requireArguments().getInt("feed_id", -1);
                int catId = requireArguments().getInt("cat_id", -1);
                int listPosition;
                if (feedId > 0) {
                    listPosition = AppPrefs.getCurrentListPositionFeed(requireContext(), feedId);
                    try {
                        // Example: a stored index of 12 is passed with the fetched ad count to
                        // toAdapterPosition, and the grid scrolls to the result rather than to 12,
                        // since the recycler's adapter is the loader with ads mixed in; if the
                        // conversion throws, 12 is used unchanged.
                        NativeAdLoader loader = adLoader;
                        if (loader != null) {
                            int fetchedAdCount = loader.getFetchedAdCount();
                            listPosition = loader.adPlacement.toAdapterPosition(
                                    listPosition, fetchedAdCount);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    RecyclerView recycler = recyclerView;
                    if (recycler != null) {
                        recycler.scrollToPosition(listPosition);
                    }
                    AppPrefs.setCurrentListPositionFeed(requireContext(), feedId, 0);
                } else if (catId > 0) {
                    // Same steps as the feed branch, using the category's stored position and
                    // resetting it afterwards.
                    listPosition = AppPrefs.getCurrentListPositionCat(requireContext(), catId);
                    try {
                        NativeAdLoader loader = adLoader;
                        if (loader != null) {
                            int fetchedAdCount = loader.getFetchedAdCount();
                            listPosition = loader.adPlacement.toAdapterPosition(
                                    listPosition, fetchedAdCount);
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    RecyclerView recycler = recyclerView;
                    if (recycler != null) {
                        recycler.scrollToPosition(listPosition);
                    }
                    AppPrefs.setCurrentListPositionCat(requireContext(), catId, 0);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onDestroyView() {
        // Releases the native ads and unregisters the preference listener that onResume registers,
        // keeping the two calls paired.
        NativeAdLoader loader = adLoader;
        if (loader != null) {
            loader.destroyAds();
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // stopRefreshDelayed is called on every pause, whether or not a refresh is running.
        stopRefreshDelayed();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Registered on each resume; the matching unregister call is in onDestroyView.
        AppPrefs.registerPreferenceListener(requireContext(), refreshListener);
    }
    
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Save list state
        if (recyclerView != null) {
            // Nothing is saved before the view exists; for the standard layout managers this state
            // includes the scroll position.
            if (recyclerView.getLayoutManager() != null) {
                Parcelable mListState =
                        recyclerView.getLayoutManager().onSaveInstanceState();
                // This key must match the one read back in onViewStateRestored.
                outState.putParcelable("parcelable.recycler.layout", mListState);
            }
        }
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Restore list state
        if (savedInstanceState != null) {
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable listState =
                        savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }
    
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        int position = requireArguments().getInt("position");
        boolean isSearch = Objects.equals(position, 2);
        int feedId = requireArguments().getInt("feed_id", -1);
        boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");
        
        boolean hasAds;
        // A list that is not position 2, has no feed id and is not a refresh-category list needs
        // both the app-wide ads switch and the show_ads_entry_list_categories flag; every other
        // list needs only the app-wide switch.
        if (!isSearch && feedId <= 0 && !isRefreshCategory) {
            hasAds = AppConfigs.isAdsEnabled(requireContext()) && FirebaseRemoteConfig.getInstance()
                    .getBoolean("show_ads_entry_list_categories");
        } else {
            hasAds = AppConfigs.isAdsEnabled(requireContext());
        }
        if (!hasAds) setEntryAdapter(adapter);
        else {
            FragmentActivity activity = requireActivity();
            EntryGridAdapter innerAdapter = adapter;
            try {
                // The ad unit id is looked up in order: Remote Config, then
                // AppConfigs.getNativeAdUnitId, then the built-in string, each used only when the
                // previous value is empty.
                String adUnitId = FirebaseRemoteConfig.getInstance()
                        .getString("admob_native_id_entry_grid");
                if(TextUtils.isEmpty(adUnitId)) {
                    adUnitId = AppConfigs.getNativeAdUnitId();
                }
                if(TextUtils.isEmpty(adUnitId)) {
                    adUnitId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                }
                NativeAdLoader loader = new NativeAdLoader(activity, adUnitId);
                adLoader = loader;
                // Remote Config gives 0 for a missing key, so a missing or non-positive value
                // falls back to the defaults: first ad at index 3, one every 10 items, at most 3
                // ads; each long is narrowed to int by a cast.
                int startIndex = (int) FirebaseRemoteConfig.getInstance()
                        .getLong("first_ad_index_entry_grid");
                if (startIndex <= 0) startIndex = 3;
                loader.adPlacement.firstAdIndex = startIndex;
                int interval = (int) FirebaseRemoteConfig.getInstance()
                        .getLong("num_of_data_between_ads_entry_grid");
                if (interval <= 0) interval = 10;
                loader.adPlacement.interval = interval;
                int limit = (int) FirebaseRemoteConfig.getInstance().getLong("ads_limit_entry_grid");
                if (limit <= 0) limit = 3;
                loader.adPlacement.adsLimit = limit;
                GridNativeAdRenderer nativeAdRenderer = new GridNativeAdRenderer();
                int adLayout = R.layout.native_ad_admob_card_small;
                if ("layout_type_large".equals(AppPrefs
                        .getEntryLayoutType(requireContext()))) {
                    adLayout = R.layout.native_ad_admob_card_large;
                }
                nativeAdRenderer.layoutId = adLayout;
                loader.adRenderer = nativeAdRenderer;
                // The loader wraps the grid adapter and is itself attached to the recycler, which
                // is why click positions later need getEntryAt's mapping.
                loader.setSourceAdapter(innerAdapter);
                setEntryAdapter(loader);
            } catch (Exception e) {
                // Any failure while building the ad loader leaves the list working with the plain
                // adapter.
                setEntryAdapter(innerAdapter);
            }
        }

        // The view model is scoped to this fragment and initialised from the same arguments
        // bundle.
        viewModel = new ViewModelProvider(this).get(EntryListViewModel.class);
        viewModel.init(requireArguments());
        viewModel.entries.observe(getViewLifecycleOwner(), new LoadStateObserver(this, 3));
        // No default here, so a missing id reads as 0. Example: cat_id 5 gives the tag
        // "tag_cat_feeds_refresh_work5", and FeedObserver marks category 5 refreshed when that
        // work finishes.
        int catId = requireArguments().getInt("cat_id");
        viewModel.getRefreshWorkInfo("tag_cat_feeds_refresh_work" + catId).observe(getViewLifecycleOwner(),
                new FeedObserver(this, catId));
        // set up refresh status observer
        int feedId2 = requireArguments().getInt("feed_id");
        viewModel.getRefreshWorkInfo("tag_feed_refresh_work" + feedId2)
                .observe(getViewLifecycleOwner(), new RefreshListCallback(this, feedId2));
        // The first load is cached: only a feed or category not yet marked refreshed is fetched.
        refreshEntries(true);
    }

    /**
     * With cached true, work starts only for a feed whose refreshed flag is unset, or for an
     * is_refresh_category list whose category flag is unset. With cached false, as from a swipe, a
     * feed id above 0 always refreshes the feed, and otherwise the category is refreshed. Position
     * 2 never refreshes, and nothing happens before onViewCreated sets the view model.
     */
    public final void refreshEntries(boolean cached) {
        EntryListViewModel vm = viewModel;
        if (vm != null) {
            int position = requireArguments().getInt("position");
            int feedId = requireArguments().getInt("feed_id", -1);
            int catId = requireArguments().getInt("cat_id", -1);
            boolean isCategory = requireArguments().getBoolean("is_category");
            boolean isRefreshCategory = requireArguments().getBoolean("is_refresh_category");
            if (cached) {
                if (!Objects.equals(position, 2)) {
                    if (feedId > 0) {
                        if (!AppPrefs.isFeedRefreshed(requireContext(), feedId)) {
                            vm.refreshFeed(feedId);
                        }
                    } else {
                        // A list with no feed id and without is_refresh_category starts no refresh
                        // on the cached path.
                        if (isRefreshCategory && 
                                !AppPrefs.isCategoryRefreshed(requireContext(), catId)) {
                            vm.refreshCategory(catId, isCategory);
                        }
                    }
                }
            } else {
                if (!Objects.equals(position, 2)) {
                    if (feedId > 0) {
                        vm.refreshFeed(feedId);
                    } else {
                        // Here the category is refreshed even without is_refresh_category, and
                        // catId is -1 when the argument is absent.
                        vm.refreshCategory(catId, isCategory);
                    }
                }
            }
        }
    }

    /**
     * Posts a runnable on the refresh layout for at least 250 ms later; before onCreateView has
     * set the layout, nothing is posted. Called from onPause and from FeedObserver when the work
     * finishes.
     */
    public final void stopRefreshDelayed() {
        View rv = swipeRefresh;
        if (rv != null) {
            rv.postOnAnimationDelayed(new b_2(this, 14), 250);
        }
    }

    @Override
    public final void onRefresh() {
        // Ads are destroyed first; refreshEntries(false) then ignores the refreshed flags.
        NativeAdLoader loader = adLoader;
        if (loader != null) {
            loader.destroyAds();
        }
        refreshEntries(false);
    }

    @Override
    public final void onItemClick(int position) {
        // The position comes from the recycler; getEntryAt maps it and returns null when no entry
        // can be found, and the click is then ignored.
        SortedItem entry = getEntryAt(position);
        if(entry == null) return;
        int entryId = entry.sequence;
        // The bundle carries the list's own context (position, category, feed) plus the entry's
        // fields; missing titles become empty strings.
        Bundle args = new Bundle();
        args.putInt("position", requireArguments().getInt("position"));
        args.putBoolean("is_category", 
                requireArguments().getBoolean("is_category"));
        args.putInt("cat_id", requireArguments().getInt("cat_id"));
        args.putString("cat_title",
                requireArguments().getString("cat_title", ""));
        args.putInt("feed_id", requireArguments().getInt("feed_id"));
        args.putString("feed_title",
                requireArguments().getString("feed_title", ""));
        args.putInt("entry_id", entryId);
        args.putString("post_id", entry.postId);
        args.putString("title", entry.description);
        args.putString("thumb_url", entry.imageUrl);
        args.putString("b_url", entry.link);
        // The stored int flag maps to true only when it equals 1.
        args.putBoolean("is_open_in_browser", entry.openInBrowser == 1);
        this.pendingBundle = args;
        boolean show = false;
        FragmentActivity act = requireActivity();
        if(act instanceof MyMainActivity) {
            MyMainActivity mainAct = (MyMainActivity) act;
            // Only a MyMainActivity host is asked about an interstitial; any other host goes
            // straight to openEntry.
            show = mainAct.hasInterstitialReady();
        }
        if (show) {
            act = requireActivity();
            if (act instanceof MyMainActivity) {
                MyMainActivity mainAct = (MyMainActivity) act;
                // openEntry is not called on this path, so pendingBundle stays set.
                mainAct.showInterstitial(act);
            }
        }  else {
            openEntry(args);
        }
    }

    public final void openEntry(Bundle args) {
        Intent intent = new Intent();
        int position = args.getInt("position");
        int entryId = args.getInt("entry_id");
        String title = args.getString("title");
        String url = args.getString("b_url");
        boolean isOpenInBrowser = args.getBoolean("is_open_in_browser");
        boolean isInterstitialLoaded = false;
        // The opened screen is told an interstitial was loaded when waiting is configured and one
        // is pending, or when this fragment's own arguments say so; the pending flag is reset on
        // every call.
        if ((AppConfigs.isWaitForInterstitial() && interstitialPending) ||
                requireArguments().getBoolean("is_interstitial_loaded")) {
            isInterstitialLoaded = true;
        }
        interstitialPending = false;
        if (isOpenInBrowser) {
            if (AppConfigs.useInAppBrowser()) {
                Bundle bundle = new Bundle();
                bundle.putInt("entry_id", entryId);
                bundle.putString("b_url", url);
                bundle.putBoolean("is_interstitial_loaded",
                        isInterstitialLoaded);
                ActivityUtils.openInAppBrowser(
                        requireActivity(), bundle);
            } else {
                ActivityUtils.openUrl(requireActivity(), url);
            }
            // shutdown only stops new submissions, so the queued MarkEntryReadTask still runs on
            // the executor's thread.
            ExecutorService es = Executors.newSingleThreadExecutor();
            es.execute(new MarkEntryReadTask(this, entryId));
            es.shutdown();
        } else {
            boolean isSingleLayout = AppConfigs.isSingleLayout();
            boolean isSearch = Objects.equals(position, 2);
            // Single-layout mode and position 2 open EntryDetailActivity with is_single_layout;
            // other lists open EntryDetailsActivity with the full list context in i_bundle.
            if (isSingleLayout || isSearch) {
                intent.setClass(requireContext(), EntryDetailActivity.class);
                intent.putExtra("is_single_layout", true);
            } else {
                intent.setClass(requireContext(), EntryDetailsActivity.class);
            }
            intent.putExtra("i_bundle", args);
            intent.putExtra("is_interstitial_loaded", isInterstitialLoaded);
            // The request code must match the check in onActivityResult so the list position is
            // restored on return.
            startActivityForResult(intent, EntryListFragment2.REQUEST_CODE_DETAIL_ACTIVITY);
        }
        this.pendingBundle = null;
        // Every open, browser or detail screen, is logged with the entry's title and link.
        Analytics.logEvent(requireContext(), title, url, "l");
    }

    @Override
    public final void onItemShare(int position) {
        SortedItem entry = getEntryAt(position);
        if(entry == null) return;
        String postId = entry.postId;
        String title = entry.description;
        String url = entry.link;
        String thumbUrl = entry.imageUrl;
        // The link fills both URL slots, and the app scheme string comes from resources.
        Bundle msg = ActivityUtils.createShareBundle(postId, title, url, thumbUrl, url,
                getString(R.string.scheme_my_app));
        ShareDialogFragment shareDialogFragment = ShareDialogFragment.newInstance(msg);
        shareDialogFragment.show(getParentFragmentManager(), shareDialogFragment.getTag());
    }
    
    /**
     * Maps a recycler position to an entry in the grid adapter's list. When the loader has ads,
     * toSourcePosition removes the ad offset using the fetched ad count and the source item count;
     * if that throws, the raw position is used. Any failure of the final lookup, such as an index
     * outside the list, yields null. Example: with no loader, position 4 returns entries.get(4).
     */
    public final SortedItem getEntryAt(int pos) {
        SortedItem entry = null;
        try {
            EntryGridAdapter gridAdapter = adapter;
            try {
                NativeAdLoader loader = adLoader;
                if (loader != null) {
                    if (loader.getAdCount() != 0) {
                        pos = loader.adPlacement.toSourcePosition(pos,
                                loader.getFetchedAdCount(),
                                loader.sourceAdapter.getItemCount());
                    }
                }
            } catch (Exception e) {
                // ignored
            }
            entry = gridAdapter.entries.get(pos);
        } catch (Exception e) {
            // ignored
        }
        return entry;
    }
}

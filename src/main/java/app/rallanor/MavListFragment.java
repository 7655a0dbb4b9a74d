/*
 * Shows one module's posts in a RecyclerView that may be wrapped by a banner or native ad loader,
 * and pages more posts in as the user scrolls. onCreate keeps the arguments, onCreateView finds
 * the views and builds PostAdapter, and onViewCreated picks the adapter to install, attaches
 * LoadMoreScrollListenerTwo and starts the view model and WorkManager observers keyed by module
 * id. A tap maps the list position back past ad rows, turns the post into a Bundle and opens a
 * player or detail screen. Pull-to-refresh resets this module's stored paging state before
 * enqueuing a refresh.
 */
package app.rallanor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkManager;

import app.dispatch2.LoadMoreObserver;
import app.dispatch.ModuleTaskRunnable;
import app.player.SettingsChangeListener;
import app.ui.base.BasePremiumActivity;
import app.ui.callbacks.LoadStateObserver;
import app.ui.listeners.AdButtonClickListener;
import app.viewmodel2.ModulePostsViewModel;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.ads.AdSize;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

import app.nativeads.NativeAdListener2;
import app.nativeads.NativeAdLoader;

import app.bannerads.AdManager;

import work.RefreshWorkObserver;

import app.listeners2.DatabaseTaskRunnable;

import entity.MubPostRecord;

import app.adapters.PostAdapter;

/**
 * Fragment displaying the MUB post list of a single module.
 * Supports ad types: none, banner list and native list.
 */
public class MavListFragment extends BasePremiumActivity implements SwipeRefreshLayout.OnRefreshListener, PostAdapter.OnItemClickListener {
    /**
     * Fixed at 0 by the static initializer at the end of the class.
     */
    public static final int initialLoadMode;

    public RecyclerEmptyErrorView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public PostAdapter adapter;
    public View emptyView, errorView;
    /**
     * LoadMoreScrollListenerTwo reads its visibility and holds back load-more while it is shown.
     */
    public ProgressBar progressBar;
    /**
     * Holds this module's arguments; onViewCreated reads "module_id" from it to name the work
     * tags, and it is saved and restored under "key_bundle".
     */
    public Bundle moduleArgs;
    public ModulePostsViewModel viewModel;
    /**
     * onViewCreated creates at most one of these two loaders, in exclusive branches;
     * adjustPositionForAds checks the banner one first.
     */
    public AdManager adLoader;
    public NativeAdLoader nativeAdLoader;
    /**
     * Holds the Bundle of the last tapped post while an interstitial may be showing; openPost
     * clears it after starting an activity.
     */
    public Bundle pendingBundle = null;

    /**
     * Registered in onResume and unregistered in onDestroyView.
     */
    public final SettingsChangeListener dataObserver = new
            SettingsChangeListener(this, 6);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments replace moduleArgs only when present, and onViewStateRestored may still
        // overwrite it from saved state.
        if (bundle != null) {
            moduleArgs = bundle;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_mav_list, container, false);

        // Initializing the views.
        swipeRefresh = rootView.findViewById(R.id
                .swipe_refresh_layout_mav);
        recyclerView = rootView.findViewById(R.id.mav_list);
        progressBar = rootView.findViewById(R.id.loadMoreBar);
        emptyView = rootView.findViewById(R.id.empty_view);
        errorView = rootView.findViewById(R.id.error_view);

        Button retryBtn = rootView.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new AdButtonClickListener(this, 4));

        // Module-specific drawable for empty state
        ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        // The layout may not contain this icon, so it is set only when found.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_mub_96dp));
        }

        // Setting up the view
        swipeRefresh.setColorSchemeResources(ActivityUtils.getRefreshColorRes(requireContext(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ActivityUtils
                .getRefreshColorRes(requireContext(), false));
        // Pull gestures call onRefresh below, which runs refreshPosts.
        swipeRefresh.setOnRefreshListener(this);

        // Setting up the adapter
        adapter = new PostAdapter(requireActivity(), this);

        return rootView;
    }

    @Override
    public final void onDestroyView() {
        // Pairs with onResume. The preference listener registered there is removed here, and both ad
        // loaders are destroyed.
        if (adLoader != null) adLoader.destroyAds();
        if (nativeAdLoader != null) nativeAdLoader.destroyAds();
        AppPrefs.unregisterPreferenceListener(requireContext(), dataObserver);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        // Ads are paused before super.onPause, the reverse of onResume, where they resume after
        // super.onResume.
        if (adLoader != null) {
            adLoader.pauseAds();
        }
        super.onPause();
        if (swipeRefresh != null) {
            // The runnable built with this fragment is posted on the swipe layout's animation
            // timeline 250 ms later, and only if onCreateView has set the layout.
            swipeRefresh.postOnAnimationDelayed(new androidx.activity.g(this, 18), 250L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adLoader != null) adLoader.resumeAds();
        AppPrefs.registerPreferenceListener(requireContext(), dataObserver);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Written here and read in onViewStateRestored; the layout manager state lets the list
        // return to its scroll position.
        outState.putBundle("key_bundle", moduleArgs);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable("parcelable.recycler.layout",
                    recyclerView.getLayoutManager().onSaveInstanceState());
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Setting up the adapter based on ad type
        boolean noAds = AppPrefs.hasSubscription(requireContext());
        // A subscription turns ads off. Otherwise the configured type "rectangle" selects banner
        // rows, "native" selects native rows, and any other value leaves the plain adapter.
        boolean bannerAd = !noAds &&
                "rectangle".equals(AppConfigs.getDefaultAdmobAdTypeModuleList());
        if (bannerAd) {
            androidx.fragment.app.FragmentActivity activity = requireActivity();
            try {
                String[] deviceIds = new String[]{""};
                String adId = AppConfigs.getAdmobBannerIdRectangleModuleList();
                // A null or empty configured unit id falls back to the fixed id written here.
                if (TextUtils.isEmpty(adId)) {
                    adId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                }
                AdManager.AdMobBannerBuilder builder = AdManager.builder(activity)
                        .setAdUnitId(adId)
                        .setTestDeviceIds(deviceIds)
                        .setAdSize(AdSize.MEDIUM_RECTANGLE)
                        .setAdapter(adapter);
                // firstAdIndex, interval and adsLimit come from config, and adjustPositionForAds
                // later asks this same placement object to map positions back to posts.
                builder.manager.adPlacement.firstAdIndex = AppConfigs.getFirstAdIndexModuleList();
                builder.manager.adPlacement.interval = AppConfigs.getNumOfDataBetweenAdsModuleList();
                builder.manager.adPlacement.adsLimit = AppConfigs.getAdsLimitModuleList();
                builder.manager.adRenderer = new BannerAdHelper();

                adLoader = builder.build();
                // The RecyclerView gets the ad manager instead of PostAdapter, so click positions
                // count ad rows and must be mapped back before indexing posts.
                setupAdapter(adLoader);
            } catch (Exception e) {
                // Any failure while building the banner setup falls back to the plain adapter, so
                // posts still show without ads.
                setupAdapter(adapter);
            }
        } else if (!AppPrefs.hasSubscription(requireContext()) &&
                "native".equals(AppConfigs.getDefaultAdmobAdTypeModuleList())) {
            androidx.fragment.app.FragmentActivity activity = requireActivity();
            try {
                String adId = AppConfigs.getAdmobNativeIdModuleList();
                if (TextUtils.isEmpty(adId)) {
                    adId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                }
                nativeAdLoader = new NativeAdLoader(activity, adId);
                nativeAdLoader.adPlacement.firstAdIndex = AppConfigs.getFirstAdIndexModuleList();
                nativeAdLoader.adPlacement.interval = AppConfigs.getNumOfDataBetweenAdsModuleList();
                nativeAdLoader.adPlacement.adsLimit = AppConfigs.getAdsLimitModuleList();
                // NativeAdBinder fills each ad row inflated from native_ad_admob, and
                // setSourceAdapter makes PostAdapter the list the ads are mixed into.
                NativeAdListener2 adBinder = new NativeAdBinder();
                adBinder.layoutId = R.layout.native_ad_admob;
                nativeAdLoader.adRenderer = adBinder;
                nativeAdLoader.setSourceAdapter(adapter);
                setupAdapter(nativeAdLoader);
            } catch (Exception e) {
                // Any exception here installs the plain PostAdapter instead.
                setupAdapter(adapter);
            }
        } else {
            setupAdapter(adapter);
        }
        // The listener reads viewModel on each scroll and checks it for null, so a scroll before
        // the next line assigns viewModel sends no request.
        recyclerView.addOnScrollListener(new LoadMoreScrollListenerTwo(this));
        // Initialize ViewModel and load data.
        viewModel = new ViewModelProvider(this).get(ModulePostsViewModel.class);
        viewModel.loadModulePosts(moduleArgs);

        // Observers bound to getViewLifecycleOwner stop receiving updates once the view is
        // destroyed, so they never touch views that no longer exist.
        viewModel.getPagedPosts().observe(getViewLifecycleOwner(), new LoadStateObserver(this, 11));

        // Observe refresh/load-more work state
        int moduleId = moduleArgs.getInt("module_id");
        // Each tag carries the module id: module_id 7 gives "mub_post_refresh_work7" and
        // "mub_load_more_work7", so only work tagged with this module's id reaches these
        // observers.
        String refreshWorkName = "mub_post_refresh_work" + moduleId;

        WorkManager workRepository = viewModel.getWorkManager();
        // pruneWork drops finished work records from WorkManager's database before the observers
        // attach, so they start without old completed entries.
        workRepository.pruneWork();

        // Observe refresh work state
        workRepository.getWorkInfosByTagLiveData(refreshWorkName)
                .observe(getViewLifecycleOwner(), new RefreshWorkObserver(this, 13));

        // Observe load-more work state
        workRepository.getWorkInfosByTagLiveData("mub_load_more_work" + moduleId)
                .observe(getViewLifecycleOwner(), new LoadMoreObserver(this, 12));
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // savedInstanceState is null on first creation, so nothing is restored then.
        if (savedInstanceState != null) {
            // Restored arguments replace whatever onCreate set.
            moduleArgs = savedInstanceState.getBundle("key_bundle");

            // setupAdapter ran in onViewCreated, which comes before onViewStateRestored, so a
            // layout manager is normally present to take the saved scroll state.
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                // Setting up state of the LayoutManager of the RecyclerView.
                Parcelable parcelable = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
            }
        }
    }

    /**
     * Convert a MubPostRecord to Bundle for ModuleWebViewActivity/Detail navigation.
     */
    public final Bundle toBundle(MubPostRecord post) {
        // Other code reads these keys: openPost uses "format" and "m_module_player" to pick the
        // screen, and the whole bundle travels as the "i_bundle" extra.
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.postId);
        bundle.putInt("module_id", post.mubModuleId);
        bundle.putString("m_module", post.module);
        bundle.putString("m_module_player", post.player);
        bundle.putString("title", post.title);
        bundle.putString("duration", post.duration);
        bundle.putString("date", post.date);
        bundle.putLong("date_millis", post.dateMillis);
        bundle.putString("content", post.content);
        bundle.putString("format", post.format);
        bundle.putString("poster", post.poster);
        bundle.putString("thumb", post.thumb);
        bundle.putString("thumbFull", post.thumbFull);
        bundle.putString("stream_data", post.streamData);
        bundle.putString("b_url", post.url);
        bundle.putString("b_categories", post.categories);
        bundle.putString("b_tags", post.tags);
        bundle.putString("badge1", post.badge1);
        bundle.putString("badge2", post.badge2);
        bundle.putString("badge3", post.badge3);
        return bundle;
    }

    /**
     * Maps a position in the list shown on screen, which may include ad rows, to an index in
     * PostAdapter's own list. The banner manager is asked first, then the native loader; when no
     * native ads have been fetched, the position is already a post index. Any exception, and the
     * case with neither loader, returns the position as given.
     */
    public final int adjustPositionForAds(int position) {
        try {
            if (adLoader != null) {
                return adLoader.adPlacement.toSourcePosition(position, adLoader.getFetchedAdCount(),
                        adLoader.sourceAdapter.getItemCount());
            }
            if (nativeAdLoader != null) {
                if (nativeAdLoader.getAdCount() == 0) return position;
                return nativeAdLoader.adPlacement.toSourcePosition(position, nativeAdLoader.getFetchedAdCount(),
                        nativeAdLoader.sourceAdapter.getItemCount());
            }
        } catch (Exception ignored) {
        }
        return position;
    }

    /** A tap opens the post after a ready interstitial closes, else at once. */
    @Override
    public final void onItemClick(int position) {
        // The mapped index is read from PostAdapter's differ, and a null item ends the tap with no
        // navigation.
        MubPostRecord post = (MubPostRecord) adapter.differ.getItem(adjustPositionForAds(position));
        if (post == null) return;
        pendingBundle = toBundle(post);
        // When showReadyInterstitial returns false, the post opens now; otherwise pendingBundle
        // keeps it.
        if (!showReadyInterstitial()) openPost(pendingBundle);
    }

    public final void openPost(Bundle bundle) {
        Intent intent = new Intent().putExtra("i_bundle", bundle);
        // A format of "video", in any case, picks a player from "m_module_player": "WEB", "WEB_FS"
        // and "YT" each have their own screen, and anything else, including a missing value read
        // as "", goes to the Exo player. Every other format opens PostDetailActivity.
        if (bundle.getString("format").equalsIgnoreCase("video")) {

            String playerType = bundle.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(playerType)) {
                startActivityGated(intent, MubPlayerWebActivity.class, bundle);
            } else if ("WEB_FS".equalsIgnoreCase(playerType)) {
                startActivityGated(intent, ModuleWebViewActivity.class, bundle);
            } else if ("YT".equalsIgnoreCase(playerType)) {
                startActivityGated(intent, MubPlayerYoutubeWebActivity.class, bundle);
            } else {
                startActivityGated(intent, MubPlayerExoActivity.class, bundle);
            }
        } else {
            startActivityGated(intent, PostDetailActivity.class, bundle);
        }
        // Cleared after launching, so pendingBundle is non-null only between a tap and its launch.
        pendingBundle = null;
    }

    // =========================================================================
    // Refresh callback
    // =========================================================================

    @Override
    public final void onRefresh() {
        refreshPosts();
    }

    // =========================================================================
    // Data loading
    // =========================================================================

    public final void refreshPosts() {
        // Does nothing until both the view model and the arguments exist. For this module it
        // clears the stored next-page token, sets the page number to 1, and runs
        // DatabaseTaskRunnable on the view model's single-thread executor before enqueuing the
        // refresh work.
        if (viewModel != null && moduleArgs != null) {
            int moduleId = moduleArgs.getInt("module_id");
            AppPrefs.setBloggerMubNextPageToken(requireContext(), "", moduleId);
            AppPrefs.setWpMubPageNumber(requireContext(), moduleId, 1);
            viewModel.getPagingExecutors().singleThreadExecutor.execute(new DatabaseTaskRunnable(moduleId, 2, viewModel));
            viewModel.enqueueModuleRefresh(moduleArgs);
        }
    }

    // =========================================================================
    // RecyclerView setup
    // =========================================================================

    public void setupAdapter(RecyclerView.Adapter adapter) {
        // requireContext throws if the fragment is detached, so the method fails before touching
        // the views.
        requireContext();
        // Runs once per branch in onViewCreated. Each call installs a new layout manager and animator and
        // rebinds the empty and error views.
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Receives either an ad wrapper or PostAdapter itself, depending on which branch
        // onViewCreated took.
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
    }

    static {
        initialLoadMode = 0;
    }
}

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

import androidx.lifecycle.j0_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dispatch2.LoadMoreObserver;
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

import utils.BundleUtils;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

import nativeads.NativeAdListener2;
import nativeads.NativeAdLoader;

import bannerads.AdManager;

import observers.RefreshWorkObserver;

import records.MubPostRecord;

import tasks.ModuleTask;

import work.WorkRepository;

import adapters.PostAdapter;

/**
 * Fragment displaying the MUB post list of a single module.
 * Supports ad types: none, banner list and native list.
 */
public class MavListFragment extends BasePremiumActivity implements SwipeRefreshLayout.f_2, PostAdapter.LoadMoreListener {
    public static final int initialLoadMode;

    public RecyclerEmptyErrorView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public PostAdapter adapter;
    public View emptyView, errorView;
    public ProgressBar progressBar;
    public Bundle moduleArgs;
    public ModulePostsViewModel viewModel;
    public AdManager adLoader;
    public NativeAdLoader nativeAdLoader;
    /**
     * Cleared after every openPost launch.
     */
    public Bundle pendingBundle = null;

    public final SettingsChangeListener dataObserver = new
            SettingsChangeListener(this, 6);

    @Override
    public final void M(Bundle savedInstanceState) {
        super.M(savedInstanceState);
        // Only a non-null bundle replaces moduleArgs, so a null one keeps the current value.
        Bundle bundle = g_3;
        if (bundle != null) {
            moduleArgs = bundle;
        }
    }

    @Override
    public final View N(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_mav_list, container, false);

        // Initializing the views.
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id
                .swipe_refresh_layout_mav);
        recyclerView = (RecyclerEmptyErrorView) rootView.findViewById(R.id.mav_list);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadMoreBar);
        emptyView = rootView.findViewById(R.id.empty_view);
        errorView = rootView.findViewById(R.id.error_view);

        Button retryBtn = (Button) rootView.findViewById(R.id.retry_btn);
        retryBtn.setOnClickListener(new AdButtonClickListener(this, 4));

        // Module-specific drawable for empty state
        ImageView emptyIcon = rootView.findViewById(R.id.empty_icon);
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(i.a_2.a(c0(), R.drawable.ic_mub_96dp));
        }

        // Setting up the view
        swipeRefresh.setColorSchemeResources(ActivityUtils.getRefreshColorRes(e0(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ActivityUtils
                .getRefreshColorRes(e0(), false));
        swipeRefresh.setOnRefreshListener(this);

        // Setting up the adapter
        adapter = new PostAdapter(c0(), this);
        adapter.setup();

        return rootView;
    }

    @Override
    public final void P() {
        // Pairs with V. The preference listener registered there is removed here, and both ad
        // loaders are paused.
        if (adLoader != null) adLoader.pause();
        if (nativeAdLoader != null) nativeAdLoader.pause();
        AppPrefs.unregisterPreferenceListener(e0(), dataObserver);
        F = true;
    }

    @Override
    public final void T() {
        if (adLoader != null) {
            adLoader.resume();
        }
        F = true;
        if (swipeRefresh != null) {
            // Runs 250 ms later on the animation timeline. It is skipped when the view has not
            // been created.
            swipeRefresh.postOnAnimationDelayed(new androidx.activity.g(this, 18), 250L);
        }
    }

    @Override
    public final void V() {
        super.V();
        if (adLoader != null) adLoader.start();
        AppPrefs.registerPreferenceListener(e0(), dataObserver);
    }

    @Override
    public final void W(Bundle outState) {
        // These keys must match the ones a0 reads back.
        outState.putBundle("key_bundle", moduleArgs);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            outState.putParcelable("parcelable.recycler.layout",
                    recyclerView.getLayoutManager().i0());
        }
    }

    @Override
    public final void Z(Bundle savedInstanceState, View view) {
        // Setting up the adapter based on ad type
        boolean noAds = AppPrefs.hasSubscription(e0());
        boolean bannerAd = !noAds &&
                "rectangle".equals(AppConfigs.getDefaultAdmobAdTypeModuleList());
        if (bannerAd) {
            androidx.fragment.app.v_2 activity = c0();
            try {
                String[] deviceIds = new String[]{""};
                String adId = AppConfigs.getAdmobBannerIdRectangleModuleList();
                if (TextUtils.isEmpty(adId)) {
                    adId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                }
                AdManager.AdMobBannerBuilder builder = AdManager.newBuilder(activity)
                        .setAdConfiguration(
                                AppConfigs.getFirstAdIndexModuleList(),
                                AppConfigs.getNumOfDataBetweenAdsModuleList(),
                                AppConfigs.getAdsLimitModuleList())
                        .setAdUnitId(adId)
                        .setTestDevices(deviceIds)
                        .setAdSize(AdSize.MEDIUM_RECTANGLE)
                        .setListener(adapter)
                        .setBannerHelper(new BannerAdHelper());

                adLoader = builder.build();
                // The loader, not the post adapter, becomes the list's adapter. The post adapter
                // only receives banner events as listener.
                setupAdapter(adLoader);
            } catch (Exception e) {
                // Any failure while building ads falls back to the plain post adapter so the list
                // still shows.
                setupAdapter(adapter);
            }
        } else if (!AppPrefs.hasSubscription(e0()) &&
                "native".equals(AppConfigs.getDefaultAdmobAdTypeModuleList())) {
            androidx.fragment.app.v_2 activity = c0();
            try {
                String adId = AppConfigs.getAdmobNativeIdModuleList();
                if (TextUtils.isEmpty(adId)) {
                    adId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                }
                nativeAdLoader = new NativeAdLoader(activity, adId);
                nativeAdLoader.adConfig.firstAdIndex = AppConfigs.getFirstAdIndexModuleList();
                nativeAdLoader.adConfig.numOfDataBetweenAds = AppConfigs.getNumOfDataBetweenAdsModuleList();
                nativeAdLoader.adConfig.adsLimit = AppConfigs.getAdsLimitModuleList();
                NativeAdListener2 adBinder = new NativeAdBinder();
                adBinder.layoutId = R.layout.native_ad_admob;
                nativeAdLoader.adListener = adBinder;
                // The post adapter is attached before the native loader is installed as the list's
                // adapter.
                nativeAdLoader.attachAdapter(adapter);
                setupAdapter(nativeAdLoader);
            } catch (Exception e) {
                setupAdapter(adapter);
            }
        } else {
            setupAdapter(adapter);
        }
        // Added after an adapter is installed. Its item count then includes whatever the installed
        // loader holds.
        recyclerView.j(new LoadMoreScrollListenerTwo(this));
        // Initialize ViewModel and load data.
        viewModel = new j0_2(this).a(ModulePostsViewModel.class);
        viewModel.loadModulePosts(moduleArgs);

        viewModel.pagedPosts.d(D(), new LoadStateObserver(this, 11));

        // Observe refresh/load-more work state
        int moduleId = moduleArgs.getInt("module_id");
        String refreshWorkName = androidx.activity.o_2.d("mub_post_refresh_work", moduleId);

        WorkRepository workRepository = viewModel.workManager;
        workRepository.reset();

        // Observe refresh work state
        workRepository.getWorkInfos(refreshWorkName)
                .d(D(), new RefreshWorkObserver(this, 13));

        // Observe load-more work state
        workRepository.getWorkInfos("mub_load_more_work" + moduleId)
                .d(D(), new LoadMoreObserver(this, 12));
    }

    @Override
    public final void a0(Bundle savedInstanceState) {
        F = true;
        if (savedInstanceState != null) {
            // Restored arguments replace whatever M set.
            moduleArgs = savedInstanceState.getBundle("key_bundle");

            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                // Setting up state of the LayoutManager of the RecyclerView.
                Parcelable parcelable = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().h0(parcelable);
            }
        }
    }

    /**
     * Convert a MubPostRecord to Bundle for ModuleWebViewActivity/Detail navigation.
     */
    public final Bundle toBundle(MubPostRecord post) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.postId);
        bundle.putInt("module_id", post.moduleId);
        bundle.putString("m_module", post.module);
        bundle.putString("m_module_player", post.modulePlayer);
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
        bundle.putString("b_url", post.bUrl);
        bundle.putString("b_categories", post.bCategories);
        bundle.putString("b_tags", post.bTags);
        bundle.putString("badge1", post.badge1);
        bundle.putString("badge2", post.badge2);
        bundle.putString("badge3", post.badge3);
        return bundle;
    }

    /**
     * Maps a position through the active loader's ad configuration. With no loader, or on any
     * exception, the position comes back unchanged.
     */
    public final int adjustPositionForAds(int position) {
        try {
            if (adLoader != null) {
                return adLoader.adConfig.adjustPosition(position, adLoader.getLoadedAdCount(),
                        adLoader.adapter.f());
            }
            if (nativeAdLoader != null) {
                // Native ads shift nothing until at least one has loaded.
                if (nativeAdLoader.getLoadedCount() == 0) return position;
                return nativeAdLoader.adConfig.adjustPosition(position, nativeAdLoader.getAdCount(),
                        nativeAdLoader.adapter.f());
            }
        } catch (Exception ignored) {
        }
        return position;
    }

    public final void openPost(Bundle bundle) {
        Intent intent = BundleUtils.createIntent("i_bundle", bundle);
        // The bundle must carry "format", because it is dereferenced here.
        if (bundle.getString("format").equalsIgnoreCase("video")) {

            // Compared ignoring case: WEB, WEB_FS and YT each pick their own screen. Any other
            // value, including a missing one, opens the Exo player.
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
            // Every non-video format opens the detail screen.
            startActivityGated(intent, PostDetailActivity.class, bundle);
        }
        // Cleared only after the launch call returns.
        pendingBundle = null;
    }

    // =========================================================================
    // Refresh callback
    // =========================================================================

    @Override
    public final void x() {
        refreshPosts();
    }

    // =========================================================================
    // Data loading
    // =========================================================================

    public final void refreshPosts() {
        // Does nothing until both the view model and moduleArgs exist.
        if (viewModel != null && moduleArgs != null) {
            int moduleId = moduleArgs.getInt("module_id");
            // Both pagination stores for this module are reset before refresh work is enqueued.
            // The token is cleared and the page number goes back to 1.
            AppPrefs.setBloggerMubNextPageToken(e0(), "", moduleId);
            AppPrefs.setWpMubPageNumber(e0(), moduleId, 1);
            // Handed to the background executor. Nothing here orders it against the refresh
            // enqueued next.
            viewModel.executors.background.execute(new ModuleTask(moduleId, 2, viewModel));
            viewModel.enqueueModuleRefresh(moduleArgs);
        }
    }

    // =========================================================================
    // RecyclerView setup
    // =========================================================================

    public final void setupAdapter(RecyclerView.e_2 adapter) {
        e0();
        // Runs once per branch in Z. Each call installs a new layout manager and animator and
        // rebinds the empty and error views.
        recyclerView.setLayoutManager(new LinearLayoutManager(1));
        recyclerView.setItemAnimator(new androidx.recyclerview.widget.n_2());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
    }

    static {
        initialLoadMode = 0;
    }
}

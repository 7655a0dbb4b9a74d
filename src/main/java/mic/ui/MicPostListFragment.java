/*
 * Shows a module's mic posts in a swipe-to-refresh list and opens a tapped post in a player or
 * detail screen. onCreate takes the module arguments, and onCreateView builds the views and the
 * PostAdapter. onViewCreated wraps that adapter in a rectangle-banner or native-ad adapter when
 * the user has no subscription and the config asks for one, then starts loading through
 * MicPostViewModel and observes the posts plus the module's refresh and load-more work. Because ad
 * rows shift positions, taps go through mapAdPosition before the post is looked up, and the chosen
 * post waits in pendingBundle while an interstitial is shown.
 */
package mic.ui;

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
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.c1_2;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

import app.adapters.PostAdapter;
import app.dispatch2.SwitchCallback;
import app.listeners.MultiPrefsChangeListener;
import app.richinput.CallbackDispatcher;
import app.ui.base.BasePremiumActivity;
import app.ui.listeners.RetryClickListener;
import app.ui.viewmodel.ClearCachedPostsTask;
import app.ui.viewmodel.MicPostViewModel;

import app.bannerads.AdManager;
import model.MicEntry;
import app.nativeads.NativeAdListener2;
import app.nativeads.NativeAdLoader;
import intents.BundleUtils;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.ads.AdSize;

public class MicPostListFragment extends BasePremiumActivity implements
        SwipeRefreshLayout.OnRefreshListener, PostAdapter.OnItemClickListener {

    public static final int ZERO_INT = 0;

    public MicPostViewModel viewModel;
    public PostAdapter adapter;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerEmptyErrorView recyclerView;
    public ProgressBar loadMoreProgress;
    public View emptyView;
    public View errorView;
    public Bundle moduleArgs;
    /**
     * Holds the tapped post between onItemClick and openPost(Bundle); it is null when nothing is
     * waiting.
     */
    public Bundle pendingBundle = null;
    /**
     * At most one of adView and nativeAdLoader is assigned, since onViewCreated tries the native
     * setup only when the rectangle one is not selected.
     */
    public AdManager adView;
    public NativeAdLoader nativeAdLoader;

    /**
     * Registered in onResume and removed in onDestroyView.
     */
    public final MultiPrefsChangeListener prefsListener = new MultiPrefsChangeListener(this, 6);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // moduleArgs keeps its previous value when no arguments are attached. onViewCreated reads "module_id"
        // from it, so it must be non-null by then.
        Bundle args = this.getArguments();
        if (args != null) {
            moduleArgs = args;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mav_list, container, false);
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout_mav);
        recyclerView = root.findViewById(R.id.mav_list);
        loadMoreProgress = root.findViewById(R.id.loadMoreBar);
        emptyView = root.findViewById(R.id.empty_view);
        errorView = root.findViewById(R.id.error_view);
        Button retryButton = root.findViewById(R.id.retry_btn);

        retryButton.setOnClickListener(new RetryClickListener(this, 8));

        ImageView emptyIcon = root.findViewById(R.id.empty_icon);
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.ic_mic_96dp));
        }

        swipeRefresh.setColorSchemeResources(ActivityUtils.getRefreshColorRes(requireContext(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(ActivityUtils.getRefreshColorRes(requireContext(), false));
        swipeRefresh.setOnRefreshListener(this);

        // The adapter is built here because the ad setup in onViewCreated wraps it; whichever wrapper results
        // is what the list actually shows.
        adapter = new PostAdapter(requireActivity(), this);

        return root;
    }

    @Override
    public final void onDestroyView() {
        // The ad objects exist only if the ad setup in onViewCreated created them.
        if (adView != null) {
            adView.destroyAds();
        }
        if (nativeAdLoader != null) {
            nativeAdLoader.destroyAds();
        }
        // Paired with the registration in onResume.
        AppPrefs.unregisterPreferenceListener(requireContext(), prefsListener);
        super.onDestroyView();
    }

    @Override
    public final void onPause() {
        if (adView != null) {
            adView.pauseAds();
        }
        super.onPause();
        if (swipeRefresh != null) {
            // The runnable is posted through the refresh layout about 250 ms after the pause
            // instead of running at once.
            swipeRefresh.postOnAnimationDelayed(new androidx.activity.k_2(this, 19), 250L);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resumeAds();
        }
        AppPrefs.registerPreferenceListener(requireContext(), prefsListener);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Module args and the layout manager's scroll state are saved so that onViewStateRestored can restore both
        // after recreation.
        outState.putBundle("key_bundle", moduleArgs);
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable scrollPosition = recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", scrollPosition);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // A subscription turns ads off; otherwise the configured ad type picks rectangle banners,
        // native ads or no wrapper at all.
        boolean useRectangle = !AppPrefs.hasSubscription(requireContext())
                && "rectangle".equals(AppConfigs.getDefaultAdmobAdTypeModuleList());

        if (useRectangle) {
            FragmentActivity activity = requireActivity();
            PostAdapter adapter = this.adapter;
            try {
                String[] devices = {""};
                String adUnitId = AppConfigs.getAdmobBannerIdRectangleModuleList();
                if (TextUtils.isEmpty(adUnitId)) {
                    // A fixed fallback unit id is used when the config supplies none.
                    adUnitId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                }
                AdManager.AdMobBannerBuilder builder = AdManager.builder(activity);
                AdManager manager = builder.manager;
                // These placement settings (first ad row, rows between ads, maximum ads) are the
                // same ones mapAdPosition later uses to convert positions back.
                manager.adPlacement.firstAdIndex = AppConfigs.getAdFirstPositionModuleList();
                manager.adPlacement.interval = AppConfigs.getAdIntervalModuleList();
                manager.adPlacement.adsLimit = AppConfigs.getAdMaxCountModuleList();
                builder.setAdUnitId(adUnitId);
                builder.setTestDeviceIds(devices);
                builder.setAdSize(AdSize.MEDIUM_RECTANGLE);
                builder.setAdapter(adapter);
                manager.adRenderer = new RectangleBannerAdapter();
                // Once adView is non-null, mapAdPosition, onDestroyView, onPause and onResume treat the list as running in
                // banner mode.
                adView = builder.build();
                applyAdapter(adView);
            } catch (Exception error) {
                applyAdapter(this.adapter);
            }
        } else {
            boolean useNative = !AppPrefs.hasSubscription(requireContext())
                    && "native".equals(AppConfigs.getDefaultAdmobAdTypeModuleList());
            if (useNative) {
                FragmentActivity activity = requireActivity();
                PostAdapter adapter = this.adapter;
                try {
                    String adUnitId = AppConfigs.getAdmobNativeIdModuleList();
                    if (TextUtils.isEmpty(adUnitId)) {
                        adUnitId = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                    }
                    // Once nativeAdLoader is non-null, mapAdPosition and onDestroyView treat the list as
                    // running in native mode.
                    nativeAdLoader = new NativeAdLoader(activity, adUnitId);
                    nativeAdLoader.adPlacement.firstAdIndex = AppConfigs.getAdFirstPositionModuleList();
                    nativeAdLoader.adPlacement.interval = AppConfigs.getAdIntervalModuleList();
                    nativeAdLoader.adPlacement.adsLimit = AppConfigs.getAdMaxCountModuleList();
                    NativeAdListener2 nativeListener = new NativeAdRegistrar();
                    nativeListener.layoutId = R.layout.native_ad_admob;
                    nativeAdLoader.adRenderer = nativeListener;
                    nativeAdLoader.setSourceAdapter(adapter);
                    applyAdapter(nativeAdLoader);
                } catch (Exception error) {
                    applyAdapter(this.adapter);
                }
            } else {
                applyAdapter(adapter);
            }
        }

        // The load-more listener is added in every ad mode, after an adapter has been installed.
        recyclerView.addOnScrollListener(new RectangleLoadMoreScrollListener(this));

        // The view model is scoped to this component, and the posts observer uses the view
        // lifecycle, so it is dropped when the view is destroyed.
        viewModel = new ViewModelProvider(this).get(MicPostViewModel.class);
        viewModel.loadMicPosts(moduleArgs);
        viewModel.getPosts().observe(getViewLifecycleOwner(), new CallbackDispatcher(this, 12));

        // The module id is appended to the work tags, so module 7 observes only
        // "mic_post_refresh_work7" and "mic_load_more_work7".
        int moduleId = moduleArgs.getInt("module_id");
        // pruneWork drops finished work records from WorkManager's store before the tag observers
        // are attached.
        viewModel.getWorkManager().pruneWork();
        viewModel.getWorkManager().getWorkInfosByTagLiveData("mic_post_refresh_work" + moduleId).observe(getViewLifecycleOwner(), new SwitchCallback(this, 14));
        viewModel.getWorkManager().getWorkInfosByTagLiveData("mic_load_more_work" + moduleId).observe(getViewLifecycleOwner(), new c1_2(this, 10));
    }

    @Override
    public final void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // The saved copy replaces whatever onCreate set; it is null if the saved state lacked
            // "key_bundle".
            moduleArgs = savedInstanceState.getBundle("key_bundle");
            if (recyclerView != null && recyclerView.getLayoutManager() != null) {
                Parcelable scrollPosition = savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(scrollPosition);
            }
        }
    }

    /**
     * Copies the post's fields under the keys the post screens read; openPost itself needs
     * "format" set and reads "m_module_player" to pick a video player.
     */
    public static Bundle toBundle(MicEntry entry) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", entry.postId);
        bundle.putInt("module_id", entry.micModuleId);
        bundle.putString("m_module", entry.module);
        bundle.putString("m_module_player", entry.player);
        bundle.putString("title", entry.title);
        bundle.putString("duration", entry.duration);
        bundle.putString("date", entry.date);
        bundle.putLong("date_millis", entry.dateMillis);
        bundle.putString("content", entry.content);
        bundle.putString("format", entry.format);
        bundle.putString("poster", entry.poster);
        bundle.putString("thumb", entry.thumb);
        bundle.putString("thumbFull", entry.thumbFull);
        bundle.putString("stream_data", entry.streamData);
        bundle.putString("b_url", entry.url);
        bundle.putString("b_categories", entry.categories);
        bundle.putString("b_tags", entry.tags);
        bundle.putString("badge1", entry.badge1);
        bundle.putString("badge2", entry.badge2);
        bundle.putString("badge3", entry.badge3);
        return bundle;
    }

    /**
     * Converts a row position in the displayed, possibly ad-wrapped list into an index in
     * PostAdapter's own list. The position is returned unchanged when there is no wrapper, when
     * the native wrapper has no ads yet, or when the conversion throws.
     */
    public final int mapAdPosition(int position) {
        try {
            if (adView != null) {
                return adView.adPlacement.toSourcePosition(position, adView.getFetchedAdCount(), adView.sourceAdapter.getItemCount());
            }
            if (nativeAdLoader != null) {
                if (nativeAdLoader.getAdCount() == 0) {
                    return position;
                }
                return nativeAdLoader.adPlacement.toSourcePosition(
                        position,
                        nativeAdLoader.getFetchedAdCount(),
                        nativeAdLoader.sourceAdapter.getItemCount());
            }
            return position;
        } catch (Exception e) {
            return position;
        }
    }

    public final void openPost(Bundle bundle) {
        openPost(this, bundle);
        // Clearing it after launch keeps the same post from being opened a second time from
        // pendingBundle.
        pendingBundle = null;
    }

    /** Opens a MIC post from any of the MIC category pages. */
    public static void openPost(BasePremiumActivity fragment, Bundle bundle) {
        Intent intent = BundleUtils.createIntent("i_bundle", bundle);
        // Format and player type are compared without regard to case. Format "Video" with player
        // "yt" opens MicPlayerYoutubeWebActivity, an unknown or missing player opens
        // MicPlayerExoActivity, and any non-video format opens PostDetailActivity.
        if (bundle.getString("format").equalsIgnoreCase("video")) {
            String playerType = bundle.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(playerType)) {
                fragment.startActivityGated(intent, MicPlayerWebActivity.class, bundle);
            } else if ("WEB_FS".equalsIgnoreCase(playerType)) {
                fragment.startActivityGated(intent, ModuleWebViewActivity.class, bundle);
            } else if ("YT".equalsIgnoreCase(playerType)) {
                fragment.startActivityGated(intent, MicPlayerYoutubeWebActivity.class, bundle);
            } else {
                fragment.startActivityGated(intent, MicPlayerExoActivity.class, bundle);
            }
        } else {
            fragment.startActivityGated(intent, PostDetailActivity.class, bundle);
        }
    }

    /**
     * Restarts the module's paging from the top. The Blogger page token is reset and the WordPress
     * page number goes back to 1. The module's cached posts are then cleared on the view model's
     * single-thread executor, and a fresh refresh is requested. Nothing happens before
     * onViewCreated has set the view model, or when there are no module arguments.
     */
    public final void loadPosts() {
        if (viewModel != null && moduleArgs != null) {
            int moduleId = moduleArgs.getInt("module_id");
            AppPrefs.setBloggerMicNextPageToken(requireContext(), "", moduleId);
            AppPrefs.setWpMicPageNumber(requireContext(), moduleId, 1);

            viewModel.getExecutorHolder().singleThreadExecutor.execute(new ClearCachedPostsTask(moduleId, 0, viewModel));
            viewModel.refreshMicPosts(moduleArgs);
        }
    }

    /**
     * Each call installs a new LinearLayoutManager. onViewStateRestored runs after onViewCreated,
     * so the saved scroll position is applied to the manager set here.
     */
    public final void applyAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
    }

    /**
     * A tap keeps the post in pendingBundle; it opens after the interstitial closes when one is
     * ready, else at once.
     */
    @Override
    public void onItemClick(int position) {
        // The clicked position counts ad rows, so it is mapped to the source list first; a null
        // item ends the tap with no effect.
        MicEntry post = (MicEntry) adapter.differ.getItem(mapAdPosition(position));
        if (post == null) return;
        pendingBundle = toBundle(post);
        if (!showReadyInterstitial()) {
            openPost(pendingBundle);
        }
    }

    @Override
    public final void onRefresh() {
        // Pull-to-refresh reloads from the first page through loadPosts.
        loadPosts();
    }
}

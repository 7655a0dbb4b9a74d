/*
 * Shows one module's posts in a pull-to-refresh list fed by ModulePostsViewModel's paged list.
 * Rectangle banners or native ads can be mixed in by an adapter that wraps the content adapter. A
 * tap is mapped from its adapter position back to a content position, turned into an argument
 * bundle and routed to a player or detail screen chosen by the post's format and player type.
 * Refresh resets the stored paging state and enqueues work. WorkManager progress for refresh and
 * load-more, tagged with the module id, is observed for as long as the view lives. Banner ads are
 * paused and resumed with the fragment, and both ad loaders are destroyed with the view.
 */
package app.ads;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalnenex.app.R;
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity;
import com.jalnenex.app.ui.activities.modules.PostDetailActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerExoActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerWebActivity;
import com.jalnenex.app.ui.activities.modules.mav.MavPlayerYoutubeWebActivity;
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView;
import com.google.android.gms.ads.AdSize;

import app.ui.base.BasePremiumActivity;
import app.listeners.ClickDispatcher;
import app.player.PreferenceChangeListener;
import app.dispatch2.LoadMoreObserver;
import app.dispatch2.SwitchCallback;
import app.richinput.CallbackDispatcher;
import app.dispatch.ModuleTaskRunnable;
import app.viewmodel.ModulePostsViewModel;
import app.model.settings.SettingsRecordA;

import app.adapters.PostAdapter;
import app.bannerads.AdManager;
import app.nativeads.NativeAdLoader;
import app.nativeads.NativeAdListener2;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;

/**
 * Lists the posts of one module, whose id is read from savedArgs under "module_id". In onViewCreated the
 * content adapter is wrapped by a banner or native ad loader when ads apply; otherwise it is used
 * directly.
 */
public class MavListFragment extends BasePremiumActivity implements SwipeRefreshLayout.OnRefreshListener, PostAdapter.OnItemClickListener {

    /**
     * Set from getArguments() in onCreate, saved under "key_bundle" in onSaveInstanceState and read back in onViewStateRestored. onViewCreated and loadMavPosts
     * read "module_id" from it.
     */
    @Nullable
    public Bundle savedArgs;
    /**
     * The view fields are set in onCreateView and stay null before it runs, which is why the state
     * save and restore methods check recyclerView first.
     */
    public RecyclerEmptyErrorView recyclerView;
    public View emptyView;
    public View errorView;
    public ProgressBar loadMoreBar;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * This is the content adapter. The paged list is submitted to its differ and taps read items
     * from it, even when the RecyclerView shows an ad-wrapping adapter instead.
     */
    public PostAdapter adapter;
    public ModulePostsViewModel viewModel;
    /**
     * Holds the bundle of the tapped post until it is opened. onItemClick sets it and openPost
     * clears it.
     */
    @Nullable
    public Bundle pendingArgs = null;
    /**
     * Registered in onResume and unregistered in onDestroyView, so it only receives changes between those two calls.
     */
    public final PreferenceChangeListener lifecycleListener =
            new PreferenceChangeListener(this, 3);
    /**
     * adLoader is non-null only after the rectangle banner path in onViewCreated builds without
     * error, and nativeLoader likewise for the native path. Each onViewCreated call sets at most
     * one of them, and adjustModulePosition checks adLoader first.
     */
    public AdManager adLoader;
    public NativeAdLoader nativeLoader;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // savedArgs is replaced only when getArguments() is non-null, so a bundle restored earlier is kept
        // otherwise.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            savedArgs = args;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_mav_list, container, false);

        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout_mav);
        recyclerView = root.findViewById(R.id.mav_list);
        loadMoreBar = root.findViewById(R.id.loadMoreBar);
        emptyView = root.findViewById(R.id.empty_view);
        errorView = root.findViewById(R.id.error_view);
        Button retryBtn = root.findViewById(R.id.retry_btn);
        // Retry clicks are handled by a ClickDispatcher that is given this fragment.
        ClickDispatcher retryDispatcher = new ClickDispatcher(this, 6);
        retryBtn.setOnClickListener(retryDispatcher);

        ImageView emptyIcon = root.findViewById(R.id.empty_icon);
        // The empty-state icon may be absent from the layout, so its drawable is set only when the
        // view is found.
        if (emptyIcon != null) {
            emptyIcon.setImageDrawable(AppCompatResources.getDrawable(
                    requireActivity(), R.drawable.ic_tv_play_24dp));
        }
        // Both colors come from ActivityUtils. The call with true gives the spinner colors and the
        // call with false gives the circle background.
        swipeRefresh.setColorSchemeResources(
                ActivityUtils.getRefreshColorRes(requireContext(), true));
        swipeRefresh.setProgressBackgroundColorSchemeResource(
                ActivityUtils.getRefreshColorRes(requireContext(), false));
        swipeRefresh.setOnRefreshListener(this);

        // onViewCreated wraps or attaches this adapter, so it has to exist before onViewCreated runs.
        adapter = new PostAdapter(requireContext(), this);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A subscription turns off both ad paths. Otherwise the module-list ad type from
        // AppConfigs chooses rectangle banners, native ads or no ads.
        boolean adsDisabled = AppPrefs.hasSubscription(requireContext());
        boolean useRectBanner = !adsDisabled
                && "rectangle".equals(AppConfigs.getDefaultAdmobAdTypeModuleList());
        if (useRectBanner) {
            FragmentActivity ctx = requireActivity();
            PostAdapter wrapped = adapter;
            try {
                String[] testDevices = {
                        ""
                };
                String adUnit = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                // The configured banner unit id replaces the default only when it is non-empty.
                String configured = AppConfigs.getBannerAdUnitId();
                if (!TextUtils.isEmpty(configured)) {
                    adUnit = configured;
                }
                AdManager.AdMobBannerBuilder builder = AdManager.builder(ctx);
                AdManager manager = builder.manager;
                // All three placement values come from AppConfigs: the position of the first ad,
                // the content items between ads, and the largest number of ads.
                int firstAdIndex = AppConfigs.getFirstAdIndex();
                manager.adPlacement.firstAdIndex = firstAdIndex;
                int betweenAds = AppConfigs.getItemsBetweenAds();
                manager.adPlacement.interval = betweenAds;
                int adsLimit = AppConfigs.getAdsLimit();
                manager.adPlacement.adsLimit = adsLimit;
                builder.setAdUnitId(adUnit);
                builder.setTestDeviceIds(testDevices);
                builder.setAdSize(AdSize.MEDIUM_RECTANGLE);
                // The builder wraps the content adapter, so the RecyclerView is given the built
                // manager and not the PostAdapter.
                builder.setAdapter(wrapped);
                manager.adRenderer = new RectangleBannerAdapter();
                this.adLoader = builder.build();
                setupAdapter(this.adLoader);
            } catch (Exception ignoredEx) {
                setupAdapter(adapter);
            }
        } else if (!AppPrefs.hasSubscription(requireContext())
                && "native".equals(AppConfigs.getDefaultAdmobAdTypeModuleList())) {
            FragmentActivity ctx = requireActivity();
            PostAdapter wrapped = adapter;
            try {
                String adUnit = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00";
                String configured = AppConfigs.getNativeAdUnitId();
                if (!TextUtils.isEmpty(configured)) {
                    adUnit = configured;
                }
                this.nativeLoader = new NativeAdLoader(ctx, adUnit);
                int firstAdIndex = AppConfigs.getFirstAdIndex();
                this.nativeLoader.adPlacement.firstAdIndex = firstAdIndex;
                int betweenAds = AppConfigs.getItemsBetweenAds();
                this.nativeLoader.adPlacement.interval = betweenAds;
                int adsLimit = AppConfigs.getAdsLimit();
                this.nativeLoader.adPlacement.adsLimit = adsLimit;
                // NativeAdViewListener renders each native ad with the native_ad_admob layout.
                NativeAdListener2 listener = new NativeAdViewListener();
                listener.layoutId = R.layout.native_ad_admob;
                this.nativeLoader.adRenderer = listener;
                this.nativeLoader.setSourceAdapter(wrapped);
                setupAdapter(this.nativeLoader);
            } catch (Exception ignoredEx) {
                setupAdapter(adapter);
            }
        } else {
            setupAdapter(adapter);
        }
        // Scroll events go to a MavListScrollListener that is given this fragment.
        recyclerView.addOnScrollListener(new MavListScrollListener(this));

        // A provider scoped to this fragment returns the same ModulePostsViewModel across
        // configuration changes, so loadPagedList runs on the retained instance.
        viewModel = new ViewModelProvider(this)
                .get(ModulePostsViewModel.class);
        viewModel.loadPagedList(savedArgs);

        // Each new paged list goes to the content adapter's differ. The observer is bound to the
        // view lifecycle, so it stops when the view is destroyed.
        viewModel.pagedList.observe(getViewLifecycleOwner(), list -> adapter.differ.submitList((androidx.paging.PagedList) list));

        // savedArgs must be non-null and hold module_id here. The tags keep each module's work
        // apart: module 7 uses mav_post_refresh_work7 and mav_load_more_work7.
        int moduleId = savedArgs.getInt("module_id");
        String tagRefresh = "mav_post_refresh_work" + moduleId;
        // pruneWork drops the records of finished work before the tag observers attach.
        viewModel.workManager.pruneWork();
        viewModel.workManager.getWorkInfosByTagLiveData(tagRefresh)
                .observe(getViewLifecycleOwner(),
                        new CallbackDispatcher(this, 9));

        String tagLoadMore = "mav_load_more_work" + moduleId;
        viewModel.workManager.getWorkInfosByTagLiveData(tagLoadMore)
                .observe(getViewLifecycleOwner(),
                        new SwitchCallback(this, 11));

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // onSaveInstanceState and onViewStateRestored must use the same keys: "key_bundle" for the args and
        // "parcelable.recycler.layout" for the list position.
        outState.putBundle("key_bundle", savedArgs);
        // The layout manager is set in setupAdapter, so the list position is saved only once a
        // view exists.
        if (recyclerView != null
                && recyclerView.getLayoutManager() != null) {
            Parcelable listState =
                    recyclerView.getLayoutManager().onSaveInstanceState();
            outState.putParcelable("parcelable.recycler.layout", listState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            // getBundle returns null when nothing was stored under the key, and savedArgs then
            // becomes null.
            savedArgs = savedInstanceState.getBundle("key_bundle");
            // onViewStateRestored runs after onViewCreated, so setupAdapter has already set the
            // layout manager that receives the saved position.
            if (recyclerView != null
                    && recyclerView.getLayoutManager() != null) {
                Parcelable listState =
                        savedInstanceState.getParcelable("parcelable.recycler.layout");
                recyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
        }
    }

    @Override
    public void onPause() {
        // Banner ads are paused before the fragment itself. Native ads have no pause call here.
        if (adLoader != null) adLoader.pauseAds();
        super.onPause();
        if (swipeRefresh != null) {
            // Posts a task built with this fragment. postOnAnimationDelayed runs it on an
            // animation frame at least 250 ms later.
            swipeRefresh.postOnAnimationDelayed(
                    new androidx.activity.g(
                            this, 13), 250);
        }
    }

    @Override
    public void onDestroyView() {
        // Both ad loaders are destroyed with the view. The preference listener is removed before
        // super.onDestroyView, while requireContext() still returns the context.
        if (adLoader != null) adLoader.destroyAds();
        if (nativeLoader != null) nativeLoader.destroyAds();
        AppPrefs.unregisterPreferenceListener(
                requireContext(), lifecycleListener);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes banner ads and re-registers the listener that onDestroyView removes.
        if (adLoader != null) adLoader.resumeAds();
        AppPrefs.registerPreferenceListener(
                requireContext(), lifecycleListener);
    }

    @Override
    public void onRefresh() {
        loadMavPosts();
    }

    /**
     * Copies the post's fields into a flat bundle. openPost reads format and m_module_player from
     * it, and the whole bundle travels as the i_bundle extra to the screen that opens.
     */
    public Bundle buildPostArgs(@NonNull SettingsRecordA post) {
        Bundle bundle = new Bundle();
        bundle.putString("post_id", post.postId);
        bundle.putInt("module_id", post.mavModuleId);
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

    // Maps an adapter position that includes inserted ads back to the content position.
    public int adjustModulePosition(int position) {
        try {
            if (adLoader != null) {
                // Maps the position using the number of ads fetched so far and the content item
                // count.
                return adLoader.adPlacement.toSourcePosition(position,
                        adLoader.getFetchedAdCount(), adLoader.sourceAdapter.getItemCount());
            } else if (nativeLoader != null) {
                // With no native ads, adapter and content positions already match, so the lookup
                // is skipped. An exception in either lookup falls through to the unchanged
                // position.
                int interval = nativeLoader.getAdCount();
                if (interval == 0) return position;
                return nativeLoader.adPlacement.toSourcePosition(position,
                        nativeLoader.getFetchedAdCount(), nativeLoader.sourceAdapter.getItemCount());
            }
        } catch (Exception ignoredEx) {
        }
        // This is also the result when neither loader exists, as for a subscriber, where every
        // adapter position is a content position.
        return position;
    }

    public void openPost(@NonNull Bundle args) {
        Intent intent = new Intent();
        intent.putExtra("i_bundle", args);
        // The format key must be set, since its value is dereferenced. Audio or video, in any
        // case, goes to a player chosen by m_module_player, and any other format opens
        // PostDetailActivity.
        if (args.getString("format")
                .equalsIgnoreCase("audio")
                || args.getString("format")
                .equalsIgnoreCase("video")) {
            // WEB, WEB_FS and YT are matched ignoring case, and an empty or unknown value uses
            // MavPlayerExoActivity. For example, format "VIDEO" with player "yt" opens
            // MavPlayerYoutubeWebActivity.
            String playerType = args.getString("m_module_player", "");
            if ("WEB".equalsIgnoreCase(playerType)) {
                startActivityGated(intent, MavPlayerWebActivity.class, args);
            } else if ("WEB_FS".equalsIgnoreCase(playerType)) {
                startActivityGated(intent, ModuleWebViewActivity.class, args);
            } else if ("YT".equalsIgnoreCase(playerType)) {
                startActivityGated(intent, MavPlayerYoutubeWebActivity.class, args);
            } else {
                startActivityGated(intent, MavPlayerExoActivity.class, args);
            }
        } else {
            startActivityGated(intent, PostDetailActivity.class, args);
        }
        // Clearing pendingArgs marks the pending tap as handled.
        pendingArgs = null;
    }

    /**
     * A tap keeps the post in pendingArgs; it opens after the interstitial closes when one is
     * ready, else at once.
     */
    @Override
    public void onItemClick(int position) {
        // Ad rows shift positions, so the adapter position is mapped to a content position before
        // the lookup. A null item ends the tap without effect.
        SettingsRecordA post = (SettingsRecordA) adapter.differ.getItem(adjustModulePosition(position));
        if (post == null) return;
        pendingArgs = buildPostArgs(post);
        if (!showReadyInterstitial()) openPost(pendingArgs);
    }

    /**
     * Does nothing until onViewCreated has created the view model and args exist. The stored paging state is
     * reset (Blogger token cleared, WordPress page set to 1) so the reload starts from the first
     * page.
     */
    public void loadMavPosts() {
        if (viewModel == null || savedArgs == null) return;
        int moduleId = savedArgs.getInt("module_id");
        AppPrefs.setBloggerMavNextPageToken(
                requireContext(), "", moduleId);
        AppPrefs.setWpMavPageNumber(
                requireContext(), moduleId, 1);
        // The module task is submitted to the view model's single-thread executor, so such tasks
        // run one at a time. It is submitted before enqueueRefresh is called.
        viewModel.pagingExecutors.singleThreadExecutor.execute(
                new ModuleTaskRunnable(moduleId, 2, viewModel));
        viewModel.enqueueRefresh(savedArgs);
    }

    /**
     * Gives the list a new vertical LinearLayoutManager and the default animator, then attaches
     * the given plain or ad-wrapping adapter. It also hands the empty and error views to
     * RecyclerEmptyErrorView.
     */
    public void setupAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setLayoutManager(
                new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(
                new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setErrorView(errorView);
    }
}

/*
 * Shows a paged, swipe-refreshable vertical list of videos for one kindId, drawn from either
 * channel videos or playlist videos depending on isChannel. onCreateView reads kindId, uniqueId
 * and isChannel and builds the adapter. onViewCreated may wrap that adapter in a banner or native
 * ad layer, attaches it, and feeds a LivePagedList from the database into the view model's videos.
 * It also observes refresh and load-more work tagged with the same kindId. onDestroyView releases
 * the ads and removes the list source that onViewCreated added, so the two must stay paired.
 */
package app.ui.fragments

import adapters.VideoAdapter
import analytics.Analytics
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.k_2
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.MenuProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.c1_2
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.bannerads.AdManager
import app.dispatch2.SwitchCallback
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.ui.activities.MyMainActivity
import com.jalnenex.app.ui.view.RecyclerEmptyErrorView
import com.google.android.gms.ads.AdSize
import app.richinput.CallbackDispatcher
import app.player.PreferenceChangeListener
import app.nativeads.NativeAdLoader
import ads.ActivityUtils
import ads.AppConfigs
import ads.AppPrefs
import viewmodels.PlaylistBoundaryCallback
import viewmodels.RefreshKindTask
import viewmodels.VideoBoundaryCallback
import viewmodels.VideoListViewModel
import java.util.Locale

/**
 * Acts as its own pull-to-refresh listener, adapter listener and menu provider, so those callbacks
 * all land on this instance.
 */
class VideoListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener,
    VideoAdapter.VideoAdapterListener,
    MenuProvider {

    /**
     * Registered in onResume and unregistered in onDestroyView.
     */
    val settingsObserver = PreferenceChangeListener(this, 6)

    var viewModel: VideoListViewModel? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var recyclerView: RecyclerEmptyErrorView? = null
    var adapter: VideoAdapter? = null
    var adManager: AdManager? = null
    var nativeAdManager: NativeAdLoader? = null
    var loadMoreProgressBar: ProgressBar? = null
    var emptyView: View? = null

    var kindId = 0
    var uniqueId: String? = null
    /**
     * Int flag: 1 selects the channel query and a channel-mode adapter, and any other value
     * selects the playlist query; it defaults to 1 when the key is absent.
     */
    var isChannel = 0

    var pendingBundle: Bundle? = null

    /**
     * Set in onViewCreated and run then cleared in onDestroyView. The fragment-scoped view model
     * outlives the view, so without this a recreated view would leave the old paged list still
     * pushing into videos alongside the new one.
     */
    private var removeVideoSource: (() -> Unit)? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_mav_list, container, false)
        // Saved state takes precedence over arguments. Missing keys fall back to DEFAULT_KIND_ID,
        // an empty uniqueId and channel mode 1.
        if (savedInstanceState != null) {
            kindId = savedInstanceState.getInt("kind_id", DEFAULT_KIND_ID)
            uniqueId = savedInstanceState.getString("unique_id", "")
            isChannel = savedInstanceState.getInt("is_channel", 1)
        } else if (arguments != null) {
            val args = requireArguments()
            kindId = args.getInt("kind_id", DEFAULT_KIND_ID)
            uniqueId = args.getString("unique_id", "")
            isChannel = args.getInt("is_channel", 1)
        }
        swipeRefresh = root.findViewById(R.id.swipe_refresh_layout_mav)
        recyclerView = root.findViewById(R.id.mav_list)
        loadMoreProgressBar = root.findViewById(R.id.loadMoreBar)

        emptyView = root.findViewById(R.id.empty_view)
        val emptyIcon = root.findViewById<ImageView>(R.id.empty_icon)
        emptyIcon?.setImageDrawable(
                AppCompatResources.getDrawable(
                        requireActivity(), R.drawable.ic_tv_play_24dp
                )
        )
        swipeRefresh?.let {
            it.setColorSchemeResources(ActivityUtils.getRefreshColorRes(requireContext(), true))
            it.setProgressBackgroundColorSchemeResource(
                    ActivityUtils.getRefreshColorRes(requireContext(), false)
            )
            it.setOnRefreshListener(this)
        }
        // Created before onViewCreated, which decides whether this adapter is attached directly or
        // as the source of an ad layer.
        adapter = VideoAdapter(requireContext(), this)
        adapter?.let {
            it.isChannel = isChannel == 1
            it.setup()
        }

        return root
    }

    override fun onDestroyView() {
        // Order matters: ads are destroyed and the paged source is detached before super tears
        // down the view.
        adManager?.destroyAds()
        nativeAdManager?.destroyAds()
        removeVideoSource?.invoke()
        removeVideoSource = null
        AppPrefs.unregisterPreferenceListener(requireContext(), settingsObserver)
        super.onDestroyView()
    }

    override fun onPause() {
        adManager?.pauseAds()
        super.onPause()
        swipeRefresh?.let {
            it.postOnAnimationDelayed(k_2(this, 24), 250L)
        }
    }

    override fun onResume() {
        super.onResume()
        adManager?.resumeAds()
        AppPrefs.registerPreferenceListener(requireContext(), settingsObserver)
    }

    /**
     * Stores the three identifiers for onCreateView and the layout manager state under
     * RECYCLER_LAYOUT for onViewStateRestored.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("kind_id", kindId)
        outState.putString("unique_id", uniqueId)
        outState.putInt("is_channel", isChannel)
        recyclerView?.let {
            if (it.layoutManager != null) {
                outState.putParcelable(
                    RECYCLER_LAYOUT, it.layoutManager?.onSaveInstanceState()
                )
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // There are three outcomes: rectangle banners through AdManager, native ads through
        // NativeAdLoader, or the plain adapter. A subscription rules out both ad paths, and if
        // building either ad layer throws, the plain adapter is attached so the list still shows.
        val addsDisabled = AppPrefs.hasSubscription(requireContext())
        var adKey = "ca-app-pub-00xxxxx00xxxxx00/00xx00xx00"
        if (!addsDisabled && "rectangle" == AppConfigs.getListAdType()
        ) {
            val activity = requireActivity()
            val listAdapter = adapter
            try {
                val testDevices = arrayOf("")
                val configuredKey = AppConfigs.getBannerAdUnitId()
                // A non-empty configured banner unit id replaces the default adKey.
                if (!TextUtils.isEmpty(configuredKey)) {
                    adKey = configuredKey
                }
                adManager = AdManager.builder(activity).apply {
                    // The limit, interval and first index for inserted ads all come from
                    // AppConfigs.
                    manager.adPlacement.adsLimit = AppConfigs.getAdLimit()
                    manager.adPlacement.interval = AppConfigs.getAdInterval()
                    manager.adPlacement.firstAdIndex = AppConfigs.getFirstAdIndex()
                    setAdUnitId(adKey)
                    setTestDeviceIds(testDevices)
                    setAdSize(AdSize.MEDIUM_RECTANGLE)
                    setAdapter(listAdapter)
                    manager.adRenderer = app.ui.entries.BannerAdAdapter()
                }.build()
                configureList(adManager)
            } catch (e: Exception) {
                configureList(adapter)
            }
        } else if (!AppPrefs.hasSubscription(requireContext()) && "native" == AppConfigs.getListAdType()) {
            val activity = requireActivity()
            val listAdapter = adapter
            try {
                val configuredId = AppConfigs.getNativeAdUnitId()
                // An empty configured native id falls back to adKey.
                val nativeAdId =
                        (if (!TextUtils.isEmpty(configuredId))
                            configuredId
                        else adKey)
                val loader = NativeAdLoader(activity, nativeAdId)
                nativeAdManager = loader
                loader.apply {
                    adPlacement.adsLimit = AppConfigs.getAdLimit()
                    adPlacement.interval = AppConfigs.getAdInterval()
                    adPlacement.firstAdIndex = AppConfigs.getFirstAdIndex()
                    adRenderer = app.ui.entries.GridNativeAdRenderer().apply { layoutId = R.layout.native_ad_admob }
                    setSourceAdapter(listAdapter)
                }
                configureList(nativeAdManager)
            } catch (e: Exception) {
                configureList(adapter)
            }
        } else {
            configureList(adapter)
        }
        // Each branch above has already called configureList, so the list has its layout manager
        // and adapter at this point.
        recyclerView!!.addItemDecoration(ItemDecoration(this))
        val model = ViewModelProvider(this)[VideoListViewModel::class.java]
        viewModel = model
        // Placeholders are on, pages hold 20 items, and prefetch starts 5 items from an edge. For
        // example, with 20 rows loaded, the next page is requested once scrolling nears row 15.
        val config = PagedList.Config.Builder()
            .setEnablePlaceholders(true)
            .setPrefetchDistance(5)
            .setInitialLoadSizeHint(20)
            .setPageSize(20)
            .build()
        val database = model.appContainer.database as AppDatabase
        // Channel mode pairs channelVideos with VideoBoundaryCallback, and playlist mode pairs
        // playlistVideos with PlaylistBoundaryCallback. Both fetch on the model's single-thread
        // executor.
        val videoList = if (isChannel == 1) {
            LivePagedListBuilder(database.videoDao().channelVideos(kindId), config)
                .setBoundaryCallback(VideoBoundaryCallback(model, kindId, uniqueId))
                .setFetchExecutor(model.executors.singleThreadExecutor)
                .build()
        } else {
            LivePagedListBuilder(database.videoDao().playlistVideos(kindId), config)
                .setBoundaryCallback(PlaylistBoundaryCallback(model, kindId, uniqueId))
                .setFetchExecutor(model.executors.singleThreadExecutor)
                .build()
        }
        val videos = model.videos
        // videos is a mediator: each new PagedList from this builder is forwarded to it until
        // removeVideoSource detaches it.
        videos.addSource(videoList, videos::setValue)
        removeVideoSource = { videos.removeSource(videoList) }
        model.videos.observe(viewLifecycleOwner, CallbackDispatcher(this, 17))
        // Tags include kindId so the fragment sees only its own kind's work; kindId 3 yields
        // "tag_kind_video_refresh_work3".
        val refreshWorkKey = "tag_kind_video_refresh_work$kindId"
        model.workManager
            .getWorkInfosByTagLiveData(refreshWorkKey)
            .observe(viewLifecycleOwner, SwitchCallback(this, 19))
        val refreshMoreWorkKey = "tag_kind_load_more_work$kindId"
        model.workManager
            .getWorkInfosByTagLiveData(refreshMoreWorkKey)
            .observe(viewLifecycleOwner, c1_2(this, 15))
        // Bound to the view lifecycle and active only while RESUMED, so menu callbacks stop when
        // the view goes away.
        requireActivity().addMenuProvider(this, viewLifecycleOwner, Lifecycle.State.RESUMED)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Restores the scroll state only if a layout manager exists. configureList installs it in
        // onViewCreated, which runs before this method.
        if (savedInstanceState != null && recyclerView?.layoutManager != null) {
            val listState =
                savedInstanceState.getParcelable<Parcelable>(RECYCLER_LAYOUT)
            recyclerView?.let {
                    it.layoutManager?.onRestoreInstanceState(listState)
            }
        }
    }

    /**
     * Converts a list position that may count inserted ads into a position in the source adapter.
     * The banner manager is tried first, then the native loader, which returns the position
     * unchanged when it holds no ads. With no ad layer, or if the conversion throws, the input
     * position is returned as is.
     */
    fun adjustPosition(position: Int): Int {
        return try {
            adManager
                ?.run {
                    adPlacement.toSourcePosition(
                                    position, getFetchedAdCount(), sourceAdapter
                            .itemCount)
                } ?: nativeAdManager?.run {
                if (getAdCount() == 0) position else {
                    adPlacement.toSourcePosition(position, getFetchedAdCount(), sourceAdapter.itemCount)
                }
            } ?: position
        } catch (e: Exception) {
            position
        }
    }

    /**
     * Only toggles visibility of items already in the menu: favorite and send are hidden, and the
     * terms item is shown.
     */
    override fun onPrepareMenu(menu: Menu) {
        menu.findItem(R.id.action_favorite)?.isVisible = false
        menu.findItem(R.id.menu_send)?.isVisible = false
        menu.findItem(R.id.menu_youtube_terms)?.isVisible = true
    }

    override fun openVideo(bundle: Bundle) {
        val isLive = bundle.getBoolean("is_live")
        val id = bundle.getString("videoId")
        val channelId = bundle.getString("channelId")
        val title = bundle.getString("title")
        // Builds the default link from videoId. For a live item with a non-empty channelId, it is
        // replaced by the configured live-stream format filled with channelId.
        var url = String.format("https://youtu.be/%s", id)
        if (isLive && !TextUtils.isEmpty(channelId)) {
            url = String.format(
                    Locale.US,
                    AppConfigs.getLiveStreamUrlFormat(), channelId
            )
        }
        // The cast requires the host activity to be MyMainActivity; its interstitial readiness is
        // passed on to the player.
        val interstitialLoaded = (requireActivity() as MyMainActivity).hasInterstitialReady()
        val playerArgs = Bundle()
        playerArgs.putString("b_url", url)
        playerArgs.putBoolean(
                "is_interstitial_loaded",
                interstitialLoaded
        )
        ActivityUtils.openVideo(requireActivity(), playerArgs)
        // Clears any bundle held for a later open, then logs the title and chosen link.
        pendingBundle = null
        Analytics.logEvent(
                requireContext(), title, url, "d"
        )
    }

    /**
     * Each call installs a fresh vertical LinearLayoutManager. The adapter may be the plain
     * VideoAdapter or an ad wrapper around it, and emptyView is handed to the list each time.
     */
    fun configureList(adapter: RecyclerView.Adapter<*>?) {
        recyclerView!!.let {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            it.itemAnimator = DefaultItemAnimator()
            it.adapter = adapter
            it.setEmptyView(emptyView)
        }
    }

    override fun onRefresh() {
        // Does nothing before onViewCreated has set viewModel. Otherwise it resets the stored
        // next-page token for this kindId to empty, queues RefreshKindTask on the single-thread
        // executor, then calls fetchVideos with the current mode.
        viewModel?.let { model ->
            AppPrefs.setYoutubeNextPageTokenForIndex(requireContext(), "", kindId)
            model.executors.singleThreadExecutor.execute(RefreshKindTask(model, kindId))
            model.fetchVideos(kindId, uniqueId, isChannel == 1)
        }
    }

    companion object {
        /**
         * Used when neither saved state nor arguments supply kind_id.
         */
        const val DEFAULT_KIND_ID = 0

        /**
         * Bundle key pairing onSaveInstanceState with onViewStateRestored.
         */
        private const val RECYCLER_LAYOUT = "parcelable.recycler.layout"
    }

    /**
     * Adds no items, and onMenuItemSelected returns false, so selections are left to other
     * handlers.
     */
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}
    override fun onMenuItemSelected(menuItem: MenuItem) = false
    override fun onMenuClosed(menu: Menu) {}
}

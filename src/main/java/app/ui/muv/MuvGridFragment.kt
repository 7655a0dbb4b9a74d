/*
 * Shows one module's posts in a grid fed by a paged database query. onCreate keeps the arguments
 * in bundleState, and onCreateView finds the views and builds the adapter. onViewCreated then uses
 * both to wire the grid, build a LivePagedListBuilder list that feeds viewModel.posts, and watch
 * two per-module unique work names. Taps go through onPostClick to openPost, which picks a detail
 * or player activity from the post's format and player. A pull to refresh resets the module's
 * paging preferences, queues a database task and asks the view model to refresh. onCreateView must
 * run before onViewCreated, because onViewCreated reads lateinit fields that onCreateView sets.
 */
package app.ui.muv

import adapters.MuvAdapter
import ads.ActivityUtils
import ads.AppPrefs
import ads.ModuleUtils
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.u1_2
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.listeners2.DatabaseTaskRunnable
import app.player.SettingsChangeListener
import app.ui.base.BasePremiumActivity
import app.ui.callbacks.LoadStateObserver
import app.ui.listeners.DialogClickListener
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.model.modules.muv.ModuleMuv
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity
import com.jalnenex.app.ui.activities.modules.PostDetailActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView
import app.ixraren.model.IxraRen
import observers.PagedListObserver
import viewmodels.FavoritesRepository
import viewmodels.MuvBoundaryCallback
import work.RefreshWorkObserver

class MuvGridFragment : BasePremiumActivity(),
	SwipeRefreshLayout.OnRefreshListener, MuvAdapter.Listener {

	/**
	 * Set only in onViewCreated; refreshData checks isInitialized, so a refresh before then does
	 * nothing.
	 */
	lateinit var viewModel: FavoritesRepository
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var recyclerView: AutoFitGridRecyclerView
    lateinit var adapter: MuvAdapter
    lateinit var loadMoreProgress: ProgressBar
    lateinit var emptyView: View
    lateinit var errorView: View

    /**
     * The module arguments, read for "module_id" and passed to the boundary callback and
     * refreshPosts; onActivityCreated replaces it with the saved "key_bundle" on recreation.
     */
    var bundleState: Bundle? = null
    /**
     * Holds the tapped post until openPost runs, and openPost sets it back to null at its end.
     */
    var pendingIntentBundle: Bundle? = null
    /**
     * The LiveData now feeding viewModel.posts, kept so that a repeated onViewCreated removes it
     * before adding a new one; otherwise both lists would push into posts.
     */
    private var pagedListSource: LiveData<*>? = null
    /**
     * Registered in onStart and unregistered in onStop, so it only hears preference changes while
     * the screen is started.
     */
    val refreshObserver = SettingsChangeListener(this, 11)

    companion object {
        const val defaultIndex = 0

		@JvmStatic
		fun postToBundle(post: IxraRen): Bundle {
            val bundle = Bundle()
            bundle.putString("post_id", post.postId)
            bundle.putInt("module_id", post.muvModuleId)
            bundle.putString("m_module", post.module)
            bundle.putString("m_module_player", post.player)
            bundle.putString("title", post.title)
            bundle.putString("duration", post.duration)
            bundle.putString("date", post.date)
            bundle.putLong("date_millis", post.dateMillis)
            bundle.putString("content", post.content)
            bundle.putString("format", post.format)
            bundle.putString("poster", post.poster)
            bundle.putString("thumb", post.thumb)
            bundle.putString("thumbFull", post.thumbFull)
            bundle.putString("stream_data", post.streamData)
            bundle.putString("b_url", post.url)
            bundle.putString("b_categories", post.categories)
            bundle.putString("b_tags", post.tags)
            bundle.putString("badge1", post.badge1)
            bundle.putString("badge2", post.badge2)
            bundle.putString("badge3", post.badge3)
            return bundle
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// With no arguments, bundleState stays null and the !! in onViewCreated throws.
		arguments?.let{
			bundleState = it
		}
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.fragment_muv_grid, container, false)
		// The !! fails at once if the layout lacks one of these ids; the empty icon below is
		// optional and may be absent.
		swipeRefresh = view.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout_muv)!!
        recyclerView = view.findViewById<AutoFitGridRecyclerView>(R.id.muv_grid)!!
        loadMoreProgress = view.findViewById<ProgressBar>(R.id.loadMoreBar)!!
        emptyView = view.findViewById<View>(R.id.empty_view)!!
        errorView = view.findViewById<View>(R.id.error_view)!!
        val retryBtn: Button = view.findViewById<Button>(R.id.retry_btn)!!
        retryBtn.setOnClickListener(DialogClickListener(this, 6))
        val emptyIcon: ImageView? = view.findViewById(R.id.empty_icon)
        emptyIcon?.setImageDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_muv_96dp))

        swipeRefresh.setColorSchemeResources(ActivityUtils.getRefreshColorRes(requireContext(), true))
        swipeRefresh.setProgressBackgroundColorSchemeResource(ActivityUtils.getRefreshColorRes(requireContext(), false))
        swipeRefresh.setOnRefreshListener(this)
        adapter = MuvAdapter(requireContext(), this)
        // Built here because onViewCreated reads adapter and would throw on an uninitialized
        // lateinit.
        adapter.setup()
        return view
	}

	override fun onStop() {
		AppPrefs.unregisterPreferenceListener(
            requireContext(), refreshObserver
        )
        super.onStop()
	}

    override fun onResume() {
        if (::swipeRefresh.isInitialized) {
            // The guard covers a resume before onCreateView has set swipeRefresh; the task runs
            // 250 ms later on the animation frame.
            swipeRefresh.postOnAnimationDelayed(u1_2(this, 16), 250L)
        }
        super.onResume()
    }

	override fun onStart() {
		super.onStart()
        AppPrefs.registerPreferenceListener(
            requireContext(), refreshObserver
        )
	}

	override fun onSaveInstanceState(bundle: Bundle) {
		// Saves the arguments and the layout manager's scroll state; onActivityCreated reads both
		// back under the same keys.
		bundle.putBundle("key_bundle", bundleState)
        if (::recyclerView.isInitialized && recyclerView.layoutManager != null)
			bundle.putParcelable("parcelable.recycler.layout",
                recyclerView.layoutManager?.onSaveInstanceState())
	}

    override fun onViewCreated(view: View, bundle: Bundle?) {
		val muvAdapter: MuvAdapter = adapter
		recyclerView.setItemAnimator(DefaultItemAnimator())
        recyclerView.setAdapter(muvAdapter)
        recyclerView.setEmptyView(emptyView)
        recyclerView.setErrorView(errorView)
        recyclerView.addOnScrollListener(MuvLoadMoreScrollListener(this))

        viewModel = ViewModelProvider(this).get(FavoritesRepository::class.java)

		// Throws if neither arguments nor a saved bundle supplied bundleState.
		val args = bundleState!!

        // At least 15 posts per page, more if the module asks for it
        val muv: ModuleMuv? = ModuleUtils.getModuleMuv(
            viewModel.getApplication<Application>().applicationContext)
        // A module asking for 10 gets 15, one asking for 30 gets 30, and no module or a null
        // postPerPage gives 15.
        val pageSize = muv?.postPerPage?.takeIf { it >= 15 } ?: 15

        // Placeholders keep list positions stable before pages load, and a prefetch distance of 10
        // loads more when the view comes within 10 items of loaded data's edge.
        val config = PagedList.Config.Builder()
		    .setEnablePlaceholders(true)
			.setPrefetchDistance(10)
			.setPageSize(pageSize)
			.build()

        val moduleId: Int = args.getInt("module_id")
		val ordinal: Int = moduleId
		// Queries posts for this module id; pages load on the view model's single-thread executor.
		// The boundary callback gets the arguments so it can fetch more for the same module when
		// the local data runs out.
		val factory = (viewModel.repository.database as AppDatabase).ixraRenDao().getPostsByModule(ordinal)
		val pagedListProvider = LivePagedListBuilder(factory, config)
            .setFetchExecutor(viewModel.executors.singleThreadExecutor)
            .setBoundaryCallback(MuvBoundaryCallback(viewModel, args))
            .build()
        val posts = viewModel.posts
        // Drops the list from an earlier view so that only the newest one sets posts.
        pagedListSource?.let { posts.removeSource(it) }
        pagedListSource = pagedListProvider
        posts.addSource(pagedListProvider, posts::setValue)
        // Tied to viewLifecycleOwner, so observation stops when the view is destroyed rather than
        // when the fragment is.
        viewModel.posts.observe(viewLifecycleOwner, PagedListObserver(this, 15))
		val taskId = args.getInt("module_id")
        // Per-module name; for example, module_id 3 gives "muv_post_refresh_work3", and only work
        // under that exact unique name is observed.
        val refreshWorkName: String = "muv_post_refresh_work" + taskId
        // Removes finished work records, so stale results for these names are not replayed to the
        // new observers.
        viewModel.workManager.pruneWork()
        viewModel.workManager.getWorkInfosForUniqueWorkLiveData(refreshWorkName).observe(viewLifecycleOwner,
            LoadStateObserver(
                this, 16
            )
        )
        viewModel.workManager.getWorkInfosForUniqueWorkLiveData("muv_load_more_work" + taskId).observe(viewLifecycleOwner,
            RefreshWorkObserver(
                this, 17
            )
        )
	}

	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		// Runs only on recreation; getBundle yields null if nothing was saved under the key.
		if(savedInstanceState != null) {
			bundleState = savedInstanceState.getBundle("key_bundle")
			if (::recyclerView.isInitialized && recyclerView.layoutManager != null) {
				// Restores the scroll position saved in onSaveInstanceState.
				recyclerView.layoutManager!!.onRestoreInstanceState(savedInstanceState
                    .getParcelable<Parcelable>("parcelable.recycler.layout")
                )
			}
		}
	}

    /** The tapped post waits in pendingIntentBundle; it opens after the interstitial closes when one is ready, else at once. */
    override fun onPostClick(bundle: Bundle) {
        pendingIntentBundle = bundle
        if (!showReadyInterstitial()) openPost(bundle)
    }

    /**
     * A format of "video" picks a player by "m_module_player", ignoring case. "WEB", "WEB_FS" and
     * "YT" each map to their own activity, and any other value, including a missing one read as
     * "", goes to the Exo player. Any other format goes to the post detail screen, for example
     * "article". A missing format throws at the !!.
     */
    override fun openPost(bundle: Bundle) {
        // The post travels under "i_bundle" and is also passed to startActivityGated.
        val intent = Intent().putExtra("i_bundle", bundle)
        val str = bundle.getString("format")!!
        val isVideo = str.equals("video", ignoreCase = true)
        if (isVideo) {
            val str2 = bundle.getString("m_module_player", "")
            if ("WEB".equals(str2, ignoreCase = true)) {
                startActivityGated(intent,
                    MuvPlayerWebActivity::class.java,
                    bundle
                )
            } else if ("WEB_FS".equals(
                    str2, ignoreCase = true)) {

				startActivityGated(intent,
                    ModuleWebViewActivity::class.java,
                    bundle
                )

			} else if ("YT".equals(
                    str2, ignoreCase = true)) {

				startActivityGated(intent,
                    MuvPlayerYoutubeWebActivity::class.java,
                    bundle
                )

			} else {
				startActivityGated(intent,
                    MuvPlayerExoActivity::class.java,
                    bundle
                )
            }
        } else {
			startActivityGated(intent,
                PostDetailActivity::class.java,
                bundle
            )
        }
        pendingIntentBundle = null
    }

	/**
	 * Does nothing until onViewCreated has set viewModel, or while bundleState is null.
	 */
	fun refreshData()  {
		if (::viewModel.isInitialized) {
			val moduleBundle = bundleState
			if (moduleBundle != null) {
				val taskId = moduleBundle.getInt("module_id")
				val ordinal: Int = taskId
				// Sets the module's next-page token to an empty string and its page number to 1.
				AppPrefs.setBloggerMuvNextPageToken(
                    requireContext(), "", ordinal)
				AppPrefs.setWpMuvPageNumber(
                    requireContext(), ordinal, 1)
				val model = viewModel
				// Queued on the same single-thread executor the paged list fetches on, so it runs
				// in order with those loads and not at the same time.
				model.executors.singleThreadExecutor.execute(
                    DatabaseTaskRunnable(
					    ordinal,
                        3,
                        model
                    )
                )
				viewModel.refreshPosts(bundleState)
			}
		}
	}

    override fun onRefresh() {
        refreshData()
    }
}

/*
 * Runs a search screen over posts. A submitted query resets paging state and the view model, then
 * enqueues a unique background work request under the refresh tag. The list itself is paged from
 * the database's cached search results through a LivePagedListBuilder whose output is fed into the
 * view model's progressBarState. Views are found in onCreateView, while the view model, paged list
 * and work observers are set up in onViewCreated, so performSearch and onItemClick depend on both
 * having run. A tapped row becomes a Bundle routed to a player or detail screen chosen by its
 * format and player fields, and the query and scroll position survive recreation through the saved
 * instance state.
 */
package mic.ui

import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.adapters.PostAdapter
import ads.AppPrefs
import ads.ModuleUtils
import analytics.Analytics
import app.dispatch2.LoadMoreObserver
import app.dispatch2.SwitchCallback
import app.player.BaseModuleActivity
import app.player.ClickDispatcher
import app.player.PreferenceChangeListener
import app.richinput.CallbackDispatcher
import app.ui.base.BasePremiumActivity
import model.PostSearchEntity
import app.ui.entries.FocusChangeListener
import app.ui.viewmodel.MicBoundaryCallback
import app.ui.viewmodel.MicSearchViewModel
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mic.MicPostSearchWorker
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity
import com.jalnenex.app.ui.activities.modules.PostDetailActivity
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerExoActivity
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerWebActivity
import com.jalnenex.app.ui.activities.modules.mic.MicPlayerYoutubeWebActivity
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView
import intents.BundleUtils

open class MicSearchFragment : BasePremiumActivity(), PostAdapter.OnItemClickListener, MenuProvider {

    /**
     * Set only in onViewCreated; onDestroyView and performSearch read it, so they throw
     * UninitializedPropertyAccessException if reached before that.
     */
    lateinit var viewModel: MicSearchViewModel
    /**
     * Remembers the paged list last added as a source to progressBarState, so a later
     * onViewCreated can remove it and an old list stops writing into the mediator.
     */
    private var pagedListSource: LiveData<*>? = null
    lateinit var adapter: PostAdapter
    @JvmField
    var recyclerView: AutoFitGridRecyclerView? = null
    lateinit var progressBar: ProgressBar
    lateinit var noResultsView: View
    @JvmField
    var searchView: SearchView? = null
    @JvmField
    var loadMoreBar: ProgressBar? = null
    /**
     * Last accepted query; saved under "search_query", restored in onViewStateRestored and put
     * back into the search field when the menu is created.
     */
    @JvmField
    var searchQuery: String? = null
    /**
     * Post waiting to be opened; set by onItemClick and cleared at the end of launchPostPlayer.
     */
    @JvmField
    var pendingBundle: Bundle? = null
    /**
     * When true, the next accepted search clears it and asks the host activity to load an
     * interstitial.
     */
    @JvmField
    var needsRefresh: Boolean = false
    @JvmField
    val refreshCallback = PreferenceChangeListener(this, 5)

    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Only views and the adapter are made here; recycler wiring, the view model and all
        // observers wait for onViewCreated.
        val view = inflater.inflate(R.layout.fragment_mic_post_search, container, false)
        recyclerView = view.findViewById<View>(R.id.rvMicList) as AutoFitGridRecyclerView
        progressBar = view.findViewById<View>(R.id.progress) as ProgressBar
        loadMoreBar = view.findViewById<View>(R.id.loadMoreBar) as ProgressBar
        // The retry button sits inside the no-results view, so it is looked up from noResultsView
        // rather than from the root.
        noResultsView = view.findViewById<View>(R.id.result_not_found)!!
        (noResultsView.findViewById<View>(R.id.retrySearchButton) as Button).setOnClickListener(ClickDispatcher(this, 3))
        adapter = PostAdapter(requireContext(), this)
        return view
    }

    final override fun onDestroyView() {
        viewModel.reset()
        super.onDestroyView()
    }

    final override fun onStop() {
        AppPrefs.unregisterPreferenceListener(requireContext(), refreshCallback)
        super.onStop()
    }

    final override fun onPause() {
        super.onPause()
        // The load-more bar is hidden so it is not left showing when the fragment returns.
        loadMoreBar?.let { it.visibility = View.GONE }
    }

    final override fun onStart() {
        super.onStart()
        AppPrefs.registerPreferenceListener(requireContext(), refreshCallback)
    }

    /**
     * The query and the layout manager's scroll state go under the keys onViewStateRestored reads;
     * the layout state is skipped when the recycler or its layout manager is missing.
     */
    final override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("search_query", searchQuery)
        if (recyclerView != null) {
            val layoutManager = recyclerView?.layoutManager
            if (layoutManager != null) {
                outState.putParcelable("parcelable.recycler.layout", layoutManager.onSaveInstanceState())
            }
        }
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.setVerticalScrollBarEnabled(true)
        recyclerView!!.setAdapter(adapter)
        recyclerView!!.addOnScrollListener(MicLoadMoreScrollListener(this))
        viewModel = ViewModelProvider(this).get(MicSearchViewModel::class.java)
        val ctx = viewModel.context()
        val module = ModuleUtils.getModuleMic(ctx.applicationContext)
        // Page size is the module's postPerPage with a floor of 15: a missing module (0) or a
        // setting of 10 both become 15, while 20 stays 20.
        var pageSize = if (module != null) module.postPerPage else 0
        if (pageSize < 15) {
            pageSize = 15
        }
        // Page the stored search results into the view model's live list
        val configBuilder = PagedList.Config.Builder()
        // With placeholders on, the list counts rows not yet loaded, and the next page is
        // requested once scrolling comes within 10 items of the loaded end.
        configBuilder.setEnablePlaceholders(true)
        configBuilder.setPrefetchDistance(10)
        configBuilder.setPageSize(pageSize)
        val dataSourceFactory = (viewModel.repository.database as AppDatabase).cacheDao().pagedSearchResults()
        val config = configBuilder.build()
        val fetchExecutor = viewModel.executors.singleThreadExecutor
        // Paging calls the boundary callback when the stored results are empty or their end is
        // reached; it is handed the view model.
        val boundaryCallback = MicBoundaryCallback(viewModel)
        // Database pages load on the view model's single-thread executor instead of the default
        // fetch executor.
        val livePosts = LivePagedListBuilder(dataSourceFactory, config).setBoundaryCallback(boundaryCallback).setFetchExecutor(fetchExecutor).build()
        val posts = viewModel.progressBarState
        // Any earlier paged list is removed before the new one is added, so after the view is
        // recreated only the current list feeds progressBarState.
        pagedListSource?.let { posts.removeSource(it) }
        pagedListSource = livePosts
        posts.addSource(livePosts, posts::setValue)
        // Bound to the view's lifecycle, so the observer stops when the view is destroyed.
        viewModel.progressBarState.observe(viewLifecycleOwner, LoadMoreObserver(this, 10))
        val workManager = viewModel.workManager
        // Finished work records are pruned before the tag observers attach, so old completed runs
        // are not reported to them.
        workManager.pruneWork()
        // The refresh tag is the one performSearch enqueues under; load-more work is watched
        // separately under its own tag.
        workManager.getWorkInfosByTagLiveData("mic_post_search_refresh_work").observe(viewLifecycleOwner, CallbackDispatcher(this, 14))
        workManager.getWorkInfosByTagLiveData("mic_post_search_load_more_work").observe(viewLifecycleOwner, SwitchCallback(this, 15))
        // Tied to the view's lifecycle, so the search menu is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner)
    }

    final override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        if (savedInstanceState != null) {
            // A missing query comes back as the empty string, which onCreateMenu treats as nothing
            // to restore.
            searchQuery = savedInstanceState.getString("search_query", "")
            if (recyclerView != null) {
                val layoutManager = recyclerView?.layoutManager
                if (layoutManager != null) {
                    val layoutState = savedInstanceState.getParcelable<Parcelable>("parcelable.recycler.layout")
                    // Reapplies the saved scroll position; skipped when the recycler has no layout
                    // manager yet.
                    recyclerView?.layoutManager?.onRestoreInstanceState(layoutState)
                }
            }
        }
    }

    final override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {
        val searchItem = menu.findItem(R.id.action_search_view)
        if (searchItem != null) {
            // The search action starts expanded, so the screen opens with the field showing.
            searchItem.expandActionView()
            searchItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem): Boolean = true

                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    // Collapsing the field backs out of the screen; returning false keeps the item
                    // from collapsing itself.
                    requireActivity().onBackPressed()
                    return false
                }
            })
            searchView = searchItem.actionView as SearchView?
            val sv = searchView
            if (sv != null) {
                val searchHint = getString(R.string.search)
                val searchTitle = getString(R.string.title_mic)
                // The hint takes the form "<search label> — <module title>".
                sv.setQueryHint(String.format("%s — %s", searchHint, searchTitle))
                sv.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    // Typing does nothing; only a submit starts a search.
                    override fun onQueryTextChange(newText: String): Boolean = false

                    override fun onQueryTextSubmit(query: String): Boolean {
                        try {
                            // The query is trimmed first, so "  ab " searches for "ab"; any
                            // exception is printed and not rethrown, and focus is cleared either
                            // way.
                            MicSearchFragment.performSearch(this@MicSearchFragment, query.trim())
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        searchView?.clearFocus()
                        return false
                    }
                })
                sv.setOnQueryTextFocusChangeListener(FocusChangeListener(1, this))
                // A restored query is shown without submitting it, so recreating the screen
                // enqueues no new work.
                if (!TextUtils.isEmpty(searchQuery)) {
                    val sv2 = searchView
                    if (sv2 != null) {
                        sv2.setQuery(searchQuery, false)
                        searchView?.clearFocus()
                    }
                }
            }
        }
    }

    final override fun onMenuItemSelected(item: MenuItem): Boolean = false

    final override fun onPrepareMenu(menu: Menu) {}

    /** A tap keeps the post in pendingBundle; it opens after the interstitial closes when one is ready, else at once. */
    override fun onItemClick(position: Int) {
        // With placeholders enabled, the item at a position is null while its page is loading; a
        // tap on such a row does nothing.
        val post = adapter.differ.getItem(position) as PostSearchEntity? ?: return
        pendingBundle = postToBundle(post)
        if (!showReadyInterstitial()) launchPostPlayer(pendingBundle!!)
    }

    /**
     * The bundle must hold "format", since it is read with !!. A "video" format (any case) picks a
     * player by m_module_player: WEB, WEB_FS and YT map to their own screens, and any other or
     * missing value uses the Exo player. Every other format opens PostDetailActivity; for example
     * format "Video" with player "yt" opens MicPlayerYoutubeWebActivity.
     */
    fun launchPostPlayer(bundle: Bundle) {
        val intent = BundleUtils.createIntent("i_bundle", bundle)
        intent.putExtra("is_go_home", goHome)
        val format = bundle.getString("format")
        if (format!!.equals("video", ignoreCase = true)) {
            val module = bundle.getString("m_module_player", "")
            if ("WEB".equals(module, ignoreCase = true)) {
                startActivityGated(intent, MicPlayerWebActivity::class.java, bundle)
            } else if ("WEB_FS".equals(module, ignoreCase = true)) {
                startActivityGated(intent, ModuleWebViewActivity::class.java, bundle)
            } else if ("YT".equals(module, ignoreCase = true)) {
                startActivityGated(intent, MicPlayerYoutubeWebActivity::class.java, bundle)
            } else {
                startActivityGated(intent, MicPlayerExoActivity::class.java, bundle)
            }
        } else {
            startActivityGated(intent, PostDetailActivity::class.java, bundle)
        }
        // Cleared once the launch is requested, so the held post is not started a second time.
        pendingBundle = null
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0

        @JvmStatic
        fun performSearch(fragment: MicSearchFragment, query: String) {
            // Queries shorter than two characters are ignored: "a" does nothing, while "ab"
            // searches.
            if (!TextUtils.isEmpty(query) && query.length > 1) {
                fragment.searchQuery = query
                // Both stored paging cursors go back to their start (cleared token, page 1), so
                // the new search does not continue an earlier one's pages.
                AppPrefs.setBloggerMicSearchNextPageToken(fragment.requireContext(), "")
                AppPrefs.setWpMicPageNumberSearch(fragment.requireContext(), 1)
                // The no-results view is hidden while the new search runs.
                fragment.noResultsView.visibility = View.GONE
                fragment.viewModel.reset()
                val viewModel = fragment.viewModel
                viewModel.query = query
                val applicationContext = viewModel.context().applicationContext
                val map = BundleUtils.singleEntryMap("search_query", query)
                // is_load_more=false marks this as a fresh search rather than a request for the
                // next page.
                val data = Data.Builder().putAll(map).putBoolean("is_load_more", false).build()
                val requestBuilder = OneTimeWorkRequest.Builder(MicPostSearchWorker::class.java)
                requestBuilder.setInputData(data)
                val request = requestBuilder.addTag("mic_post_search_refresh_work").build()
                // Unique work with REPLACE cancels a search still queued or running under this
                // name, so only the latest query's work proceeds.
                WorkManager.getInstance(applicationContext)
                    .beginUniqueWork("name_mic_post_search_refresh_work", ExistingWorkPolicy.REPLACE, request)
                    .enqueue()
                val ctx = fragment.requireContext()
                Analytics.logSearch(ctx, query)
                // needsRefresh is used up by the first accepted search after it is set; the cast
                // requires the host activity to be a BaseModuleActivity.
                if (fragment.needsRefresh) {
                    fragment.needsRefresh = false
                    (fragment.requireActivity() as BaseModuleActivity).loadInterstitialIfNeeded()
                }
            }
        }

        @JvmStatic
        fun postToBundle(post: PostSearchEntity): Bundle {
            val bundle = Bundle()
            bundle.putString("post_id", post.postId)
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
}

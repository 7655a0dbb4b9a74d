/*
 * Runs a search screen that fills a paged result list from a database table. A submitted query
 * resets the paging prefs and enqueues a uniquely named work request, and the view model's
 * postList exposes the table through a LivePagedListBuilder. A hidden WebView loads pages, and for
 * http URLs the page's HTML is handed to JsonPageCallback. searchWebSources and saveWebResults
 * parse given HTML with jsoup selectors from remote config and insert the posts into the same
 * table. Typing fetches title suggestions over HTTP on a plain thread and posts them to the main
 * looper as a cursor. Nested listeners hold the fragment weakly and do nothing once it is detached
 * or being removed.
 */
package app.ui.muv

import android.app.Application
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuProvider
import androidx.fragment.app.c1_2
import androidx.fragment.app.SaveWebResultsTask
import app.adapters.PostAdapter
import app.dispatch2.CallbackHandler2
import app.ixraren.model.IxraRenSearch
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.player.BaseModuleActivity
import analytics.Analytics
import app.listeners.PrefChangeDispatcher
import adapters.SuggestionsAdapter
import app.observers.PostListObserver
import app.observers.SimpleObserver
import app.ui.base.BasePremiumActivity
import app.ui.listeners.ActionClickListener
import app.ui.listeners.DialogClickListener
import ads.ActivityUtils
import ads.AppConfigs
import ads.AppPrefs
import ads.HttpHelper
import ads.ModuleUtils
import app.viewmodel.IxraRenSearchViewModel
import app.viewmodel.PostSearchBoundaryCallback
import com.jalnenex.app.MyApplication
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.model.modules.muv.ModuleMuv
import com.jalnenex.app.model.modules.muv.MuvSearchSuggestions
import com.jalnenex.app.model.modules.web.Source
import com.jalnenex.app.model.modules.web.WebSearch
import com.jalnenex.app.model.streaming.StreamData
import com.jalnenex.app.service.modules.muv.IxraRenSearchWorker
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity
import com.jalnenex.app.ui.activities.modules.PostDetailActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerExoActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerWebActivity
import com.jalnenex.app.ui.activities.modules.muv.MuvPlayerYoutubeWebActivity
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.Locale
import java.util.concurrent.Executors
import kotlin.concurrent.thread
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.jsoup.parser.Parser
import org.jsoup.select.Elements

/**
 * Implements the adapter's item clicks and acts as a MenuProvider, so the search item is wired in
 * onPrepareMenu rather than in onCreateMenu.
 */
class IxraRenSearchFragment : BasePremiumActivity(),
    PostAdapter.OnItemClickListener,
    MenuProvider {

    /**
     * Remembers the LiveData last added as a source of the view model's postList. A re-created
     * view can then remove it before adding the new one, rather than leaving several paged lists
     * feeding postList.
     */
    private var pagedListSource: LiveData<*>? = null
    companion object {

        /**
         * Accepts only queries longer than one character: "a" returns at once, and "ab" resets
         * both search paging prefs, cancels the view model's work and enqueues a fresh refresh
         * request. Every !! here requires onCreateView and onViewCreated to have run first.
         */
        @JvmStatic
        fun startSearch(m: IxraRenSearchFragment, query: String?) {
            if (TextUtils.isEmpty(query)) {
                return
            }
            // The early return above has already ruled out null, so the !! here cannot fail.
            if (query!!.length > 1) {
                m.searchQuery = query
                // reset the search paging state
                AppPrefs.setBloggerMuvSearchNextPageToken(m.requireContext(), "")
                AppPrefs.setWpMuvPageNumberSearch(m.requireContext(), 1)
                m.notFoundView!!.visibility = View.GONE
                // Work is cancelled before the new request is built, so both steps take the same
                // query.
                m.viewModel!!.cancelWork()
                m.viewModel!!.searchQuery = query
                // WorkManager is obtained from the application held by the view model, not from
                // the fragment's own context.
                val ac = m.viewModel!!.getApplication<Application>().applicationContext
                // Setup work request
                val inputData: Data = Data.Builder()
                    .putString("search_query", query)
                    .putBoolean("is_load_more", false)
                    .build()
                // The worker reads "search_query" and "is_load_more" from this input. The tag must
                // match the one observed in onViewCreated, or the screen never sees this request's
                // state changes.
                val request: OneTimeWorkRequest = OneTimeWorkRequest.Builder(IxraRenSearchWorker::class.java)
                    .setInputData(inputData)
                    .addTag("muv_post_search_refresh_work")
                    .build()
                val workManager = WorkManager.getInstance(ac)
                // With REPLACE, an unfinished request under the same unique name is cancelled and
                // replaced, so only the latest query runs.
                workManager.beginUniqueWork("name_muv_post_search_refresh_work", ExistingWorkPolicy.REPLACE, request)
                    .enqueue()
                Analytics.logSearch(m.requireContext(), query)
                // The flag is cleared before the interstitial is requested, so each time it is set
                // produces at most one request. The cast requires the host activity to be a
                // BaseModuleActivity.
                if (m.refreshPending) {
                    m.refreshPending = false
                    (m.requireActivity() as BaseModuleActivity).loadInterstitialIfNeeded()
                }
            }
        }

        /**
         * Called from both WebView clients when a page finishes loading. The page progress bar is
         * hidden before any checks, so it goes away even for empty or non-http URLs.
         */
        @JvmStatic
        fun onWebPageLoaded(m: IxraRenSearchFragment, view: WebView, url: String?) {
            m.progressBar?.visibility = View.GONE
            if (TextUtils.isEmpty(url)) {
                return
            }
            // For http and https pages, the script returns the outerHTML of the first html
            // element. evaluateJavascript hands that value to JsonPageCallback as a JSON-encoded
            // string. Any other URL, such as the about:blank that onDestroy loads, only has its
            // back history cleared.
            if (url!!.startsWith("http")) {
                val javaScript = "(function() {" + "return document.getElementsByTagName('html')[0].outerHTML;" + "})();"
                view.evaluateJavascript(javaScript, JsonPageCallback(m))
                return
            }
            // not a web page: clear the history
            view.clearHistory()
        }

        /**
         * Either answers with an empty text/plain body, so the WebView receives nothing for a
         * blocked URL, or returns null so the WebView loads the request normally.
         */
        @JvmStatic
        fun blockRequest(m: IxraRenSearchFragment, request: WebResourceRequest): WebResourceResponse? {
            try {
                // The empty response is built on every call, even when nothing ends up blocked.
                val emptyResponse = WebResourceResponse("text/plain", "UTF-8", ByteArrayInputStream("".toByteArray()))
                val url = request.url.toString()
                // Matching runs only when the configured block list is non-empty. Any exception,
                // from the config read or the match, falls through to null and does not block the
                // request.
                val urlBlock = AppConfigs.getBlockedUrls()
                if (!TextUtils.isEmpty(urlBlock)) {
                    if (ActivityUtils.matchesAny(url, urlBlock)) {
                        return emptyResponse
                    }
                }
            } catch (e: Exception) {
            }
            // Null from shouldInterceptRequest means the request is not intercepted.
            return null
        }

        /**
         * Copies each field of the post into a bundle under fixed keys. openPost reads "format"
         * and "m_module_player" back from it, and the started activities receive it as the
         * "i_bundle" extra, so the keys must stay in step with those readers.
         */
        @JvmStatic
        fun toBundle(post: IxraRenSearch): Bundle {
            val bundle = Bundle()
            /* Insert the post into the output bundle. */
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

    /**
     * Set in onViewCreated. Code that uses viewModel!! can only run after that point.
     */
    @JvmField var viewModel: IxraRenSearchViewModel? = null
    @JvmField var recyclerView: AutoFitGridRecyclerView? = null
    @JvmField var adapter: PostAdapter? = null
    @JvmField var suggestionsAdapter: SuggestionsAdapter? = null
    @JvmField var searchView: SearchView? = null
    @JvmField var webViewContainer: FrameLayout? = null
    @JvmField var webView: WebView? = null
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var progressIndicator: ProgressBar? = null
    @JvmField var loadMoreBar: ProgressBar? = null
    @JvmField var notFoundView: View? = null
    /**
     * Read by updateEmptyState. When both flags are true, the no-results message wins over the
     * error message.
     */
    @JvmField var hasNoResults = false
    @JvmField var hasLoadError = false
    /**
     * Written by startSearch and by suggestion taps, saved in onSaveInstanceState and put back
     * into the search view by updateSearchView.
     */
    @JvmField var searchQuery: String? = null
    /**
     * When true, the next accepted search asks the host activity for an interstitial and then
     * clears the flag.
     */
    @JvmField var refreshPending = false
    /**
     * Holds the tapped post's bundle until openPost consumes it. openPost sets it back to null
     * once an activity has been started.
     */
    @JvmField var pendingBundle: Bundle? = null
    /**
     * Registered in onResume and unregistered in onPause, so it only receives preference changes
     * while the fragment is resumed.
     */
    @JvmField val connectivityListener = PrefChangeDispatcher(this, 5)

    /**
     * Binds the views, wires the retry and request buttons, and builds the adapter and an
     * invisible WebView. Any exception during WebView setup is swallowed, so webView may stay
     * null. onDestroy checks for that, and the clients only touch the view they are given.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_muv_post_search, container, false)
        recyclerView = view.findViewById(R.id.rvMuvList)!!
        progressBar = view.findViewById(R.id.progress_bar)
        progressIndicator = view.findViewById(R.id.progress)
        loadMoreBar = view.findViewById(R.id.loadMoreBar)
        notFoundView = view.findViewById(R.id.result_not_found)
        // handler retry
        val retryBtn = notFoundView!!.findViewById<Button>(R.id.retrySearchButton)
        // The listener receives this fragment and an integer selector, 6 here and 7 for the
        // request button.
        retryBtn!!.setOnClickListener(ActionClickListener(this, 6))
        // handler request button
        val requestBtn = view.findViewById<Button>(R.id.request_btn)
        requestBtn!!.setOnClickListener(DialogClickListener(this, 7))
        // init adapter
        adapter = PostAdapter(requireContext(), this)
        // init webview
        try {
            webViewContainer = view.findViewById(R.id.webViewContainer)
            // The webView field outlives the view, so a WebView kept from an earlier onCreateView
            // is destroyed before it is replaced.
            webView?.destroy()
            // Built from the application context rather than the activity. The container keeps it
            // laid out but INVISIBLE, so it loads pages without being shown.
            webView = WebView(requireContext().applicationContext)
            webView!!.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            webViewContainer!!.removeAllViews()
            webViewContainer!!.addView(webView)
            webViewContainer!!.visibility = View.INVISIBLE
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

            // A fixed desktop Chrome user agent is used only when the configured one is empty.
            var userAgent = AppConfigs.getUserAgent(requireContext())
            if (TextUtils.isEmpty(userAgent))
                userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36"
            val webSettings = webView!!.settings
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.userAgentString = userAgent
            webSettings.setDisplayZoomControls(false)
            webSettings.useWideViewPort = true
            webSettings.javaScriptCanOpenWindowsAutomatically = false
            webSettings.setSupportMultipleWindows(false)
            // Pages load without images and without pop-up windows. Only the HTML is read back, in
            // onWebPageLoaded.
            webSettings.loadsImagesAutomatically = false
            webSettings.mediaPlaybackRequiresUserGesture = true
            webView!!.isHapticFeedbackEnabled = false
            webView!!.setOnLongClickListener(ConsumingLongClickListener())
            WebView.setWebContentsDebuggingEnabled(false)
            // On API 24 and later, ModernWebViewClient is used. Otherwise LegacyWebViewClient is
            // used, which overrides the String overload of shouldOverrideUrlLoading that older
            // WebViews call.
            val webViewClient = if (ActivityUtils.isNougatOrAbove()) ModernWebViewClient(this) else LegacyWebViewClient(this)
            webView!!.webViewClient = webViewClient

        } catch (_: Exception) {
        }
        return view
    }

    /**
     * Cancels the view model's work before the view goes away. viewModel!! assumes onViewCreated
     * ran for this view.
     */
    override fun onDestroyView() {
        viewModel!!.cancelWork()
        super.onDestroyView()
    }

    override fun onPause() {
        /* Disable listening the connectivity events. */
        AppPrefs.unregisterPreferenceListener(requireContext(), connectivityListener)
        /* Let the super class do its part. */
        super.onPause()
    }

    /**
     * Tears the WebView down in a fixed order: detach it from the container, clear its history and
     * cache, load about:blank, pause it, then destroy it. The field is nulled so a later
     * onCreateView builds a new one. Exceptions are ignored, so super.onDestroy always runs.
     */
    override fun onDestroy() {
        try {
            val wvContainer = webViewContainer
            if (wvContainer != null && webView != null) {
                wvContainer.removeAllViews()
                webView!!.clearHistory()
                webView!!.clearCache(true)
                // If onPageFinished still fires for about:blank, onWebPageLoaded treats it as a
                // non-http URL and only clears the history.
                webView!!.loadUrl("about:blank")
                webView!!.onPause()
                webView!!.removeAllViews()
                webView!!.destroyDrawingCache()
                webView!!.destroy()
                webView = null
            }
        } catch (_: Exception) {
        }
        /* Let the super class do its part. */
        super.onDestroy()
    }

    /**
     * Hides the load-more bar so it is not left showing when the screen comes back.
     */
    override fun onStop() {
        /* Let the super class do its part. */
        super.onStop()
        loadMoreBar?.visibility = View.GONE
    }

    override fun onResume() {
        /* Let the super class do its part. */
        super.onResume()
        /* Enable listening the connectivity events. */
        AppPrefs.registerPreferenceListener(requireContext(), connectivityListener)
    }

    /**
     * Stores the query and the layout manager's scroll state under the keys that onActivityCreated
     * reads back. Both are skipped when the recycler view or its layout manager is null.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        /* Save the current search query. */
        outState.putString("search_query", searchQuery)
        /* Save the current state of the recycler view. */
        if (recyclerView != null && recyclerView!!.layoutManager != null) {
            val recyclerViewState = recyclerView!!.layoutManager!!.onSaveInstanceState()
            outState.putParcelable("parcelable.recycler.layout", recyclerViewState)
        }
    }

    /**
     * Wires the recycler view, then builds the paged list over the search table and feeds it into
     * postList. It also observes the three work tags, all bound to viewLifecycleOwner, so every
     * observer stops with the view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        /* Attach the adapter. */
        val postAdapter = adapter

        recyclerView!!.itemAnimator = DefaultItemAnimator()
        recyclerView!!.isVerticalScrollBarEnabled = true
        recyclerView!!.adapter = postAdapter
        recyclerView!!.addOnScrollListener(EndlessScrollListener(this))

        /*
         * Obtain the ViewModel, which allows data to survive configuration changes such as screen rotations.
         */
        viewModel = ViewModelProvider(this).get(IxraRenSearchViewModel::class.java)

        /* Page size: the module's posts per page, but never fewer than 15. */
        var postPerPage = 15
        // Page size is max(15, the module's postPerPage). For example, 10 gives 15, 24 gives 24,
        // and no module gives 15.
        val loadId: ModuleMuv? = ModuleUtils.getModuleMuv(viewModel!!.getApplication<Application>().applicationContext)
        if (loadId != null) {
            val loadPerPage = loadId.postPerPage
            if (loadPerPage >= postPerPage) postPerPage = loadPerPage
        }
        val pageSize = postPerPage
        val builder: PagedList.Config.Builder = PagedList.Config.Builder()
        builder.setEnablePlaceholders(true)
        builder.setPrefetchDistance(10)
        builder.setPageSize(pageSize)
        val pagedListConfig: PagedList.Config = builder.build()
        // The DAO's data source factory reads the same table that saveWebResults inserts into, so
        // web results show up in this list.
        val dataSourceFactory = (viewModel!!.appContainer.database as AppDatabase).ixraRenSearchDao().searchPostsFactory()
        // With placeholders enabled, unloaded positions are null, which onItemClick checks for.
        // Page loads run on the view model's single-thread executor, and the boundary callback
        // gets the view model.
        val pagedList = LivePagedListBuilder(dataSourceFactory, pagedListConfig)
            .setBoundaryCallback(PostSearchBoundaryCallback(viewModel!!))
            .setFetchExecutor(viewModel!!.executors.singleThreadExecutor)
            .build()
        val postList = viewModel!!.postList
        // postList is used as a MediatorLiveData. Dropping the old source first keeps a single
        // paged list driving it after the view is re-created.
        pagedListSource?.let { postList.removeSource(it) }
        pagedListSource = pagedList
        // Each new PagedList emitted by the builder is copied into postList, which the observer
        // below renders.
        postList.addSource(pagedList) { postList.value = it }

        /* Process the paged list. */
        viewModel!!.postList.observe(viewLifecycleOwner, PostListObserver(this, 18))

        /* Scan the workers states. */
        val workManager = viewModel!!.workManager
        // The three tags are the post refresh work enqueued by startSearch, the web search refresh
        // work, and the load-more work. Each has its own observer, constructed with this fragment
        // and a distinct integer.
        workManager.getWorkInfosByTagLiveData("muv_post_search_refresh_work")
            .observe(viewLifecycleOwner, c1_2(this, 14))
        workManager.getWorkInfosByTagLiveData("muv_web_search_refresh_work")
            .observe(viewLifecycleOwner, CallbackHandler2(this, 11))
        workManager.getWorkInfosByTagLiveData("muv_post_search_load_more_work")
            .observe(viewLifecycleOwner, SimpleObserver(this, 16))

        // Tied to viewLifecycleOwner, so the provider is removed when the view is destroyed.
        requireActivity().addMenuProvider(this, viewLifecycleOwner)
    }

    /**
     * Runs after onViewCreated, so the recycler view exists here. The saved query defaults to ""
     * when the key is missing.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        /* Let the super class do its part. */
        super.onActivityCreated(savedInstanceState)
        /* Restore the previous state of the corresponding fields. */
        if (savedInstanceState != null) {
            searchQuery = savedInstanceState.getString("search_query", "")
            if (recyclerView != null && recyclerView!!.layoutManager != null) {
                val recyclerViewState =
                    savedInstanceState.getParcelable<Parcelable?>("parcelable.recycler.layout")
                recyclerView!!.layoutManager!!.onRestoreInstanceState(recyclerViewState)
            }
        }
    }

    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) {}

    /**
     * Runs whenever the menu is prepared. It expands the search action, sets the query hint and
     * listeners, and attaches a new SuggestionsAdapter each time. Nothing happens if the menu has
     * no search item.
     */
    override fun onPrepareMenu(menu: Menu) {
        val searchItem = menu.findItem(R.id.action_search_view)
        if (searchItem == null) {
            return
        }
        searchItem.expandActionView()
        // Collapsing the search field triggers a back press. Returning false refuses the collapse
        // itself.
        searchItem.setOnActionExpandListener(object: MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                requireActivity().onBackPressed()
                return false
            }
        })
        searchView = searchItem.actionView as SearchView?
        if (searchView != null) {
            val tipTam = getString(R.string.search)
            val tipMuv = String.format("%s", getString(R.string.title_muv))
            var tipAll = tipMuv
            // The hint reads "<search> — <muv title>", with " | <tam title>" appended when that
            // section is enabled.
            if (AppConfigs.isTamEnabled()) tipAll = String.format("%s | %s", getString(R.string.title_muv), getString(R.string.title_tam))
            val tip = String.format("%s — %s", tipTam, tipAll)
            searchView!!.queryHint = tip
            searchView!!.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
                // Trims the text and runs startSearch. Any exception, including a null query, is
                // swallowed. Focus is then cleared, and returning true marks the submit as
                // handled.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    try {
                        startSearch(this@IxraRenSearchFragment, query!!.trim())
                    } catch (_: Exception) {
                    }
                    searchView?.clearFocus()
                    return true
                }

                // Every non-empty change starts a new thread that runs a SuggestionsFetcher for
                // the trimmed text. Returning false leaves the default SearchView handling in
                // place.
                override fun onQueryTextChange(newText: String?): Boolean {
                    /* Get the user's query. */
                    val query = newText!!.trim()
                    if (!TextUtils.isEmpty(query)) {
                        /* Prepare and dispatch the suggestions fetcher job. */
                        val job = SuggestionsFetcher(this@IxraRenSearchFragment, query)
                        thread(start = true)  {
                            job.run()
                        }
                    }
                    return false
                }
            })

            searchView!!.setOnQueryTextFocusChangeListener(SearchFocusListener(this))
            suggestionsAdapter = SuggestionsAdapter(requireContext())
            searchView!!.suggestionsAdapter = suggestionsAdapter
            searchView!!.setOnSuggestionListener(SearchSuggestionClickListener(this))
            // Puts a restored query back into the field without submitting it and drops focus.
            updateSearchView(false)
        }
    }

    /**
     * Returning false leaves every menu item click to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        /* Disable placeholder menu click. */
        return false
    }

    override fun onMenuClosed(menu: Menu) {}

    /** A tap keeps the post in pendingBundle; it opens after the interstitial closes when one is ready, else at once. */
    override fun onItemClick(position: Int) {
        // With placeholders enabled, a position that has not loaded yet yields null, and the tap
        // is ignored.
        val post = adapter!!.differ.getItem(position) as IxraRenSearch? ?: return
        pendingBundle = toBundle(post)
        if (!showReadyInterstitial()) openPost(pendingBundle)
    }

    /**
     * Chooses the target from the bundle. A format other than "video" (compared
     * case-insensitively) opens PostDetailActivity. For video, the player "WEB" opens
     * MuvPlayerWebActivity, "WEB_FS" opens ModuleWebViewActivity and "YT" opens the YouTube
     * player. Any other value, including a missing one, opens MuvPlayerExoActivity. For example,
     * format "Video" with player "yt" opens the YouTube player.
     */
    fun openPost(bundle: Bundle?) {
        val iBundle = Intent()
        iBundle.putExtra("i_bundle", bundle)
        iBundle.putExtra("is_go_home", goHome)
        // Both the bundle and its "format" entry must be non-null because of the !! calls.
        val isVideo = bundle!!.getString("format")!!.equals("video", ignoreCase = true)
        if (!isVideo) {
            /* Start the post detail activity. */
            startActivityGated(iBundle, PostDetailActivity::class.java, bundle)
        } else {
            val playerType = bundle.getString("m_module_player", "")
            if ("WEB".equals(playerType, ignoreCase = true)) {
                /* media player web */
                startActivityGated(iBundle, MuvPlayerWebActivity::class.java, bundle)
            } else if ("WEB_FS".equals(playerType, ignoreCase = true)) {
                /* media player web full screen */
                startActivityGated(iBundle, ModuleWebViewActivity::class.java, bundle)
            } else if ("YT".equals(playerType, ignoreCase = true)) {
                /* media player youtube */
                startActivityGated(iBundle, MuvPlayerYoutubeWebActivity::class.java, bundle)
            } else {
                /* media player exo */
                startActivityGated(iBundle, MuvPlayerExoActivity::class.java, bundle)
            }
        }
        /* Reset the pending bundle to null. */
        pendingBundle = null
    }

    /**
     * Turns "key: value" lines into a map; returns null when nothing could be read.
     */
    fun parseHeaders(list: ArrayList<String>?): HashMap<String, String>? {
        // Lines that are empty or have no colon are skipped. A repeated key keeps the value from
        // its last line. Any exception also leads to null.
        try {
            val map = HashMap<String, String>()
            if (list != null && !list.isEmpty()) {
                for (item in list) {
                    if (!TextUtils.isEmpty(item) && item.contains(":")) {
                        val parts = item.split(":", limit = 2)
                        map[parts[0].trim()] = parts[1].trim()
                    }
                }
                if (!map.isEmpty()) {
                    return map
                }
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Shows the not-found view only when the adapter is empty and at least one of hasNoResults or
     * hasLoadError is set. Otherwise it only hides the progress bar.
     */
    fun updateEmptyState() {
        progressBar?.visibility = View.GONE
        val isAdapterEmpty = adapter == null || adapter!!.itemCount <= 0
        if (!isAdapterEmpty) {
            return
        }
        if (!hasNoResults && !hasLoadError) {
            return
        }
        notFoundView!!.visibility = View.VISIBLE
        val t = notFoundView!!.findViewById<TextView>(R.id.msg_1)!!
        val msg = notFoundView!!.findViewById<TextView>(R.id.msg_2)!!
        val retryBtn = notFoundView!!.findViewById<Button>(R.id.retrySearchButton)!!
        val requestBtn = notFoundView!!.findViewById<Button>(R.id.request_btn)!!
        // The no-results branch hides retry and shows the request button only when the remote
        // config "contact_email_muv" value is non-empty.
        if (hasNoResults) {
            t.text = getString(R.string.search_no_results)
            msg.text = getString(R.string.search_try_different_keywords)
            msg.visibility = View.VISIBLE
            retryBtn.visibility = View.GONE
            val contactEmail = FirebaseRemoteConfig.getInstance().getString("contact_email_muv")
            // set up the request button
            requestBtn.visibility = if (!TextUtils.isEmpty(contactEmail)) View.VISIBLE else View.GONE
        } else {
            msg.visibility = View.INVISIBLE
            retryBtn.visibility = View.VISIBLE
            requestBtn.visibility = View.GONE
            // The error branch shows retry and picks the no-network message or the generic error
            // message from the current connectivity.
            if (!HttpHelper.isInternetConnected(requireContext())) {
                t.text = getString(R.string.error_msg_not_network_connection)
            } else {
                t.text = getString(R.string.error)
            }
        }
    }

    /**
     * Puts the current search query into the search view if it's not empty.
     *
     * @param forceFocus True to submit the query; when false the search view also loses the focus.
     */
    fun updateSearchView(forceFocus: Boolean) {
        // Does nothing while the query is empty or before onPrepareMenu has set searchView.
        if (!TextUtils.isEmpty(searchQuery) && searchView != null) {
            searchView!!.setQuery(searchQuery, forceFocus)
            if (!forceFocus) {
                searchView?.clearFocus()
            }
        }
    }

    /**
     * Handles suggestion picks from the weak reference. Selection and click do the same thing:
     * take column 1 of the row, which SuggestionsUpdater fills with the title, and submit it
     * through updateSearchView(true).
     */
    class SearchSuggestionClickListener(m: IxraRenSearchFragment) : SearchView.OnSuggestionListener {
        val activityRef: WeakReference<IxraRenSearchFragment> = WeakReference(m)
        override fun onSuggestionSelect(position: Int): Boolean {
            val m = activityRef.get()
            if (m == null || !m.isAdded || m.isRemoving) {
                return true
            }
            // Get the selected item
            m.searchQuery = (m.suggestionsAdapter!!.getItem(position) as Cursor).getString(1)
            // Passing true submits the query, which reaches onQueryTextSubmit and startSearch.
            m.updateSearchView(true)
            // Returning true marks the event as handled, so the SearchView does not apply its own
            // default for the suggestion.
            return true
        }

        override fun onSuggestionClick(position: Int): Boolean {
            val m = activityRef.get()
            if (m == null || !m.isAdded || m.isRemoving) {
                return true
            }

            // Get the selected item
            m.searchQuery = (m.suggestionsAdapter!!.getItem(position) as Cursor).getString(1)
            m.updateSearchView(true)
            return true
        }
    }

    /* -- web search (search sources) -- */

    fun searchWebSources(pageHtml: String?) {
        // Get the search sources.
        val searchJson = FirebaseRemoteConfig.getInstance().getString("muv_web_search_json")
        // Uses only the first source in the remote config list that has a non-empty searchUrl and
        // isSearchWithWebView set. Without one, the method returns and leaves the empty state
        // unchanged.
        val searchWeb = Gson().fromJson(searchJson, WebSearch::class.java)
        val dataList = searchWeb.sources
        var source: Source? = null
        for (nextSource in dataList) {
            if (nextSource != null && !TextUtils.isEmpty(nextSource.searchUrl) && nextSource.isSearchWithWebView) {
                source = nextSource
                break
            }
        }
        if (source == null) {
            return
        }
        // Get the base URL.
        val baseUrl = source.baseUrl
        // Parse the search page.
        val inputDoc = Parser.htmlParser().parseInput(pageHtml!!, baseUrl ?: "").selectFirst(source.root)
        // The HTML is parsed against the source's baseUrl so that the abs:href and abs:src reads
        // in saveWebResults resolve. A null pageHtml throws. When the root selector matches
        // nothing, the empty state is shown.
        if (inputDoc == null) {
            updateEmptyState()
            return
        }
        // The list selector runs inside the root element, and each match becomes one candidate
        // post.
        val listItems = inputDoc.select(source.list)
        if (listItems.isEmpty()) {
            updateEmptyState()
            return
        }
        // Process the results asynchronously.
        val executor = Executors.newSingleThreadExecutor()
        // Parsing and inserting run off the main thread on a new single-thread executor. shutdown
        // only stops new tasks, so the queued one still finishes.
        executor.execute(SaveWebResultsTask(this, source, listItems, 4))
        // The queued task still runs; the threads end once it is done.
        executor.shutdown()
    }

    /**
     * Reads the posts out of the parsed search results of a web source and stores them in the database.
     */
    fun saveWebResults(context: Context, source: Source, elements: Elements) {
        // Runs on a background thread. Only the final empty-state update is posted back to the UI
        // thread.
        val container = (context.applicationContext as MyApplication).getRepository()
        val muv: ModuleMuv? = ModuleUtils.getModuleMuv(context)
        // The stored post URL defaults to the module's URL. A source trafficUrl that starts with
        // "http" overrides it.
        var trafficUrl = if (muv != null) muv.url else ""
        if (!TextUtils.isEmpty(source.trafficUrl) && source.trafficUrl.startsWith("http")) {
            trafficUrl = source.trafficUrl
        }
        // Collects the returned row ids only to tell whether anything was inserted.
        val insertedIds = ArrayList<Long>()
        for (element in elements) {
            var title = ""
            var year = ""
            var href = ""
            var absHref = ""
            var thumb = ""
            var quality = ""
            // Each selector loop keeps the first non-empty value among its matches. An exception
            // in any of these reads skips the whole element.
            try {
                if (!TextUtils.isEmpty(source.title)) {
                    for (item in element.select(source.title)) {
                        if (item == null) continue
                        title = item.text().trim()
                        if (TextUtils.isEmpty(title)) {
                            title = item.attr("title").trim()
                        }
                        if (!TextUtils.isEmpty(title)) break
                    }
                }
                if (!TextUtils.isEmpty(source.year)) {
                    for (item in element.select(source.year)) {
                        if (item == null) continue
                        year = item.text().trim()
                        if (!TextUtils.isEmpty(year)) break
                    }
                }
                // A year is appended only when the title has no parentheses and the year is all
                // digits once its brackets are stripped. For example, "Dune" with "(2021)" becomes
                // "Dune (2021)", while "Dune (2021)" or the year "2021a" leaves the title
                // unchanged.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(year) && !title.contains("(") && !title.contains(")")) {
                    val yearDigits = year.replace("(", "").replace(")", "")
                    if (TextUtils.isDigitsOnly(yearDigits)) {
                        title = String.format("%s (%s)", title, yearDigits)
                    }
                }
                if (!TextUtils.isEmpty(source.url)) {
                    for (item in element.select(source.url)) {
                        if (item == null) continue
                        // The raw href is kept alongside the resolved one. The loop stops at the
                        // first match with a non-empty absolute href.
                        href = item.attr("href").trim()
                        absHref = item.attr("abs:href").trim()
                        if (!TextUtils.isEmpty(absHref)) break
                    }
                }
                if (!TextUtils.isEmpty(source.thumb)) {
                    for (item in element.select(source.thumb)) {
                        if (item == null) continue
                        // Falls back to the raw data-src when the resolved src is empty.
                        thumb = item.attr("abs:src").trim()
                        if (TextUtils.isEmpty(thumb)) {
                            thumb = item.attr("data-src").trim()
                        }
                        if (!TextUtils.isEmpty(thumb)) break
                    }
                }
                if (!TextUtils.isEmpty(source.quality)) {
                    for (item in element.select(source.quality)) {
                        if (item == null) continue
                        quality = item.text().trim()
                        if (!TextUtils.isEmpty(quality)) break
                    }
                }
            } catch (e: Exception) {
                // Moves on to the next element, so one broken entry does not stop the rest.
                continue
            }
            try {
                // The type value is taken from the first non-empty of abs:href, abs:src, data-src,
                // href and the element's text.
                var type = ""
                if (!TextUtils.isEmpty(source.type)) {
                    for (item in element.select(source.type)) {
                        if (item == null) continue
                        type = item.attr("abs:href").trim()
                        if (TextUtils.isEmpty(type)) {
                            type = item.attr("abs:src").trim()
                        }
                        if (TextUtils.isEmpty(type)) {
                            type = item.attr("data-src").trim()
                        }
                        if (TextUtils.isEmpty(type)) {
                            type = item.attr("href").trim()
                        }
                        if (TextUtils.isEmpty(type)) {
                            type = item.text().trim()
                        }
                        if (!TextUtils.isEmpty(type)) break
                    }
                }
                var content = ""
                try {
                    if (!TextUtils.isEmpty(source.content)) {
                        val contentElement = element.selectFirst(source.content)
                        if (contentElement != null) {
                            // Renames every div and span under the content element to p before
                            // taking its HTML. jsoup's select also matches the element itself. A
                            // failure here only empties the content.
                            contentElement.select("div, span").tagName("p")
                            content = contentElement.html()
                        }
                    }
                } catch (e: Exception) {
                    content = ""
                }
                // A fresh StreamData is parsed from the source's template for each element, so
                // changes for one post do not carry into the next. The template must have at least
                // one server.
                val data = Gson().fromJson(source.streamData, StreamData::class.java)
                data.title = title
                // Only elements whose resolved link is http or https produce a post. Any other
                // element is dropped without an insert.
                if (absHref.startsWith("https://") || absHref.startsWith("http://")) {
                    data.servers[0].url = absHref
                    data.module = "MUV"
                    data.poster = thumb
                    data.thumb = thumb
                    data.thumbAlt = thumb
                    data.description = content
                    // A type containing the source's typeTam marks the stream as isTam, which sets
                    // badge1 to "TV".
                    if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(source.typeTam) && type.contains(source.typeTam)) {
                        data.isTam = true
                    }
                    val badge = if (data.isTam) "TV" else ""
                    // An empty, "HD" or "HQ" quality becomes "". Any other value, such as "CAM",
                    // is stored as badge2.
                    if (TextUtils.isEmpty(quality) || TextUtils.isEmpty(quality) || quality.equals("HD", ignoreCase = true)
                        || quality.equals("HQ", ignoreCase = true)) {
                        quality = ""
                    }
                    val gsonBuilder = GsonBuilder()
                    val streamJson = gsonBuilder.create().toJson(data)
                    val player = data.servers[0].player
                    val post = IxraRenSearch()
                    // The server URL keeps the resolved link, but a non-empty raw href becomes the
                    // post id. For example, with href "/m/1" the id is "/m/1" while the stream
                    // points at the absolute URL.
                    if (!TextUtils.isEmpty(href)) {
                        absHref = href
                    }
                    post.postId = absHref
                    post.module = "MUV"
                    post.player = player
                    post.title = title
                    post.format = "video"
                    post.badge1 = badge
                    post.badge2 = quality
                    post.poster = thumb
                    post.thumb = thumb
                    post.thumbFull = thumb
                    post.streamData = streamJson
                    post.url = trafficUrl
                    post.timestamp = System.currentTimeMillis()
                    // insert returns the new row id. Any exception in this block loses only this
                    // element.
                    insertedIds.add((container.database as AppDatabase).ixraRenSearchDao().insert(post))
                }
            } catch (e: Exception) {
            }
        }
        // Only when no element produced a row is the empty-state check posted to the UI thread.
        if (insertedIds.isEmpty()) {
            requireActivity().runOnUiThread { updateEmptyState() }
        }
    }

    /**
     * Reaches the fragment through a weak reference and falls back to WebViewClient's defaults
     * once it is gone, not added or being removed. Returning false from shouldOverrideUrlLoading
     * lets the WebView load every navigation itself.
     */
    class ModernWebViewClient(m: IxraRenSearchFragment) : WebViewClient() {
        val fragmentRef: WeakReference<IxraRenSearchFragment> = WeakReference(m)

        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val m = fragmentRef.get()
            if (m == null || !m.isAdded || m.isRemoving) {
                return super.shouldOverrideUrlLoading(view, request)
            }
            val url = request.url.toString()

            return false
        }

        /**
         * Every subresource request goes through blockRequest, which can answer with an empty
         * body.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val m = fragmentRef.get()
            if (m == null || !m.isAdded || m.isRemoving) {
                return super.shouldInterceptRequest(view, request)
            }
            return blockRequest(m, request)
        }

        /**
         * Shows the page progress bar, which onWebPageLoaded hides again.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val m = fragmentRef.get()
            if (m != null && m.isAdded && !m.isRemoving) {
                m.progressBar?.visibility = View.VISIBLE
            }
            /* Let the super class do its part. */
            super.onPageStarted(view, url, favicon)
        }

        override fun onLoadResource(view: WebView, url: String) {
            /* Let the super class do its part. */
            super.onLoadResource(view, url)
        }

        /**
         * Hands the finished page to onWebPageLoaded, which reads back the HTML of http pages.
         */
        override fun onPageFinished(view: WebView, url: String) {
            val m = fragmentRef.get()
            if (m != null && m.isAdded && !m.isRemoving) {
                onWebPageLoaded(m, view, url)
            }
            /* Let the super class do its part. */
            super.onPageFinished(view, url)
        }
    }

    /**
     * Has the same callbacks as ModernWebViewClient, but overrides the String overload of
     * shouldOverrideUrlLoading that WebViews before API 24 call.
     */
    class LegacyWebViewClient(m: IxraRenSearchFragment) : WebViewClient() {
        val fragmentRef: WeakReference<IxraRenSearchFragment> = WeakReference(m)

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val m = fragmentRef.get()
            if (m == null || !m.isAdded || m.isRemoving) {
                return super.shouldOverrideUrlLoading(view, url)
            }

            return false
        }

        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val m = fragmentRef.get()
            if (m == null || !m.isAdded || m.isRemoving) {
                return super.shouldInterceptRequest(view, request)
            }
            return blockRequest(m, request)
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            val m = fragmentRef.get()
            if (m != null && m.isAdded && !m.isRemoving) {
                m.progressBar?.visibility = View.VISIBLE
            }
            /* Let the super class do its part. */
            super.onPageStarted(view, url, favicon)
        }

        override fun onLoadResource(view: WebView, url: String) {
            /* Let the super class do its part. */
            super.onLoadResource(view, url)
        }

        override fun onPageFinished(view: WebView, url: String) {
            val m = fragmentRef.get()
            if (m != null && m.isAdded && !m.isRemoving) {
                onWebPageLoaded(m, view, url)
            }
            /* Let the super class do its part. */
            super.onPageFinished(view, url)
        }
    }

    /**
     * Runs on a plain thread started for each text change. Results are posted through a Handler
     * bound to the main looper, because the suggestions adapter must be updated on the UI thread.
     */
    class SuggestionsFetcher(m: IxraRenSearchFragment, query: String) : Runnable {
        val handler = Handler(Looper.getMainLooper())
        val fragmentRef: WeakReference<IxraRenSearchFragment> = WeakReference(m)
        /**
         * Normalised in place by fetchSuggestions before it is used in the URL.
         */
        var query: String

        /**
         * Normalises the query, fills the configured URL template with its first character and the
         * full query, and runs a blocking OkHttp call. It then keeps the unique allowed titles
         * that pass the word filter. Failures before the loop return null or an empty list.
         */
        fun fetchSuggestions(suggestions: MuvSearchSuggestions?): ArrayList<String>? {
            val items: ArrayList<String> = ArrayList()
            try {
                val allowedTypes = suggestions!!.imdbAllowedTypes
                val skipTitles = suggestions.filterWords
                val maxChars = suggestions.maxChars
                // normalise the query
                query = query.replace(" ", "_")
                query = query.replace("-", "_")
                query = query.replace("—", "_")
                // Non-word characters and a leading underscore are stripped, then the query is
                // lowercased. For example, "Star Wars-2" becomes "star_wars_2". With maxChars 5 it
                // becomes "star_", and q is "s". A query that ends up empty makes substring throw,
                // and the method returns an empty list.
                query = query.replace("(\\W|^_)*".toRegex(), "")
                query = query.lowercase(Locale.US)
                // max chars filter
                if (maxChars > 0 && query.length > maxChars) query = query.substring(0, maxChars)
                // Takes the first character, which is passed to the format string together with
                // the full query.
                val q = query.substring(0, 1)
                val fetchUrl = String.format(suggestions.imdbSearchUrl, q, query)
                val args = Bundle()
                args.putStringArrayList("headers", suggestions.imdbHeaders)
                args.putLong("connection_timeout", suggestions.connectionTimeout)
                args.putLong("read_timeout", suggestions.readTimeout)
                val okHttp: OkHttpClient = HttpHelper.createClientFromBundle(args)
                val fetchRequest = Request.Builder().url(fetchUrl.toHttpUrl()).build()
                // execute blocks until the response arrives, so this must not run on the main
                // thread.
                val client = okHttp.newCall(fetchRequest).execute()
                val responseBody = client.body
                // The body is read before the status check. Any non-2xx response returns null.
                val data = responseBody!!.string()
                if (!client.isSuccessful) {
                    return null
                }
                val jsonRoot = JSONObject(data)
                val tagItems = suggestions.imdbResultsArray
                val tagTitle = suggestions.imdbTitle
                val tagType = suggestions.imdbType
                // A missing or null results key gives null, as does an empty array, a null first
                // entry or an empty list of allowed types.
                if (jsonRoot.isNull(tagItems)) {
                    return null
                }
                val jsonItems = jsonRoot.getJSONArray(tagItems)
                if (jsonItems.length() == 0 || jsonItems.isNull(0) || allowedTypes == null || allowedTypes.isEmpty()) {
                    return null
                }
                for (i in 0 until jsonItems.length()) {
                    val itemJson = jsonItems.getJSONObject(i)
                    val title = itemJson.optString(tagTitle, "")
                    if (!TextUtils.isEmpty(title)) {
                        // skip title checker
                        var skip = false
                        // A title is skipped if it contains any filter word, ignoring case. For
                        // example, the filter "trailer" drops "Dune Trailer".
                        if (skipTitles != null && !skipTitles.isEmpty()) {
                            for (word in skipTitles) {
                                if (!TextUtils.isEmpty(word) && title.lowercase(Locale.US).contains(
                                        word.lowercase(Locale.US)
                                    )
                                ) skip = true
                            }
                        }
                        if (!skip) {
                            val type = itemJson.optString(tagType, "")
                            // Keeps only titles whose type is in the allowed list, dropping
                            // repeats while keeping the first-seen order.
                            if (!TextUtils.isEmpty(type) && allowedTypes.contains(type) && !items.contains(
                                    title
                                )
                            ) {
                                items.add(title)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
            }
            // On an exception in the loop, the titles collected so far are still returned.
            return items
        }

        /**
         * Returns early if the fragment is gone. Otherwise it reads the suggestion config and
         * fetches titles. Only a non-empty list is posted back. Any exception, including an
         * unreadable config, is dropped without an update.
         */
        override fun run() {
            try {
                val m = fragmentRef.get()
                if (m == null || !m.isAdded || m.isRemoving) {
                    return
                }
                val jsonString = FirebaseRemoteConfig.getInstance().getString("muv_search_suggestions_json")
                /* Parse the string data and retrieve each search result metadata. */
                val suggestions = Gson().fromJson(jsonString, MuvSearchSuggestions::class.java)
                val items = fetchSuggestions(suggestions)
                if (items != null && !items.isEmpty()) {
                    // dispatch the event
                    handler.post(SuggestionsUpdater(m, items))
                }
            }
            catch (e: Exception) {
            }
        }

        init {
            this.query = query
        }
    }

    /**
     * Runs on the main thread. It turns the fetched titles into a MatrixCursor and swaps it into
     * the suggestions adapter.
     */
    class SuggestionsUpdater(m: IxraRenSearchFragment, items: ArrayList<String>) : Runnable {
        val fragmentRef: WeakReference<IxraRenSearchFragment> = WeakReference(m)
        val suggestions: ArrayList<String>

        override fun run() {
            val m = fragmentRef.get()
            if (m == null || !m.isAdded || m.isRemoving) {
                return
            }
            // Requires onPrepareMenu to have created the suggestions adapter.
            val adapter = m.suggestionsAdapter!!
            // Helper var for load matrix cursor
            val cols = adapter.columns
            // The adapter's columns must number exactly two, because addRow rejects rows of any
            // other length.
            val match = MatrixCursor(cols)
            var i = 0
            for (item in suggestions) {
                // Each row is the running index as a string followed by the title, so the rows
                // read "0", "1" and so on in column 0. Column 1 holds the text that
                // SearchSuggestionClickListener reads.
                val newRow = arrayOf<Any>(Integer.toString(i++), item)
                match.addRow(newRow)
            }
            // Replaces the adapter's cursor with the new matches.
            adapter.swapCursor(match)
        }

        init {
            this.suggestions = items
        }
    }
}

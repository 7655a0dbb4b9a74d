/*
 * Runs a post search screen that has two paths to results. A submitted query resets the paging
 * state and enqueues a background WorkManager job, while a hidden WebView loads search pages whose
 * HTML is scraped with Jsoup into posts stored in the app database. Results reach the grid through
 * a paged list built on the DAO's search factory, which is merged into the view model's posts and
 * submitted to PostAdapter's differ. WebView callbacks go through weakly held clients to companion
 * helpers, which block listed hosts and read a page's markup once it finishes loading. Tapping a
 * post packs it into a Bundle and routes it to a player or detail screen. onCreateView and
 * onViewCreated must run before the search helpers, since those helpers dereference the views and
 * the view model that these two methods set up.
 */
package app.rallanor

import app.adapters.PostAdapter
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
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
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.recyclerview.widget.DefaultItemAnimator
import app.dispatch2.CallbackHandler
import app.dispatch2.CallbackHandler2
import app.player.BaseModuleActivity
import app.ui.base.BasePremiumActivity
import com.jalnenex.app.MyApplication
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.model.modules.web.Source
import com.jalnenex.app.model.modules.web.WebSearch
import com.jalnenex.app.model.streaming.StreamData
import com.jalnenex.app.service.modules.mub.MubPostSearchWorker
import com.jalnenex.app.ui.activities.modules.ModuleWebViewActivity
import com.jalnenex.app.ui.activities.modules.PostDetailActivity
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerExoActivity
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerWebActivity
import com.jalnenex.app.ui.activities.modules.mub.MubPlayerYoutubeWebActivity
import com.jalnenex.app.ui.view.AutoFitGridRecyclerView
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import entity.MubPostItem
import app.ads.FocusChangeHandler
import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors
import app.listeners.ClickListener
import app.listeners.PrefsChangeListener
import livedata.ValueForwarder
import work.RefreshWorkObserver
import analytics.Analytics
import org.jsoup.Jsoup
import org.jsoup.select.Elements
import ads.ActivityUtils
import ads.AppConfigs
import ads.AppPrefs
import ads.HttpHelper
import ads.ModuleUtils
import app.viewmodel2.MubPostSearchViewModel
import viewmodels.SearchBoundaryCallback
import youtube.ui.LongClickListener

/**
 * Besides being the screen, the class is PostAdapter's click callback and a menu provider. Its
 * view fields stay null until onCreateView runs, and viewModel stays unset until onViewCreated.
 */
class MubPostSearchFragment2 : BasePremiumActivity(), PostAdapter.OnItemClickListener, MenuProvider {

    lateinit var viewModel: MubPostSearchViewModel
    var resultsRecyclerView: AutoFitGridRecyclerView? = null
    var resultsAdapter: PostAdapter? = null

    @JvmField var searchView: SearchView? = null
    var webViewContainer: FrameLayout? = null
    @JvmField var webView: WebView? = null
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var loadingProgressBar: ProgressBar? = null
    @JvmField var loadMoreBar: ProgressBar? = null
    @JvmField var notFoundView: View? = null
    /**
     * updateEmptyState reads these two flags to pick its message; when both are true, the
     * no-results text wins over the error text.
     */
    @JvmField var hasNoResults = false
    @JvmField var hasNetworkError = false
    @JvmField var searchQuery: String? = null
    /**
     * When true, the next accepted search clears this flag and asks the host activity to load an
     * interstitial.
     */
    @JvmField var shouldRefreshOnResume = false
    /**
     * Holds the tapped post's bundle from onItemClick until openPost runs, which sets it back to
     * null.
     */
    @JvmField var pendingState: Bundle? = null
    /**
     * The paged list last added to viewModel.posts, kept so that a recreated view can detach it
     * before adding its own.
     */
    private var pagedListSource: LiveData<*>? = null

    /**
     * Registered in onResume and removed in onDestroyView.
     */
    val networkListener = PrefsChangeListener(this, 4)

    // Parses the HTML of the loaded search page with the first web source that searches through the WebView.
    fun searchWeb(html: String) {
        // The list of web sources comes from Firebase Remote Config as JSON and is parsed fresh on
        // each call.
        val webSearchJson = FirebaseRemoteConfig.getInstance().getString("mub_web_search_json")
        // Null entries are skipped, and so are sources with no search URL or not marked for
        // WebView search.
        val validSource = Gson().fromJson(webSearchJson, WebSearch::class.java).sources.firstOrNull { it != null && !TextUtils.isEmpty(it.searchUrl) && it.isSearchWithWebView }
        if (validSource == null) return
        val baseUrl = validSource.baseUrl
        // Passing the base URL lets Jsoup resolve the abs: attributes used in saveResults. If
        // nothing matches the root selector, the call ends without showing anything.
        val responseElement = Jsoup.parse(html, baseUrl ?: "").selectFirst(validSource.root) ?: return
        val elements = responseElement.select(validSource.list)
        // A page listing nothing shows the empty state (no results, or the search's error), as a page whose results all fail does.
        if (elements.isEmpty()) updateEmptyState()
        if (elements.isEmpty()) return
        // Without an attached context, nothing is parsed.
        val appContext = context?.applicationContext ?: return
        // Parsing and database inserts run on a fresh single thread. shutdown lets the queued task
        // finish and then ends that thread.
        val executorService = Executors.newSingleThreadExecutor()
        executorService.execute { parseAndSaveResults(appContext, validSource, elements) }
        executorService.shutdown()
    }

    /**
     * These helpers take the fragment as a parameter so that the WebView clients and lambdas can
     * call them with the instance they hold.
     */
    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun search(fragment2: MubPostSearchFragment2, query: String?) {
            // Queries of zero or one character are ignored: "a" does nothing, while "ab" starts a
            // search.
            if (!TextUtils.isEmpty(query) && query!!.length > 1) {
                fragment2.searchQuery = query
                // Both pagination cursors kept in AppPrefs go back to their first-page values
                // before the new query's work is queued.
                AppPrefs.setBloggerMubSearchNextPageToken(fragment2.requireContext(), "")
                AppPrefs.setWpMubPageNumberSearch(fragment2.requireContext(), 1)
                fragment2.notFoundView!!.visibility = View.GONE
                // The view model is reset before the new query is stored on it.
                fragment2.viewModel.reset()
                val viewModel = fragment2.viewModel
                viewModel.searchQuery = query
                val applicationContext = viewModel.getApplication<android.app.Application>().applicationContext
                val inputData = androidx.work.Data.Builder().putString("search_query", query).putBoolean("is_load_more", false).build()
                val builder = androidx.work.OneTimeWorkRequest.Builder(MubPostSearchWorker::class.java).setInputData(inputData)
                // The tag, not the unique work name below, is the string that onViewCreated passes to
                // observeUniqueWork, so both must stay equal or the refresh observer never fires.
                val workRequest = builder.addTag("mub_post_search_refresh_work").build()
                // REPLACE cancels any unfinished request queued under the same unique name, so
                // only the newest query's work keeps running. onViewCreated follows this work by
                // its tag through getWorkInfosByTagLiveData.
                androidx.work.WorkManager.getInstance(applicationContext).beginUniqueWork("name_mub_post_search_refresh_work", androidx.work.ExistingWorkPolicy.REPLACE, workRequest).enqueue()
                Analytics.logSearch(fragment2.requireContext(), query)
                // The host activity must be a BaseModuleActivity here. Otherwise the cast throws,
                // and onQueryTextSubmit's catch swallows the exception.
                if (fragment2.shouldRefreshOnResume) {
                    fragment2.shouldRefreshOnResume = false
                    (fragment2.requireActivity() as BaseModuleActivity).loadInterstitialIfNeeded()
                }
            }
        }

        // Answers requests to blocked URLs with an empty response.
        @JvmStatic
        fun blockRequest(fragment2: MubPostSearchFragment2, request: WebResourceRequest): WebResourceResponse? {
            try {
                // An empty text/plain body stands in for a blocked resource, while returning null
                // lets the WebView fetch the request normally.
                val inputStream = ByteArrayInputStream("".toByteArray())
                val url = request.url.toString()
                val blockedHosts = AppConfigs.getBlockedHosts()
                // An empty blocked-host setting blocks nothing, and any exception also falls
                // through to null.
                if (!TextUtils.isEmpty(blockedHosts) && ActivityUtils.matchesAny(url, blockedHosts)) {
                    return WebResourceResponse("text/plain", "UTF-8", inputStream)
                }
            } catch (e: Exception) {
            }
            return null
        }

        @JvmStatic
        fun onPageLoaded(fragment2: MubPostSearchFragment2, webView: WebView, url: String?) {
            // Hides the page spinner that onPageStarted shows.
            fragment2.progressBar?.visibility = View.GONE
            if (!TextUtils.isEmpty(url)) {
                // Only http(s) pages have their markup read. Any other URL, such as the
                // about:blank loaded during teardown in onDetach, only clears history.
                if (url!!.startsWith("http")) {
                    // evaluateJavascript hands the callback the page's whole outerHTML, encoded as
                    // a JSON string value.
                    webView.evaluateJavascript("(function() {return document.getElementsByTagName('html')[0].outerHTML;})();", HtmlValueCallback(fragment2))
                } else {
                    webView.clearHistory()
                }
            }
        }

        /**
         * openPost and the player activities read these keys, with "format" and "m_module_player"
         * choosing the screen, so renaming a key here breaks that routing.
         */
        // Turns the scraped result elements into posts and stores them; returns how many were stored.
        @JvmStatic
        fun saveResults(context: Context, webSource: Source, results: Elements): Int {
            val appContainer = (context.applicationContext as MyApplication).getRepository()
            val moduleConfig = ModuleUtils.getModuleMub(context)
            // Every post gets the module's configured URL, or an empty string when there is no
            // module config. The exception is a source that sets its own http(s) traffic URL,
            // which then replaces it.
            var trafficUrl: String? = if (moduleConfig != null) moduleConfig.url else ""

            if (!TextUtils.isEmpty(webSource.trafficUrl) && webSource.trafficUrl.startsWith("http")) {
                trafficUrl = webSource.trafficUrl
            }

            // Collects the row id returned by each insert, and its size becomes the return value.
            val autoIds = ArrayList<Long>()

            for (res in results) {
                try {
                    // The title is the trimmed text of the first matched element that has any
                    // text, or else that element's title attribute. An unset selector leaves the
                    // title empty.
                    var postTitle = ""
                    val titleElements = if (!TextUtils.isEmpty(webSource.title)) res.select(webSource.title) else null
                    if (titleElements != null && !titleElements.isEmpty()) {
                        for (h in titleElements) {
                            if (h != null) {
                                postTitle = h.text().trim { it <= ' ' }
                                if (TextUtils.isEmpty(postTitle)) {
                                    postTitle = h.attr("title").trim { it <= ' ' }
                                }
                                if (!TextUtils.isEmpty(postTitle)) break
                            }
                        }
                    }

                    var baseUrlResult = ""
                    var urlResult = ""
                    // href keeps the link as written, while abs:href resolves it against the base
                    // URI given to Jsoup.parse. For example, href "/v/12" yields postId "/v/12"
                    // plus a full absolute URL for the stream.
                    val urlElements = if (!TextUtils.isEmpty(webSource.url)) res.select(webSource.url) else null
                    if (urlElements != null && !urlElements.isEmpty()) {
                        for (l in urlElements) {
                            if (l != null) {
                                baseUrlResult = l.attr("href").trim { it <= ' ' }
                                urlResult = l.attr("abs:href").trim { it <= ' ' }
                                if (!TextUtils.isEmpty(urlResult)) break
                            }
                        }
                    }

                    var thumbResult = ""
                    val thumbElements = if (!TextUtils.isEmpty(webSource.thumb)) res.select(webSource.thumb) else null
                    if (thumbElements != null && !thumbElements.isEmpty()) {
                        for (l in thumbElements) {
                            if (l != null) {
                                // abs:src is tried first; the data-src fallback is taken as
                                // written, without resolving it.
                                thumbResult = l.attr("abs:src").trim { it <= ' ' }
                                if (TextUtils.isEmpty(thumbResult)) {
                                    thumbResult = l.attr("data-src").trim { it <= ' ' }
                                }
                                if (!TextUtils.isEmpty(thumbResult)) break
                            }
                        }
                    }

                    // The source's streamData JSON is parsed again for each result, so each post
                    // edits its own copy of the template.
                    val streamData = Gson().fromJson(webSource.streamData, StreamData::class.java)
                    streamData.title = postTitle

                    if (!urlResult.startsWith("https://") && !urlResult.startsWith("http://")) continue

                    // An empty servers list throws here, and the catch then skips just this
                    // result.
                    streamData.servers[0].url = urlResult
                    streamData.module = "MUB"
                    streamData.poster = thumbResult
                    streamData.thumb = thumbResult
                    streamData.thumbAlt = thumbResult

                    val gsonBuilder = GsonBuilder()
                    // serializeNulls keeps unset template fields in the JSON as explicit nulls
                    // instead of leaving them out.
                    gsonBuilder.serializeNulls()
                    val streamJson = gsonBuilder.create().toJson(streamData)
                    val player = streamData.servers[0].player

                    val postItem = MubPostItem()
                    // The post id is the raw href, or the absolute URL when the href is empty.
                    postItem.postId = if (TextUtils.isEmpty(baseUrlResult)) urlResult else baseUrlResult
                    postItem.module = "MUB"
                    postItem.player = player
                    postItem.title = postTitle
                    postItem.format = "video"
                    postItem.poster = thumbResult
                    postItem.thumb = thumbResult
                    postItem.thumbFull = thumbResult
                    postItem.streamData = streamJson
                    postItem.url = trafficUrl

                    postItem.timestamp = System.currentTimeMillis()
                    // The insert runs on the caller's thread, which is searchWeb's executor when
                    // reached through parseAndSaveResults. A failure anywhere in one result drops
                    // only that result, and the loop carries on.
                    autoIds.add((appContainer.database as AppDatabase).mubPostDao().insert(postItem))
                } catch (e: Exception) {
                }
            }
            // For example, ten matched elements where two lack an http URL and one throws give 7.
            return autoIds.size
        }

        @JvmStatic
        fun toBundle(item: MubPostItem): Bundle {
            // Each field goes under a fixed key, and null strings are stored as null.
            return Bundle().apply {
                putString("post_id", item.postId)
                putString("title", item.title)
                putString("m_module", item.module)
                putString("m_module_player", item.player)
                putString("duration", item.duration)
                putString("date", item.date)
                putLong("date_millis", item.dateMillis)
                putString("content", item.content)
                putString("format", item.format)
                putString("poster", item.poster)
                putString("thumb", item.thumb)
                putString("thumbFull", item.thumbFull)
                putString("stream_data", item.streamData)
                putString("b_url", item.url)
                putString("b_categories", item.categories)
                putString("b_tags", item.tags)
                putString("badge1", item.badge1)
                putString("badge2", item.badge2)
                putString("badge3", item.badge3)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mub_post_search, group, false)
        resultsRecyclerView = view.findViewById(R.id.rvMubList)
        progressBar = view.findViewById(R.id.progress_bar)
        loadingProgressBar = view.findViewById(R.id.progress)
        loadMoreBar = view.findViewById(R.id.loadMoreBar)
        notFoundView = view.findViewById(R.id.result_not_found)
        notFoundView!!.findViewById<Button>(R.id.retrySearchButton)!!.setOnClickListener(ClickListener(this, 5))
        resultsAdapter = PostAdapter(requireContext(), this)
        // Any failure while setting up the WebView is swallowed. The view is still returned,
        // possibly without a working WebView.
        try {
            webViewContainer = view.findViewById(R.id.webViewContainer)
            // A WebView left over from an earlier view is destroyed before the new one is built,
            // so a recreated view does not keep two alive.
            webView?.destroy()
            // The WebView is built on the application context rather than on the activity.
            webView = WebView(requireContext().applicationContext)
            webView?.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            webViewContainer!!.removeAllViews()
            webViewContainer!!.addView(webView)
            // While INVISIBLE, the page still loads but is never shown; what gets used is its
            // markup.
            webViewContainer!!.visibility = View.INVISIBLE
            CookieManager.getInstance().setAcceptCookie(true)
            // Cookies, including third-party ones, are accepted for pages loaded in this WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
            val webViewUserAgent = AppConfigs.getUserAgent(requireContext())
            // An empty configured user agent falls back to the fixed string.
            val userAgent = if (TextUtils.isEmpty(webViewUserAgent)) "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36"
            else webViewUserAgent
            webView?.settings?.apply {
                javaScriptEnabled = true
                domStorageEnabled = true
                setUserAgentString(userAgent)
                displayZoomControls = false
                useWideViewPort = true
                javaScriptCanOpenWindowsAutomatically = false
                setSupportMultipleWindows(false)
                // Images are not fetched automatically, and media waits for a user gesture.
                loadsImagesAutomatically = false
                mediaPlaybackRequiresUserGesture = true
            }
            webView?.isHapticFeedbackEnabled = false
            webView?.setOnLongClickListener(LongClickListener(1))
            WebView.setWebContentsDebuggingEnabled(false)
            // Nougat and later get the client that overrides the WebResourceRequest form of
            // shouldOverrideUrlLoading, while older versions use the String form.
            webView?.webViewClient = if (ActivityUtils.isNougatOrAbove()) SearchWebClient(this) else LegacySearchWebClient(this)
        } catch (e: Exception) {
        }
        return view
    }

    override fun onDestroy() {
        // Needs viewModel to have been assigned in onViewCreated, because a lateinit read before
        // that throws.
        viewModel.reset()
        super.onDestroy()
    }

    override fun onDestroyView() {
        // Pairs with the registration in onResume.
        AppPrefs.unregisterPreferenceListener(requireContext(), networkListener)
        super.onDestroyView()
    }

    override fun onDetach() {
        // Errors during teardown are swallowed so that super.onDetach still runs.
        try {
            // Teardown order: detach the WebView from its container, drop history and cache,
            // navigate to about:blank, pause, destroy, then null the field so later code sees no
            // WebView.
            if (webViewContainer != null && webView != null) {
                webViewContainer!!.removeAllViews()
                webView!!.clearHistory()
                webView!!.clearCache(true)
                webView!!.loadUrl("about:blank")
                webView!!.onPause()
                webView!!.removeAllViews()
                webView!!.destroyDrawingCache()
                webView!!.destroy()
                webView = null
            }
        } catch (e: Exception) {
        }
        super.onDetach()
    }

    override fun onPause() {
        super.onPause()
        // The load-more spinner is hidden whenever the screen pauses.
        loadMoreBar?.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        AppPrefs.registerPreferenceListener(requireContext(), networkListener)
    }

    /**
     * The keys written here are the ones onViewStateRestored reads back.
     */
    override fun onSaveInstanceState(bundle: Bundle) {
        bundle.putString("search_query", searchQuery)
        if (resultsRecyclerView?.layoutManager != null) {
            // Saves the layout manager's scroll state next to the query.
            bundle.putParcelable("parcelable.recycler.layout", resultsRecyclerView!!.layoutManager!!.onSaveInstanceState())
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        val adapter = resultsAdapter
        resultsRecyclerView!!.itemAnimator = DefaultItemAnimator()
        resultsRecyclerView!!.isVerticalScrollBarEnabled = true
        resultsRecyclerView!!.adapter = adapter
        resultsRecyclerView!!.addOnScrollListener(InfiniteScrollListener(this))
        // The view model is scoped to this fragment, so it outlives view recreation. viewModel is
        // first set here.
        val searchViewModel = ViewModelProvider(this).get(MubPostSearchViewModel::class.java)
        viewModel = searchViewModel
        val mubModuleConfig = ModuleUtils.getModuleMub(searchViewModel.getApplication<android.app.Application>().applicationContext)
        // Page size stays 15 unless the module's postPerPage is 15 or more: postPerPage 10 keeps
        // 15, and 24 gives 24.
        var pagingConfigPageSize = 15
        if (mubModuleConfig != null) {
            val postPerPage = mubModuleConfig.postPerPage
            if (postPerPage >= 15) pagingConfigPageSize = postPerPage
        }
        val configBuilder = PagedList.Config.Builder()
        // Placeholders let the list report its full count, with nulls for items not yet loaded.
        // Loading more starts when 10 items remain before an edge.
        configBuilder.setEnablePlaceholders(true)
        configBuilder.setPrefetchDistance(10)
        configBuilder.setPageSize(pagingConfigPageSize)
        // Rows come from the DAO's search factory, so posts inserted by saveResults show up
        // through this paged list.
        val dataSourceFactory = (searchViewModel.repository.database as AppDatabase).mubPostDao().searchResultsFactory()
        val pagedListConfig = configBuilder.build()
        val fetchExecutor = searchViewModel.executors.singleThreadExecutor
        val boundaryCallback = SearchBoundaryCallback(searchViewModel)
        // The results are read on the view model's single-thread executor.
        val livePosts = LivePagedListBuilder(dataSourceFactory, pagedListConfig).setBoundaryCallback(boundaryCallback).setFetchExecutor(fetchExecutor).build()
        val posts = searchViewModel.posts
        // posts is a mediator, so a recreated view removes the previous paged list first to leave
        // a single source feeding it.
        pagedListSource?.let { posts.removeSource(it) }
        pagedListSource = livePosts
        posts.addSource(livePosts) { posts.value = it }
        val model = viewModel
        // Observed with the view lifecycle, so updates stop once the view is destroyed. Each
        // PagedList goes to the adapter's differ.
        model.posts.observe(getViewLifecycleOwner()) { resultsAdapter?.differ?.submitList(it as PagedList<model.StreamPlayerFragment>?) }
        val workScheduler = model.workManager
        // pruneWork drops the records of finished work, so completed runs from earlier searches
        // are not replayed to the observers below.
        workScheduler.pruneWork()
        // Three work tags are watched, each with its own handler: the refresh queued by search(),
        // a web search job and load-more work.
        workScheduler.getWorkInfosByTagLiveData("mub_post_search_refresh_work").observe(getViewLifecycleOwner(), CallbackHandler2(this, 10))
        workScheduler.getWorkInfosByTagLiveData("mub_web_search_refresh_work").observe(getViewLifecycleOwner(), CallbackHandler(this, 14))
        workScheduler.getWorkInfosByTagLiveData("mub_post_search_load_more_work").observe(getViewLifecycleOwner(), RefreshWorkObserver(this, 14))
        // Tied to the view lifecycle, so the menu provider is removed along with the view.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner())
    }

    override fun onViewStateRestored(bundle: Bundle?) {
        super.onViewStateRestored(bundle)
        if (bundle != null) {
            // A missing query is restored as an empty string.
            searchQuery = bundle.getString("search_query", "")
            if (resultsRecyclerView?.layoutManager != null) {
                val parcelable = bundle.getParcelable<Parcelable>("parcelable.recycler.layout")
                resultsRecyclerView!!.layoutManager!!.onRestoreInstanceState(parcelable)
            }
        }
    }

    /**
     * No items are added here; onPrepareMenu works on a search item that must already be in the
     * menu.
     */
    override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
    }

    override fun onPrepareMenu(menu: Menu) {
        val searchViewItem = menu.findItem(R.id.action_search_view)
        if (searchViewItem != null) {
            // The search item is expanded again each time the menu is prepared.
            searchViewItem.expandActionView()
            searchViewItem.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
                    // Collapsing the search field acts as a back press, and returning false keeps
                    // the item from collapsing.
                    requireActivity().onBackPressed()
                    return false
                }

                override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                    return true
                }
            })
            searchView = searchViewItem.actionView as SearchView?
            if (searchView != null) {
                // The hint joins two string resources with an em dash.
                searchView!!.setQueryHint(String.format("%s — %s", getString(R.string.search), getString(R.string.title_mub)))
                searchView!!.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        try {
                            // The query is trimmed before search() checks its length, so " a "
                            // counts as one character and is ignored.
                            search(this@MubPostSearchFragment2, query.trim { it <= ' ' })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Clearing focus drops the keyboard, and returning true tells SearchView
                        // the submit was handled.
                        if (searchView != null) searchView!!.clearFocus()
                        return true
                    }

                    override fun onQueryTextChange(query: String): Boolean {
                        // Typing alone never searches; returning false leaves the default
                        // handling.
                        return false
                    }
                })
                searchView!!.setOnQueryTextFocusChangeListener(FocusChangeHandler(this, 1))
                // A restored query is put back into the field without submitting it.
                if (!TextUtils.isEmpty(searchQuery)) {
                    searchView?.setQuery(searchQuery, false)
                    searchView?.clearFocus()
                }
            }
        }
    }

    /**
     * Turns entries such as "key: value" into a map, splitting at the first colon only, so "a :
     * b:c" maps "a" to "b:c". Entries without a colon are skipped, and a later duplicate key
     * replaces an earlier one. A null or empty list, or one where every entry is skipped, gives
     * null.
     */
    fun parseKeyValuePairs(list: ArrayList<String>?): HashMap<String, String>? {
        try {
            val hashMap = HashMap<String, String>()
            if (list != null && !list.isEmpty()) {
                for (str in list) {
                    if (!TextUtils.isEmpty(str) && str.contains(":")) {
                        val splitStr = str.split(":", limit = 2)
                        hashMap[splitStr[0].trim { it <= ' ' }] = splitStr[1].trim { it <= ' ' }
                    }
                }
                if (!hashMap.isEmpty()) return hashMap
            }
        } catch (e: Exception) {
        }
        return null
    }

    fun updateEmptyState() {
        // The page spinner is hidden even when the grid already has items and nothing else
        // changes.
        progressBar?.visibility = View.GONE
        val adapter = resultsAdapter
        if (adapter != null && adapter.itemCount > 0) return
        // With neither flag set, the not-found view is left as it is.
        if (hasNoResults || hasNetworkError) {
            notFoundView!!.visibility = View.VISIBLE
            val textView = notFoundView!!.findViewById<TextView>(R.id.msg_1)!!
            val textView2 = notFoundView!!.findViewById<TextView>(R.id.msg_2)!!
            val button = notFoundView!!.findViewById<Button>(R.id.retrySearchButton)!!
            if (hasNoResults) {
                textView.text = getString(R.string.search_no_results)
                textView2.text = getString(R.string.search_try_different_keywords)
                textView2.visibility = View.VISIBLE
                button.visibility = View.GONE
            } else {
                // The error case shows the retry button and picks its message from the current
                // connection check.
                textView2.visibility = View.INVISIBLE
                button.visibility = View.VISIBLE
                if (!HttpHelper.isInternetConnected(requireContext())) {
                    textView.text = getString(R.string.error_msg_not_network_connection)
                } else {
                    textView.text = getString(R.string.error)
                }
            }
        }
    }

    /** A tap opens the result after a ready interstitial closes, else at once. */
    override fun onItemClick(position: Int) {
        // A null item, such as a placeholder that has not loaded yet, is ignored.
        val item = resultsAdapter?.differ?.getItem(position) as MubPostItem? ?: return
        pendingState = toBundle(item)
        if (!showReadyInterstitial()) openPost(pendingState!!)
    }

    fun openPost(bundle: Bundle) {
        val intent = android.content.Intent().putExtra("i_bundle", bundle)
        intent.putExtra("is_go_home", goHome)
        // format must be present or the !! throws. Any letter case of "video" goes to a player and
        // anything else to PostDetailActivity; saveResults always writes "video".
        if (bundle.getString("format")!!.equals("video", true)) {
            // The player key match ignores case, so "yt" and "YT" both open
            // MubPlayerYoutubeWebActivity. An unknown or empty key falls through to
            // MubPlayerExoActivity.
            val playerKey = bundle.getString("m_module_player", "")
            if ("WEB".equals(playerKey, true)) {
                startActivityGated(intent, MubPlayerWebActivity::class.java, bundle)
            } else if ("WEB_FS".equals(playerKey, true)) {
                startActivityGated(intent, ModuleWebViewActivity::class.java, bundle)
            } else if ("YT".equals(playerKey, true)) {
                startActivityGated(intent, MubPlayerYoutubeWebActivity::class.java, bundle)
            } else {
                startActivityGated(intent, MubPlayerExoActivity::class.java, bundle)
            }
        } else {
            startActivityGated(intent, PostDetailActivity::class.java, bundle)
        }
        // Cleared once the launch has been requested.
        pendingState = null
    }

    // Stores the scraped results; shows the empty state when none was stored.
    fun parseAndSaveResults(context: Context, webSource: Source, results: Elements) {
        // Runs on searchWeb's background thread. The empty-state update is posted to the UI thread
        // and skipped when no activity is attached.
        if (saveResults(context, webSource, results) == 0) activity?.runOnUiThread { updateEmptyState() }
    }

    /**
     * The fragment is held weakly so the WebView's client does not keep it alive. Each callback
     * acts only while the reference is set and the isAdded()/isRemoving() checks pass; otherwise the default
     * WebViewClient behaviour applies.
     */
    class SearchWebClient(fragment: MubPostSearchFragment2) : WebViewClient() {
        val fragmentRef: WeakReference<MubPostSearchFragment2>

        init {
            fragmentRef = WeakReference(fragment)
        }

        override fun onLoadResource(webView: WebView, url: String) {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded()) {
                fragment.isRemoving()
            }
            super.onLoadResource(webView, url)
        }

        override fun onPageFinished(webView: WebView, url: String) {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                MubPostSearchFragment2.onPageLoaded(fragment, webView, url)
            }
            super.onPageFinished(webView, url)
        }

        override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                // Shows the page spinner that onPageLoaded hides.
                fragment.progressBar?.visibility = View.VISIBLE
            }
            super.onPageStarted(webView, url, favicon)
        }

        /**
         * The WebView calls this off the main thread, so blockRequest runs there too.
         */
        override fun shouldInterceptRequest(webView: WebView, webResourceRequest: WebResourceRequest): WebResourceResponse? {
            val fragment = fragmentRef.get()
            return if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                MubPostSearchFragment2.blockRequest(fragment, webResourceRequest)
            } else {
                super.shouldInterceptRequest(webView, webResourceRequest)
            }
        }

        /**
         * Returning false lets the WebView follow the navigation itself.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, webResourceRequest: WebResourceRequest): Boolean {
            val fragment = fragmentRef.get()
            return if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                webResourceRequest.url.toString()
                false
            } else {
                super.shouldOverrideUrlLoading(webView, webResourceRequest)
            }
        }
    }

    /**
     * Mirrors SearchWebClient for Android versions before Nougat, which call only the String form
     * of shouldOverrideUrlLoading.
     */
    class LegacySearchWebClient(fragment: MubPostSearchFragment2) : WebViewClient() {
        val fragmentRef: WeakReference<MubPostSearchFragment2>

        init {
            fragmentRef = WeakReference(fragment)
        }

        override fun onLoadResource(webView: WebView, url: String) {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded()) {
                fragment.isRemoving()
            }
            super.onLoadResource(webView, url)
        }

        override fun onPageFinished(webView: WebView, url: String) {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                MubPostSearchFragment2.onPageLoaded(fragment, webView, url)
            }
            super.onPageFinished(webView, url)
        }

        override fun onPageStarted(webView: WebView, url: String, favicon: Bitmap?) {
            val fragment = fragmentRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                fragment.progressBar?.visibility = View.VISIBLE
            }
            super.onPageStarted(webView, url, favicon)
        }

        override fun shouldInterceptRequest(webView: WebView, webResourceRequest: WebResourceRequest): WebResourceResponse? {
            val fragment = fragmentRef.get()
            return if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                MubPostSearchFragment2.blockRequest(fragment, webResourceRequest)
            } else {
                super.shouldInterceptRequest(webView, webResourceRequest)
            }
        }

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            val fragment = fragmentRef.get()
            // With the checks inverted, an attached fragment still ends in false, letting the
            // WebView load the URL.
            return if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
                super.shouldOverrideUrlLoading(webView, url)
            } else false
        }
    }

    /**
     * Returning false leaves menu item clicks to other handlers.
     */
    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        return false
    }

    override fun onMenuClosed(menu: Menu) {
    }
}

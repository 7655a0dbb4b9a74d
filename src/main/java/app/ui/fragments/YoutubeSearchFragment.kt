/*
 * Runs a search screen whose results are paged into a RecyclerView from the video table in the
 * Room database, while a hidden WebView with scripting on sits in the layout. A submitted query
 * goes through runSearch, which resets the view model and queues a unique WorkManager job; the
 * fragment observes that job's tag and a load-more tag. Each non-blank edit starts a thread that
 * fetches XML suggestions and posts them to the main thread, where only the newest query's reply
 * becomes the SearchView's cursor. The two WebView clients hold the fragment weakly, answer
 * disallowed requests with empty bodies, and on page finish clear the searching flag and ask the
 * page for its outer HTML. fetchSearchResults and saveSearchResults turn HTML into VideoItem rows
 * using CSS selectors read from a remote-config JSON.
 */
package app.ui.fragments

import android.app.Application
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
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
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.jalnenex.app.MyApplication
import com.jalnenex.app.R
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.model.youtube.YoutubeWebSearch
import com.jalnenex.app.service.modules.youtube.YoutubeSearchWorker
import com.google.gson.Gson

import java.io.ByteArrayInputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import adapters.SuggestionsAdapter
import adapters.VideoAdapter
import analytics.Analytics
import app.storage.NullCheck
import n7.VideoItem
import androidx.core.view.MenuProvider
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.parser.Parser
import app.richinput.CallbackDispatcher
import app.listeners.PrefsChangeListener
import app.dispatch2.YoutubeSearchWorkObserver
import ads.ActivityUtils
import ads.AppConfigs
import ads.AppPrefs
import ads.HttpHelper
import viewmodels.VideoDataSourceFactory
import viewmodels.VideoListViewModel
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Acts as the VideoAdapter listener, so a tapped result arrives in openVideo(), and as a
 * MenuProvider tied to the view lifecycle, so onPrepareMenu() sets up the search field.
 */
open class YoutubeSearchFragment : Fragment(), VideoAdapter.VideoAdapterListener, MenuProvider {

    /**
     * Assigned in onViewCreated(). runSearch() dereferences it with !!, so a search submitted
     * before that point throws.
     */
    var viewModel: VideoListViewModel? = null
    /**
     * The paged list currently added as a source of viewModel.videos, kept so that a repeated
     * onViewCreated() can detach it first.
     */
    private var pagedListSource: LiveData<*>? = null

    var resultAdapter: VideoAdapter? = null
    /**
     * Filled from saved state or from the launching intent's i_bundle, replaced by runSearch(),
     * written out in onSaveInstanceState(), and put back into the SearchView by onPrepareMenu().
     */
    var searchQuery: String? = null
    var searchView: SearchView? = null

    var resultsList: RecyclerView? = null
    /**
     * Holds the single WebView built in onCreateView(). onDetach() empties it before destroying
     * that WebView.
     */
    var webViewContainer: FrameLayout? = null
    @JvmField
    var webView: WebView? = null
    var progressBar: ProgressBar? = null
    @JvmField
    var loadMoreBar: ProgressBar? = null
    var suggestionsAdapter: SuggestionsAdapter? = null
    /**
     * Written on the main thread by onQueryTextChange() and read on the main thread by each
     * fetcher's posted block. If "ca" is typed and then "cat", a late reply for "ca" no longer
     * matches and is dropped. Clearing the field sets it to an empty string, which makes every
     * reply still in flight stale.
     */
    private var latestSuggestionQuery: String? = null
    @JvmField
    var handler: Handler? = null

    /**
     * Read from the launching intent's i_bundle and passed on by openVideo() unless
     * pendingInterstitial overrides it.
     */
    var interstitialLoaded: Boolean = false
    @JvmField
    var pendingInterstitial: Boolean = false
    /**
     * True only until the first onPrepareMenu() that reaches the SearchView setup. That call is
     * the only one that submits the restored query.
     */
    var initialQueryFlag = true
    @JvmField
    var pendingBundle: Bundle? = null

    /**
     * Registered on every onResume() and unregistered in onDestroy().
     */
    val pendingCallback = PrefsChangeListener(this, 5)

    final override fun onCreateView(
        inflater: LayoutInflater,
        root: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
            R.layout.fragment_youtube_search, root, false
        )
        // Saved state takes precedence over the intent. After recreation the query comes from the
        // saved bundle and interstitialLoaded keeps its default of false.
        if (savedInstanceState != null) {

            searchQuery = savedInstanceState.getString("search_query", "")
        } else {
            val intent = requireActivity().intent
            if (intent != null && intent.extras != null) {
                val bundle = intent.getBundleExtra("i_bundle")
                // An intent with extras but no i_bundle gives no query and no loaded interstitial.
                searchQuery = bundle?.getString("search_query", "")
                interstitialLoaded = bundle?.getBoolean("is_interstitial_loaded", false) == true
            }
        }
        // The layout must contain these ids, because resultsList is used with !! just below and
        // again in onViewCreated().
        resultsList = view.findViewById(R.id.recycler_view_list)
        progressBar = view.findViewById(R.id.progress)
        loadMoreBar = view.findViewById(R.id.loadMoreBar)

        val adapter = VideoAdapter(requireContext(), this)
        resultAdapter = adapter
        // The load-more footer is turned off before the first refresh, so the empty list shows no
        // footer.
        adapter.showLoadMore = false
        adapter.refresh()
        resultsList!!.layoutManager = LinearLayoutManager(requireContext())
        resultsList!!.itemAnimator = DefaultItemAnimator()
        resultsList!!.isVerticalScrollBarEnabled = true
        resultsList!!.adapter = resultAdapter
        // Any failure while building the WebView is swallowed. webView may then be null, and onDetach()
        // checks for that before teardown.
        try {
            webViewContainer = view.findViewById(R.id.webViewContainer)
            val appContext = requireContext().applicationContext
            // The WebView is built from the application context, so it holds that context rather
            // than the activity.
            val wv = WebView(appContext)
            // A WebView left from an earlier onCreateView() on this instance is destroyed before
            // the field is replaced.
            webView?.destroy()
            webView = wv
            wv.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            webViewContainer!!.removeAllViews()
            webViewContainer!!.addView(wv)
            // INVISIBLE rather than GONE keeps the container's MATCH_PARENT size in layout while
            // nothing is drawn.
            webViewContainer!!.visibility = View.INVISIBLE
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true)
            // TextUtils.isEmpty also covers null, so a missing configured user agent falls back to
            // the fixed desktop string below.
            var userAgent = AppConfigs.getUserAgent(requireContext())
            if (TextUtils.isEmpty(userAgent))
                userAgent =
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36"
            val webSettings = wv.settings!!
            webSettings.javaScriptEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.userAgentString = userAgent
            webSettings.displayZoomControls = false
            webSettings.useWideViewPort = true
            webSettings.javaScriptCanOpenWindowsAutomatically = false
            webSettings.setSupportMultipleWindows(false)
            // Images are not fetched and media waits for a user gesture, so the hidden page only
            // loads markup and scripts.
            webSettings.loadsImagesAutomatically = false
            webSettings.mediaPlaybackRequiresUserGesture = true
            wv.isHapticFeedbackEnabled = false
            // Returning true consumes every long click, so the WebView's own long-press handling
            // never runs.
            wv.setOnLongClickListener { true }

            WebView.setWebContentsDebuggingEnabled(false)
            // Nougat and later get the client that overrides the WebResourceRequest form of
            // shouldOverrideUrlLoading. Older versions get the String form.
            if (ActivityUtils.isNougatOrAbove())
                wv.webViewClient = WebClientNewApi(this)
            else
                wv.webViewClient = WebClientLegacy(this)
        } catch (ignored: Exception) {
        }
        return view
    }

    /**
     * The view model is reset and the searching flag cleared so a later runSearch() is not
     * blocked. Pending handler messages are dropped, and the listener added in onResume() is removed.
     */
    final override fun onDestroy() {
        viewModel?.reset()
        AppPrefs.setYoutubeSearching(requireContext(), false)
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
            handler = null
        }
        AppPrefs.unregisterPreferenceListener(requireContext(), pendingCallback)
        super.onDestroy()
    }

    final override fun onDetach() {
        // The container drops the WebView first. History and cache are then cleared, about:blank
        // is loaded, and the view is paused and destroyed. Any exception is swallowed so that
        // super.onDetach() still runs.
        try {
            val ww = webViewContainer
            val w = webView
            if (ww != null && w != null) {
                ww.removeAllViews()
                w.clearHistory()
                w.clearCache(true)
                w.loadUrl("about:blank")
                w.onPause()
                w.removeAllViews()
                w.destroyDrawingCache()
                w.destroy()
                // Nulling the field makes the destroy call in a later onCreateView() a no-op.
                webView = null
            }
        } catch (ignored: Exception) {
        }
        super.onDetach()
    }

    final override fun onPause() {
        super.onPause()
        loadMoreBar?.visibility = View.GONE
    }

    final override fun onResume() {
        super.onResume()
        // This registration is paired with the unregister in onDestroy().
        AppPrefs.registerPreferenceListener(requireContext(), pendingCallback)
    }

    final override fun onSaveInstanceState(outState: Bundle) {

        // Only the query is saved. Interstitial state and the result list come back from the
        // launching intent and the database instead.
        outState.putString("search_query", searchQuery)
    }

    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        resultsList!!.addOnScrollListener(ScrollListener(this))
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes of the view.
        viewModel = ViewModelProvider(this).get(
            VideoListViewModel::class.java
        )
        try {
            // Pages of 20 rows with an initial hint of 20. A new page is requested when the list
            // scrolls within 5 items of the loaded end, and placeholders stand in for rows not yet
            // loaded.
            val config = PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPrefetchDistance(5)
                .setInitialLoadSizeHint(20)
                .setPageSize(20)
                .build()
            // Rows come from the DAO's getVideos() factory. The boundary callback and fetch
            // executor are both taken from the view model.
            val dataSourceFactory = viewModel!!.appContainer.database.imageDao().getVideos()
            val livePagedList = LivePagedListBuilder(dataSourceFactory, config)
                .setBoundaryCallback(VideoDataSourceFactory(viewModel!!))
                .setFetchExecutor(viewModel!!.executors.poolExecutor)
                .build()
            val videos = viewModel!!.videos
            // Detaching the previous paged list before adding the new one leaves exactly one feed
            // into videos. If anything in this block throws, videos gets no source and the list
            // stays empty.
            pagedListSource?.let { videos.removeSource(it) }
            pagedListSource = livePagedList
            videos.addSource(livePagedList, videos::setValue)
        } catch (ignored: Exception) {
        }

        // Observing with the view lifecycle owner stops updates once the view is destroyed. Each
        // emitted PagedList goes to the adapter's differ, which diffs it against the current list.
        viewModel!!.videos.observe(getViewLifecycleOwner()) { resultAdapter?.differ?.submitList(it as PagedList<Any>?) }
        val workManager = viewModel!!.workManager
        // Two tags are observed: first-page searches queued by runSearch() and load-more work.
        workManager.getWorkInfosByTagLiveData("tag_video_search_work").observe(getViewLifecycleOwner(), YoutubeSearchWorkObserver(this, 16))
        workManager.getWorkInfosByTagLiveData("tag_search_load_more_work").observe(getViewLifecycleOwner(), CallbackDispatcher(this, 18))
        // Passing the view lifecycle owner removes this menu provider when the view is destroyed.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner())
    }

    final override fun onMenuClosed(menu: Menu) {
    }

    final override fun onPrepareMenu(menu: Menu) {
        val searchMenu = menu.findItem(R.id.action_search_view)
        if (searchMenu != null) {
            // The search field opens as soon as the menu is prepared, so the screen starts in
            // search mode.
            searchMenu.expandActionView()

            searchMenu.setOnActionExpandListener(object :
                MenuItem.OnActionExpandListener {
                // Collapsing the field, for example with its back arrow, runs the activity's back
                // handling. Returning false vetoes the collapse itself.
                override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                    requireActivity().onBackPressed()
                    return false
                }

                override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                    return true
                }
            })
            searchView = searchMenu.actionView as SearchView?
            if (searchView != null) {

                // The hint is the two string resources joined by an em dash.
                val hint = String.format(
                    "%s — %s", getString(R.string.search),
                    getString(R.string.social_youtube)
                )
                searchView!!.setQueryHint(hint)
                searchView!!.setOnQueryTextListener(object :
                    SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean {
                        try {
                            // The trim drops leading and trailing characters up to and including
                            // space. Errors from runSearch() are swallowed, and focus is cleared
                            // either way.
                            runSearch(this@YoutubeSearchFragment, query.trim { it <= ' ' })
                        } catch (ignored: Exception) {
                        }
                        searchView?.clearFocus()
                        return true
                    }

                    override fun onQueryTextChange(newText: String): Boolean {
                        // Each non-blank change starts its own thread, and none is cancelled.
                        // Only a fetch for the latest text sets the suggestion cursor.
                        val query = newText.trim { it <= ' ' }
                        latestSuggestionQuery = query
                        // Blank text starts no fetch, but the assignment above still makes any
                        // reply in flight stale.
                        if (!TextUtils.isEmpty(query)) {
                            val suggestionsFetcher = SuggestionFetcher(query)
                            val search = Thread(suggestionsFetcher)
                            search.start()
                        }
                        return true
                    }
                })
                searchView!!.setOnQueryTextFocusChangeListener(FocusListener(this))
                suggestionsAdapter = SuggestionsAdapter(requireContext())
                searchView!!.setSuggestionsAdapter(suggestionsAdapter)
                // Picking a suggestion submits it, so it reaches runSearch() through
                // onQueryTextSubmit() like typed text.
                searchView!!.setOnSuggestionListener(SuggestionClickListener(searchView!!))
                val hasFocus = initialQueryFlag
                if (!TextUtils.isEmpty(searchQuery)) {
                    // setQuery's second argument is the submit flag. The first pass therefore runs
                    // the restored query, and later passes only put the text back.
                    searchView?.setQuery(searchQuery, hasFocus)
                }
                initialQueryFlag = false
            }
        }
    }

    final override fun onMenuItemSelected(item: MenuItem): Boolean {
        return false
    }

    final override fun onCreateMenu(menu: Menu, inflater: MenuInflater) {
    }

    /**
     * Column 1 of each row holds the suggestion text, because SuggestionCursorUpdater builds rows
     * as index then text. Selecting and clicking both submit that text.
     */
    inner class SuggestionClickListener(
        val searchView: SearchView
    ) : SearchView.OnSuggestionListener {
        override fun onSuggestionSelect(i: Int): Boolean {
            // The CursorAdapter returns its cursor already moved to row i.
            val cursor = suggestionsAdapter!!.getItem(i) as Cursor
            val selection = cursor.getString(1)
            if (!TextUtils.isEmpty(selection)) {
                searchView.setQuery(selection, true)
            }
            // Returning true tells the SearchView the event is handled, so its own default
            // handling is skipped.
            return true
        }

        override fun onSuggestionClick(i: Int): Boolean {
            val cursor = suggestionsAdapter!!.getItem(i) as Cursor
            val selection = cursor.getString(1)
            if (!TextUtils.isEmpty(selection)) {
                searchView.setQuery(selection, true)
            }
            return true
        }
    }

    /**
     * One instance runs on its own thread per text change. Results reach the UI only through
     * mainHandler on the main looper.
     */
    inner class SuggestionFetcher(
        val query: String
    ) : Runnable {
        /**
         * A client is built for every fetcher. run() then derives a copy of it with 2-second
         * connect and read timeouts.
         */
        val httpClient: OkHttpClient = HttpHelper.createHttpClient(2, 2, true)
        val mainHandler = Handler(Looper.getMainLooper())
        override fun run() {
            try {
                val suggestions = ArrayList<String?>()
                // The suggestion address (ending in "q=") is the remote-config setting
                // youtube_search_suggestions_url.
                val url = FirebaseRemoteConfig.getInstance()
                    .getString("youtube_search_suggestions_url") + Uri.encode(query)
                val req = Request.Builder().url(url).build()
                // Copy of the shared client with 2 second connect and read timeouts
                val client = httpClient.newBuilder()
                    .connectTimeout(2L, TimeUnit.SECONDS)
                    .readTimeout(2L, TimeUnit.SECONDS)
                    .build()
                // This blocking call runs on the fetcher's thread, never on the main thread.
                val resp = client.newCall(req).execute()
                if (resp.isSuccessful) {

                    val xml = resp.body!!.string()
                    val document = Jsoup.parse(xml, "", Parser.xmlParser())
                    // A reply with no toplevel element throws here. The catch below then leaves
                    // the current suggestions in place.
                    val root = document.selectFirst("toplevel")!!
                    val selections = root.select(
                        "CompleteSuggestion"
                    )
                    for (element in selections) {
                        // Each CompleteSuggestion contributes the data attribute of its suggestion
                        // child. A missing attribute yields an empty entry.
                        val value = element.select("suggestion")
                            .attr("data")
                        suggestions.add(value)
                    }
                    val setter = SuggestionCursorUpdater(
                        suggestions
                    )
                    // The cursor is swapped on the main thread, and only when this fetch's query
                    // is still the latest text.
                    mainHandler.post {
                        if (query == latestSuggestionQuery) setter.run()
                    }
                } else {
                    // Only the failure branch closes the response here. On success, reading the
                    // body with string() consumes and closes it.
                    resp.close()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Turns a list of strings into the cursor the suggestion dropdown reads. It must run on the
     * main thread, where SuggestionFetcher posts it.
     */
    inner class SuggestionCursorUpdater(
        val suggestions: ArrayList<String?>
    ) : Runnable {
        override fun run() {
            val adapter = suggestionsAdapter!!
            // Each row has two values, so adapter.columns must have exactly two names.
            // MatrixCursor.addRow rejects arrays of any other length.
            val cursor = MatrixCursor(adapter.columns)
            var i = 0
            for (suggestion in suggestions) {
                // For ["cat", "cats"], the rows are ["0", "cat"] and ["1", "cats"].
                val row = arrayOf(i.toString(), suggestion)
                i++
                cursor.addRow(row)
            }
            // changeCursor closes the previous cursor, so old suggestion cursors are not left
            // open.
            adapter.changeCursor(cursor)
        }
    }

    /**
     * Turns "Name: value" lines into a map, splitting on the first colon only. "Accept: text/html"
     * gives Accept → text/html, and "a:b:c" gives a → b:c. Lines without a colon are skipped, and
     * a repeated name keeps its last value. Returns null for null or empty input, or when no line
     * qualifies.
     */
    fun toHeaderMap(list: ArrayList<String>?): HashMap<String, String>? {
        try {
            val map = HashMap<String, String>()
            if (list != null && !list.isEmpty()) {
                for (line in list) {
                    if (!TextUtils.isEmpty(line) && line.contains(":")) {
                        val parts = line.split(":", limit = 2)
                        map[parts[0].trim { it <= ' ' }] = parts[1].trim { it <= ' ' }
                    }
                }
                if (!map.isEmpty()) {
                    return map
                }
            }
        } catch (ignored: Exception) {
        }
        return null
    }

    override fun openVideo(data: Bundle) {
        // The adapter supplies is_live, videoId, channelId and title in the bundle.
        val isLive = data.getBoolean("is_live")

        val videoId = data.getString("videoId")
        val channelId = data.getString("channelId")
        val title = data.getString("title")
        var url = String.format(
            "https://youtu.be/%s",
            videoId
        )
        // A live item with a channel id replaces the short link with the configured live template,
        // formatted with Locale.US and the channel id.
        if (isLive && !TextUtils.isEmpty(channelId)) {
            val template = AppConfigs.getLiveUrlTemplate()
            url = String.format(
                Locale.US,
                template,
                channelId
            )
        }
        // The loaded flag sent on is true if the intent reported one, or if interstitials are
        // enabled and one is pending. The pending flag is consumed either way.
        var loaded = interstitialLoaded
        if (AppConfigs.isInterstitialEnabled() && pendingInterstitial) loaded =
            true
        pendingInterstitial = false
        val bundle = Bundle()
        bundle.putString("b_url", url)
        bundle.putBoolean("is_interstitial_loaded", loaded)
        // The opened screen receives only b_url and is_interstitial_loaded.
        ActivityUtils.openVideo(requireActivity(), bundle)
        pendingBundle = null
        Analytics.logEvent(
            requireContext(), title, url, "h"
        )
    }

    /**
     * The query argument is parsed as an HTML document. The remote-config JSON gives the base URL,
     * used to resolve relative links for abs:href, plus the root, list and field selectors.
     */
    fun fetchSearchResults(query: String) {
        val fromRemoteConfig = FirebaseRemoteConfig.getInstance().getString("youtube_search_json")
        val search = Gson()
            .fromJson(
                fromRemoteConfig,
                YoutubeWebSearch::class.java
            )
        val baseUrl = search.baseUrl
        // Returns without work when the root selector matches nothing, the list selector finds no
        // elements, or the fragment has no context.
        val root = Jsoup.parse(
            query,
            baseUrl
        ).selectFirst(
            search.root
        ) ?: return
        val resultElements = root.select(
            search.list
        )
        if (resultElements.isEmpty()) return
        val appContext = context?.applicationContext ?: return
        // A fresh single-thread executor is used per call. shutdown() lets the task already
        // submitted finish and then ends the thread.
        val threadB = Executors.newSingleThreadExecutor()
        threadB.execute { saveSearchResults(appContext, search, resultElements) }
        threadB.shutdown()
    }

    /**
     * Client for versions before Nougat. It overrides the String-URL form of
     * shouldOverrideUrlLoading.
     */
    class WebClientLegacy(fragment: YoutubeSearchFragment) : WebViewClient() {

        /**
         * The fragment is held weakly, so the WebView client does not keep it alive. Once the
         * reference is cleared, or the isAdded() and isRemoving() checks fail, each callback falls back to the
         * WebViewClient default.
         */
        val hostRef = WeakReference(fragment)

        /**
         * While the fragment is attached, returning false lets the WebView load every navigation
         * itself.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView,
            url: String?
        ): Boolean {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return false
            }
            return super.shouldOverrideUrlLoading(view, url)
        }

        /**
         * While attached, every http or https resource load asks the page for its full outer HTML.
         * The JSON-encoded string result goes to FetchedHtmlCallback.
         */
        override fun onLoadResource(view: WebView, url: String?) {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                if (!TextUtils.isEmpty(url) && url!!.startsWith("http")) {
                    view.evaluateJavascript(
                        "(function() {return document.getElementsByTagName('html')[0].outerHTML;})();",
                        FetchedHtmlCallback(
                            fragment
                        )
                    )
                }
            }
            super.onLoadResource(view, url)
        }

        /**
         * WebView calls this on a background thread. A non-null response replaces the network load
         * for that request.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return buildBlockedResponse(fragment, request)
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun onPageStarted(
            view: WebView,
            url: String?,
            facIcon: Bitmap?
        ) {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded()) {
                if (fragment.isRemoving()) {
                }
            }
            super.onPageStarted(view, url, facIcon)
        }

        /**
         * Finished pages are handled only while the fragment is attached and not being removed.
         */
        override fun onPageFinished(view: WebView, url: String?) {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                onPageDone(fragment, view, url)
            }
            super.onPageFinished(view, url)
        }
    }

    companion object {

        @JvmField
        val defaultFlag = 0

        @JvmStatic
        fun onPageDone(fragment: YoutubeSearchFragment, view: WebView, url: String?) {
            AppPrefs.setYoutubeSearching(fragment.requireContext(), false)
            if (!TextUtils.isEmpty(url)) {
                if (url!!.startsWith("http")) {
                    view.evaluateJavascript(
                        "(function() {return document.getElementsByTagName('html')[0].outerHTML;})();",
                        FetchedHtmlCallback(
                            fragment
                        )
                    )
                } else {
                    view.clearHistory()
                }
            }
            view.pageDown(true)
        }

        @JvmStatic
        fun runSearch(fragment: YoutubeSearchFragment, search: String?) {
            if (!TextUtils.isEmpty(search) && search!!.length > 1) {
                fragment.searchQuery = search
                AppPrefs.setYoutubeNextPageToken(fragment.requireContext(), "")
                fragment.viewModel!!.workManager.cancelUniqueWork("video_search_load_more_work") // its input holds the last query
                fragment.viewModel!!.reset()
                AppPrefs.setYoutubeSearching(fragment.requireContext(), false)
                fragment.viewModel!!.query = search
                val context = fragment.viewModel!!.getApplication<Application>()
                    .applicationContext
                val token = AppPrefs.getYoutubeNextPageToken(
                    context
                )
                if (!NullCheck.getBoolean(
                        context,
                        defaultFlag,
                        "is_youtube_searching",
                        false
                    ) && TextUtils.isEmpty(token)
                ) {
                    // The flag is set before the work is queued. onPageDone() and onDestroy() clear it,
                    // and nothing else here does.
                    AppPrefs.setYoutubeSearching(context, true)
                    val data = HashMap<String, Any?>()
                    // is_load_more false marks this as a first-page search. Load-more runs use the
                    // separate tag observed in onViewCreated().
                    data["search_query"] = search
                    data["is_load_more"] = false
                    val inputData = Data.Builder()
                        .putAll(
                            data
                        )
                        .build()
                    // The request carries the tag tag_video_search_work, which onViewCreated() observes. It is
                    // submitted under the unique name video_search_work with the REPLACE policy.
                    val req = OneTimeWorkRequest.Builder(YoutubeSearchWorker::class.java)
                        .setInputData(inputData)
                        .addTag("tag_video_search_work")
                        .build()
                    // With REPLACE, any earlier unfinished request under this unique name is
                    // cancelled in favour of this one.
                    WorkManager.getInstance(context)
                        .beginUniqueWork("video_search_work", ExistingWorkPolicy.REPLACE, req)
                        .enqueue()
                }
                // The search is logged even when the gate above queues no work.
                Analytics.logSearch(
                    fragment.requireContext(),
                    search
                )
            }
        }

        @JvmStatic
        fun saveSearchResults(
            context: Context,
            search: YoutubeWebSearch,
            elements: org.jsoup.select.Elements
        ) {
            val videoItems = ArrayList<VideoItem>()
            for (element in elements) {
                try {
                    var validUrl = false
                    var metadata = ""
                    var id: String? = null
                    var channel = ""
                    var viewCounts = ""
                    var title = ""
                    var duration = ""
                    var date = ""
                    var url = ""

                    if (!TextUtils.isEmpty(search.title)) {
                        val items = element.select(search.title)
                        if (!items.isEmpty()) {
                            for (item in items) {
                                if (item != null) {
                                    title = item.text()
                                    if (TextUtils.isEmpty(title)
                                    ) {
                                        title = item.attr("title")
                                    }
                                    if (!TextUtils.isEmpty(title)
                                    ) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(
                        search.duration
                    )
                    ) {
                        val items = element.select(search.duration)
                        if (!items.isEmpty()) {
                            for (item in items) {
                                if (item != null) {
                                    duration = item.text()
                                    if (!TextUtils.isEmpty(duration)
                                    ) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(search.url)) {
                        val items = element.select(search.url)
                        if (!items.isEmpty()) {
                            for (item in items) {
                                if (item != null) {
                                    // abs:href resolves the link against the base URL given when
                                    // the document was parsed, so relative links become full URLs.
                                    url = item.attr("abs:href").trim { it <= ' ' }
                                    if (!TextUtils.isEmpty(url
                                        )
                                    ) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(search.channel)) {
                        val items = element.select(search.channel)
                        if (!items.isEmpty()) {
                            for (item in items) {
                                if (item != null) {
                                    val value = item.text().trim { it <= ' ' }
                                    if (!TextUtils.isEmpty(value
                                        ) && value.length > 1
                                    ) {
                                        channel = value
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(search.views)) {
                        val items = element.select(search.views)
                        if (!items.isEmpty()) {
                            for (item in items) {
                                if (item != null) {
                                    val value = item.text().trim { it <= ' ' }
                                    if (!TextUtils.isEmpty(value
                                        ) && value.length > 1
                                    ) {
                                        viewCounts = value
                                        break
                                    }
                                }
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(search.date)) {
                        val items = element.select(search.date)
                        if (!items.isEmpty()) {
                            for (item in items) {
                                if (item != null) {
                                    val value = item.text().trim { it <= ' ' }
                                    if (!TextUtils.isEmpty(value
                                        ) && value.length > 1
                                    ) {
                                        date = value
                                        break
                                    }
                                }
                            }
                        }
                    }
                    // Metadata joins every other qualifying text except the channel name, compared
                    // ignoring case. With channel "Chan" and texts "Chan", "1M views" and "2 days
                    // ago", it becomes "1M views • 2 days ago".
                    if (!TextUtils.isEmpty(search.metadata)) {
                        val items = element.select(search.metadata)
                        val list = ArrayList<String>()
                        if (!items.isEmpty()) {
                            for (item in items) {
                                if (item != null) {
                                    val value = item.text().trim { it <= ' ' }
                                    if (TextUtils.isEmpty(value
                                        ) || value.equals(
                                            channel,
                                            ignoreCase = true
                                        ) || value.length <= 1
                                    ) {
                                        continue
                                    }
                                    list.add(value)
                                }
                            }
                            if (!list.isEmpty()) {
                                metadata = TextUtils.join(
                                    " • ",
                                    list
                                )
                            }
                        }
                    }
                    // Only http and https links produce a row. Any exception while reading one
                    // element skips just that element.
                    validUrl = url.startsWith("https://") || url.startsWith(
                        "http://"
                    )

                    id = ActivityUtils.extractVideoId(url)
                    // The thumbnail URL is built from the id that ActivityUtils extracts from the
                    // link.
                    val thumbnail = String.format(
                        "http://img.youtube.com/vi/%s/0.jpg", id
                    )
                    if (validUrl) {
                        val video = VideoItem()
                        video.videoId = id
                        video.title = title
                        video.duration = duration
                        video.thumbUrl = thumbnail
                        video.channel = channel
                        video.date = date
                        video.views = viewCounts
                        video.metadata = metadata
                        videoItems.add(video)
                    }
                } catch (e: Exception) {
                }
            }
            // All rows go in with one insertAll call, and nothing is written when no element
            // qualified. The application context must be a MyApplication.
            if (!videoItems.isEmpty()) {
                val db = (context.applicationContext as MyApplication).repository
                    .database as AppDatabase
                db.imageDao().insertAll(videoItems)
            }
        }

        @JvmStatic
        fun buildBlockedResponse(fragment: YoutubeSearchFragment, request: WebResourceRequest): WebResourceResponse? {
            try {
                val empty = ByteArrayInputStream("".toByteArray())
                val reqUri = request.url.toString()
                val disAllowUrlsJson = AppConfigs.getWebviewDisallowUrlsJson()
                if (TextUtils.isEmpty(disAllowUrlsJson) || !ActivityUtils.matchesAny(
                        reqUri, disAllowUrlsJson
                    )
                ) return null
                return WebResourceResponse(
                        "text/plain",
                        "UTF-8",
                        empty
                    )
            } catch (e: Exception) {
            }
            return null
        }
    }

    /**
     * Client for Nougat and later, using the WebResourceRequest form of shouldOverrideUrlLoading.
     * Its weak reference follows the same rules as WebClientLegacy's.
     */
    class WebClientNewApi(fragment: YoutubeSearchFragment) : WebViewClient() {

        val hostRef = WeakReference(fragment)

        override fun shouldOverrideUrlLoading(view: WebView,
            request: WebResourceRequest
        ): Boolean {
            val fragment = hostRef.get()
            // While attached, returning false lets the WebView perform every navigation itself.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                val reqUri = request.url.toString()
                return false
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun onLoadResource(view: WebView, url: String?) {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                // While attached, http and https resource loads request the page's outer HTML for
                // FetchedHtmlCallback.
                if (!TextUtils.isEmpty(url) && url!!.startsWith("http")) {
                    view.evaluateJavascript(
                        "(function() {return document.getElementsByTagName('html')[0].outerHTML;})();",
                        FetchedHtmlCallback(
                            fragment
                        )
                    )
                }
            }
            super.onLoadResource(view, url)
        }

        /**
         * This runs on a WebView background thread. A blocked match is answered with
         * buildBlockedResponse's empty body.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                return buildBlockedResponse(fragment, request)
            }
            return super.shouldInterceptRequest(view, request)
        }

        override fun onPageStarted(
            view: WebView,
            url: String?,
            facIcon: Bitmap?
        ) {
            val fragment = hostRef.get()
            if (fragment != null && fragment.isAdded()) {
                if (fragment.isRemoving()) {
                }
            }
            super.onPageStarted(view, url, facIcon)
        }

        override fun onPageFinished(view: WebView, url: String?) {
            val fragment = hostRef.get()
            // Like the legacy client, finished pages reach onPageDone() only while the fragment is
            // attached and not being removed.
            if (fragment != null && fragment.isAdded() && !fragment.isRemoving()) {
                onPageDone(fragment, view, url)
            }
            super.onPageFinished(view, url)
        }
    }
}

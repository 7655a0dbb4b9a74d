/*
 * Shows one module's posts as a paged list read from the database, and schedules MubPostWorker
 * jobs that fetch more posts into that table. loadModulePosts connects the module's query to
 * pagedPosts and installs a boundary callback. When the query returns nothing, that callback calls
 * enqueueModuleRefresh. Both enqueue methods share a per-module "loading" flag in the default
 * shared preferences. They skip work while the flag is true and set it before enqueueing, and
 * nothing here clears it. All three methods read "module_id" from the same Bundle, and "cat_id" is
 * passed through to the worker.
 */
package app.viewmodel2

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mub.MubPostWorker
import entity.MubPostRecord
import data.AppContainer
import ads.AppPrefs
import ads.ModuleUtils
import ads.ThreadPools

class ModulePostsViewModel(application: Application) : AndroidViewModel(application) {
    val pagingExecutors = ThreadPools()
    val workManager = androidx.work.WorkManager.getInstance(application.applicationContext)
    val container: AppContainer = (application as MyApplication).repository
    val pagedPosts = MediatorLiveData<PagedList<MubPostRecord>>()
    private var pagedListSource: LiveData<*>? = null

    init {
        pagedPosts.value = null
    }

    /**
     * Uses a unique work name per module with KEEP, so while a load-more request for that module
     * is still pending or running, a new one is dropped.
     */
    fun enqueueModuleLoadMore(arguments: Bundle) {
        val context = getApplication<Application>().applicationContext
        val moduleId = arguments.getInt("module_id")
        // Skip when a page of this module is already being loaded
        if (!androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("current_mub_page_loading$moduleId", false)) {
            // The flag is set before enqueueing, so a second call or a refresh that arrives before
            // the worker finishes sees it and does nothing. If "module_id" is missing, getInt
            // returns 0 and the key ends in 0.
            AppPrefs.setCurrentMubPageLoading(context, moduleId, true)
            val bundle = arguments
            val workModuleId = bundle.getInt("module_id")
            val map = HashMap<String, Any?>()
            map["module_id"] = workModuleId
            map["cat_id"] = bundle.getString("cat_id")
            map["is_load_more"] = true
            val data = androidx.work.Data.Builder().putAll(map).build()
            val builder = androidx.work.OneTimeWorkRequest.Builder(MubPostWorker::class.java).setInputData(data)
            val request = builder.addTag("mub_load_more_work$workModuleId").build()
            androidx.work.WorkManager.getInstance(context).beginUniqueWork(
                "name_mub_load_more_work$workModuleId",
                androidx.work.ExistingWorkPolicy.KEEP,
                request).enqueue()
        }
    }

    /**
     * Page size comes from the module settings but never drops below 15. A postPerPage of 20 gives
     * pages of 20, while 8, or no module settings, gives 15.
     */
    fun loadModulePosts(arguments: Bundle) {
        val context = getApplication<Application>().applicationContext
        val moduleMub = ModuleUtils.getModuleMub(context)
        var postPerPage = 15
        if (moduleMub != null && moduleMub.postPerPage >= 15) {
            postPerPage = moduleMub.postPerPage
        }
        val config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setPrefetchDistance(10).setPageSize(postPerPage).build()
        val pagingSourceFactory = (container.database as AppDatabase).trackDao().postsByModule(arguments.getInt("module_id"))
        val executor = pagingExecutors.singleThreadExecutor
        // The callback keeps this view model and the same arguments, so its refresh targets the
        // module being displayed.
        val boundaryCallback = ModulePostsBoundaryCallback(this, arguments)
        val liveData = androidx.paging.LivePagedListBuilder(pagingSourceFactory, config)
            .setBoundaryCallback(boundaryCallback).setFetchExecutor(executor).build()
        pagedListSource?.let { pagedPosts.removeSource(it) }
        pagedListSource = liveData
        pagedPosts.addSource(liveData) { pagedPosts.value = it }
    }

    /**
     * Enqueues a first-page fetch, but only when no load is flagged for this module and its stored
     * paging position is still at the start.
     */
    fun enqueueModuleRefresh(arguments: Bundle) {
        val context = getApplication<Application>().applicationContext
        val moduleId = arguments.getInt("module_id")
        val moduleMub = ModuleUtils.getModuleMub(context)

        // True only when the module settings exist and both url and googleBlogId are non-empty. In
        // that case the token decides whether to refresh; otherwise the page number decides.
        val hasSource = moduleMub?.let { moduleMub ->
            !TextUtils.isEmpty(moduleMub.url) && !TextUtils.isEmpty(moduleMub.googleBlogId)
        } ?: false

        val bloggerToken = AppPrefs.getBloggerMubNextPageToken(context, moduleId)
        val wpPageNumber = AppPrefs.getWpMubPageNumber(context, moduleId)

        // Refresh only from the first page and when no page of this module is loading
        if (!androidx.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("current_mub_page_loading$moduleId", false)
            && (if (hasSource) { TextUtils.isEmpty(bloggerToken) } else { wpPageNumber == 1 })) {
            AppPrefs.setCurrentMubPageLoading(context, moduleId, true)
            val bundle = arguments
            val workModuleId = bundle.getInt("module_id")
            val map = HashMap<String, Any?>()
            map["module_id"] = workModuleId
            map["cat_id"] = bundle.getString("cat_id")
            map["is_load_more"] = false
            val data = androidx.work.Data.Builder().putAll(map).build()
            val builder = androidx.work.OneTimeWorkRequest.Builder(MubPostWorker::class.java).setInputData(data)
            val request = builder.addTag("mub_post_refresh_work$workModuleId").build()
            androidx.work.WorkManager.getInstance(context).beginUniqueWork(
                "name_mub_refresh_work$workModuleId",
                androidx.work.ExistingWorkPolicy.KEEP,
                request).enqueue()
        }
    }

    /** Starts the first load when the module has no stored posts. */
    class ModulePostsBoundaryCallback(val viewModel: ModulePostsViewModel, val arguments: Bundle) :
        PagedList.BoundaryCallback<MubPostRecord>() {
        /**
         * onZeroItemsLoaded fires when the initial load from the database returns no rows.
         */
        override fun onZeroItemsLoaded() = viewModel.enqueueModuleRefresh(arguments)
    }
}

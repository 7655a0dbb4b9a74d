/*
 * Exposes a paged list of MicEntry rows for one module id, read from the local database, and
 * schedules MicPostWorker jobs that fetch more posts or refresh them. loadMicPosts builds the
 * paged LiveData and points the posts mediator at it, with a MicPostBoundaryCallback that gets
 * this view model and the arguments Bundle. loadMoreMicPosts and refreshMicPosts share a
 * per-module loading flag in default shared preferences. Each enqueues work only while that flag
 * is false, and calls AppPrefs.setCurrentMicPageLoading with true first. Nothing in this class
 * sets the flag back to false.
 */
package app.ui.viewmodel

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mic.MicPostWorker
import model.MicEntry
import ads.ThreadPools
import ads.AppPrefs
import ads.ModuleUtils
import java.util.HashMap

class MicPostViewModel(application: Application) : AndroidViewModel(application) {

    val executorHolder = ThreadPools()
    val workManager = WorkManager.getInstance(getApplication<Application>().applicationContext)
    val appContainer = (application as MyApplication).repository
    /**
     * Holds null from init until the first list arrives, and is re-pointed at the newest paged
     * list on each loadMicPosts call, so observers should watch this rather than any builder
     * result.
     */
    val posts = MediatorLiveData<PagedList<MicEntry>>()
    private var pagedListSource: LiveData<*>? = null

    init {
        posts.value = null
    }

    fun loadMoreMicPosts(args: Bundle) {
        val context = getApplication<Application>().applicationContext
        val moduleId = args.getInt("module_id")
        // Skip while a page of this module is already loading
        val isPageLoading = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("current_mic_page_loading" + moduleId, false)
        // The key is current_mic_page_loading plus the module id, so module 7 reads
        // current_mic_page_loading7, and a missing key counts as not loading.
        if (!isPageLoading) {
            AppPrefs.setCurrentMicPageLoading(context, moduleId, true)
            val modId = args.getInt("module_id")
            val inputMap: MutableMap<String, Any?> = HashMap()
            inputMap["module_id"] = modId
            inputMap["cat_id"] = args.getString("cat_id")
            inputMap["is_load_more"] = true
            val data = Data.Builder().putAll(inputMap).build()
            val workRequest = OneTimeWorkRequest.Builder(MicPostWorker::class.java)
                    .setInputData(data)
                    .addTag("mic_load_more_work" + modId)
                    .build()
            // The unique name is per module with KEEP, so while work named
            // name_mic_load_more_work7 is pending or running, a new request for module 7 is
            // dropped, not queued.
            WorkManager.getInstance(context).beginUniqueWork("name_mic_load_more_work" + modId, ExistingWorkPolicy.KEEP, workRequest).enqueue()
        }
    }

    fun loadMicPosts(args: Bundle) {
        val context = getApplication<Application>().applicationContext
        // Page size is the module's postPerPage when that is 15 or more, else 15: postPerPage 25
        // gives 25, 8 gives 15, and no module config keeps 15.
        var pageSize = 15
        val mic = ModuleUtils.getModuleMic(context)
        if (mic != null) {
            val postPerPage = mic.postPerPage
            if (postPerPage >= pageSize) {
                pageSize = postPerPage
            }
        }

        val config = PagedList.Config.Builder()
        // Placeholders let the list report its full row count, and the next page loads once the
        // user is within 10 rows of the loaded edge.
        config.setEnablePlaceholders(true).setPrefetchDistance(10).setPageSize(pageSize)
        val moduleId = args.getInt("module_id")

        val dataSourceFactory = (appContainer.database as AppDatabase).downloadDao().create(moduleId)

        val boundaryCallback = MicPostBoundaryCallback(this, args)
        val providerResult = LivePagedListBuilder(dataSourceFactory, config.build())
                .setFetchExecutor(executorHolder.singleThreadExecutor)
                .setBoundaryCallback(boundaryCallback)
                .build()
        // Detach the previous list before adding the new one, so posts mirrors only the newest
        // source and an old list cannot overwrite it.
        pagedListSource?.let { posts.removeSource(it) }
        pagedListSource = providerResult
        posts.addSource(providerResult) { postPagedList -> posts.value = postPagedList }
    }

    fun refreshMicPosts(args: Bundle) {
        val context = getApplication<Application>().applicationContext
        val moduleId = args.getInt("module_id")
        val mic = ModuleUtils.getModuleMic(context)
        var hasBlogger = false
        if (mic != null) {
            val url = mic.url
            val blogId = mic.googleBlogId
            hasBlogger = !TextUtils.isEmpty(url) && !TextUtils.isEmpty(blogId)
        }
        val bloggerNextPageToken = AppPrefs.getBloggerMicNextPageToken(context, moduleId)
        val wpPage = AppPrefs.getWpMicPageNumber(context, moduleId)
        var hasNoMore: Boolean
        // With both url and googleBlogId set, paging counts as back at its start when no next-page
        // token is stored; otherwise it does when the stored wp page number is 1.
        hasNoMore = if (hasBlogger) {
            TextUtils.isEmpty(bloggerNextPageToken)
        } else {
            wpPage == 1
        }

        // Refresh only when no page load runs and paging is back at its start
        val isPageLoading = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("current_mic_page_loading" + moduleId, false)
        if (!isPageLoading && hasNoMore) {
            AppPrefs.setCurrentMicPageLoading(context, moduleId, true)
            val modId = args.getInt("module_id")
            val inputMap: MutableMap<String, Any?> = HashMap()
            inputMap["module_id"] = modId
            inputMap["cat_id"] = args.getString("cat_id")
            inputMap["is_load_more"] = false
            val data = Data.Builder().putAll(inputMap).build()
            val workRequest = OneTimeWorkRequest.Builder(MicPostWorker::class.java)
                    .setInputData(data)
                    .addTag("mic_post_refresh_work" + modId)
                    .build()
            // Unique per module with KEEP, like load-more but under its own name: module 3 with no
            // stored token and the flag false enqueues, while a stored token skips the refresh.
            WorkManager.getInstance(context).beginUniqueWork("name_mic_refresh_work" + modId, ExistingWorkPolicy.KEEP, workRequest).enqueue()
        }
    }


}

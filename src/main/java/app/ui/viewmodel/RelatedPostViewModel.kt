/*
 * Shows MicPost rows for the post id in arguments as a paged list, and schedules
 * MicPostRelatedWorker jobs to fetch more of them or refresh them. The caller must set arguments
 * before loadRelated, loadMoreRelated or refreshRelated, since each reads it with a non-null
 * assertion. loadRelated attaches a RelatedPostBoundaryCallback that gets this view model.
 * refreshCache resets the stored related next-page token and page number.
 */
package app.ui.viewmodel

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mic.MicPostRelatedWorker
import entities.MicPost
import data.AppContainer
import ads.ThreadPools
import ads.AppPrefs
import ads.ModuleUtils
import java.util.HashMap

class RelatedPostViewModel(application: Application) : AndroidViewModel(application) {

    val workManager: WorkManager = WorkManager.getInstance(getApplication<Application>().applicationContext)
    val executorHolder: ThreadPools = ThreadPools()
    val appContainer: AppContainer = (application as MyApplication).repository
    val posts = MediatorLiveData<PagedList<MicPost>>()
    private var pagedListSource: LiveData<*>? = null
    /**
     * It is read for post_id and, optionally, b_categories and b_tags; if it is null, any of the
     * three loading methods throws NullPointerException.
     */
    @JvmField
    var arguments: Bundle? = null

    init {
        posts.value = null
    }

    /**
     * Synchronized on this instance, so two calls never interleave. Neither setter takes a post or
     * module id, so the reset is not tied to one post.
     */
    @Synchronized
    fun refreshCache() {
        val context = getApplication<Application>().applicationContext
        // Clear token
        AppPrefs.setBloggerMicRelatedNextPageToken(context, "")
        // page number
        AppPrefs.setWpMicPageNumberRelated(context, 1)
    }

    fun loadRelated() {
        val config = PagedList.Config.Builder()
        // Page size is relatedPerPage when that is at least 10, else 10, and prefetch equals page
        // size: relatedPerPage 12 gives pages of 12, fetched once within 12 rows of the edge.
        var pageSize = 10
        val mic = ModuleUtils.getModuleMic(getApplication<Application>().applicationContext)
        if (mic != null) {
            val relatedPostPerPage = mic.relatedPerPage
            if (relatedPostPerPage >= pageSize) {
                pageSize = relatedPostPerPage
            }
        }

        config.setEnablePlaceholders(true)
                .setPrefetchDistance(pageSize)
                .setPageSize(pageSize)
        // A missing post_id key yields null here, which is passed to byPostId as is.
        val postId = arguments!!.getString("post_id")
        val dataSourceFactory = (appContainer.database as AppDatabase).favoriteDao().byPostId(postId)

        val boundaryCallback = RelatedPostBoundaryCallback(this)
        val providerResult = LivePagedListBuilder(dataSourceFactory, config.build())
                .setFetchExecutor(executorHolder.singleThreadExecutor)
                .setBoundaryCallback(boundaryCallback)
                .build()
        // Drop the previous list's source first, so posts mirrors only the list for the current
        // post.
        pagedListSource?.let { posts.removeSource(it) }
        pagedListSource = providerResult
        posts.addSource(providerResult) { postPagedList -> posts.value = postPagedList }
    }


    fun loadMoreRelated() {

        val context = getApplication<Application>().applicationContext
        val inputMap: MutableMap<String, Any?> = HashMap()
        inputMap["post_id"] = arguments!!.getString("post_id")
        // Passing a default makes an absent key give an empty string instead of null.
        inputMap["is_post_categories"] = arguments!!.getString("b_categories", "")
        inputMap["is_post_tags"] = arguments!!.getString("b_tags", "")
        inputMap["is_load_more"] = true
        val data = Data.Builder().putAll(inputMap).build()
        val relatedWorkRequest = OneTimeWorkRequest.Builder(MicPostRelatedWorker::class.java)
                .setInputData(data)
                .addTag("related_mic_post_load_more_work")
                .build()
        // REPLACE under one fixed name: a new load-more cancels any pending or running one,
        // whatever its post, and no loading flag is checked first.
        WorkManager.getInstance(context).beginUniqueWork("name_" + "related_mic_post_load_more_work", ExistingWorkPolicy.REPLACE, relatedWorkRequest).enqueue()
    }

    fun refreshRelated() {
        val context = getApplication<Application>().applicationContext
        val inputMap: MutableMap<String, Any?> = HashMap()
        inputMap["post_id"] = arguments!!.getString("post_id")
        inputMap["is_post_categories"] = arguments!!.getString("b_categories", "")
        inputMap["is_post_tags"] = arguments!!.getString("b_tags", "")
        inputMap["is_load_more"] = false
        val data = Data.Builder().putAll(inputMap).build()
        val refreshWorkRequest = OneTimeWorkRequest.Builder(MicPostRelatedWorker::class.java)
                .setInputData(data)
                .addTag("related_mic_post_refresh_work")
                .build()
        // The same REPLACE rule under a separate name, so a refresh and a load-more can both be
        // queued; the input differs from loadMoreRelated only in is_load_more being false.
        WorkManager.getInstance(context).beginUniqueWork("name_" + "related_mic_post_refresh_work", ExistingWorkPolicy.REPLACE, refreshWorkRequest).enqueue()
    }
}

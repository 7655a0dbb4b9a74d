/*
 * Pages the posts related to one post out of the database and schedules MubPostRelatedWorker jobs
 * to fetch them. arguments must be assigned before loadRelatedPosts or either enqueue method runs;
 * otherwise reading the lateinit property throws UninitializedPropertyAccessException. No loading
 * flag is kept here. Each enqueue instead uses a fixed unique work name with REPLACE, so a new
 * request cancels a pending or running one of the same kind. resetLoadState rewinds the stored
 * paging position that these fetches share.
 */
package app.viewmodel2

import android.app.Application
import android.os.Bundle
import androidx.activity.k_2
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mub.MubPostRelatedWorker
import entity.MubPost
import data.AppContainer
import ads.AppPrefs
import ads.ModuleUtils
import ads.ThreadPools

class RelatedPostsViewModel(application: Application) : AndroidViewModel(application) {

    val workManager = androidx.work.WorkManager.getInstance(application.applicationContext)
    val pagingExecutors = ThreadPools()
    val container: AppContainer = (application as MyApplication).repository
    /**
     * Expected keys are "post_id", plus the optional "b_categories" and "b_tags".
     */
    lateinit var arguments: Bundle
    val pagedPosts = MediatorLiveData<PagedList<MubPost>>()
    private var pagedListSource: LiveData<*>? = null

    init {
        pagedPosts.value = null
    }

    @Synchronized
    fun resetLoadState() {
        val context = getApplication<Application>().applicationContext
        // Neither setter takes a post id, so these values are not kept per post; the blank token
        // and page 1 together mark the starting position.
        AppPrefs.setBloggerMubRelatedNextPageToken(context, "")
        AppPrefs.setWpMubPageNumberRelated(context, 1)
    }

    fun enqueueRelatedLoadMore() {
        val context = getApplication<Application>().applicationContext
        val bundle = arguments
        val map = HashMap<String, Any?>()
        map["post_id"] = bundle.getString("post_id")
        // A missing categories or tags entry becomes an empty string, while a missing post_id
        // stays null.
        map["is_post_categories"] = bundle.getString("b_categories", "")
        map["is_post_tags"] = bundle.getString("b_tags", "")
        map["is_load_more"] = true
        val data = androidx.work.Data.Builder().putAll(map).build()
        val builder = androidx.work.OneTimeWorkRequest.Builder(MubPostRelatedWorker::class.java).setInputData(data)
        val request = builder.addTag("related_mub_post_load_more_work").build()
        androidx.work.WorkManager.getInstance(context).beginUniqueWork(
                "name_related_mub_post_load_more_work", androidx.work.ExistingWorkPolicy.REPLACE, request).enqueue()
    }

    fun loadRelatedPosts() {
        val context = getApplication<Application>().applicationContext
        val moduleMub = ModuleUtils.getModuleMub(context)
        // Page size is at least 10: relatedPerPage 12 gives 12, and 5 or no settings gives 10.
        // Prefetch distance equals page size, so the next page is requested once the view is
        // within one page of the end.
        var postPerPage = 10
        if (moduleMub != null && moduleMub.relatedPerPage >= 10) {
            postPerPage = moduleMub.relatedPerPage
        }
        val config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setPrefetchDistance(postPerPage).setPageSize(postPerPage).build()
        val pagingSourceFactory = (container.database as AppDatabase).albumDao().relatedPosts(arguments.getString("post_id"))
        val executor = pagingExecutors.singleThreadExecutor
        // As an inner class, the callback reads this view model's current arguments at the moment
        // it fires.
        val boundaryCallback = RelatedPostsBoundaryCallback()
        val liveData = androidx.paging.LivePagedListBuilder(pagingSourceFactory, config)
            .setBoundaryCallback(boundaryCallback).setFetchExecutor(executor).build()
        pagedListSource?.let { pagedPosts.removeSource(it) }
        pagedListSource = liveData
        pagedPosts.addSource(liveData) { pagedPosts.value = it }
    }

    fun enqueueRelatedRefresh() {
        val context = getApplication<Application>().applicationContext
        val bundle = arguments
        val map = HashMap<String, Any?>()
        map["post_id"] = bundle.getString("post_id")
        map["is_post_categories"] = bundle.getString("b_categories", "")
        map["is_post_tags"] = bundle.getString("b_tags", "")
        map["is_load_more"] = false
        val data = androidx.work.Data.Builder().putAll(map).build()
        val builder = androidx.work.OneTimeWorkRequest.Builder(MubPostRelatedWorker::class.java).setInputData(data)
        val request = builder.addTag("related_mub_post_refresh_work").build()
        androidx.work.WorkManager.getInstance(context).beginUniqueWork(
                "name_related_mub_post_refresh_work", androidx.work.ExistingWorkPolicy.REPLACE, request).enqueue()
    }

    /** Fetches the related posts when none are stored for this post. */
    inner class RelatedPostsBoundaryCallback : PagedList.BoundaryCallback<MubPost>() {
        override fun onZeroItemsLoaded() = enqueueRelatedRefresh()
    }
}

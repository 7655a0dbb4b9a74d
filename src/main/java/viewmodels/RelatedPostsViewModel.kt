/*
 * Serves the related-posts list under a module post's player. initLoadMore binds items to a paged
 * LiveData over the related table for the post_id argument. enqueueRefresh and refresh enqueue
 * PostRelatedWorker for the first page or the next one. initRefresh rewinds the stored page
 * position before fetching the first page, and cancelWork stops both unique works by the names
 * enqueue uses. arguments has to be set first, since each method reads it with !!.
 */
package viewmodels

import ads.AppPrefs
import ads.ThreadPools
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
import app.model.settings.SettingsRecordC
import com.jalnenex.app.MyApplication
import com.jalnenex.app.service.modules.PostRelatedWorker

/**
 * Posts related to the module post in arguments (post_id, b_categories, b_tags) under the module
 * players: paged from the related table and fetched by PostRelatedWorker, first page or next.
 */
class RelatedPostsViewModel(application: Application) : AndroidViewModel(application) {
    val repository = (application as MyApplication).repository
    @JvmField val executors = ThreadPools()
    @JvmField val workRepository = WorkManager.getInstance(application)
    @JvmField val items = MediatorLiveData<PagedList<SettingsRecordC>>()
    /**
     * The paged LiveData now feeding items, kept so that a repeated initLoadMore can detach it.
     */
    private var pagedListSource: LiveData<*>? = null
    @JvmField var arguments: Bundle? = null

    /** Paging back to the first page, which is then fetched. */
    fun initRefresh() {
        // Both stored positions are rewound before the work is enqueued below, so the reset is
        // stored by the time the request exists.
        AppPrefs.setBloggerRelatedNextPageToken(getApplication(), "")
        AppPrefs.setWordpressPageNumberRelated(getApplication(), 1)
        enqueueRefresh()
    }

    fun initLoadMore() {
        // Fixed pages of 10 rows, with the next one prefetched while 10 loaded rows remain unseen;
        // unlike RelatedMuvViewModel, no module setting changes the size.
        val config = PagedList.Config.Builder().setEnablePlaceholders(true).setPrefetchDistance(10).setPageSize(10).build()
        // Throws NullPointerException if arguments is unset; the rows load on the single-thread
        // executor rather than the main thread.
        val posts = LivePagedListBuilder(repository.database.notificationDao().relatedPosts(arguments!!.getString("post_id")), config)
            .setFetchExecutor(executors.singleThreadExecutor).build()
        // The previous source is detached first, so only the newest paged list writes into items.
        pagedListSource?.let { items.removeSource(it) }
        pagedListSource = posts
        items.addSource(posts, items::setValue)
    }

    fun enqueueRefresh() = enqueue(false, "related_post_refresh_work")

    /** The next page. */
    fun refresh() = enqueue(true, "related_post_load_more_work")

    /**
     * The two names are exactly the unique names enqueueRefresh and refresh pass to enqueue, which
     * uses them unprefixed.
     */
    fun cancelWork() {
        workRepository.cancelUniqueWork("related_post_refresh_work")
        workRepository.cancelUniqueWork("related_post_load_more_work")
    }

    /**
     * Unlike RelatedMuvViewModel, the request carries no tag, and the given name is the unique
     * work name itself, which is what cancelWork relies on.
     */
    private fun enqueue(isLoadMore: Boolean, name: String) {
        val data = Data.Builder().putString("post_id", arguments!!.getString("post_id"))
            .putString("is_post_categories", arguments!!.getString("b_categories", ""))
            .putString("is_post_tags", arguments!!.getString("b_tags", "")).putBoolean("is_load_more", isLoadMore).build()
        val request = OneTimeWorkRequest.Builder(PostRelatedWorker::class.java).setInputData(data).build()
        // REPLACE cancels a still pending or running request of the same name, so only the newest
        // input is fetched.
        workRepository.beginUniqueWork(name, ExistingWorkPolicy.REPLACE, request).enqueue()
    }
}

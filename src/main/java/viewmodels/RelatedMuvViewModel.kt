/*
 * Serves the related-posts list of one MUV post. initialize builds a paged LiveData over the
 * related table rows for the post_id argument and routes it into postsResult. loadPosts and
 * refresh enqueue IxraRenRelatedWorker with the post's id, categories and tags, for the first or
 * the next page. arguments must be set before initialize or either enqueue call, since each reads
 * it with !!. reset only rewinds the stored paging position in AppPrefs and enqueues nothing.
 */
package viewmodels

import ads.AppPrefs
import ads.ModuleUtils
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
import com.jalnenex.app.service.modules.muv.IxraRenRelatedWorker

/**
 * Posts related to the MUV post in arguments (post_id, b_categories, b_tags): paged from the
 * related table and fetched by IxraRenRelatedWorker, first page or next.
 */
class RelatedMuvViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast requires the running application to be MyApplication; any other Application makes
     * construction throw ClassCastException.
     */
    val repository = (application as MyApplication).repository
    val executors = ThreadPools()
    val workManager = WorkManager.getInstance(application)
    /**
     * Observers keep this one object across repeated initialize calls; only the source feeding it
     * is swapped.
     */
    val postsResult = MediatorLiveData<PagedList<SettingsRecordC>>()
    /**
     * The paged LiveData now feeding postsResult, kept so that the next initialize can detach it.
     */
    private var pagedListSource: LiveData<*>? = null
    @JvmField
    var arguments: Bundle? = null

    /** Paging back to the first page (the first page drops the stored related posts). */
    fun reset() {
        // Both stored positions are rewound together; rewinding only one would leave the other
        // paging from its old place.
        AppPrefs.setBloggerMuvRelatedNextPageToken(getApplication(), "")
        AppPrefs.setWpMuvPageNumberRelated(getApplication(), 1)
    }

    /** Pages of at least 10, or the module's relatedPerPage when larger. */
    fun initialize() {
        // Worked example: relatedPerPage 6 gives maxOf(10, 6) = 10 and 24 gives 24, while a
        // missing module or setting gives maxOf(10, 0) = 10.
        val pageSize = maxOf(10, ModuleUtils.getModuleMuv(getApplication())?.relatedPerPage ?: 0)
        // The prefetch distance equals the page size, so the next page is asked for while a full
        // page of loaded rows is still unseen.
        val config = PagedList.Config.Builder().setEnablePlaceholders(true).setPrefetchDistance(pageSize).setPageSize(pageSize).build()
        // Throws NullPointerException if arguments was never set; the rows are loaded on the
        // single-thread executor rather than the main thread.
        val posts = LivePagedListBuilder(repository.database.notificationDao().relatedPosts(arguments!!.getString("post_id")), config)
            .setFetchExecutor(executors.singleThreadExecutor).build()
        // The old source is detached first, so that after a repeated initialize two paged lists
        // never both write into postsResult.
        pagedListSource?.let { postsResult.removeSource(it) }
        pagedListSource = posts
        // Each PagedList the source emits becomes postsResult's value, but MediatorLiveData only
        // forwards it while postsResult has an active observer.
        postsResult.addSource(posts, postsResult::setValue)
    }

    fun loadPosts() = enqueue(false, "related_muv_post_refresh_work")

    /** The next page. */
    fun refresh() = enqueue(true, "related_muv_post_load_more_work")

    /**
     * When b_categories or b_tags is missing from arguments, the worker gets an empty string for
     * it instead of null.
     */
    private fun enqueue(isLoadMore: Boolean, tag: String) {
        val data = Data.Builder().putString("post_id", arguments!!.getString("post_id"))
            .putString("is_post_categories", arguments!!.getString("b_categories", ""))
            .putString("is_post_tags", arguments!!.getString("b_tags", "")).putBoolean("is_load_more", isLoadMore).build()
        // The tag lets observers find this work by tag, while the unique name below is the same
        // tag with a name_ prefix.
        val request = OneTimeWorkRequest.Builder(IxraRenRelatedWorker::class.java).setInputData(data).addTag(tag).build()
        // REPLACE cancels a pending or running request of the same name, so a second call while
        // the first runs restarts the work with fresh input.
        workManager.beginUniqueWork("name_$tag", ExistingWorkPolicy.REPLACE, request).enqueue()
    }
}

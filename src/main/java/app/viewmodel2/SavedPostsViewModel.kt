/*
 * Reads saved posts from the database as a paged list with placeholders and publishes it through
 * pagedPosts. pagedPosts holds only null until loadSavedPosts runs. Each call replaces the
 * previous source. No boundary callback is set, so an empty table just yields an empty list and no
 * fetch is started.
 */
package app.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import entity.MubPostEntity
import data.AppContainer
import ads.ThreadPools

class SavedPostsViewModel(application: Application) : AndroidViewModel(application) {
    val pagingExecutors = ThreadPools()
    val workManager = androidx.work.WorkManager.getInstance(application.applicationContext)
    val container: AppContainer = (application as MyApplication).repository
    val pagedPosts = MediatorLiveData<PagedList<MubPostEntity>>()
    private var pagedListSource: LiveData<*>? = null

    init {
        // Setting null explicitly gives observers an initial null value.
        pagedPosts.value = null
    }

    /**
     * Each call adds a new LiveData source to pagedPosts in place of the one added by the
     * previous call.
     */
    fun loadSavedPosts() {
        // Pages hold 30 rows, and the next page loads once the view is within 10 items of the
        // loaded end.
        val config = PagedList.Config.Builder().setEnablePlaceholders(true)
            .setPrefetchDistance(10).setPageSize(30).build()
        val pagingSourceFactory = (container.database as AppDatabase).genreDao().savedPosts()
        val executor = pagingExecutors.singleThreadExecutor
        // Database page loads run on the single-thread executor, so they execute one at a time.
        val liveData = androidx.paging.LivePagedListBuilder(pagingSourceFactory, config)
            .setBoundaryCallback(null).setFetchExecutor(executor).build()
        pagedListSource?.let { pagedPosts.removeSource(it) }
        pagedListSource = liveData
        pagedPosts.addSource(liveData) { pagedPosts.value = it }
    }
}

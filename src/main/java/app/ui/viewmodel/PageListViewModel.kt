/*
 * Exposes every row from settingDao().allEntries() to the UI as a paged list of FavoriteTrack.
 * loadPosts builds the paged LiveData and redirects the posts mediator to it, dropping any earlier
 * source, and posts holds null until the first list arrives.
 */
package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.work.WorkManager
import entity.FavoriteTrack
import ads.ThreadPools
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase

class PageListViewModel(application: Application) : AndroidViewModel(application) {

    val executorHolder = ThreadPools()
    val workManager = WorkManager.getInstance(getApplication<Application>().applicationContext)
    val appContainer = (application as MyApplication).repository
    val posts = MediatorLiveData<PagedList<FavoriteTrack>>()
    private var pagedListSource: LiveData<*>? = null

    init {
        posts.value = null
    }


    /**
     * Pages hold 30 rows with a prefetch of 10 and load on the single-thread executor. Calling
     * again swaps in a fresh list rather than stacking sources, and with no boundary callback,
     * reaching the end schedules nothing.
     */
    fun loadPosts() {
        val config = PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPrefetchDistance(10)
                .setPageSize(30)
                .build()
        val dataSourceFactory = (appContainer.database as AppDatabase).settingDao().allEntries()
        val providerResult = LivePagedListBuilder(dataSourceFactory, config)
                .setFetchExecutor(executorHolder.singleThreadExecutor)
                .build()
        pagedListSource?.let { posts.removeSource(it) }
        pagedListSource = providerResult
        posts.addSource(providerResult) { entries -> posts.value = entries }

    }
}

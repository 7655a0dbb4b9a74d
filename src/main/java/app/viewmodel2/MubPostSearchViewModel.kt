package app.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mub.MubPostSearchWorker
import entity.MubPostItem
import data.AppContainer
import ads.ThreadPools

/** MUB search: results paged from mub_post_search, pages fetched by MubPostSearchWorker. */
class MubPostSearchViewModel(application: Application) : AndroidViewModel(application) {
    val executors = ThreadPools()
    val workManager = androidx.work.WorkManager.getInstance(application.applicationContext)
    val repository: AppContainer = (application as MyApplication).repository
    val posts = MediatorLiveData<PagedList<MubPostItem>>()
    /** The query searched; the web search gets it too. */
    @JvmField var searchQuery: String? = null
    /** The next result page a load more asks for. */
    @JvmField var currentPage = 2

    /** A new search: the earlier results are cleared. */
    fun reset() {
        currentPage = 2
        executors.singleThreadExecutor.execute { (repository.database as AppDatabase).mubPostDao().deleteAll() }
    }

    /** Shows the current results again. */
    fun loadResults() {
        posts.value = posts.value
    }

    fun loadPage(page: Int) {
        currentPage = page + 1
        val data = androidx.work.Data.Builder().putString("search_query", searchQuery).putBoolean("is_load_more", true).build()
        val request = androidx.work.OneTimeWorkRequest.Builder(MubPostSearchWorker::class.java).setInputData(data)
            .addTag("mub_post_search_load_more_work").build()
        workManager.beginUniqueWork("name_mub_post_search_load_more_work", androidx.work.ExistingWorkPolicy.REPLACE, request).enqueue()
    }
}

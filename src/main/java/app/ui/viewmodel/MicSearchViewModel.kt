package app.ui.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import ads.ThreadPools
import com.jalnenex.app.MyApplication
import com.jalnenex.app.service.modules.mic.MicPostSearchWorker
import model.PostSearchEntity

/** The MIC search: its stored results, paged, and the MicPostSearchWorker runs that fill them. */
class MicSearchViewModel(application: Application) : AndroidViewModel(application) {
    val repository = (application as MyApplication).repository
    val executors = ThreadPools()
    val workManager = WorkManager.getInstance(application)
    val progressBarState = MediatorLiveData<PagedList<PostSearchEntity>>()
    var query: String? = null
    @JvmField var page = 1

    fun context(): Application = getApplication()

    /** Drops the stored results of the last search. */
    fun reset() {
        page = 1
        executors.singleThreadExecutor.execute { repository.database.cacheDao().deleteAll() }
    }

    /** Searches again for the current query, from its first page. */
    fun submitSearch() {
        if (!query.isNullOrEmpty()) enqueue(false, "mic_post_search_refresh_work", ExistingWorkPolicy.REPLACE)
    }

    /** The next page of the current query's results. */
    fun loadPage(page: Int) {
        if (query.isNullOrEmpty()) return
        enqueue(true, "mic_post_search_load_more_work", ExistingWorkPolicy.KEEP)
        this.page = page + 1
    }

    private fun enqueue(isLoadMore: Boolean, tag: String, policy: ExistingWorkPolicy) {
        val data = Data.Builder().putString("search_query", query).putBoolean("is_load_more", isLoadMore).build()
        val request = OneTimeWorkRequest.Builder(MicPostSearchWorker::class.java).setInputData(data).addTag(tag).build()
        workManager.beginUniqueWork("name_$tag", policy, request).enqueue()
    }
}

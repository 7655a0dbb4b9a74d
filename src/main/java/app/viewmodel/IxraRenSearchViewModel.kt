package app.viewmodel

import ads.ThreadPools
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.ixraren.model.IxraRenSearch
import com.jalnenex.app.MyApplication
import com.jalnenex.app.service.modules.muv.IxraRenSearchWorker

/** The MUV search: its stored results, paged, and the IxraRenSearchWorker runs that fill them. */
class IxraRenSearchViewModel(application: Application) : AndroidViewModel(application) {
    val appContainer = (application as MyApplication).repository
    val executors = ThreadPools()
    val workManager = WorkManager.getInstance(application)
    val postList = MediatorLiveData<PagedList<IxraRenSearch>>()
    var searchQuery: String? = null
    @JvmField var nextPage = 1

    /** Stops the search work still running and drops the stored results of the last search. */
    fun cancelWork() {
        workManager.cancelUniqueWork("name_muv_post_search_refresh_work")
        workManager.cancelUniqueWork("name_muv_post_search_load_more_work")
        nextPage = 1
        executors.singleThreadExecutor.execute { appContainer.database.ixraRenSearchDao().deleteAll() }
    }

    /** The search box has focus again: the last search gives way to the title suggestions. */
    fun showSuggestions() = cancelWork()

    /** The next page of the current query's results. */
    fun loadPage(page: Int) {
        if (searchQuery.isNullOrEmpty()) return
        val data = Data.Builder().putString("search_query", searchQuery).putBoolean("is_load_more", true).build()
        val request = OneTimeWorkRequest.Builder(IxraRenSearchWorker::class.java).setInputData(data)
            .addTag("muv_post_search_load_more_work").build()
        workManager.beginUniqueWork("name_muv_post_search_load_more_work", ExistingWorkPolicy.KEEP, request).enqueue()
        nextPage = page + 1
    }
}

/** Asks for the next page of search results at the list's end. */
class PostSearchBoundaryCallback(val viewModel: IxraRenSearchViewModel) : PagedList.BoundaryCallback<IxraRenSearch>() {
    override fun onItemAtEndLoaded(itemAtEnd: IxraRenSearch) = viewModel.loadPage(viewModel.nextPage)
}

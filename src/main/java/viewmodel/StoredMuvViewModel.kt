/*
 * Each subclass passes a function that picks its table's DataSource.Factory. loadFromCache builds
 * a LivePagedListBuilder from that function and routes each new paged list into loadState for
 * observers. RecentMuvViewModel reads recordDao and SavedMuvViewModel reads commentDao.
 */
package viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import androidx.work.WorkManager
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import model.FavoriteVideo
import records.RecordItem

/** One stored MUV post table as a paged list, 30 posts a page; loadFromCache attaches it. */
abstract class StoredMuvViewModel<T : Any>(application: Application, private val table: (AppDatabase) -> DataSource.Factory<Int, T>) :
    AndroidViewModel(application) {
    val workRepository: WorkManager = WorkManager.getInstance(application)
    val loadState = MediatorLiveData<PagedList<T>>()
    private var pagedListSource: LiveData<*>? = null

    fun loadFromCache() {
        // Placeholders keep the list at the full row count, and the next page loads once the
        // reader is within 10 items of the loaded end.
        val config = PagedList.Config.Builder().setEnablePlaceholders(true).setPrefetchDistance(10).setPageSize(30).build()
        val posts = LivePagedListBuilder(table((getApplication<Application>() as MyApplication).repository.database), config).build()
        // The earlier source is removed first, so calling loadFromCache again never leaves two
        // lists feeding loadState.
        pagedListSource?.let { loadState.removeSource(it) }
        pagedListSource = posts
        loadState.addSource(posts, loadState::setValue)
    }
}

/** The recently opened MUV posts. */
class RecentMuvViewModel(application: Application) : StoredMuvViewModel<RecordItem>(application, { it.recordDao().allEntries() })

/** The saved MUV posts. */
class SavedMuvViewModel(application: Application) : StoredMuvViewModel<FavoriteVideo>(application, { it.commentDao().allEntries() })

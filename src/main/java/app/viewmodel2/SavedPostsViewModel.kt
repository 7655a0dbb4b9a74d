package app.viewmodel2

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import entity.MubPostEntity
import observer.PagedListObserver
import repository.AppContainer
import ads.ThreadPools

class SavedPostsViewModel(application: Application) : AndroidViewModel(application) {
    val pagingExecutors = ThreadPools()
    val workManager = t4.a0_2.g(application.applicationContext)
    val container: AppContainer = (application as MyApplication).repository
    val pagedPosts = MediatorLiveData<r3.f0_2<MubPostEntity>>()

    init {
        pagedPosts.j(null)
    }

    /**
     * Each call adds a new LiveData source to pagedPosts, so calling it again keeps earlier
     * sources attached too.
     */
    fun loadSavedPosts() {
        val config = r3.f0_2.c_2.a_2().run {
            d = true
            b = 10
            b(30)
            a()
        }
        val pagingSourceFactory = (container.database as AppDatabase).genreDao().savedPosts()
        val coroutineScope = kg.q0_2.a
        // Result is not used
        x9.a_2.m(o.c_2.e)
        val executor = pagingExecutors.singleThreadExecutor
        val contextBgThread2 = x9.a_2.m(executor)
        val dispatcherUi = x9.a_2.m(o.c_2.d)
        // No boundary callback is passed, unlike the related and module lists.
        val liveData = r3.v_2(
            coroutineScope,
            config,
            null,
            r3.t0_2(contextBgThread2, r3.g(contextBgThread2, pagingSourceFactory)),
            dispatcherUi,
            contextBgThread2
        )
        pagedPosts.addSource(liveData, PagedListObserver(pagedPosts, 2))
    }
}

package app.viewmodel2

import android.app.Application
import android.os.Bundle
import androidx.activity.k_2
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mub.MubPostRelatedWorker
import entity.MubPost
import observer.RelatedPagedListObserver
import repository.AppContainer
import ads.AppPrefs
import ads.ModuleUtils
import ads.ThreadPools

class RelatedPostsViewModel(application: Application) : AndroidViewModel(application) {

    val workManager = t4.a0_2.g(application.applicationContext)
    val pagingExecutors = ThreadPools()
    val container: AppContainer = (application as MyApplication).repository
    /**
     * Must be set before any enqueue or load call; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var arguments: Bundle
    val pagedPosts = MediatorLiveData<r3.f0_2<MubPost>>()

    init {
        pagedPosts.j(null)
    }

    /**
     * Resets the related paging position to the first page: empty next-page token and page number
     * 1.
     */
    @Synchronized
    fun resetLoadState() {
        val context = getApplication<Application>().applicationContext
        AppPrefs.setBloggerMubRelatedNextPageToken(context, "")
        AppPrefs.setWpMubPageNumberRelated(context, 1)
        pagingExecutors.singleThreadExecutor.execute(k_2(container, 26))
    }

    fun enqueueRelatedLoadMore() {
        val context = getApplication<Application>().applicationContext
        val bundle = arguments
        val map = HashMap<String, Any?>()
        // post_id is null when the bundle lacks it; categories and tags default to empty strings.
        map["post_id"] = bundle.getString("post_id")
        map["is_post_categories"] = bundle.getString("b_categories", "")
        map["is_post_tags"] = bundle.getString("b_tags", "")
        val data = androidx.appcompat.widget.d_2.f(map, "is_load_more", true, map)
        val builder = s4.i_2.a_2(MubPostRelatedWorker::class.java)
        builder.b.e = data
        // The work name is fixed, not per post, so requests for different posts share one name.
        val request = builder.a("related_mub_post_load_more_work").b()
        t4.a0_2.g(context).a("name_related_mub_post_load_more_work", s4.c_2.REPLACE, request).q()
    }

    fun loadRelatedPosts() {
        val context = getApplication<Application>().applicationContext
        val moduleMub = ModuleUtils.getModuleMub(context)
        // Page size falls back to 10 when no module is configured or it asks for fewer; 8 gives
        // 10, 25 gives 25.
        var postPerPage = 10
        if (moduleMub != null && moduleMub.relatedPerPage >= 10) {
            postPerPage = moduleMub.relatedPerPage
        }
        val config = r3.f0_2.c_2.a_2().run {
            d = true
            b = postPerPage
            b(postPerPage)
            a()
        }
        val pagingSourceFactory = (container.database as AppDatabase).albumDao().relatedPosts(arguments.getString("post_id"))
        val coroutineScope = kg.q0_2.a
        // Result is not used
        x9.a_2.m(o.c_2.e)
        val executor = pagingExecutors.singleThreadExecutor
        val contextBgThread2 = x9.a_2.m(executor)
        // A boundary callback is passed here, unlike the saved and archive lists.
        val boundaryCallback = RelatedPostsBoundaryCallback()
        val liveData = r3.v_2(
            coroutineScope,
            config,
            boundaryCallback,
            r3.t0_2(contextBgThread2, r3.g(contextBgThread2, pagingSourceFactory)),
            x9.a_2.m(o.c_2.d),
            contextBgThread2
        )
        pagedPosts.addSource(liveData, RelatedPagedListObserver(pagedPosts, 2))
    }

    fun enqueueRelatedRefresh() {
        val context = getApplication<Application>().applicationContext
        val bundle = arguments
        val map = HashMap<String, Any?>()
        map["post_id"] = bundle.getString("post_id")
        map["is_post_categories"] = bundle.getString("b_categories", "")
        map["is_post_tags"] = bundle.getString("b_tags", "")
        // Same request as load-more but with is_load_more false and its own fixed name.
        val data = androidx.appcompat.widget.d_2.f(map, "is_load_more", false, map)
        val builder = s4.i_2.a_2(MubPostRelatedWorker::class.java)
        builder.b.e = data
        val request = builder.a("related_mub_post_refresh_work").b()
        t4.a0_2.g(context).a("name_related_mub_post_refresh_work", s4.c_2.REPLACE, request).q()
    }
}

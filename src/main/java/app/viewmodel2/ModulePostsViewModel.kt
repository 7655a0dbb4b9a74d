package app.viewmodel2

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import com.jalnenex.app.MyApplication
import com.jalnenex.app.db.AppDatabase
import com.jalnenex.app.service.modules.mub.MubPostWorker
import entity.MubPostRecord
import observer.PagedListObserver
import repository.AppContainer
import ads.AppPrefs
import ads.ModuleUtils
import ads.ThreadPools

class ModulePostsViewModel(application: Application) : AndroidViewModel(application) {
    val pagingExecutors = ThreadPools()
    val workManager = t4.a0_2.g(application.applicationContext)
    val container: AppContainer = (application as MyApplication).repository
    val pagedPosts = MediatorLiveData<r3.f0_2<MubPostRecord>>()

    init {
        pagedPosts.j(null)
    }

    fun enqueueModuleLoadMore(arguments: Bundle) {
        val context = getApplication<Application>().applicationContext
        // getInt gives 0 when module_id is absent, so such calls use the flag and work names of
        // module 0.
        val moduleId = arguments.getInt("module_id")
        // Skip when a page of this module is already being loaded
        if (!context.getSharedPreferences(androidx.preference.e_2.a(context), 0)
                .getBoolean("current_mub_page_loading$moduleId", false)) {
            // Set before enqueueing so repeated calls are skipped while it stays true; nothing in
            // this class clears it.
            AppPrefs.setCurrentMubPageLoading(context, moduleId, true)
            val bundle = arguments
            val workModuleId = bundle.getInt("module_id")
            val map = HashMap<String, Any?>()
            map["module_id"] = workModuleId
            map["cat_id"] = bundle.getString("cat_id")
            val data = androidx.appcompat.widget.d_2.f(map, "is_load_more", true, map)
            val builder = s4.i_2.a_2(MubPostWorker::class.java)
            builder.b.e = data
            // The tag carries the module id, so requests for different modules are told apart.
            val request = builder.a("mub_load_more_work$workModuleId").b()
            t4.a0_2.g(context).a(
                androidx.activity.o_2.d("name_mub_load_more_work", workModuleId),
                s4.c_2.KEEP,
                request).q()
        }
    }

    fun loadModulePosts(arguments: Bundle) {
        val context = getApplication<Application>().applicationContext
        val moduleMub = ModuleUtils.getModuleMub(context)
        // Page size is at least 15: a module asking for 12 gets 15, one asking for 20 gets 20; no
        // module gives 15.
        var postPerPage = 15
        if (moduleMub != null && moduleMub.postPerPage >= 15) {
            postPerPage = moduleMub.postPerPage
        }
        val config = r3.f0_2.c_2.a_2().run {
            d = true
            b = 10
            b(postPerPage)
            a()
        }
        val pagingSourceFactory = (container.database as AppDatabase).trackDao().postsByModule(arguments.getInt("module_id"))
        val coroutineScope = kg.q0_2.a
        // Result is not used
        x9.a_2.m(o.c_2.e)
        val executor = pagingExecutors.singleThreadExecutor
        val contextBgThread2 = x9.a_2.m(executor)
        val boundaryCallback = ModulePostsBoundaryCallback(this, arguments)
        val dispatcherUi = x9.a_2.m(o.c_2.d)
        val liveData = r3.v_2(
            coroutineScope,
            config,
            boundaryCallback,
            r3.t0_2(contextBgThread2, r3.g(contextBgThread2, pagingSourceFactory)),
            dispatcherUi,
            contextBgThread2
        )
        pagedPosts.addSource(liveData, PagedListObserver(pagedPosts, 1))
    }

    fun enqueueModuleRefresh(arguments: Bundle) {
        val context = getApplication<Application>().applicationContext
        val moduleId = arguments.getInt("module_id")
        val moduleMub = ModuleUtils.getModuleMub(context)

        // True only when a module exists with both a URL and a blog id; a null module gives false.
        val hasSource = moduleMub?.let { moduleMub ->
            !TextUtils.isEmpty(moduleMub.url) && !TextUtils.isEmpty(moduleMub.googleBlogId)
        } ?: false

        // Both positions are read, but only the one matching hasSource is checked below.
        val bloggerToken = AppPrefs.getBloggerMubNextPageToken(context, moduleId)
        val wpPageNumber = AppPrefs.getWpMubPageNumber(context, moduleId)

        // Refresh only from the first page and when no page of this module is loading
        if (!context.getSharedPreferences(androidx.preference.e_2.a(context), 0)
                .getBoolean("current_mub_page_loading$moduleId", false)
            && (if (hasSource) { TextUtils.isEmpty(bloggerToken) } else { wpPageNumber == 1 })) {
            // Same flag as load-more, so a refresh and a load-more for one module exclude each
            // other.
            AppPrefs.setCurrentMubPageLoading(context, moduleId, true)
            val bundle = arguments
            val workModuleId = bundle.getInt("module_id")
            val map = HashMap<String, Any?>()
            map["module_id"] = workModuleId
            map["cat_id"] = bundle.getString("cat_id")
            val data = androidx.appcompat.widget.d_2.f(map, "is_load_more", false, map)
            val builder = s4.i_2.a_2(MubPostWorker::class.java)
            builder.b.e = data
            // Refresh uses its own tag, separate from load-more, with the same per-module pattern.
            val request = builder.a("mub_post_refresh_work$workModuleId").b()
            t4.a0_2.g(context).a(
                androidx.activity.o_2.d("name_mub_refresh_work", workModuleId),
                s4.c_2.KEEP,
                request).q()
        }
    }
}

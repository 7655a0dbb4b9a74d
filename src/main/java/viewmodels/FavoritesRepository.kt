/*
 * Holds the grid's posts and turns refresh or load-more requests into IxraRenWorker runs. Each run
 * is named by its kind plus the module id, so a refresh for module 7 is muv_post_refresh_work7. A
 * loading flag per module in the default preferences gates both kinds, so further requests are
 * ignored while the flag is set.
 */
package viewmodels

import ads.AppPrefs
import ads.ThreadPools
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.paging.PagedList
import androidx.preference.PreferenceManager
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.ixraren.model.IxraRen
import com.jalnenex.app.MyApplication
import com.jalnenex.app.service.modules.muv.IxraRenWorker

/** The MUV category grid's posts and the IxraRenWorker runs that fill them, one unique work per module. */
class FavoritesRepository(application: Application) : AndroidViewModel(application) {
    @JvmField
    val repository = (application as MyApplication).repository
    val executors = ThreadPools()
    val workManager = WorkManager.getInstance(application)
    val posts = MediatorLiveData<PagedList<IxraRen>>()

    /**
     * args must not be null, because !! throws NullPointerException on a null Bundle.
     */
    fun refreshPosts(args: Bundle?) = enqueue(args!!, false, "muv_post_refresh_work")

    fun loadMore(args: Bundle) = enqueue(args, true, "muv_load_more_work")

    // Skipped while a page of this module loads; IxraRenWorker clears the flag when it ends.
    private fun enqueue(args: Bundle, isLoadMore: Boolean, name: String) {
        val context = getApplication<Application>()
        val moduleId = args.getInt("module_id")
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("current_muv_page_loading$moduleId", false)) return
        // The flag is set before enqueueing, so a repeated call returns at the check above.
        AppPrefs.setCurrentMuvPageLoading(context, moduleId, true)
        // A missing module_id reads as 0 and a missing cat_id as null.
        val data = Data.Builder().putInt("module_id", moduleId).putString("cat_id", args.getString("cat_id"))
            .putBoolean("is_load_more", isLoadMore).build()
        val request = OneTimeWorkRequest.Builder(IxraRenWorker::class.java).setInputData(data).addTag(name + moduleId).build()
        // With KEEP, the new request is ignored while work with the same name is still unfinished.
        workManager.enqueueUniqueWork(name + moduleId, ExistingWorkPolicy.KEEP, request)
    }
}

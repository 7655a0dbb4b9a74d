/*
 * Shows one category's stored posts, keyed by the bundle's module_id, and fetches more through
 * MavPostWorker. loadPagedList builds the paged list and asks for a refresh when that module has
 * no rows. loadPosts and enqueueRefresh both go through enqueue, which checks and then sets a
 * per-module loading flag in shared preferences. This class only sets that flag, so while it stays
 * true every further refresh or load more for that module returns early.
 */
package app.viewmodel;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.preference.PreferenceManager;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.service.modules.mav.MavPostWorker;

import ads.AppPrefs;
import ads.ModuleUtils;
import ads.ThreadPools;
import app.model.settings.SettingsRecordA;
import data.AppContainer;

/** MAV category posts: paged from mav_post, refreshed and extended by MavPostWorker. */
public class ModulePostsViewModel extends AndroidViewModel {
    public final ThreadPools pagingExecutors = new ThreadPools();
    public final WorkManager workManager;
    public final AppContainer container;
    public final MediatorLiveData<PagedList<SettingsRecordA>> pagedList = new MediatorLiveData<>();
    private LiveData<PagedList<SettingsRecordA>> pagedListSource;

    public ModulePostsViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application);
        container = ((MyApplication) application).getRepository();
    }

    public void loadPagedList(Bundle args) {
        int postPerPage = 15;
        SubModuleMav module = ModuleUtils.getSubModuleMav(getApplication());
        // Same page-size rule as the search: the module's postPerPage if it is at least 15,
        // otherwise 15.
        if (module != null && module.postPerPage >= 15) postPerPage = module.postPerPage;
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(true)
                .setPrefetchDistance(10).setPageSize(postPerPage).build();
        // The previous source is removed before a new one is added, so a reload for another module
        // stops the old list feeding pagedList.
        if (pagedListSource != null) pagedList.removeSource(pagedListSource);
        pagedListSource = new LivePagedListBuilder<>(
                container.database.mavPostDao().pagingPosts(args.getInt("module_id")), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<SettingsRecordA>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        enqueueRefresh(args);
                    }
                })
                .setFetchExecutor(pagingExecutors.singleThreadExecutor).build();
        pagedList.addSource(pagedListSource, pagedList::setValue);
    }

    /** Load more: the next page of the category, unless a page of this module is loading. */
    public void loadPosts(Bundle args) {
        enqueue(args, true, "mav_load_more_work", "name_mav_load_more_work");
    }

    public void enqueueRefresh(Bundle args) {
        enqueue(args, false, "mav_post_refresh_work", "name_mav_refresh_work");
    }

    private void enqueue(Bundle args, boolean loadMore, String tag, String name) {
        Context context = getApplication();
        int moduleId = args.getInt("module_id");
        // For module 4 the key is current_mav_page_loading4. A true value means a page is already
        // loading, and the call is dropped whether it is a refresh or a load more.
        if (PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("current_mav_page_loading" + moduleId, false)) return;
        // The flag is set before the work is queued, so an immediate second call sees it and
        // returns.
        AppPrefs.setCurrentMavPageLoading(context, moduleId, true);
        Data data = new Data.Builder().putInt("module_id", moduleId)
                .putString("cat_id", args.getString("cat_id"))
                .putBoolean("is_load_more", loadMore).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MavPostWorker.class)
                .setInputData(data).addTag(tag + moduleId).build();
        // The tag and unique name both end in the module id, so modules load independently. KEEP
        // leaves a running request in place instead of restarting it.
        workManager.beginUniqueWork(name + moduleId, ExistingWorkPolicy.KEEP, request).enqueue();
    }
}

/*
 * Pages the rows related to one post, found by arguments' post_id, and queues MavPostRelatedWorker
 * runs for the first and later pages. arguments must be set before loadPagedList or either enqueue
 * method, since all of them read it and a null bundle throws. loadPagedList builds the list and
 * asks for a refresh when no related rows exist. enqueueLoadMore is the only way this class asks
 * for a later page.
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
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.service.modules.mav.MavPostRelatedWorker;

import ads.AppPrefs;
import ads.ModuleUtils;
import ads.ThreadPools;
import app.model.settings.SettingsRecordC;
import data.AppContainer;

/** Posts related to the MAV post in arguments (mav_post_related), fetched by MavPostRelatedWorker. */
public class RelatedPostsViewModel extends AndroidViewModel {
    public final ThreadPools pagingExecutors = new ThreadPools();
    public final WorkManager workManager;
    public final AppContainer container;
    public final MediatorLiveData<PagedList<SettingsRecordC>> pagedList = new MediatorLiveData<>();
    private LiveData<PagedList<SettingsRecordC>> pagedListSource;
    /** The post's bundle; set before any load or enqueue. */
    public Bundle arguments;

    public RelatedPostsViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application);
        container = ((MyApplication) application).getRepository();
    }

    /** Back to the first related page: empty Blogger token, WordPress page 1 (the first page clears the stored rows). */
    public synchronized void resetLoadState() {
        Context context = getApplication();
        AppPrefs.setBloggerMavRelatedNextPageToken(context, "");
        AppPrefs.setWpMavPageNumberRelated(context, 1);
    }

    public void loadPagedList() {
        int postPerPage = 10;
        SubModuleMav module = ModuleUtils.getSubModuleMav(getApplication());
        // Page size and prefetch distance both follow relatedPerPage when it is 10 or more, and
        // are 10 otherwise. With 12, loading starts 12 rows before the end.
        if (module != null && module.relatedPerPage >= 10) postPerPage = module.relatedPerPage;
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(true)
                .setPrefetchDistance(postPerPage).setPageSize(postPerPage).build();
        // Replacing the source keeps a rebuilt list, for example after arguments change, from
        // running beside the old one.
        if (pagedListSource != null) pagedList.removeSource(pagedListSource);
        pagedListSource = new LivePagedListBuilder<>(
                container.database.notificationDao().relatedPosts(arguments.getString("post_id")), config)
                .setBoundaryCallback(new PagedList.BoundaryCallback<SettingsRecordC>() {
                    @Override
                    public void onZeroItemsLoaded() {
                        enqueueRefresh();
                    }
                })
                .setFetchExecutor(pagingExecutors.singleThreadExecutor).build();
        pagedList.addSource(pagedListSource, pagedList::setValue);
    }

    public void enqueueRefresh() {
        enqueue(false, "related_post_mav_refresh_work");
    }

    public void enqueueLoadMore() {
        enqueue(true, "related_mav_post_load_more_work");
    }

    private void enqueue(boolean loadMore, String tag) {
        // Categories and tags fall back to an empty string when the bundle lacks them. post_id is
        // passed as the bundle holds it.
        Data data = new Data.Builder().putString("post_id", arguments.getString("post_id"))
                .putString("is_post_categories", arguments.getString("b_categories", ""))
                .putString("is_post_tags", arguments.getString("b_tags", ""))
                .putBoolean("is_load_more", loadMore).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MavPostRelatedWorker.class)
                .setInputData(data).addTag(tag).build();
        // REPLACE cancels an unfinished run of the same kind. Refresh and load more use different
        // names and can run at the same time.
        workManager.beginUniqueWork("name_" + tag, ExistingWorkPolicy.REPLACE, request).enqueue();
    }
}

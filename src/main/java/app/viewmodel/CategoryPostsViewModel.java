/*
 * Exposes the recent posts query as a paged list through one long-lived mediator, pagedList.
 * loadPosts may be called again, and each call rebuilds the source while observers stay attached
 * to the same mediator. Paging only reads the table, because no boundary callback asks for more
 * rows.
 */
package app.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.WorkManager;

import com.jalnenex.app.MyApplication;

import ads.ThreadPools;
import app.model.settings.SettingsRecordB;

/** The recently opened MAV posts (mav_post_recent), newest first; MavPostRecentWorker refreshes them. */
public class CategoryPostsViewModel extends AndroidViewModel {
    public final ThreadPools pagingExecutors = new ThreadPools();
    public final WorkManager workManager;
    public final MediatorLiveData<PagedList<SettingsRecordB>> pagedList = new MediatorLiveData<>();
    private LiveData<PagedList<SettingsRecordB>> pagedListSource;

    public CategoryPostsViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application);
    }

    public void loadPosts() {
        // Thirty rows per page, prefetched 10 rows before the end. Placeholders give the adapter
        // the total count up front.
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(true)
                .setPrefetchDistance(10).setPageSize(30).build();
        // Without this removal, the old and new sources would both set values on pagedList.
        if (pagedListSource != null) pagedList.removeSource(pagedListSource);
        pagedListSource = new LivePagedListBuilder<>(((MyApplication) getApplication()).getRepository()
                .database.settingsDao().allPosts(), config)
                .setFetchExecutor(pagingExecutors.singleThreadExecutor).build();
        pagedList.addSource(pagedListSource, pagedList::setValue);
    }
}

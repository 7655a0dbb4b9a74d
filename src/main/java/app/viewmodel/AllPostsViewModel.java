/*
 * Builds a paged LiveData over the saved posts query and exposes it through pagedList. That
 * mediator stays the same object across reloads, so observers attached once keep receiving lists.
 * Each loadPagedList call swaps in a fresh source. No boundary callback is set, so paging here
 * never starts a fetch.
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
import app.model.settings.SettingsRecordD;

/** The saved MAV posts (mav_post_saved), newest first; MavPostSavedWorker refreshes them. */
public class AllPostsViewModel extends AndroidViewModel {
    public final ThreadPools pagingExecutors = new ThreadPools();
    public final WorkManager workManager;
    public final MediatorLiveData<PagedList<SettingsRecordD>> pagedList = new MediatorLiveData<>();
    private LiveData<PagedList<SettingsRecordD>> pagedListSource;

    public AllPostsViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application);
    }

    public void loadPagedList() {
        // Pages of 30 rows, with the next page loaded when the reader is 10 rows from the end.
        // Placeholders keep the list at its full row count while rows load.
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(true)
                .setPrefetchDistance(10).setPageSize(30).build();
        // Dropping the previous source first keeps two paged lists from both pushing into
        // pagedList.
        if (pagedListSource != null) pagedList.removeSource(pagedListSource);
        pagedListSource = new LivePagedListBuilder<>(((MyApplication) getApplication()).getRepository()
                .database.savedPostDao().savedPosts(), config)
                .setFetchExecutor(pagingExecutors.singleThreadExecutor).build();
        pagedList.addSource(pagedListSource, pagedList::setValue);
    }
}

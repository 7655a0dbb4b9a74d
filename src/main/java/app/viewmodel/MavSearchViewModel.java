/*
 * Keeps one paged list of search rows for the view model's whole life, built in the constructor.
 * It drives the search worker under two unique work names. search rewinds paging state, then
 * deletes the old rows and queues the first page on the paging thread. loadMore queues a later
 * page with the current query. Paging itself never fetches, since there is no boundary callback.
 */
package app.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.LivePagedListBuilder;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.model.modules.mav.SubModuleMav;
import com.jalnenex.app.service.modules.mav.MavPostSearchWorker;

import ads.AppPrefs;
import ads.ModuleUtils;
import ads.ThreadPools;
import app.model.settings.SettingsRecordE;
import data.AppContainer;

/** MAV search (AdListFragment's adLoader): results paged from mav_post_search, pages fetched by MavPostSearchWorker. */
public class MavSearchViewModel extends AndroidViewModel {
    public final ThreadPools pagingExecutors = new ThreadPools();
    public final WorkManager workManager;
    public final AppContainer container;
    public final MediatorLiveData<PagedList<SettingsRecordE>> pagedList = new MediatorLiveData<>();
    public String query;
    /** The next result page a load more asks for. */
    public int nextPage = 2;

    public MavSearchViewModel(@NonNull Application application) {
        super(application);
        workManager = WorkManager.getInstance(application);
        container = ((MyApplication) application).getRepository();
        // Page size is the module's postPerPage only when that is 15 or more. A missing module or
        // a smaller value gives 15, so 12 becomes 15 while 20 stays 20.
        int postPerPage = 15;
        SubModuleMav module = ModuleUtils.getSubModuleMav(application);
        if (module != null && module.postPerPage >= 15) postPerPage = module.postPerPage;
        PagedList.Config config = new PagedList.Config.Builder().setEnablePlaceholders(true)
                .setPrefetchDistance(10).setPageSize(postPerPage).build();
        pagedList.addSource(new LivePagedListBuilder<>(container.database.playlistDao().pagingSearchPosts(), config)
                .setFetchExecutor(pagingExecutors.singleThreadExecutor).build(), pagedList::setValue);
    }

    /** Shows the current results again. */
    public void loadAds() {
        // Setting the same list again makes every active observer receive it once more.
        pagedList.setValue(pagedList.getValue());
    }

    /** A new search: paging back to the first page, earlier results cleared, the first page fetched. */
    public void search(String query) {
        Context context = getApplication();
        this.query = query;
        // The field, the stored token and the stored page number all go back to the start, so
        // nothing from the last search carries into this one.
        nextPage = 2;
        AppPrefs.setBloggerMavSearchNextPageToken(context, "");
        AppPrefs.setWpMavPageNumberSearch(context, 1);
        // The delete and the enqueue run in order on the single paging thread, so the table is
        // already empty when the refresh work is queued.
        pagingExecutors.singleThreadExecutor.execute(() -> {
            container.database.playlistDao().deleteAll();
            enqueue(false, "mav_post_search_refresh_work");
        });
    }

    public void loadMore(int page) {
        // page is the page being requested, so after loadMore(2) nextPage is 3. The worker gets
        // only the query and the load more flag, not this number.
        nextPage = page + 1;
        enqueue(true, "mav_post_search_load_more_work");
    }

    private void enqueue(boolean loadMore, String tag) {
        Data data = new Data.Builder().putString("search_query", query).putBoolean("is_load_more", loadMore).build();
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MavPostSearchWorker.class)
                .setInputData(data).addTag(tag).build();
        // REPLACE cancels an unfinished run under the same name, so the newest query or page wins.
        // Refresh and load more use different names and do not cancel each other.
        workManager.beginUniqueWork("name_" + tag, ExistingWorkPolicy.REPLACE, request).enqueue();
    }
}

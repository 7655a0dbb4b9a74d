package viewmodels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MediatorLiveData;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.jalnenex.app.MyApplication;
import com.jalnenex.app.service.modules.youtube.YoutubeKindDetailWorker;

import ads.ThreadPools;
import data.AppContainer;

/** Pages of YouTube videos (a channel or playlist kind, or search results) and the work that fills them. */
public class VideoListViewModel extends AndroidViewModel {
    public final AppContainer appContainer;
    public final ThreadPools executors = new ThreadPools();
    public final MediatorLiveData<PagedList<?>> videos = new MediatorLiveData<>();
    public final WorkManager workManager;
    public String query;

    public VideoListViewModel(@NonNull Application application) {
        super(application);
        appContainer = ((MyApplication) application).getRepository();
        workManager = WorkManager.getInstance(application);
    }

    /** Fetches the first page of a kind's videos (tag tag_kind_video_refresh_work<kind>). */
    public void fetchVideos(int kindId, String uniqueId, boolean isChannel) {
        enqueueKind(kindId, uniqueId, isChannel, false);
    }

    /** Fetches the next page of a kind's videos (tag tag_kind_load_more_work<kind>). */
    public void loadMoreVideos(int kindId, String uniqueId, boolean isChannel) {
        enqueueKind(kindId, uniqueId, isChannel, true);
    }

    private void enqueueKind(int kindId, String uniqueId, boolean isChannel, boolean loadMore) {
        String tag = (loadMore ? "tag_kind_load_more_work" : "tag_kind_video_refresh_work") + kindId;
        Data input = new Data.Builder().putInt("kind_id", kindId).putString("unique_id", uniqueId)
                .putBoolean("is_channel", isChannel).putBoolean("is_load_more", loadMore).build();
        workManager.beginUniqueWork("name_" + tag, ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(YoutubeKindDetailWorker.class).addTag(tag).setInputData(input).build())
                .enqueue();
    }

    /** Drops the search results kept in the database. */
    public void reset() {
        executors.singleThreadExecutor.execute(() -> appContainer.database.imageDao().deleteAll());
    }
}

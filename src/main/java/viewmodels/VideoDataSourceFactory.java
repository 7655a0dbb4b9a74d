/*
 * Enqueues the next page of a search when the paged list's last loaded row comes into use. The
 * query and the WorkManager are read from the shared VideoListViewModel on every call, so the
 * query set there last is the one sent. Only the end callback is overridden, so nothing is asked
 * for on an empty list.
 */
package viewmodels;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;

import com.jalnenex.app.service.modules.youtube.YoutubeSearchWorker;

/** The search list's boundary callback: at its end it asks the search worker for the next page. */
public final class VideoDataSourceFactory<T> extends PagedList.BoundaryCallback<T> {
    public final VideoListViewModel viewModel;

    public VideoDataSourceFactory(VideoListViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Override
    public void onItemAtEndLoaded(@NonNull T itemAtEnd) {
        Data input = new Data.Builder().putString("search_query", viewModel.query).putBoolean("is_load_more", true).build();
        // KEEP ignores a new request while one of this name is pending or running, so repeated end
        // callbacks during scrolling start at most one load at a time.
        viewModel.workManager.beginUniqueWork("video_search_load_more_work", ExistingWorkPolicy.KEEP,
                new OneTimeWorkRequest.Builder(YoutubeSearchWorker.class).addTag("tag_search_load_more_work")
                        .setInputData(input).build()).enqueue();
    }
}

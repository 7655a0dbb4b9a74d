package viewmodels;

import androidx.annotation.NonNull;
import androidx.paging.PagedList;

/** Asks for a channel's first page when the list is empty and for the next page at its end. */
public class VideoBoundaryCallback<T> extends PagedList.BoundaryCallback<T> {
    public final VideoListViewModel viewModel;
    public final int kindId;
    public final String uniqueId;

    public VideoBoundaryCallback(VideoListViewModel viewModel, int kindId, String uniqueId) {
        this.viewModel = viewModel;
        this.kindId = kindId;
        this.uniqueId = uniqueId;
    }

    public boolean isChannel() {
        return true;
    }

    @Override
    public void onZeroItemsLoaded() {
        viewModel.fetchVideos(kindId, uniqueId, isChannel());
    }

    @Override
    public void onItemAtEndLoaded(@NonNull T itemAtEnd) {
        viewModel.loadMoreVideos(kindId, uniqueId, isChannel());
    }
}

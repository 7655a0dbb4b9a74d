package viewmodels;

/** Deletes the cached videos of one kind before it is fetched again. */
public final class RefreshKindTask implements Runnable {
    public final VideoListViewModel viewModel;
    public final int kindId;

    public RefreshKindTask(VideoListViewModel viewModel, int kindId) {
        this.viewModel = viewModel;
        this.kindId = kindId;
    }

    @Override
    public void run() {
        viewModel.appContainer.database.videoDao().deleteByKind(kindId);
    }
}

package viewmodels;

/** The boundary callback of a playlist's videos. */
public final class PlaylistBoundaryCallback<T> extends VideoBoundaryCallback<T> {
    public PlaylistBoundaryCallback(VideoListViewModel viewModel, int kindId, String uniqueId) {
        super(viewModel, kindId, uniqueId);
    }

    @Override
    public boolean isChannel() {
        return false;
    }
}

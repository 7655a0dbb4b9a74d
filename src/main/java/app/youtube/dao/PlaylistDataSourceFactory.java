package app.youtube.dao;

import androidx.room.RoomSQLiteQuery;

/**
 * The playlist tabs' factory: the same query and rows as the channel tabs'.
 */
public final class PlaylistDataSourceFactory extends VideoDataSourceFactory {
    public PlaylistDataSourceFactory(YoutubeVideoDaoImpl dao, RoomSQLiteQuery query) {
        super(dao, query);
    }
}

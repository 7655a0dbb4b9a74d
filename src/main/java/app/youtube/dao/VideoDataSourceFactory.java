/*
 * Builds paging sources for youtube_video rows from one prepared query held by the factory. Each
 * create() wraps that query in a LimitOffsetDataSource, which fetches pages by row offset and is
 * invalidated when youtube_video or mav_module changes. It then turns each cursor row into a
 * VideoItem by column name.
 */
package app.youtube.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;

import app.youtube.model.VideoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged youtube_video rows of one kind, watching youtube_video and mav_module.
 */
public class VideoDataSourceFactory extends DataSource.Factory<Integer, VideoItem> {
    public final YoutubeVideoDaoImpl dao;
    public final RoomSQLiteQuery query;

    public VideoDataSourceFactory(YoutubeVideoDaoImpl dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public DataSource<Integer, VideoItem> create() {
        // The false keeps the page queries outside a transaction and the true registers the table
        // observer at once; every source made here reuses the same query object.
        return new LimitOffsetDataSource<VideoItem>(dao.database, query, false, true, "youtube_video", "mav_module") {
            @Override
            protected List<VideoItem> convertRows(Cursor c) {
                // The cursor arrives before its first row, so the moveToNext loop visits each row
                // once, and getCount sizes the list.
                List<VideoItem> videos = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    VideoItem v = new VideoItem();
                    // getColumnIndexOrThrow fails on a missing column, so the query must select
                    // all thirteen VideoItem columns.
                    v.id = c.getInt(c.getColumnIndexOrThrow("id"));
                    v.kindId = c.getInt(c.getColumnIndexOrThrow("kindId"));
                    v.videoId = c.getString(c.getColumnIndexOrThrow("videoId"));
                    v.title = c.getString(c.getColumnIndexOrThrow("title"));
                    v.channel = c.getString(c.getColumnIndexOrThrow("channel"));
                    v.channelId = c.getString(c.getColumnIndexOrThrow("channelId"));
                    v.date = c.getString(c.getColumnIndexOrThrow("date"));
                    v.dateMillis = c.getLong(c.getColumnIndexOrThrow("dateMillis"));
                    v.isLive = c.getInt(c.getColumnIndexOrThrow("isLive"));
                    v.duration = c.getString(c.getColumnIndexOrThrow("duration"));
                    v.views = c.getString(c.getColumnIndexOrThrow("views"));
                    v.thumbUrl = c.getString(c.getColumnIndexOrThrow("thumbUrl"));
                    v.metadata = c.getString(c.getColumnIndexOrThrow("metadata"));
                    videos.add(v);
                }
                return videos;
            }
        };
    }
}
